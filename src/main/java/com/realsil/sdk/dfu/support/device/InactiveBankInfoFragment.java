/*
 * Shows the inactive-bank image versions of a device as a vertical list. The factory stores the
 * OtaDeviceInfo in a field; onViewCreated builds the RecyclerView and its ImageVersionAdapter,
 * then showTargetInfo passes the OTA version and IC type to the adapter along with the inactive
 * image version entries. View lookups go through an id-to-view cache that onDestroyView clears.
 */
package com.realsil.sdk.dfu.support.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.ImageVersionAdapter;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import decoration.SpacingItemDecoration;

public final class InactiveBankInfoFragment extends BaseFragment {
    /**
     * To Log TAG
     */
    public static final String TAG = "DeviceInactiveImageInfoFragment";

    /**
     * Set by the factory before the view exists and read in onViewCreated.
     */
    public OtaDeviceInfo otaDeviceInfo;

    public ImageVersionAdapter adapter;

    public HashMap<Integer, View> findViewCache;

    public static final Companion Companion = new Companion();

    /**
     * Lays out the list vertically with 8 spacing between items. The adapter starts with a null
     * list and gets its entries later from showTargetInfo; without a context no adapter is
     * created.
     */
    public final void setupRecyclerView() {
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        RecyclerView mImageVersionRecyclerView = (RecyclerView) findCachedViewById(R.id.mImageVersionRecyclerView);
        mImageVersionRecyclerView.setLayoutManager(layoutManager);
        mImageVersionRecyclerView.setHasFixedSize(true);
        mImageVersionRecyclerView.setNestedScrollingEnabled(false);
        mImageVersionRecyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), RecyclerView.VERTICAL, 8));
        if (context != null) {
            adapter = new ImageVersionAdapter(context, null);
        } else {
            adapter = null;
        }
        mImageVersionRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rtk_dfu_support_device_inactive_image_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before showTargetInfo, which calls methods on the adapter created here.
        setupRecyclerView();
        showTargetInfo(otaDeviceInfo);
    }

    /**
     * Null info clears the list; otherwise the adapter config is updated first, so it is in place
     * when the new entries are set.
     */
    public final void showTargetInfo(OtaDeviceInfo otaDeviceInfo) {
        if (otaDeviceInfo == null) {
            adapter.setEntityList(null);
            return;
        }
        adapter.updateConfig(otaDeviceInfo.otaVersion, otaDeviceInfo.icType);
        // A raw cast: if the returned list is not an ArrayList, this throws ClassCastException.
        adapter.setEntityList((ArrayList) otaDeviceInfo.getExistInactiveImageVersionInfos());
    }

    public static final InactiveBankInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, otaDeviceInfo);
    }

    public void clearFindViewByIdCache() {
        HashMap<Integer, View> cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks up views of the root view by id and caches them
    public View findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        // With no root view yet, null is returned and nothing is cached, so a later call tries
        // again.
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so a recreated view hierarchy is looked up fresh.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        /**
         * A null bundle leaves the arguments unset; the info goes into a field rather than the
         * bundle.
         */
        public final InactiveBankInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
            InactiveBankInfoFragment inactiveBankInfoFragment = new InactiveBankInfoFragment();
            if (args != null) {
                inactiveBankInfoFragment.setArguments(args);
            }
            inactiveBankInfoFragment.otaDeviceInfo = otaDeviceInfo;
            return inactiveBankInfoFragment;
        }

        public Companion() {
        }
    }
}

/*
 * Shows the image versions reported by a connected device, using an OtaDeviceInfo passed in
 * through getInstance. When its view is created, it builds a vertical RecyclerView with an
 * ImageVersionAdapter and then fills it from that info. The adapter must exist before
 * showTargetInfo runs. Depending on the protocol type and what the device reported, it shows
 * either a list of the existing images or a fixed legacy panel of patch, app, app data and bank
 * items. Views are looked up through a per-fragment id cache, which is emptied when the view is
 * destroyed.
 */
package com.realsil.sdk.dfu.support.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.ImageVersionAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.view.SettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import decoration.SpacingItemDecoration;

public final class ActiveBankInfoFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    public static final String TAG = "DeviceImageInfoFragment";

    public ImageVersionAdapter imageVersionAdapter;

    /**
     * Set by Companion.getInstance as a plain field, not stored in the arguments Bundle, and read
     * in onViewCreated.
     */
    public OtaDeviceInfo otaDeviceInfo;

    /**
     * Maps view ids to views of the current view hierarchy; findCachedViewById creates it lazily
     * and onDestroyView clears it.
     */
    public HashMap<Integer, View> viewCache;

    public static final ActiveBankInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, otaDeviceInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rtk_dfu_support_device_image_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: showTargetInfo calls into imageVersionAdapter, which setupRecyclerView
        // creates.
        setupRecyclerView();
        showTargetInfo(otaDeviceInfo);
    }

    public final void setupRecyclerView() {
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        RecyclerView mImageVersionRecyclerView = (RecyclerView) findCachedViewById(R.id.mImageVersionRecyclerView);
        mImageVersionRecyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells RecyclerView that content changes do not resize the RecyclerView
        // itself, and nested scrolling is turned off so it does not take part in nested scrolling
        // with a parent.
        mImageVersionRecyclerView.setHasFixedSize(true);
        mImageVersionRecyclerView.setNestedScrollingEnabled(false);
        mImageVersionRecyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), RecyclerView.VERTICAL, 8));
        // The adapter starts with no entities; rows appear only once showTargetInfo sets a list.
        imageVersionAdapter = context == null ? null : new ImageVersionAdapter(context, null);
        mImageVersionRecyclerView.setAdapter(imageVersionAdapter);
    }

    /**
     * Picks one of three displays. Null info clears the list and hides the legacy panel. A
     * non-zero protocol type, or protocol type 0 with a usable image list, shows only the existing
     * images in the list. Protocol type 0 with otaVersion 0 or no image versions clears the list
     * and fills the legacy panel instead.
     */
    public final void showTargetInfo(OtaDeviceInfo otaDeviceInfo) {
        LinearLayout llImageInfoOld = (LinearLayout) findCachedViewById(R.id.llImageInfoOld);
        if (otaDeviceInfo == null) {
            imageVersionAdapter.setEntityList(null);
            llImageInfoOld.setVisibility(View.GONE);
            return;
        }
        List<ImageVersionInfo> imageVersionInfoList = otaDeviceInfo.getImageVersionInfos();
        if (otaDeviceInfo.getProtocolType() != 0) {
            llImageInfoOld.setVisibility(View.GONE);
            // only show exist image info
            imageVersionAdapter.updateConfig(otaDeviceInfo.otaVersion, otaDeviceInfo.icType);
            imageVersionAdapter.setEntityList((ArrayList<ImageVersionInfo>) otaDeviceInfo.getExistImageVersionInfos());
        } else if (otaDeviceInfo.otaVersion == 0
                || imageVersionInfoList == null
                || imageVersionInfoList.size() <= 0) {
            imageVersionAdapter.setEntityList(null);
            llImageInfoOld.setVisibility(View.VISIBLE);
            SettingsItem itemAppData0Version = (SettingsItem) findCachedViewById(R.id.itemAppData0Version);
            SettingsItem itemAppData1Version = (SettingsItem) findCachedViewById(R.id.itemAppData1Version);
            SettingsItem itemAppData2Version = (SettingsItem) findCachedViewById(R.id.itemAppData2Version);
            SettingsItem itemAppData3Version = (SettingsItem) findCachedViewById(R.id.itemAppData3Version);
            // App data items are shown only when icType is above 3. A device with icType 5 shows
            // all four values, and one with icType 2 shows none of them.
            if (otaDeviceInfo.icType > 3) {
                itemAppData0Version.setSubTitle(String.valueOf(otaDeviceInfo.appData0));
                itemAppData1Version.setSubTitle(String.valueOf(otaDeviceInfo.appData1));
                itemAppData2Version.setSubTitle(String.valueOf(otaDeviceInfo.appData2));
                itemAppData3Version.setSubTitle(String.valueOf(otaDeviceInfo.appData3));
                itemAppData0Version.setVisibility(View.VISIBLE);
                itemAppData1Version.setVisibility(View.VISIBLE);
                itemAppData2Version.setVisibility(View.VISIBLE);
                itemAppData3Version.setVisibility(View.VISIBLE);
            }else{
                itemAppData0Version.setVisibility(View.GONE);
                itemAppData1Version.setVisibility(View.GONE);
                itemAppData2Version.setVisibility(View.GONE);
                itemAppData3Version.setVisibility(View.GONE);
            }

            SettingsItem itemPatchVersion = (SettingsItem) findCachedViewById(R.id.itemPatchVersion);
            // Each version is formatted with a fixed bin ID for its item, together with the icType
            // and the device's otaVersion.
            itemPatchVersion.setSubTitle(DfuUtils.formatImageVersionWithBinId(this.otaDeviceInfo.icType,
                    512, otaDeviceInfo.otaVersion, otaDeviceInfo.getPatchVersion()));
            SettingsItem itemAppVersion = (SettingsItem) findCachedViewById(R.id.itemAppVersion);
            itemAppVersion.setSubTitle(DfuUtils.formatImageVersionWithBinId(this.otaDeviceInfo.icType,
                    768, otaDeviceInfo.otaVersion, otaDeviceInfo.getAppVersion()));
            SettingsItem itemPatchExtendVersion = (SettingsItem) findCachedViewById(R.id.itemPatchExtendVersion);
            itemPatchExtendVersion.setSubTitle(DfuUtils.formatImageVersionWithBinId(this.otaDeviceInfo.icType,
                    -1, otaDeviceInfo.otaVersion, otaDeviceInfo.getPatchExtensionVersion()));

            SettingsItem itemPatchBank = (SettingsItem) findCachedViewById(R.id.itemPatchBank);
            SettingsItem itemAppBank = (SettingsItem) findCachedViewById(R.id.itemAppBank);
            // The bank items are hidden entirely when banks are disabled, so free-bank text from
            // an earlier call is not shown.
            if (otaDeviceInfo.isBankEnabled()) {
                itemPatchBank.setVisibility(View.VISIBLE);
                itemPatchBank.setSubTitle(DfuConstants.parsePatchBankInfo(otaDeviceInfo.patchFreeBank));
                itemAppBank.setVisibility(View.VISIBLE);
                itemAppBank.setSubTitle(DfuConstants.parseAppBankInfo(otaDeviceInfo.appFreeBank));
            } else {
                itemPatchBank.setVisibility(View.GONE);
                itemAppBank.setVisibility(View.GONE);
            }
        } else {
            llImageInfoOld.setVisibility(View.GONE);
            // only show exist image info
            imageVersionAdapter.updateConfig(otaDeviceInfo.otaVersion, otaDeviceInfo.icType);
            imageVersionAdapter.setEntityList((ArrayList<ImageVersionInfo>) otaDeviceInfo.getExistImageVersionInfos());
        }
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for id, or else finds it under getView() and caches it. Before the
     * view exists, or after it is gone, getView() is null and this returns null without caching.
     * An id that is not found is stored as null and looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps the cache from returning views of the old
        // hierarchy once a new view is created.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        public Companion() {}

        /**
         * args is attached only when it is non-null. otaDeviceInfo goes into the field, so it is
         * not part of the fragment's arguments.
         */
        public final ActiveBankInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
            ActiveBankInfoFragment newFragment = new ActiveBankInfoFragment();
            if (args != null) {
                newFragment.setArguments(args);
            }
            newFragment.otaDeviceInfo = otaDeviceInfo;
            return newFragment;
        }
    }
}

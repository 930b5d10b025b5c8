/*
 * A fragment that shows the properties of one OTA device as a set of settings items, a battery
 * indicator and a list of debug characteristic entries. Companion.getInstance creates the fragment
 * and stores the device info. onViewCreated then builds the list and adapter, and passes the
 * stored info to showTargetInfo, which fills or clears every item. All view lookups go through
 * findCachedViewById, which keeps found views in viewCache until onDestroyView clears it.
 * initRecyclerView must run before showTargetInfo, because showTargetInfo hands the debug entries
 * to the adapter.
 */
package com.realsil.sdk.dfu.support.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.DebugInfoAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.view.SettingsItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A screen with no state of its own beyond the device info, the adapter and the view cache, all
 * held in public fields.
 */
public final class DeviceGeneralInfoFragment extends BaseFragment{
    /**
     * The shared factory object that getInstance delegates to.
     */
    public static final Companion Companion = new Companion();
    public static final String TAG = "DeviceGeneralInfoFragment";

    /**
     * Set by Companion.getInstance before the view exists and read once in onViewCreated; later
     * updates go through showTargetInfo directly.
     */
    public OtaDeviceInfo deviceInfo;

    /**
     * Created in initRecyclerView and fed by showTargetInfo; it stays null when the fragment had
     * no context at that point.
     */
    public DebugInfoAdapter adapter;

    // cache of views looked up by id in the fragment's root view
    public HashMap<Integer, View> viewCache;

    public DeviceGeneralInfoFragment() {
    }

    public static final DeviceGeneralInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, otaDeviceInfo);
    }

    /**
     * Sets up the debug list with a vertical, fixed-size layout and nested scrolling turned off,
     * then attaches an adapter that starts with no entries.
     */
    public final void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this
                .getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        ((RecyclerView) findCachedViewById(R.id.mDebugInfoRecyclerView)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedViewById(R.id.mDebugInfoRecyclerView)).setHasFixedSize(true);
        ((RecyclerView) findCachedViewById(R.id.mDebugInfoRecyclerView)).setNestedScrollingEnabled(false);
        // The adapter needs a context, so it is only built while the fragment is attached.
        adapter = getContext() != null ? new DebugInfoAdapter(getContext(), null) : null;
        // set adapter
        ((RecyclerView) findCachedViewById(R.id.mDebugInfoRecyclerView)).setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.rtk_dfu_support_device_general_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before showTargetInfo runs, since that method passes the entry
        // list to it.
        initRecyclerView();

        showTargetInfo(deviceInfo);
    }

    /**
     * Fills every item from the device info, or clears them when it is null. Call this only while
     * the view exists, because every lookup goes through findCachedViewById.
     */
    public final void showTargetInfo(OtaDeviceInfo otaDeviceInfo) {

        // A null argument takes the else branch, which blanks the texts and hides the optional
        // items instead of filling them.
        if(otaDeviceInfo != null) {
            ((SettingsItem) findCachedViewById(R.id.itemIpv)).setSubTitle(String.format("%02X-%04X-%02X", otaDeviceInfo.icType, otaDeviceInfo.protocolType,
                    otaDeviceInfo.otaVersion));

            ((SettingsItem) findCachedViewById(R.id.itemUpdateMechanism)).setSubTitle(DfuHelperImpl.parseUpdateMechanism(otaDeviceInfo.getUpdateMechanism()));

            // The vendor item is shown only when DIS is supported, as two four-digit hex ids, e.g.
            // 0x1234 and 1 give "0x1234/0x0001".
            if (otaDeviceInfo.isDisSupported()) {
                ((SettingsItem) findCachedViewById(R.id.itemVendorInfo)).setSubTitle(String.format("0x%04X/0x%04X", otaDeviceInfo.getVendorId(),
                        otaDeviceInfo.getProductId()));
                ((SettingsItem) findCachedViewById(R.id.itemVendorInfo)).setVisibility(View.VISIBLE);
            } else {
                ((SettingsItem) findCachedViewById(R.id.itemVendorInfo)).setVisibility(View.GONE);
            }

            // The battery text and image level both come from the same raw level through DfuUtils,
            // and both battery views are hidden when BAS is not supported.
            if (otaDeviceInfo.isBasSupported()) {
                ((TextView) findCachedViewById(R.id.tvBatteryLevel)).setText(DfuUtils.formatBatteryLevel(otaDeviceInfo.getBatteryLevel()));
                ((ImageView) findCachedViewById(R.id.ivBatteryLevel)).setImageLevel(DfuUtils.getBatteryLevel(otaDeviceInfo.getBatteryLevel()));
                ((TextView) findCachedViewById(R.id.tvBatteryLevel)).setVisibility(View.VISIBLE);
                ((LinearLayout) findCachedViewById(R.id.llBattery)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findCachedViewById(R.id.tvBatteryLevel)).setVisibility(View.GONE);
                ((LinearLayout) findCachedViewById(R.id.llBattery)).setVisibility(View.GONE);
            }


            ((SettingsItem) findCachedViewById(R.id.itemDeviceMac)).setSubTitle(BluetoothHelper.formatAddressPositive(otaDeviceInfo.getDeviceMac()));


            ((SettingsItem) findCachedViewById(R.id.itemAesMode)).setSubTitle(otaDeviceInfo.isAesEncryptEnabled() ? R.string.rtk_dfu_text_on : R.string.rtk_dfu_text_off);
            // The size item appears only when buffer check is on, showing maxBufferchecksize as a
            // decimal number.
            if (otaDeviceInfo.isBufferCheckEnabled()) {
                ((SettingsItem) findCachedViewById(R.id.itemBufferCheck)).setSubTitle(R.string.rtk_dfu_text_on);
                ((SettingsItem) findCachedViewById(R.id.itemBufferCheckSize)).setVisibility(View.VISIBLE);
                ((SettingsItem) findCachedViewById(R.id.itemBufferCheckSize)).setSubTitle(String.valueOf(otaDeviceInfo.maxBufferchecksize));
            } else {
                ((SettingsItem) findCachedViewById(R.id.itemBufferCheck)).setSubTitle(R.string.rtk_dfu_text_off);
                ((SettingsItem) findCachedViewById(R.id.itemBufferCheckSize)).setVisibility(View.GONE);
            }

            if (otaDeviceInfo.isBankEnabled()) {
                // Indicator 1 shows "ActiveBank 1" and indicator 2 shows "ActiveBank 0"; any other
                // value leaves the item's previous subtitle in place.
                if (otaDeviceInfo.updateBankIndicator == 1) {
                    ((SettingsItem) findCachedViewById(R.id.itemDualBank)).setSubTitle("ActiveBank 1");
                } else if (otaDeviceInfo.updateBankIndicator == 2) {
                    ((SettingsItem) findCachedViewById(R.id.itemDualBank)).setSubTitle("ActiveBank 0");
                }
            } else {
                ((SettingsItem) findCachedViewById(R.id.itemDualBank)).setSubTitle("Disabled");

            }

            // With RWS enabled the mode always reads "Engaged", whatever getRwsMode returns, and
            // the bud role item is shown.
            if (otaDeviceInfo.isRwsEnabled()) {
                ((SettingsItem) findCachedViewById(R.id.itemRws)).setSubTitle("Enabled");
                ((SettingsItem) findCachedViewById(R.id.itemRwsMode)).setSubTitle("Engaged");
                ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setVisibility(View.VISIBLE);
                // Bud role 1 reads "Primary"; every other value reads "Secondary".
                if (otaDeviceInfo.getBudRole() == 1) {
                    ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setSubTitle("Primary");
                } else {
                    ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setSubTitle("Secondary");
                }

            } else {
                ((SettingsItem) findCachedViewById(R.id.itemRws)).setSubTitle("Disabled");
                // With RWS disabled, an RWS mode of 1 still shows "Engaged" and the bud role; any
                // other mode shows "Idle" and hides the role item.
                if (otaDeviceInfo.getRwsMode() == 1) {
                    ((SettingsItem) findCachedViewById(R.id.itemRwsMode)).setSubTitle("Engaged");
                    ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setVisibility(View.VISIBLE);
                    if (otaDeviceInfo.getBudRole() == 1) {
                        ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setSubTitle("Primary");
                    } else {
                        ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setSubTitle("Secondary");
                    }
                } else {
                    ((SettingsItem) findCachedViewById(R.id.itemRwsMode)).setSubTitle("Idle");
                    ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setVisibility(View.GONE);
                }
            }

            // The raw ArrayList cast needs the returned list to be an ArrayList at runtime,
            // otherwise it throws ClassCastException.
            adapter.setEntityList((ArrayList) otaDeviceInfo.getDebugCharacteristicInfos());
        } else {
            ((SettingsItem) findCachedViewById(R.id.itemIpv)).setSubTitle(null);
            ((SettingsItem) findCachedViewById(R.id.itemUpdateMechanism)).setSubTitle(null);
            ((TextView) findCachedViewById(R.id.tvBatteryLevel)).setText(null);
            ((ImageView) findCachedViewById(R.id.ivBatteryLevel)).setImageLevel(0);
            ((SettingsItem) findCachedViewById(R.id.itemDeviceMac)).setSubTitle(null);
            ((SettingsItem) findCachedViewById(R.id.itemBufferCheck)).setSubTitle(null);
            ((SettingsItem) findCachedViewById(R.id.itemBufferCheckSize)).setVisibility(View.GONE);
            ((SettingsItem) findCachedViewById(R.id.itemAesMode)).setSubTitle(null);
            ((SettingsItem) findCachedViewById(R.id.itemRws)).setVisibility(View.GONE);
            ((SettingsItem) findCachedViewById(R.id.itemRwsMode)).setVisibility(View.GONE);
            ((SettingsItem) findCachedViewById(R.id.itemBudRole)).setVisibility(View.GONE);

            // Empties the debug list so no entries of a previous device remain.
            adapter.setEntityList(null);
        }

    }

    /**
     * Drops all cached views so that later lookups search the current root view again.
     */
    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for the id, or searches the fragment's root view on a miss and
     * stores the result. When there is no root view yet it returns null and caches nothing. An id
     * missing from the layout is stored as null, so every later call for it searches again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The destroyed view's children must not be returned for a view that is created later, so
        // the cache is emptied here.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Builds a fragment, applies args only when they are non-null, and stores the device info
         * for onViewCreated to display.
         */
        public final DeviceGeneralInfoFragment getInstance(Bundle args, OtaDeviceInfo otaDeviceInfo) {
            DeviceGeneralInfoFragment fragment = new DeviceGeneralInfoFragment();

            if (args != null) {
                fragment.setArguments(args);
            }
            // The info is assigned straight to the field rather than put into the arguments
            // bundle.
            fragment.deviceInfo = otaDeviceInfo;
            return fragment;
        }
    }
}

/*
 * Shows device details in a bottom-sheet dialog with a toolbar and a tabbed pager of info pages. A
 * factory method or reload stores the title, subtitle and OtaDeviceInfo in fields before the view
 * exists. onCreateView inflates the layout and wires the disconnect menu item. onViewCreated
 * prepares the pager and calls showTargetInfo, which builds two or three page fragments, or hides
 * the tabs and pager when there is no info. View lookups go through a per-view cache that
 * onDestroyView clears.
 */
package com.realsil.sdk.dfu.support.device;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备信息（dialog）
 */
public final class DeviceInfoDialogFragment extends ViewPagerBottomSheetDialogFragment {
    public static final String TAG = "DeviceInfoDialogFragment";

    /**
     * Set in onCreateView, and showTargetInfo dereferences it, so showTargetInfo only works after
     * the view has been created.
     */
    public Toolbar mToolbar;
    public MyPagerAdapter pagerAdapter;

    public OnFragmentListener fragmentListener;
    public String title;
    public String subTitle;
    public OtaDeviceInfo otaDeviceInfo;
    /**
     * Maps view ids to views of the current root view, created lazily on first lookup and emptied
     * in onDestroyView.
     */
    public HashMap<Integer, View> findViewCache;

    public static final Companion Companion = new Companion();

    public final Toolbar getMToolbar() {
        return mToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtk_dfu_support_dialog_device_info, container, false);
        mToolbar = view.findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.rtk_dfu_title_device_info);
        mToolbar.inflateMenu(R.menu.menu_device_info);
        // Disconnect first notifies the listener, if one is set, and then closes the dialog; both
        // branches return false, so the click is never reported as consumed.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_disconnect) {
                    if (fragmentListener != null) {
                        fragmentListener.onClickDisconnect();
                    }
                    dismiss();
                    return false;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs in onViewCreated because getView() is already set here; before that,
        // findCachedViewById returns null.
        BottomSheetUtils.setupViewPager((ViewPager) findCachedViewById(R.id.mViewPager));
        // Uses whatever the factory or reload stored in the field, not the argument bundle.
        showTargetInfo(otaDeviceInfo);
    }

    /**
     * Only updates fields; the toolbar and pages change only on the next showTargetInfo call. On
     * API 21+ the title is the USB product name, otherwise the device name, and the subtitle is
     * always the device name.
     */
    public final void reload(UsbDevice device, OtaDeviceInfo otaDeviceInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title = device.getProductName();
        } else {
            title = device.getDeviceName();
        }
        subTitle = device.getDeviceName();
        this.otaDeviceInfo = otaDeviceInfo;
    }

    /**
     * Bluetooth variant: the title is the device name and the subtitle its hardware address.
     */
    public final void reload(BluetoothDevice device, OtaDeviceInfo otaDeviceInfo) {
        title = device.getName();
        subTitle = device.getAddress();
        this.otaDeviceInfo = otaDeviceInfo;
    }

    public final void setMToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public final void setOnFragmentListener(OnFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * Builds the pages as parallel fragment and title lists: general info and active bank always,
     * inactive bank only when banks are enabled, giving 2 or 3 tabs. Pages are added through the
     * child fragment manager so they are nested in this dialog; with null info the tabs and pager
     * are hidden and only the toolbar text remains.
     */
    public final void showTargetInfo(OtaDeviceInfo otaDeviceInfo) {
        mToolbar.setTitle(title);
        mToolbar.setSubtitle(subTitle);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (otaDeviceInfo != null) {
            fragments.add(DeviceGeneralInfoFragment.Companion.getInstance(null, otaDeviceInfo));
            titles.add(getString(R.string.rtk_dfu_support_title_device_genral_info));
            fragments.add(ActiveBankInfoFragment.Companion.getInstance(null, otaDeviceInfo));
            titles.add(getString(R.string.rtk_dfu_support_title_active_bank));
            if (otaDeviceInfo.isBankEnabled()) {
                fragments.add(InactiveBankInfoFragment.Companion.getInstance(null, otaDeviceInfo));
                titles.add(getString(R.string.rtk_dfu_support_title_inactive_bank));
            }
            FragmentManager childFragmentManager = getChildFragmentManager();
            // A new adapter is created on every call, replacing any earlier one.
            pagerAdapter = new MyPagerAdapter(childFragmentManager, titles, fragments);
            ViewPager vp = (ViewPager) findCachedViewById(R.id.mViewPager);
            vp.setAdapter(pagerAdapter);
            ((TabLayout) findCachedViewById(R.id.mTabLayout))
                    .setupWithViewPager((ViewPager) findCachedViewById(R.id.mViewPager), true);
        } else {
            TabLayout mTabLayout = (TabLayout) findCachedViewById(R.id.mTabLayout);
            mTabLayout.setVisibility(View.GONE);
            ViewPager mViewPager = (ViewPager) findCachedViewById(R.id.mViewPager);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Static shortcuts that forward to the Companion factory methods.
     */
    public static final DeviceInfoDialogFragment getInstance(Bundle args, BluetoothDevice device, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, device, otaDeviceInfo);
    }

    public static final DeviceInfoDialogFragment getInstance(Bundle args, UsbDevice device, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, device, otaDeviceInfo);
    }

    public static final DeviceInfoDialogFragment getInstance(Bundle args, String title, String subTitle, OtaDeviceInfo otaDeviceInfo) {
        return Companion.getInstance(args, title, subTitle, otaDeviceInfo);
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
        // A missing root view returns null without caching, so a later call retries; an id not
        // found in the layout is cached as null and looked up again next time.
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
        // Dropping the cache keeps views from the destroyed hierarchy from being returned for the
        // next one.
        clearFindViewByIdCache();
    }

    public interface OnFragmentListener {
        void onClickDisconnect();
    }

    /**
     * Serves the fragments and titles as two parallel lists; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page reaches the resumed state.
     */
    public final class MyPagerAdapter extends FragmentPagerAdapter {
        public List<String> titles;
        public List<? extends Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<String> titles, List<? extends Fragment> fragments) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragments != null) {
                // A null list or a null element ends in a NullPointerException instead of an empty
                // page.
                fragment = fragments.get(position);
            }
            if (fragment != null) {
                return fragment;
            }
            throw new NullPointerException();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (titles == null) {
                return null;
            }
            // The index wraps around the titles list: with 3 pages and 2 titles, position 2 gets
            // titles[0]. An empty titles list makes the modulo throw ArithmeticException.
            return titles.get(position % titles.size());
        }

        public final void setData(List<String> titles, List<? extends Fragment> fragments) {
            this.titles = titles;
            this.fragments = fragments;
            // Replacing both lists needs this notification so the pager rebuilds its page count.
            notifyDataSetChanged();
        }
    }

    public static final class Companion {
        public final DeviceInfoDialogFragment getInstance(Bundle args, BluetoothDevice device, OtaDeviceInfo otaDeviceInfo) {
            return getInstance(args, device.getName(), device.getAddress(), otaDeviceInfo);
        }

        public final DeviceInfoDialogFragment getInstance(Bundle args, UsbDevice device, OtaDeviceInfo otaDeviceInfo) {
            String deviceName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deviceName = device.getProductName();
            } else {
                deviceName = device.getDeviceName();
            }
            // Same title rule as reload(UsbDevice, ...): product name on API 21+, otherwise device
            // name, with the device name as subtitle.
            return getInstance(args, deviceName, device.getDeviceName(), otaDeviceInfo);
        }

        /**
         * Every factory path ends here; a null bundle leaves the arguments unset, and the display
         * data goes straight into fields.
         */
        public final DeviceInfoDialogFragment getInstance(Bundle args, String title, String subTitle, OtaDeviceInfo otaDeviceInfo) {
            DeviceInfoDialogFragment deviceInfoDialogFragment = new DeviceInfoDialogFragment();
            if (args != null) {
                deviceInfoDialogFragment.setArguments(args);
            }
            deviceInfoDialogFragment.title = title;
            deviceInfoDialogFragment.subTitle = subTitle;
            deviceInfoDialogFragment.otaDeviceInfo = otaDeviceInfo;
            return deviceInfoDialogFragment;
        }

        public Companion() {
        }
    }
}

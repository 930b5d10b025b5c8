// Stand-in for the core SDK's profile-proxy wrapper (com.realsil.sdk.core.bluetooth.BluetoothProfileManager):
// holds the HEADSET and A2DP proxies of the Android Bluetooth API and answers from them.
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.SparseArray;

import com.realsil.sdk.core.RtkCore;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothProfileManager {
    private static BluetoothProfileManager instance;

    private final SparseArray<BluetoothProfile> proxies = new SparseArray<>();

    private BluetoothProfileManager() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || RtkCore.getContext() == null) {
            return;
        }
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                synchronized (proxies) {
                    proxies.put(profile, proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                synchronized (proxies) {
                    proxies.remove(profile);
                }
            }
        };
        try {
            adapter.getProfileProxy(RtkCore.getContext(), listener, BluetoothProfile.HEADSET);
            adapter.getProfileProxy(RtkCore.getContext(), listener, BluetoothProfile.A2DP);
        } catch (SecurityException e) {
            // without the Bluetooth permission there are no proxies
        }
    }

    public static synchronized BluetoothProfileManager getInstance() {
        if (instance == null) {
            instance = new BluetoothProfileManager();
        }
        return instance;
    }

    private BluetoothProfile proxy(int profile) {
        synchronized (proxies) {
            return proxies.get(profile);
        }
    }

    public List<BluetoothDevice> getConnectedDevices(int profile) {
        BluetoothProfile proxy = proxy(profile);
        return proxy != null ? proxy.getConnectedDevices() : new ArrayList<>();
    }

    public int getConnectionState(int profile, BluetoothDevice device) {
        BluetoothProfile proxy = proxy(profile);
        return proxy != null ? proxy.getConnectionState(device) : BluetoothProfile.STATE_DISCONNECTED;
    }

    /** 0 = connecting started, 1 = refused or no A2DP proxy. */
    public int connectA2dpSource(String address) {
        BluetoothProfile proxy = proxy(BluetoothProfile.A2DP);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (proxy == null || adapter == null) {
            return 1;
        }
        try {
            Object started = proxy.getClass().getMethod("connect", BluetoothDevice.class)
                    .invoke(proxy, adapter.getRemoteDevice(address));
            return Boolean.TRUE.equals(started) ? 0 : 1;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 1;
        }
    }
}

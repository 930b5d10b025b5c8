/*
 * Small Bluetooth helpers: a class-of-device test for audio devices, and a language-id mapping
 * that returns its input unchanged for every command-set version.
 */
package com.realsil.sdk.bbpro.utilities;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public final class BbproUtils {
    private BbproUtils() {
    }

    /** A device whose class of device is audio/video (headset, earbuds, speaker...). */
    public static boolean isAudioDevice(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        // Devices that report no class are not treated as audio.
        return bluetoothClass != null
                && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
    }

    /** The earbuds' language id for the app's one; the command sets in use share the ids. */
    public static byte convertLocalLang2Server(int cmdSetVersion, byte languageId) {
        return languageId;
    }
}

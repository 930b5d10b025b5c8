/*
 * Text view that summarizes an OTA device's info and opens a detail dialog on tap. showTargetInfo
 * stores the info and builds the text, and setDevice supplies the Bluetooth device the dialog also
 * needs. A tap does nothing until both are set.
 */
package com.realsil.sdk.dfu.support.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.device.DeviceInfoDialogFragment;
import com.realsil.sdk.dfu.utils.DfuUtils;

/**
 * The OTA screen's summary of the device info read from the earbuds; a tap opens the details.
 */
public class DeviceInfoView extends AppCompatTextView {
    private OtaDeviceInfo otaDeviceInfo;
    private BluetoothDevice device;

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this::showDetails);
    }

    public void showTargetInfo(OtaDeviceInfo info) {
        otaDeviceInfo = info;
        // Null info clears the text and also disables the tap, since showDetails checks the stored
        // info.
        if (info == null) {
            clearUi();
            return;
        }
        // The first line comes from the format resource, with the IC type, the formatted battery
        // level and the device address. Then one line follows for each existing image: its bit
        // number named for the IC type, and its version formatted with the OTA version.
        StringBuilder text = new StringBuilder(getContext().getString(R.string.rtk_dfu_device_info, info.icType,
                DfuUtils.formatBatteryLevel(info.getBatteryLevel()), DfuUtils.formatLinkKey(info.getDeviceMac())));
        for (ImageVersionInfo image : info.getExistImageVersionInfos()) {
            text.append('\n').append(com.realsil.sdk.dfu.image.BinIndicator.parseBitNumber(info.icType, image.getBitNumber()))
                    .append(": ").append(DfuUtils.convertVersion2Str(image.getVersion(), info.otaVersion));
        }
        setText(text);
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void clearUi() {
        // Clears only the text; the stored info and device stay, so a tap still opens the details.
        setText(null);
    }

    private void showDetails(View v) {
        // A tap also needs the view to sit in a FragmentActivity, whose fragment manager hosts the
        // dialog.
        if (otaDeviceInfo != null && device != null && getContext() instanceof FragmentActivity) {
            DeviceInfoDialogFragment.getInstance(null, device, otaDeviceInfo)
                    .show(((FragmentActivity) getContext()).getSupportFragmentManager(), DeviceInfoDialogFragment.TAG);
        }
    }
}

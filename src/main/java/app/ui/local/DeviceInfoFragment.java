package app.ui.local;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.realsil.android.bbproapplication.R;

/**
 * Shows the phone's facts that RealtekApplication logs at start: SDK level, device, Android version,
 * maker, model and ABIs.
 */
public class DeviceInfoFragment extends Fragment {

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtk_fragment_local_rows, container, false);
        LinearLayout rows = view.findViewById(R.id.ll_local_rows);
        addRow(inflater, rows, R.string.rtk_device_info_sdk, String.valueOf(Build.VERSION.SDK_INT));
        addRow(inflater, rows, R.string.rtk_device_info_device, Build.DEVICE);
        addRow(inflater, rows, R.string.rtk_device_info_release, Build.VERSION.RELEASE);
        addRow(inflater, rows, R.string.rtk_device_info_manufacturer, Build.MANUFACTURER);
        addRow(inflater, rows, R.string.rtk_device_info_model, Build.MODEL);
        addRow(inflater, rows, R.string.rtk_device_info_abis, TextUtils.join(", ", Build.SUPPORTED_ABIS));
        return view;
    }

    private static void addRow(LayoutInflater inflater, LinearLayout rows, int label, String value) {
        View row = inflater.inflate(R.layout.rtk_item_device_info, rows, false);
        ((TextView) row.findViewById(R.id.tv_title)).setText(label);
        ((TextView) row.findViewById(R.id.tv_sub_title)).setText(value);
        rows.addView(row);
    }
}

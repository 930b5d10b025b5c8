/*
 * Shows the connected earbuds' name, the link state and each earbud's battery. Every redraw reads
 * the manager's current DeviceInfo, and one happens on resume, when the page is shown again, and
 * on every state or device-info notification. The manager callback is added in onCreate and
 * removed in onDestroy, so it outlives the view between onDestroyView and onDestroy; refresh
 * returns early whenever there is no view. Notifications are posted to the UI thread through the
 * hosting activity instead of drawing directly.
 */
package welcome;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.support.base.BaseFragment;

import app.garbetra.sync.GarbeTraSyncManager;

/**
 * The connected page: the earbuds' name, the connection state and each earbud's status as
 * GarbeTraSyncManager loads them after a connect; Disconnect ends the link (MainActivity then shows
 * the welcome page) and the settings item opens the device settings.
 */
public final class ConnectFragment extends BaseFragment {
    /**
     * Fetched once in onCreate; every later method assumes it is set.
     */
    private GarbeTraManager manager;

    /**
     * Both notifications redraw everything from the manager's current state, so the indicator and
     * the passed DeviceInfo are never read.
     */
    private final BumblebeeCallback callback = new BumblebeeCallback() {
        @Override
        public void onStateChanged(int state) {
            refreshOnUiThread();
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo, int indicator) {
            refreshOnUiThread();
        }
    };

    public static ConnectFragment newInstance(Bundle bundle) {
        ConnectFragment fragment = new ConnectFragment();
        // A null bundle leaves the arguments unset instead of setting null.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = GarbeTraManager.getInstance(requireContext());
        // loads the battery and engagement of both earbuds at each connect
        GarbeTraSyncManager.getInstance(requireContext().getApplicationContext());
        manager.addManagerCallback(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_connect, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.mToolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_connect);
        // Any item other than settings returns false, so the toolbar goes on with its other
        // handling.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_settings) {
                startActivity(new Intent().setClassName(requireContext(), "com.realsil.bbpro.ui.settings.SettingsActivity"));
                return true;
            }
            return false;
        });
        // The button only asks the manager to disconnect; the page redraws when the manager
        // reports the new state through the callback.
        rootView.findViewById(R.id.btnDisconnect).setOnClickListener(v -> manager.disconnect());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment doesn't call onResume, so the page redraws here when it
        // becomes visible.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the add in onCreate, so the manager keeps no reference to a destroyed fragment.
        manager.removeManagerCallback(callback);
    }

    private void refreshOnUiThread() {
        // getActivity is null once the fragment is detached. A notification that arrives then is
        // dropped, and the next resume or show redraws the page.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::refresh);
        }
    }

    private void refresh() {
        // Covers the time before onCreateView and after onDestroyView, when notifications can
        // still arrive.
        if (getView() == null) {
            return;
        }
        DeviceInfo info = manager.getDeviceInfo();
        BluetoothDevice device = manager.getCurDevice();
        String name = info.getBrEdrName();
        // Falls back to the Bluetooth device's own name until the earbuds report a BR/EDR name; if
        // both are null, the label shows empty text.
        if (name == null && device != null) {
            name = device.getName();
        }
        ((TextView) rootView.findViewById(R.id.tvDeviceName)).setText(name);
        boolean connected = manager.isConnected();
        ((TextView) rootView.findViewById(R.id.tvConnectionState)).setText(
                connected ? R.string.connect_state_connected : R.string.connect_state_disconnected);
        // The primary earbud counts as on whenever the link is up.
        showBud(R.id.ivPrimaryBtStatus, R.id.tvPrimaryBtStatus, connected,
                getString(R.string.connect_primary, info.getPrimaryBattery()));
        // the secondary earbud counts while both are engaged (RWS state 1)
        boolean engaged = connected && info.getRwsState() == 1;
        // The secondary row is hidden while disconnected. While connected but not engaged, it
        // stays visible and shows the off text.
        rootView.findViewById(R.id.llSecondary).setVisibility(connected ? View.VISIBLE : View.GONE);
        showBud(R.id.ivSecondaryBtStatus, R.id.tvSecondaryBtStatus, engaged,
                getString(R.string.connect_secondary, info.getSecondaryBattery()));
    }

    /**
     * Tints the icon by on or off and shows status only when on, otherwise the shared off text;
     * the caller formats status even when it is not shown.
     */
    private void showBud(int iconId, int textId, boolean on, String status) {
        ((ImageView) rootView.findViewById(iconId)).setColorFilter(
                ContextCompat.getColor(requireContext(), on ? R.color.bud_connected : R.color.bud_disconnected));
        ((TextView) rootView.findViewById(textId)).setText(on ? status : getString(R.string.connect_bud_off));
    }
}

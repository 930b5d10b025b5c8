/*
 * A base activity that gives subclasses shared helpers for permissions, progress dialogs, toasts,
 * alerts, log sessions and system settings screens. The permission flow runs from
 * requestPermissions, which asks only for entries of getRequestPermissions not yet granted.
 * onRequestPermissionsResult then checks the results with verifyPermissions and calls
 * onPermissionsGranted or onPermissionsInsufficient. Returning from the app details settings
 * screen runs requestPermissions again. onCreate fetches the system services that the other
 * helpers read. The progress dialog and its timeout share one Handler and one Runnable, so each
 * new show restarts the timeout and each cancel removes it. Subclasses change behaviour by
 * overriding the empty or default hook methods.
 */
package com.realsil.sdk.support.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.logger.ZLogger;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import com.realsil.android.bbproapplication.R;

import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LocalLogSession;
import no.nordicsemi.android.log.Logger;

public class BaseActivity extends AppCompatActivity {

    public static final boolean D = false;
    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult.
     * REQUEST_CODE_ANDROID_SETTINGS has the same value as REQUEST_CODE_ANDROID_DETAILS_SETTINGS,
     * so a result under either code runs the same branch.
     */
    public static final int REQUEST_CODE_ANDROID_DETAILS_SETTINGS = 32;
    public static final int REQUEST_CODE_ANDROID_BLUETOOTH_SETTINGS = 33;
    @Deprecated
    public static final int REQUEST_CODE_ANDROID_SETTINGS = REQUEST_CODE_ANDROID_DETAILS_SETTINGS;
    public static final int REQUEST_CODE_PERMISSIONS = 34;
    public static final int REQUEST_CODE_ENABLE_BT = 35;
    public static final int REQUEST_CODE_BT_SCANNER = 36;
    public static final int REQUEST_CODE_BT_SCANNER_FILTER = 37;
    /**
     * These service fields stay null until onCreate assigns them, so hasActiveDisplay,
     * isLocationServiceEnabled and closeInputMethod must not run before onCreate.
     */
    public InputMethodManager inputMethodManager;
    public DisplayManager displayManager;
    /**
     * Built lazily by showAlertMessage and reused on later calls.
     */
    public AlertDialog alertDialog;
    public LocationManager locationManager;
    /**
     * Created on the first showProgressBar call and reused after that. cancelProgressBar only
     * cancels it and keeps the reference.
     */
    public ProgressDialog progressDialog = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * timeout runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * A single shared instance, so removeCallbacks in cancelProgressBar and showProgressBar can
     * find and drop the pending timeout.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onProgressBarTimeout();
        }
    };

    /**
     * Set by startLog, or reopened in onCreate from the "log_uri" entry that onSaveInstanceState
     * writes.
     */
    public ILogSession logSession;
    public Toast toast;

    /**
     * Hook for startLog's fallback. The local session is tried only when an override returns a
     * non-null Uri.
     */
    public Uri getLocalAuthorityLogger() {
        return null;
    }

    /**
     * Removing the callback as well means a manual cancel is not followed later by
     * onProgressBarTimeout.
     */
    public void cancelProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void closeInputMethod() {
        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public ILogSession getLogSession() {
        return logSession;
    }

    /**
     * String resource id for the log session title. The default 0 makes startLog do nothing, since
     * it requires id > 0.
     */
    public int getLoggerProfileTitle() {
        return 0;
    }

    /**
     * Builds a new list on every call. Subclasses override it to change which permissions
     * requestPermissions checks.
     */
    public ArrayList<String> getRequestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    /**
     * Returns true as soon as any display reports STATE_ON. Below API level KITKAT_WATCH the state
     * check is skipped, so the result is always false there.
     */
    public boolean hasActiveDisplay() {
        Display[] displays = displayManager.getDisplays();
        if (displays == null) {
            return false;
        }
        for (Display display : displays) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
                    display.getState() == Display.STATE_ON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook read by onKeyDown. Returning true makes the back key ask for confirmation before
     * finishing.
     */
    public boolean isBackpressInterrupted() {
        return false;
    }

    /**
     * From API level P, a single system call answers the question. Earlier versions count location
     * as enabled if either the GPS or the network provider is on.
     */
    public boolean isLocationServiceEnabled() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result = locationManager.isLocationEnabled();
        } else {
            boolean isGPS = locationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);
            boolean isNetwork = locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER);
            result = isGPS || isNetwork;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BT_SCANNER:
                if (resultCode == RESULT_OK) {
                    // data is used without a null check whenever the result is RESULT_OK.
                    BluetoothDevice device = data.getParcelableExtra("device");
                    SpecScanRecord scanRecord =
                            SpecScanRecord.parseFromBytes(data.getByteArrayExtra("scanRecord"));
                    if (device != null) {
                        onBtScannerCallback(device, scanRecord);
                    }
                }
                break;
            case REQUEST_CODE_ANDROID_DETAILS_SETTINGS:
                // The user may have changed permissions in the settings screen, so the check runs
                // again. If permissions are still missing, onPermissionsInsufficient shows its
                // dialog again.
                requestPermissions();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        this.displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Reopens the log session whose URI was saved under "log_uri" before the activity was
        // recreated.
        if (savedInstanceState != null) {
            Uri uri = savedInstanceState.getParcelable("log_uri");
            logSession = Logger.openSession(getApplicationContext(), uri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLogger.v(false, "onDestroy()");
        // Drops any pending timeout so onProgressBarTimeout does not run against a destroyed
        // activity.
        cancelProgressBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The exit dialog appears only when isBackpressInterrupted returns true and the event is a
        // back key down. The key is consumed then, so only the dialog's OK finishes the activity.
        if (isBackpressInterrupted() &&
                keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.rtk_message_exit_app);
            builder.setPositiveButton(R.string.rtk_ok, (di, i) -> finish());
            builder.setNegativeButton(R.string.rtk_cancel, null);
            builder.create();
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        ZLogger.v(false, "onPause()");
    }

    /**
     * Called directly by requestPermissions when nothing is missing, or from
     * onRequestPermissionsResult when every result is granted.
     */
    public void onPermissionsGranted() {

    }

    /**
     * The positive button opens the app details settings. Its result comes back under
     * REQUEST_CODE_ANDROID_DETAILS_SETTINGS and runs requestPermissions again. The negative button
     * finishes the activity.
     */
    public void onPermissionsInsufficient() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String permissionDetail = "";
        builder.setMessage(getString(R.string.rtksdk_permission_denied, permissionDetail));
        builder.setPositiveButton(R.string.rtksdk_permission_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                redirect2AndroidDetailsSettings();
            }
        });
        builder.setNegativeButton(R.string.rtksdk_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Called from onActivityResult for REQUEST_CODE_BT_SCANNER with a non-null device and the
     * record parsed from the "scanRecord" bytes.
     */
    public void onBtScannerCallback(BluetoothDevice device, SpecScanRecord record) {

    }

    /**
     * The default timeout behaviour only logs and closes the dialog. Overrides that still want the
     * dialog closed must call cancelProgressBar.
     */
    public void onProgressBarTimeout() {
        ZLogger.v(false, "Wait Progress Timeout");
        cancelProgressBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                if (verifyPermissions(grantResults)) {
                    onPermissionsGranted();
                } else {
                    onPermissionsInsufficient();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ZLogger.v(false, "onResume()");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI saved here lets onCreate open the same session again after the activity is
        // recreated.
        if (logSession != null) {
            outState.putParcelable("log_uri", logSession.getSessionUri());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ZLogger.v(false, "onStop()");
    }

    /**
     * Any exception from starting the settings screen is logged and swallowed. The result returns
     * under code 33, which onActivityResult passes only to super.
     */
    public void redirect2AndroidBluetoothSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_ANDROID_BLUETOOTH_SETTINGS);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
    }

    public void redirect2AndroidDetailsSettings() {
        redirect2AndroidDetailsSettings(getPackageName());
    }

    /**
     * This one has no try/catch, unlike the settings redirects. Its result returns under
     * REQUEST_CODE_ENABLE_BT, which onActivityResult passes only to super.
     */
    public void redirect2EnableBT() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_CODE_ENABLE_BT);
    }

    /**
     * Asks the system only for permissions not yet granted. For example, if the two location
     * permissions are granted and the other three are not, the request holds three entries. When
     * none are missing, onPermissionsGranted runs at once with no system dialog.
     */
    public void requestPermissions() {
        ArrayList<String> permissions = getRequestPermissions();
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Logs each permission that is still missing.
                ZLogger.d(String.format("权限[%s]未开启", p));
                permissionsNeeded.add(p);
            }
        }
        int size = permissionsNeeded.size();
        if (size > 0) {
            String[] requestPermissions = new String[size];
            for (int i = 0; i < size; i++) {
                requestPermissions[i] = permissionsNeeded.get(i);
            }
            ActivityCompat.requestPermissions(this, requestPermissions, REQUEST_CODE_PERMISSIONS);
        } else {
            onPermissionsGranted();
        }
    }

    /**
     * One dialog is reused for every call. Calling again while it is visible replaces the text
     * without stacking a second dialog.
     */
    public void showAlertMessage(String message) {
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.rtk_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
        }
        alertDialog.setMessage(message);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * All toast helpers share one Toast, so its length is fixed by whichever helper created it
     * first. A later showShortToast reuses a long toast, and the reverse also holds.
     */
    public void showLongToast(int resId) {
        if (this.toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        toast.setText(resId);
        toast.show();
    }

    /**
     * Resolves the string resource, then uses the default 30-second timeout.
     */
    public void showProgressBar(int progressContent) {
        String content = getResources().getString(progressContent);
        showProgressBar(content);
    }

    public void showShortToast(int resId) {
        if (this.toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }

    /**
     * Runs only when getLoggerProfileTitle gives an id above 0. If the main logger returns null
     * and getLocalAuthorityLogger supplies a Uri, a local session is created instead. Otherwise
     * logSession ends up null.
     */
    public void startLog(String logFileName, String folderName) {
        int id = getLoggerProfileTitle();
        if (id > 0) {
            logSession =
                    Logger.newSession(getApplicationContext(), getString(id),
                            logFileName, folderName);
            if (logSession == null) {
                if (getLocalAuthorityLogger() != null) {
                    logSession =
                            LocalLogSession.newSession(getApplicationContext(), getLocalAuthorityLogger()
                                    , logFileName, folderName);
                }
            }
        }
    }

    /**
     * Counts an empty results array as not granted. Any single non-granted entry gives false, so
     * results {GRANTED, DENIED} return false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }
        // Verify that each required permission has been granted,
        // otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the settings page for the given package through a "package:" URI. The result returns
     * under code 32, which reruns requestPermissions.
     */
    public void redirect2AndroidDetailsSettings(String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse(("package:") + packageName);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE_ANDROID_DETAILS_SETTINGS);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
    }

    public void showProgressBar(String progressContent) {
        showProgressBar(progressContent, 30 * 1000);
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog, and later calls only change
     * the message. Each call restarts the timeout: a call at 0 s and another at 20 s with 30 000
     * ms each fires onProgressBarTimeout at 50 s. Exceptions are printed and logged, not thrown.
     */
    public void showProgressBar(String progressContent, long timeoutDelayMillis) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, progressContent, true,
                        false);
            } else {
                progressDialog.setMessage(progressContent);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutDelayMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
    }

    public void showLongToast(String message) {
        if (this.toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.show();
    }

    public void showShortToast(String message) {
        if (this.toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }
}

/*
 * Shared base for OTA screens. It holds the DFU configuration, the selected image info, Bluetooth
 * state, and lazily created progress and activation-success dialogs. Choosing a file through
 * FileDialogFragment writes its path into the DfuConfig, clears binInfo and calls the onFileReady
 * hook. Enabling Bluetooth from the system prompt calls the onBluetoothEnabled hook, and a refusal
 * closes the screen. While otaInProgress is true, back shows a warning instead of leaving.
 * onDestroy releases the scanner and cancels both dialogs.
 */
package com.realsil.bbpro.ota;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.support.base.BaseActivity;

import file.FileDialogFragment;

import java.io.File;

import dialog.ActiveSuccessDialog;
import dialog.OtaProgressDialog;

public abstract class BaseOtaActivity extends BaseActivity {
   /**
    * Cleared each time a new file is picked, so image info read from an earlier file is not
    * reused.
    */
   public BinInfo binInfo;
   public BluetoothAdapter bluetoothAdapter;
   public boolean bleChecked = false;
   public DfuConfig dfuConfig;
   public OtaDeviceInfo otaDeviceInfo;
   /**
    * Read only by onBackPressed in this class; nothing here sets it to true.
    */
   public boolean otaInProgress = false;
   public ScannerPresenter scannerPresenter;
   public FileDialogFragment fileDialog;
   public OtaProgressDialog otaProgressDialog;
   public ActiveSuccessDialog activeSuccessDialog;
   public FileDialogFragment.OnFileSelectedListener fileSelectListener = new FileDialogFragment.OnFileSelectedListener() {
      @Override
      public void onFileSelected(int fileIndex, File file) {
         // getDfuConfig creates the config with its defaults if needed, so picking a file works
         // even before anything else has touched the config.
         BaseOtaActivity.this.getDfuConfig().setFilePath(file.getPath());
         BaseOtaActivity.this.binInfo = null;
         BaseOtaActivity.this.onFileReady();
      }
   };

   public void showFileDialog() {
      Bundle args = new Bundle();
      // Passed as the "fileDir" argument, a relative folder name for the file dialog to browse.
      args.putString("fileDir", "BBPro/ota/");
      // The fragment is created once and reused, so later calls keep the first listener.
      if(this.fileDialog == null) {
         this.fileDialog = FileDialogFragment.newInstance(args, this.fileSelectListener);
      }

      FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      // Works as a toggle: a second call while the dialog is attached dismisses it instead of
      // showing it twice.
      if(this.fileDialog.isAdded()) {
         this.fileDialog.dismiss();
      } else {
         this.fileDialog.show(ft, "FileDialogFragment");
      }

   }

   public void showExitDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(com.realsil.android.bbproapplication.R.string.rtkbt_ota_dfu_confirmation_dialog_exit_message_ota_processing);
      // The OK button has no listener, so it only closes the warning; the OTA keeps running and
      // the screen stays open.
      builder.setPositiveButton(com.realsil.sdk.dfu.support.R.string.rtk_ok, null);
      builder.create();
      builder.show();
   }

   /**
    * Creates the dialog on first use with a maximum of 100, so values passed to setProgressValue
    * are on a 0 to 100 scale, for example 50 for half. Each call resets progress to 0 and replaces
    * the message. It calls show only when the dialog is hidden, so repeated calls reuse one
    * dialog.
    */
   public void showProgress(String message) {
      if(this.otaProgressDialog == null) {
         this.otaProgressDialog = new OtaProgressDialog(this);
         OtaProgressDialog dialog = this.otaProgressDialog;
         if(dialog != null) {
            dialog.setMax(100);
         }

         dialog = this.otaProgressDialog;
         if(dialog != null) {
            dialog.setCancelable(false);
         }
      }

      OtaProgressDialog dialog = this.otaProgressDialog;
      if(dialog != null) {
         dialog.setProgress(0);
      }

      dialog = this.otaProgressDialog;
      if(dialog != null) {
         dialog.setMessage(message);
      }

      dialog = this.otaProgressDialog;
      if(dialog != null) {
         if(!dialog.isShowing()) {
            dialog.show();
         }
      }

   }

   /**
    * The messages and cancel listener are set on every call, including for a dialog already made
    * by initDialogs without them.
    */
   public void showActiveSuccessDialog() {
      if(this.activeSuccessDialog == null) {
         this.activeSuccessDialog = new ActiveSuccessDialog(this);
         ActiveSuccessDialog dialog = this.activeSuccessDialog;
         if(dialog != null) {
            dialog.setCancelable(false);
         }
      }

      ActiveSuccessDialog dialog = this.activeSuccessDialog;
      if(dialog != null) {
         String tickMessage = this.getString(com.realsil.android.bbproapplication.R.string.rtkbt_dfu_tick_message_active_image_success);
         String finishMessage = this.getString(com.realsil.android.bbproapplication.R.string.rtkbt_dfu_finish_message_active_image_success);
         dialog.setMessages(tickMessage, finishMessage);
      }

      dialog = this.activeSuccessDialog;
      if(dialog != null) {
         // dismissActiveSuccessDialog uses cancel(), so it also runs this listener. That sets
         // result RESULT_OK and finishes, including when called from onDestroy.
         dialog.setOnCancelListener(dialogInterface -> {
            this.setResult(RESULT_OK);
            this.finish();
         });
      }

      dialog = this.activeSuccessDialog;
      if(dialog != null) {
         if(!dialog.isShowing()) {
            dialog.show();
         }
      }

   }

   /**
    * Does nothing until showProgress or initDialogs has created the dialog.
    */
   public void setProgressMessage(String message) {
      OtaProgressDialog dialog = this.otaProgressDialog;
      if(dialog != null) {
         dialog.setMessage(message);
      }

   }

   /**
    * Also a no-op before the dialog exists; values follow the 0 to 100 scale set at creation.
    */
   public void setProgressValue(int value) {
      OtaProgressDialog dialog = this.otaProgressDialog;
      if(dialog != null) {
         dialog.setProgress(value);
      }

   }

   /**
    * Hook called after a file is picked, once the path is stored and binInfo cleared; empty here.
    */
   public void onFileReady() {
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only REQUEST_CODE_ENABLE_BT is handled. Any result other than RESULT_OK closes the screen
      // with RESULT_CANCELED.
      if(requestCode == REQUEST_CODE_ENABLE_BT) {
         if(resultCode == RESULT_OK) {
            this.showShortToast(com.realsil.android.bbproapplication.R.string.rtkbt_ota_toast_bt_enabled);
            this.onBluetoothEnabled();
         } else {
            this.showShortToast(com.realsil.android.bbproapplication.R.string.rtkbt_ota_toast_bt_not_enabled);
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
         }
      }

   }

   @Override
   public void onBackPressed() {
      // During an OTA, back only shows the warning dialog and the activity stays open.
      if(this.otaInProgress) {
         this.showExitDialog();
      } else {
         ZLogger.v("onBackPressed");
         super.onBackPressed();
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      ScannerPresenter presenter = this.scannerPresenter;
      if(presenter != null) {
         // Only called if a subclass assigned a presenter.
         presenter.onDestroy();
      }

      // Cancelling the progress dialog is a no-op if it was never created.
      this.dismissProgress();
      this.dismissActiveSuccessDialog();
   }

   /**
    * Hook called after the user enables Bluetooth from the system prompt; empty here.
    */
   public void onBluetoothEnabled() {
   }

   /**
    * Creates the config on first call with automatic activation on, battery check on and file
    * indicator -1. Later calls return the same instance, so settings such as the file path persist
    * between calls.
    */
   public DfuConfig getDfuConfig() {
      if(this.dfuConfig == null) {
         this.dfuConfig = new DfuConfig();
         DfuConfig config = this.dfuConfig;
         if(config != null) {
            config.setAutomaticActiveEnabled(true);
         }

         config = this.dfuConfig;
         if(config != null) {
            config.setBatteryCheckEnabled(true);
         }

         config = this.dfuConfig;
         if(config != null) {
            config.setFileIndicator(-1);
         }
      }

      return this.dfuConfig;
   }

   public void dismissProgress() {
      Dialog dialog = this.otaProgressDialog;
      if(dialog != null) {
         dialog.cancel();
      }

   }

   public void dismissActiveSuccessDialog() {
      Dialog dialog = this.activeSuccessDialog;
      if(dialog != null) {
         dialog.cancel();
      }

   }

   /**
    * Creates both dialogs with the same settings as the show methods but does not display them, so
    * setProgressValue and setProgressMessage take effect before showProgress.
    */
   public void initDialogs() {
      if(this.otaProgressDialog == null) {
         this.otaProgressDialog = new OtaProgressDialog(this);
         OtaProgressDialog progressDialog = this.otaProgressDialog;
         if(progressDialog != null) {
            progressDialog.setMax(100);
         }

         progressDialog = this.otaProgressDialog;
         if(progressDialog != null) {
            progressDialog.setCancelable(false);
         }
      }

      if(this.activeSuccessDialog == null) {
         this.activeSuccessDialog = new ActiveSuccessDialog(this);
         ActiveSuccessDialog successDialog = this.activeSuccessDialog;
         if(successDialog != null) {
            successDialog.setCancelable(false);
         }
      }

   }

   /**
    * Returns false both when Bluetooth is off and when no BluetoothManager or adapter is
    * available.
    */
   public boolean isBluetoothEnabled() {
      BluetoothManager bluetoothManager = (BluetoothManager)this.getSystemService(Context.BLUETOOTH_SERVICE);
      BluetoothAdapter adapter;
      if(bluetoothManager != null) {
         adapter = bluetoothManager.getAdapter();
      } else {
         adapter = null;
      }

      boolean enabled = false;
      if(adapter != null) {
         if(adapter.isEnabled()) {
            enabled = true;
         }
      }

      return enabled;
   }

   /**
    * On a device without BLE, shows a toast and closes with RESULT_CANCELED; otherwise it does
    * nothing and leaves bleChecked unchanged.
    */
   public void checkBleSupport() {
      if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
         this.showShortToast(com.realsil.android.bbproapplication.R.string.rtkbt_ota_no_ble);
         this.setResult(RESULT_CANCELED);
         this.finish();
      }

   }
}

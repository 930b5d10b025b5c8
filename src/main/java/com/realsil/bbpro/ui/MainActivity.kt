/*
 * Entry screen that connects to a device through GarbeTraManager and switches between two pages
 * stacked in one container. onCreate gets the manager, which registers callback, and adds both
 * pages hidden. It then starts logging, checks for a Bluetooth adapter, starts the service and
 * runs a background check for a conflicting package. onStart calls checkState and, if Bluetooth is
 * on, connects to a device that is already connected. A device picked in ScannerActivity arrives
 * in onBtScannerCallback, which connects to it. Every manager state or service change goes through
 * checkState, which cancels the progress bar and chooses the visible page.
 */
package com.realsil.bbpro.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.util.AppUtils
import app.config.AppPref
import com.realsil.sdk.bbpro.GarbeTraManager
import com.realsil.sdk.bbpro.BumblebeeCallback
import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager
import com.realsil.sdk.core.bluetooth.BluetoothHelper
import com.realsil.sdk.core.bluetooth.impl.BluetoothDeviceImpl
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord
import com.realsil.sdk.core.logger.WriteLog
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.base.BaseActivity
import com.realsil.sdk.support.scanner.ScannerActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import welcome.ConnectFragment
import welcome.WelcomeFragment

/**
 * Entry screen. It keeps devicePage and connectPage stacked in one container and shows one of them
 * according to the GarbeTraManager state.
 */
class MainActivity : BaseActivity() {

    private var bluetoothAdapter: BluetoothAdapter? = null
    private var devicePage: WelcomeFragment? = null
    private var connectPage: ConnectFragment? = null
    /**
     * Built once by showMessageDialog and then reused; only its message changes on later calls.
     */
    private var conflictDialog: AlertDialog? = null
    /**
     * Holds the subscription from checkAppConflict so that onDestroy can dispose of it.
     */
    private var conflictCheck: Disposable? = null

    private var garbeTraManager: GarbeTraManager? = null

    /**
     * State changes and service connection changes both call checkState. A connection state change
     * only calls super.
     */
    private val callback: BumblebeeCallback = object : BumblebeeCallback() {
        override fun onStateChanged(state: Int) {
            super.onStateChanged(state)
            checkState()
        }

        override fun onServiceConnectionStateChanged(status: Boolean) {
            super.onServiceConnectionStateChanged(status)
            ZLogger.v(DEBUG, "status=$status")
            checkState()
        }

        override fun onConnectionStateChanged(device: BluetoothDevice?, state: Int, prevState: Int) {
            super.onConnectionStateChanged(device, state, prevState)
        }
    }

    companion object {
        const val DEBUG = true
    }

    /**
     * Creates the dialog lazily. Its OK button dismisses it and passes the package name to
     * redirect2AndroidDetailsSettings. A call made while the dialog is showing only replaces the
     * text.
     */
    fun showMessageDialog(message: String) {
        if (conflictDialog == null) {
            val builder = AlertDialog.Builder(this).apply {
                setPositiveButton(R.string.rtk_ok) { dialog, _ ->
                    dialog.dismiss()
                    redirect2AndroidDetailsSettings("com.realsil.bbpro.tts")
                }
            }
            conflictDialog = builder.create()
        }
        conflictDialog!!.setMessage(message)
        if (!conflictDialog!!.isShowing) {
            conflictDialog!!.show()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // If the user declines to enable Bluetooth, the activity shows a toast and finishes.
            // Other request codes go straight to super.
            REQUEST_CODE_ENABLE_BT -> if (resultCode != RESULT_OK) {
                ZLogger.w(DEBUG, "Bluetooth Not enabled !!!")
                showShortToast(com.realsil.android.bbproapplication.R.string.bt_not_enabled)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBtScannerCallback(bluetoothDevice: BluetoothDevice?, scanRecord: SpecScanRecord?) {
        super.onBtScannerCallback(bluetoothDevice, scanRecord)
        // Every connect attempt and every switch back to devicePage sets this flag to true.
        AppPref.getInstance().flag = true
        showProgressBar(getString(com.realsil.android.bbproapplication.R.string.connect_device, bluetoothDevice!!.address))
        // Uses the same connect path as onStart, but here a failure is also shown to the user.
        val resultStatus = getGarbeTraManager().connect(bluetoothDevice)
        // A non-zero status means the connect attempt failed at once. On success the progress bar
        // stays until checkState cancels it.
        if (resultStatus.status != 0) {
            cancelProgressBar()
            showShortToast(resultStatus.message ?: getString(com.realsil.android.bbproapplication.R.string.toast_connect_failed, resultStatus.status))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZLogger.v(DEBUG, "onCreate")
        setContentView(com.realsil.android.bbproapplication.R.layout.activity_main)

        // Registers callback before the pages exist. checkState dereferences both pages, so it can
        // switch pages only after initFragments has run.
        getGarbeTraManager()
        initFragments()

        // Logging is started here, restarted in onStart and stopped in onDestroy.
        WriteLog.getInstance().startLog()

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // finish() does not stop this method, so it returns at once when there is no adapter.
        if (bluetoothAdapter == null) {
            ZLogger.d(DEBUG, "Bluetooth Not Supported !!!")
            showShortToast(com.realsil.android.bbproapplication.R.string.toast_not_support_bt)
            finish()
            return
        }

        // Uses the application context; the manager obtained above used the activity.
        GarbeTraManager.getInstance(applicationContext).startService()
        checkAppConflict("com.realsil.bbpro.tts")
        ZLogger.v(DEBUG, "onCreate -- ")
    }

    override fun onDestroy() {
        super.onDestroy()
        ZLogger.i(DEBUG, "restart BumblebeeService")
        // Calls startService again as the activity is destroyed, as the log line above says.
        GarbeTraManager.getInstance(applicationContext).startService()
        WriteLog.getInstance().stopLog()
        // Removes callback only if getGarbeTraManager created a manager and registered it.
        if (garbeTraManager != null) {
            garbeTraManager!!.removeManagerCallback(callback)
        }
        conflictCheck?.dispose()
        AppPref.getInstance().flag = true
        ZLogger.d(DEBUG, "onDestroy end")
    }

    override fun onStart() {
        ZLogger.v(DEBUG, "onStart")
        try {
            super.onStart()
            WriteLog.getInstance().restartLog()
            // Runs before the Bluetooth check, so the visible page matches the manager state even
            // when Bluetooth is off.
            checkState()
            if (bluetoothAdapter == null) {
                redirect2EnableBT()
                return
            } else if (bluetoothAdapter?.isEnabled == false) {
                redirect2EnableBT()
                return
            }
            // Connects only if getConnectedDevice finds the manager's device or a connected audio
            // device. Otherwise the page chosen by checkState stays.
            val device = getConnectedDevice()
            if (device != null) {
                AppPref.getInstance().flag = true
                showProgressBar(getString(com.realsil.android.bbproapplication.R.string.connect_device, device.address))
                val resultStatus = getGarbeTraManager().connect(device)
                if (resultStatus.status != 0) {
                    // A failed connect here is only logged and no toast is shown, unlike a connect
                    // after a scan.
                    cancelProgressBar()
                    ZLogger.w(resultStatus.toString())
                }
            }
        } catch (e: Exception) {
            // Any exception from onStart is logged and not rethrown.
            ZLogger.e(e.toString())
        }
    }

    fun checkAppConflict(packageName: String) {
        // The package check runs on the io scheduler and the result is handled on the main thread,
        // where the dialog is shown. Errors are ignored; onDestroy disposes of the check.
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                val isConflict = AppUtils.isLauncherPackage(this@MainActivity, packageName)
                // For example, a conflict found for "com.realsil.bbpro.tts" logs "
                // com.realsil.bbpro.tts > true ".
                val log = String.format(" %s > %b ", packageName, isConflict)
                ZLogger.v(log)
                // Emits a single value and never calls onComplete, so the observer's onNext runs
                // once.
                emitter.onNext(isConflict)
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    conflictCheck = d
                }
                override fun onNext(isConflict: Boolean) {
                    handleConflict(isConflict)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                fun handleConflict(conflict: Boolean) {
                    // A false result does nothing; only a detected conflict opens the dialog.
                    if (conflict) {
                        val text = getString(com.realsil.android.bbproapplication.R.string.toast_app_conflict)
                        showMessageDialog(text)
                    }
                }
            })
    }

    fun checkState() {
        // The lock on the activity makes concurrent calls run one at a time. Page changes use
        // commitAllowingStateLoss because callbacks can arrive after the activity has saved its
        // state.
        synchronized(this@MainActivity) {
            try {
                // The values are formatted as four hex digits. For example, connState 2 and state
                // 0x1F are logged as "connState=0x0002, state=0x001F".
                val log = String.format(
                    "checkState, connState=0x%04X, state=0x%04X",
                    getGarbeTraManager().connState,
                    getGarbeTraManager().state
                )
                ZLogger.v(log)
                if (getGarbeTraManager().curDevice != null) {
                    val state = getGarbeTraManager().state
                    // States not listed below fall into the empty else, which leaves both the
                    // pages and the progress bar unchanged.
                    when (state) {
                        BaseGarbeTraManager.STATE_DATA_PREPARED -> {
                            ZLogger.v("enter device page")
                            cancelProgressBar()

                            val fragmentManager = supportFragmentManager
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            fragmentTransaction.hide(devicePage!!)
                            fragmentTransaction.show(connectPage!!)
                            fragmentTransaction.commitAllowingStateLoss()
                        }
                        BaseGarbeTraManager.STATE_DATA_SYNC_FAILED -> {
                            cancelProgressBar()
                            // If the sync fails while the device is still connected, only the
                            // progress bar is cancelled and the visible page stays as it was.
                            if (getGarbeTraManager().connState == BluetoothProfile.STATE_DISCONNECTED) {
                                ZLogger.v("enter device page")
                                val fragmentManager = supportFragmentManager
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.hide(devicePage!!)
                                fragmentTransaction.show(connectPage!!)
                                fragmentTransaction.commitAllowingStateLoss()
                            }
                        }
                        // Initial, service-only and disconnected states return to devicePage and
                        // reset the flag, as the no-device branch below also does.
                        BaseGarbeTraManager.STATE_INIT, BaseGarbeTraManager.STATE_INIT_BINDING_SERVICE,
                        BaseGarbeTraManager.STATE_SERVICE_CONNECTED, BaseGarbeTraManager.STATE_DEVICE_DISCONNECTED -> {
                            AppPref.getInstance().flag = true
                            cancelProgressBar()

                            val fragmentManager = supportFragmentManager
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            fragmentTransaction.hide(connectPage!!)
                            fragmentTransaction.show(devicePage!!)
                            fragmentTransaction.commitAllowingStateLoss()
                        }
                        else -> {}
                    }
                } else {
                    AppPref.getInstance().flag = true
                    cancelProgressBar()

                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.hide(connectPage!!)
                    fragmentTransaction.show(devicePage!!)
                    fragmentTransaction.commitAllowingStateLoss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ZLogger.e(e.toString())
            }
        }
    }

    /**
     * On the first call, gets the manager and adds callback. Later calls return the stored
     * instance, so callback is registered once for each activity instance.
     */
    fun getGarbeTraManager(): GarbeTraManager {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(this)
            garbeTraManager!!.addManagerCallback(callback)
        }
        return garbeTraManager as GarbeTraManager
    }

    /**
     * Prefers the manager's curDevice. Otherwise it returns the first A2DP-connected device that
     * BluetoothDeviceImpl.isConnected accepts, or null if there is no such device.
     */
    fun getConnectedDevice(): BluetoothDevice? {
        var device = getGarbeTraManager().curDevice
        if (device != null) {
            return device
        }
        val devices = BluetoothHelper.getConnectedBluetoothDevices(BluetoothProfile.A2DP)
        if (devices != null && devices.size > 0) {
            for (d in devices) {
                val isAudioDevice = BluetoothDeviceImpl.isConnected(d)
                ZLogger.v("$d, connected? $isAudioDevice")
                if (isAudioDevice) {
                    return d
                } else {
                    // A device that fails the check is logged and skipped, and the loop moves on
                    // to the next one.
                    ZLogger.w("is not a audio device: $d")
                }
            }
        } else {
            ZLogger.d("no connected device exist.")
        }
        return null
    }

    /**
     * Both pages are added hidden, and checkState later decides which one to show. After a
     * recreation the pages the fragment manager restored are taken up again instead of adding
     * a second pair.
     */
    fun initFragments() {
        if (devicePage == null) {
            devicePage = supportFragmentManager.findFragmentByTag("devicePage") as WelcomeFragment?
                ?: WelcomeFragment.FACTORY.newInstance(null)
            // The listener is set on every new activity instance, including on a restored page, so
            // onNextStep still opens the scanner after recreation.
            devicePage!!.setListener(object : WelcomeFragment.WelcomeListener {
                override fun onNextStep() {
                    startScanner()
                }
            })
        }
        if (connectPage == null) {
            connectPage = supportFragmentManager.findFragmentByTag("connectPage") as ConnectFragment?
                ?: ConnectFragment.newInstance(null)
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (!devicePage!!.isAdded) fragmentTransaction.add(R.id.fragment_content, devicePage!!, "devicePage")
        if (!connectPage!!.isAdded) fragmentTransaction.add(R.id.fragment_content, connectPage!!, "connectPage")

        fragmentTransaction.hide(devicePage!!)
        fragmentTransaction.hide(connectPage!!)
        // A plain commit works here because initFragments runs from onCreate, before any state is
        // saved.
        fragmentTransaction.commit()
    }

    /**
     * Called from devicePage's onNextStep. It opens ScannerActivity for a result under
     * REQUEST_CODE_BT_SCANNER and passes the scan options as the "scannerParams" and "SCAN_FILTER"
     * extras.
     */
    fun startScanner() {
        val scannerParams = ScannerParams(32)
        scannerParams.setNameNullable(false)
        val intent = Intent(this, ScannerActivity::class.java).apply {
            putExtra("scannerParams", scannerParams)
            putExtra("SCAN_FILTER", true)
        }
        startActivityForResult(intent, REQUEST_CODE_BT_SCANNER)
    }
}

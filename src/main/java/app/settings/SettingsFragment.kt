/*
 * Shows and edits the settings of the current Bluetooth device: name, language, RWS channel, EQ,
 * noise control, gaming mode, OTA and local data. onCreate builds the manager, sync manager and
 * vendor client and registers the callbacks. SDK and sync callbacks post messages to uiHandler,
 * which repaints the views or continues the read-back chain. Each write of a name, language or
 * channel first sets a bit in pendingLoadFlags. reloadPendingSettings then sends one read request
 * per call, on onResume or on a successful MSG_RESULT. onDestroyView detaches everything and nulls
 * the handler, and onCreateView reattaches it.
 */
package app.settings

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import app.config.AppPref
import app.config.ResourceIds
import app.dialog.SetNameDialogFragment
import app.dialog.SingleChoiceDialogFragment
import app.language.LanguageUtils
import app.sync.BaseSyncManager
import sync.StateChangeListener
import com.realsil.android.bbproapplication.R
import com.realsil.bbpro.apt.NoiseControlActivity
import com.realsil.bbpro.database.MyRoomDatabase
import com.realsil.bbpro.equalizer.EQActivity
import com.realsil.bbpro.help.HelpActivity
import com.realsil.sdk.support.ui.HelpActivity as LocalHelpActivity
import com.realsil.bbpro.ota.OtaActivity
import com.realsil.bbpro.ota.OtaOverSppActivity
import app.garbetra.sync.DeviceSyncManager as SettingsSyncManager
import com.realsil.bbpro.ui.AboutActivity
import com.realsil.sdk.bbpro.GarbeTraManager
import com.realsil.sdk.bbpro.BumblebeeCallback
import com.realsil.sdk.bbpro.model.DeviceInfo
import vendorclient.VendorModelCallback
import vendorclient.VendorClient as VendorModelClient
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.support.base.BaseFragment
import com.realsil.sdk.support.view.SettingsItem

/**
 * 应用设置
 */
class SettingsFragment : BaseFragment() {

    /**
     * Set lazily by getGarbeTraManager and nulled in onDestroyView, so a null here means the
     * callbacks are not registered.
     */
    private var garbeTraManager: GarbeTraManager? = null
    /**
     * Cached by getVendorModelClient and never cleared. Nothing is registered on it; its results
     * come back through vendorCallback, which is registered on the manager.
     */
    private var vendorModelClient: VendorModelClient? = null
    private var settingsSyncManager: SettingsSyncManager? = null

    /**
     * Refreshed from the manager by populateUi and onHiddenChanged. populateUi's null check on it
     * decides between the device name and the "no device" subtitle.
     */
    private var connectedDevice: BluetoothDevice? = null
    /**
     * A bit set of values that were written and must be read back. For example, after setting the
     * LE name and the language it is 1 or 8 = 9. The first reloadPendingSettings clears bit 1
     * (leaving 8) and requests the name. The next call clears 8 (leaving 0) and requests the
     * language. A third call finds 0 and only hides the progress bar.
     */
    private var pendingLoadFlags = 0

    companion object {
        private val TAG: String = "SettingsFragment"

        /**
         * Distinct single bits, so they combine with "or" and clear with "xor".
         * reloadPendingSettings checks them in the order LE name, BR/EDR name, language, RWS
         * channel, which is not their numeric order.
         */
        private const val FLAG_LE_NAME = 1 shl 0
        private const val FLAG_BR_EDR_NAME = 1 shl 1
        private const val FLAG_RWS_CHANNEL = 1 shl 2
        private const val FLAG_LANGUAGE = 1 shl 3

        /**
         * Request code passed by startOtaActivity and matched in onActivityResult.
         */
        private const val REQUEST_OTA = 1

        /**
         * Values of Message.what that uiHandler switches on. MSG_NONE is accepted and ignored.
         */
        private const val MSG_NONE = 0
        private const val MSG_LANGUAGE = 1
        private const val MSG_RELOAD = 2
        private const val MSG_RESULT = 3

        /**
         * Arguments are attached only when a bundle is given, so a null bundle leaves the
         * fragment's arguments unset.
         */
        fun newInstance(bundle: Bundle?): SettingsFragment {
            val fragment: SettingsFragment = SettingsFragment()
            bundle?.let { fragment.arguments = it }
            return fragment
        }

        /**
         * Same value as TAG, for callers that add or find this fragment by tag.
         */
        fun fragmentTag(): String = TAG
    }

    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the
     * fragment. SDK callbacks post here instead of touching views directly. messageHandler is
     * nulled in onDestroyView, and every sender checks for null. Once nulled, callbacks post
     * nothing until onCreateView sets it again.
     */
    private val uiHandler: Handler = object : Handler() {
        // Runs on the handler's looper, so it is the one place where callback results touch views.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_NONE -> {}

                // arg1 holds the language value taken from DeviceInfo in garbeTraCallback.
                MSG_LANGUAGE -> {
                    cancelProgressBar()
                    requireView().findViewById<SettingsItem>(ResourceIds.itemLanguage)
                        .setSubTitle(
                            LanguageUtils.INSTANCE.getLanguageName(
                                activity,
                                msg.arg1
                            )
                        )
                }

                // Sent after sync ends and for most device-info types. It hides the progress bar
                // and repaints every row from the manager's current state.
                MSG_RELOAD -> {
                    cancelProgressBar()
                    populateUi()
                }

                // obj is the Boolean built in vendorCallback (true when status is 0). On success
                // the chain goes on, and reloadPendingSettings shows the progress bar again if a
                // bit remains. On failure the UI is repainted and any remaining bits wait for the
                // next reloadPendingSettings call, such as the one in onResume.
                MSG_RESULT -> {
                    if (msg.obj as Boolean) {
                        reloadPendingSettings()
                    } else {
                        cancelProgressBar()
                        populateUi()
                    }
                }
            }
        }
    }
    /**
     * Senders copy this into a local before the null check, so a concurrent null from
     * onDestroyView can't slip in between the check and the send.
     */
    private var messageHandler: Handler? = uiHandler

    /**
     * Can be called off the main thread, which is why the progress bar changes go through
     * runOnUiThread and the reload goes through the handler.
     */
    private val syncCallback: StateChangeListener = object : StateChangeListener() {
        override fun onStateChanged(syncState: Int) {
            super.onStateChanged(syncState)

            //更新menu item情况
            activity!!.invalidateOptionsMenu()

            // The progress bar follows the manager's isSyncing flag rather than the syncState
            // value, so it stays up for every state reported while a sync is running.
            if (getSettingsSyncManager().isSyncing) {
                activity?.runOnUiThread(object :
                    Runnable {
                    override fun run() {
                        showProgressBar(getString(R.string.toast_sync_data_processing))
                    }
                })
            } else {
                activity?.runOnUiThread(object :
                    Runnable {
                    override fun run() {
                        cancelProgressBar()
                    }
                })
            }

            val msgHandler = messageHandler
            // Both the complete and the error state trigger a full reload, so the rows show
            // whatever the sync managed to store.
            if (syncState == BaseSyncManager.STATE_COMPLETE || syncState == BaseSyncManager.STATE_ERROR) {
                //同步完成后重新加载所有设置信息
                if (null != msgHandler) {
                    msgHandler.sendMessage(msgHandler.obtainMessage(MSG_RELOAD))
                }
            }
        }
    }
    private val garbeTraCallback: BumblebeeCallback = object : BumblebeeCallback() {
        override fun onConnectionStateChanged(device: BluetoothDevice?, prevState: Int, newState: Int) {
            super.onConnectionStateChanged(device, prevState, newState)
            // Only a newState of 0 hides the progress bar. Other transitions leave it as it is.
            if (newState == 0) {
                cancelProgressBar()
            }
        }

        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo?, type: Int) {
            super.onDeviceInfoChanged(deviceInfo, type)
            when (type) {
                // Type 1 carries the device's current language, sent as arg1 with arg2 unused
                // (-1). deviceInfo is dereferenced with !!, so a null here throws.
                1 -> {
                    val msgHandler = messageHandler
                    if (null != msgHandler) {
                        msgHandler.sendMessage(
                            msgHandler.obtainMessage(
                                MSG_LANGUAGE, deviceInfo!!.getAppCurrentLanguage().toInt(),
                                -1
                            )
                        )
                    }
                }

                // All of these types, and type 8 below, lead to the same full MSG_RELOAD repaint.
                2, 3, 5, 6, 7, 69 -> {
                    val msgHandler = messageHandler
                    if (null != msgHandler) {
                        msgHandler.sendMessage(msgHandler.obtainMessage(MSG_RELOAD))
                    }
                }

                8 -> {
                    val msgHandler = messageHandler
                    if (null != msgHandler) {
                        msgHandler.sendMessage(msgHandler.obtainMessage(MSG_RELOAD))
                    }
                }

                else -> {}
            }
        }
    }

    private val vendorCallback = object: VendorModelCallback() {
        // Only the listed opcodes are forwarded, as MSG_RESULT with true when status is 0. Any
        // other opcode returns without posting.
        override fun onOperationComplete(opcode: Int, status: Byte) {
            super.onOperationComplete(opcode, status)
            when (opcode) {
                2, 4, 23,
                26, 27, 28, 29 -> {
                    val msgHandler = messageHandler
                    if (null != msgHandler) {
                        msgHandler.sendMessage(
                            msgHandler.obtainMessage(MSG_RESULT, status.toInt() == 0)
                        )
                    }
                }

                else -> return
            }
        }
    }

    /**
     * Creates the manager on first use and registers both callbacks, once per view. Later calls
     * return the same instance.
     */
    fun getGarbeTraManager(): GarbeTraManager {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(context)
            garbeTraManager!!.addManagerCallback(garbeTraCallback)
            garbeTraManager!!.registerVendorModelCallback(vendorCallback)
        }
        return garbeTraManager as GarbeTraManager
    }

    /**
     * 同步管理
     */
    fun getSettingsSyncManager(): SettingsSyncManager {
        if (null == settingsSyncManager) {
            settingsSyncManager = SettingsSyncManager.getInstance(context)
            settingsSyncManager!!.addStateChangeListener(syncCallback)
        }

        return settingsSyncManager as SettingsSyncManager
    }

    /**
     * Caches the client singleton and registers no callback here.
     */
    fun getVendorModelClient(): VendorModelClient {
        if (vendorModelClient == null) {
            vendorModelClient = VendorModelClient.getInstance()
        }

        return vendorModelClient as VendorModelClient
    }

    /**
     * Runs for any resultCode. If the link is gone once OTA returns, the host activity is finished
     * instead of showing stale settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_OTA) {
            if (!getGarbeTraManager().isConnected) {
                ZLogger.d("ota finished, connection is lost, wait to finish")
                requireActivity().finish()
            }
        }
    }

    /**
     * All three are built before the view exists, so callbacks are registered by the time
     * onCreateView and onViewCreated read device info.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getGarbeTraManager()
        getSettingsSyncManager()
        getVendorModelClient()
    }

    /**
     * rootView is stored on the base class. The handler is set again here because onDestroyView
     * nulls it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        // A view created again (back stack, pager) gets the handler and callbacks onDestroyView took.
        messageHandler = uiHandler
        // These getters re-register the callbacks, since onDestroyView nulled both managers.
        getGarbeTraManager()
        getSettingsSyncManager()
        return rootView
    }

    /**
     * Callbacks are detached and queued messages dropped. The handler is nulled so any callback
     * still in flight posts nothing to a view that is gone. The managers are dropped too, so the
     * getters register the callbacks again for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (null != garbeTraManager) {
            garbeTraManager!!.removeManagerCallback(garbeTraCallback)
            garbeTraManager!!.unregisterVendorModelCallback(vendorCallback)
            garbeTraManager = null
        }

        if (null != settingsSyncManager) {
            settingsSyncManager!!.release()
            settingsSyncManager = null
        }
        if (null != messageHandler) {
            messageHandler!!.removeCallbacksAndMessages(null)
            messageHandler = null
        }
    }

    /**
     * Runs for both hiding and showing. It refreshes only the name row, using the same rule as
     * populateUi: device name when a device is present, "no device" text otherwise. requireView
     * throws if the view has already been destroyed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        ZLogger.v(true, "onHiddenChanged()")

        val device: BluetoothDevice? = getGarbeTraManager().getCurDevice()
        connectedDevice = device

        if (null != device) {
            ZLogger.d(
                true,
                "address : " + device.address + ", name : " + device.name
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemName).setSubTitle(
                getGarbeTraManager().getDeviceName()
            )
        } else {
            ZLogger.d(true, "mDevice is null")
            requireView().findViewById<SettingsItem>(ResourceIds.itemName)
                .setSubTitle(R.string.text_no_device)
        }
    }

    /**
     * Repaints first, then continues any read-backs still flagged, such as writes whose completion
     * arrived while the page was not resumed.
     */
    override fun onResume() {
        super.onResume()
        populateUi()
        reloadPendingSettings()
    }

    /**
     * Wires the click handlers, then sets row visibility once from the device's capability.
     * Visibility is not recomputed later in the shown code.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SettingsItem>(ResourceIds.itemOta).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // While the leAddrStep sync step runs, tapping OTA shows only a "processing"
                // toast.
                if (getSettingsSyncManager().isStepRunning(SettingsSyncManager.leAddrStep)) {
                    showShortToast(R.string.toast_processing)
                } else {
                    startOtaActivity()
                }
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemEq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The EQ screen gets the device's EQ flow mechanism as an extra.
                val deviceInfo = getGarbeTraManager().getDeviceInfo()
                val intent = Intent(activity, EQActivity::class.java)
                intent.putExtra(EQActivity.EXTRA_KEY_FLOW_MECHANISM, deviceInfo.eqFlowMechanism)
                startActivity(intent)
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemTts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openHelpActivity()
            }
        })

        requireView().findViewById<SettingsItem>(ResourceIds.itemHelp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, LocalHelpActivity::class.java)
                startActivity(intent)
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemAbout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, AboutActivity::class.java)
                startActivity(intent)
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSetNameDialog()
            }
        })

        requireView().findViewById<SettingsItem>(ResourceIds.itemLanguage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showLanguageDialog()
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // While the RWS channel sync step runs, the channel dialog is not opened and a
                // toast is shown instead.
                if (getSettingsSyncManager().isStepRunning(SettingsSyncManager.rwsChannelStep)) {
                    showShortToast(R.string.toast_processing)
                } else {
                    showRwsChannelDialog()
                }
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemNoiseControl).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val deviceInfo = getGarbeTraManager().getDeviceInfo()
                val cap = deviceInfo?.dspCapability
                val supportAnc = cap != null && cap.isAncSupported
                val intent = Intent(activity, NoiseControlActivity::class.java)
                intent.putExtra(NoiseControlActivity.EXTRA_ANC_SUPPORTED_KEY, supportAnc)
                intent.putExtra(NoiseControlActivity.EXTRA_APT_FEATURE_TYPE_KEY, deviceInfo.aptFeatureType)
                startActivity(intent)
            }
        })
        // A click, not a checked-change listener, sends the toggle. The switch's checked state is
        // set again from gamingModeState on the next populateUi.
        requireView().findViewById<SwitchCompat>(ResourceIds.switchGamingMode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleGamingMode()
            }
        })
        requireView().findViewById<SettingsItem>(ResourceIds.itemCleanData).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clearAllData()
            }
        })

        //show/hide
        val deviceInfo = getGarbeTraManager().getDeviceInfo()
        // With a capability object, each row is shown or hidden by its flag. Without one, only the
        // RWS channel, OTA, gaming mode and noise control rows are set, and the other rows keep
        // their layout visibility.
        val cap = deviceInfo?.dspCapability
        if (null != cap) {
            requireView().findViewById<SettingsItem>(ResourceIds.itemOta).setVisibility(
                if (cap.isOtaSupported) View.VISIBLE else View.GONE
            )
            // The name row appears if either LE or BR/EDR naming is supported.
            requireView().findViewById<SettingsItem>(ResourceIds.itemName).setVisibility(
                if (cap.isLeNameSupported || cap.isBrEdrNameSupported) View.VISIBLE else View.GONE
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemLanguage).setVisibility(
                if (cap.isLanguageSupported) View.VISIBLE else View.GONE
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel).setVisibility(
                if (cap.isRwsSupported) View.VISIBLE else View.GONE
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemEq).setVisibility(
                if (cap.isEqSupported) View.VISIBLE else View.GONE
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemTts).setVisibility(
                if (cap.isTtsSupported) View.VISIBLE else View.GONE
            )
            requireView().findViewById<LinearLayout>(ResourceIds.itemGamingMode).setVisibility(
                if (cap.isGamingModeSupported) View.VISIBLE else View.GONE
            )
            // Noise control appears if any one of ANC, DSP APT or LL APT is supported.
            requireView().findViewById<SettingsItem>(ResourceIds.itemNoiseControl).setVisibility(
                if (cap.isAncSupported
                    || cap.isDspAptSupported
                    || cap.isLlAptSupported
                ) View.VISIBLE else View.GONE
            )
        } else {
            ZLogger.v("no capability found, show default settings")
            // The fallback hides the RWS channel row only when getRwsState returns 0.
            requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel).setVisibility(
                if (getGarbeTraManager().getRwsState() == 0) View.GONE else View.VISIBLE
            )
            requireView().findViewById<SettingsItem>(ResourceIds.itemOta).setVisibility(
                if ("google" == "vendor") View.GONE else View.VISIBLE
            )
            requireView().findViewById<LinearLayout>(ResourceIds.itemGamingMode).setVisibility(View.GONE)
            requireView().findViewById<SettingsItem>(ResourceIds.itemNoiseControl).setVisibility(View.GONE)
        }
    }

    /**
     * Deletes all stored EQ index rows off the calling flow. The progress bar is hidden in
     * onComplete(), or in onError() with the error shown.
     */
    fun clearAllData() {
        showProgressBar(R.string.toast_processing)

        // Emits no items, only onComplete. An exception thrown by the DAO inside create reaches
        // onError, which shows it as a toast. subscribeOn moves the delete onto the io scheduler,
        // and observeOn brings the callbacks back to the main thread for the progress bar.
        io.reactivex.Observable.create<Boolean> { emitter ->
            val appDatabase = MyRoomDatabase.getDatabase(
                requireContext()
            )
            appDatabase.eqIndexDao().deleteAll()

            emitter.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Boolean> {
                override fun onComplete() {
                    cancelProgressBar()
                }

                override fun onError(e: Throwable) {
                    cancelProgressBar()
                    showShortToast(e.toString())
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onNext(t: Boolean) {}
            })
    }

    /**
     * 刷新UI
     */
    private fun populateUi() {
        // Reads everything fresh from the manager on each call and does not rely on earlier
        // values.
        connectedDevice = getGarbeTraManager().getCurDevice()
        val deviceInfo = getGarbeTraManager().getDeviceInfo()
        ZLogger.v(deviceInfo.toString())

        //device name
        if (null != connectedDevice) {
            requireView().findViewById<SettingsItem>(ResourceIds.itemName).setSubTitle(
                getGarbeTraManager().getDeviceName()
            )
        } else {
            requireView().findViewById<SettingsItem>(ResourceIds.itemName)
                .setSubTitle(R.string.text_no_device)
        }

        //language
        val appPref = AppPref.getInstance()
        // The language row here comes from the stored app preference code. MSG_LANGUAGE instead
        // uses the value the device reports.
        val currentLanguage = appPref.languageCode
        requireView().findViewById<SettingsItem>(ResourceIds.itemLanguage).setSubTitle(
            LanguageUtils.INSTANCE.getLanguageName(
                activity,
                currentLanguage
            )
        )

        //channel
        val rwsChannel = getGarbeTraManager().getRwsChannel()
        // Only the three codes 0x12, 0x21 and 0x33 map to a label (rws_channel_0, _1 and _2). Any
        // other value blanks the subtitle.
        when (rwsChannel.toInt()) {
            0x12 -> requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel)
                .setSubTitle(R.string.rws_channel_0)

            0x21 -> requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel)
                .setSubTitle(R.string.rws_channel_1)

            0x33 -> requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel)
                .setSubTitle(R.string.rws_channel_2)

            else -> requireView().findViewById<SettingsItem>(ResourceIds.itemRwsChannel)
                .setSubTitle("")
        }
        val switchGamingMode = requireView().findViewById<SwitchCompat>(ResourceIds.switchGamingMode)
        // Checked only when the state is exactly 1. Any other value shows the switch off.
        switchGamingMode.setChecked(deviceInfo.gamingModeState == 1)
    }

    private fun reloadPendingSettings() {
        if (getGarbeTraManager() == null) {
            ZLogger.w("garbeTraManager == null")
            return
        }

        ZLogger.v("reload:loadlag=$pendingLoadFlags")

        //load设置信息成功之后，重新加载下一个
        if (pendingLoadFlags and FLAG_LE_NAME == FLAG_LE_NAME) {
            pendingLoadFlags = pendingLoadFlags xor FLAG_LE_NAME
            ZLogger.v("loadlag=$pendingLoadFlags")
            showProgressBar(R.string.toast_processing)
            // Name type 0 is the LE name and 1 the BR/EDR name, the same types that onNameSet uses
            // when it sets these bits.
            val result = getGarbeTraManager().reqDeviceName(0.toByte())
            if (result.status != 0) {
                cancelProgressBar()
                showShortToast(result.message)
            }
            return
        }
        if (pendingLoadFlags and FLAG_BR_EDR_NAME == FLAG_BR_EDR_NAME) {
            pendingLoadFlags = pendingLoadFlags xor FLAG_BR_EDR_NAME
            ZLogger.v("loadlag=$pendingLoadFlags")
            showProgressBar(R.string.toast_processing)
            val result = getGarbeTraManager().reqDeviceName(1.toByte())
            if (result.status != 0) {
                cancelProgressBar()
                showShortToast(result.message)
            }
            return
        }
        if (pendingLoadFlags and FLAG_LANGUAGE == FLAG_LANGUAGE) {
            pendingLoadFlags = pendingLoadFlags xor FLAG_LANGUAGE
            ZLogger.v("loadlag=$pendingLoadFlags")
            showProgressBar(R.string.toast_processing)
            val result = getGarbeTraManager().getLanguage()
            if (result.status != 0) {
                cancelProgressBar()
                showShortToast(result.message)
            }
            return
        }
        if (pendingLoadFlags and FLAG_RWS_CHANNEL == FLAG_RWS_CHANNEL) {
            pendingLoadFlags = pendingLoadFlags xor FLAG_RWS_CHANNEL
            ZLogger.v("LOAD_CHANNEL=$pendingLoadFlags")
            showProgressBar(R.string.toast_processing)
            val result = getGarbeTraManager().getStatus(1.toByte())
            if (result.status != 0) {
                cancelProgressBar()
                showShortToast(result.message)
            }
            return
        }

        //全部配置加载完成
        cancelProgressBar()
        ZLogger.v("reload finish")
    }

    /**
     * When the page becomes visible while resumed, the same refresh as onResume runs again. Before
     * that, the coming onResume does it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        ZLogger.v(true, "setUserVisibleHint()")
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    /**
     * SPP OTA gets the current device, and only when it is not null. The other OTA screen gets the
     * LE address. Both report back through onActivityResult with REQUEST_OTA.
     */
    fun startOtaActivity() {
        val deviceInfo = getGarbeTraManager().getDeviceInfo()
        val intent: Intent
        if (getGarbeTraManager().isOtaOverSppEnabled) {
            intent = Intent(activity, OtaOverSppActivity::class.java)
            val device: BluetoothDevice? = getGarbeTraManager().getCurDevice()
            if (null != device) {
                intent.putExtra("bluetoothDevice", device)
            }
        } else {
            intent = Intent(activity, OtaActivity::class.java)
            intent.putExtra("le_addr", getGarbeTraManager().getDeviceLeAddr())
        }

        startActivityForResult(intent, REQUEST_OTA)
    }

    /**
     * Opened from the TTS row.
     */
    fun openHelpActivity() {
        val intent = Intent(activity, HelpActivity::class.java)
        intent.putExtra(HelpActivity.EXTRA_TYPE, HelpActivity.DEFAULT_TYPE)
        startActivity(intent)
    }

    fun showLanguageDialog() {
        val callback: SingleChoiceDialogFragment.OnChoiceSelectedListener = object : SingleChoiceDialogFragment.OnChoiceSelectedListener {
            override fun onItemSelected(item: app.language.LanguageSettings.LanguageOption) {
                // The bit is set before the write is sent, so a success that arrives quickly
                // already finds it to read back. On an immediate failure, xor clears the bit that
                // was just set.
                pendingLoadFlags =
                    pendingLoadFlags or FLAG_LANGUAGE
                ZLogger.v("loadlag=$pendingLoadFlags")
                showProgressBar(R.string.toast_processing)
                val result = getGarbeTraManager().setLanguage(item.value)
                if (result.status != 0) {
                    pendingLoadFlags =
                        pendingLoadFlags xor FLAG_LANGUAGE
                    ZLogger.v("loadlag=$pendingLoadFlags")
                    cancelProgressBar()
                    showShortToast(result.message)
                }
            }
        }


        val deviceInfo = getGarbeTraManager().getDeviceInfo()
        val helper = LanguageUtils.INSTANCE
        // The choices depend on the device's command set version and the supported-language mask
        // stored by the sync.
        val options = helper.getLanguageOptions(
            deviceInfo.getCmdSetVersion(),
            AppPref.getInstance().languageIndex
        )
        val fragment: DialogFragment =
            SingleChoiceDialogFragment.newInstance(null, "Set Language", options, callback)
        val ft = childFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Shown through childFragmentManager, so the dialog belongs to this fragment.
        fragment.show(ft, "SingleChoiceDialogFragment")
    }

    fun showRwsChannelDialog() {
        val callback: RwsChannelDialogFragment.OnChannelSelectedListener = object :
            RwsChannelDialogFragment.OnChannelSelectedListener {
            override fun onChannelSelected(rwsChannel: Int) {
                // The flag and progress handling mirror the language write. The write goes through
                // changeRwsChannelSetting on the manager singleton.
                pendingLoadFlags = pendingLoadFlags or FLAG_RWS_CHANNEL
                ZLogger.v("loadlag=$pendingLoadFlags")
                showProgressBar(R.string.toast_processing)
                val result = GarbeTraManager.getInstance(activity).changeRwsChannelSetting()
                if (result.status != 0) {
                    pendingLoadFlags =
                        pendingLoadFlags xor FLAG_RWS_CHANNEL
                    ZLogger.v("loadlag=$pendingLoadFlags")
                    cancelProgressBar()
                    showShortToast(result.message)
                }
            }
        }
        val fragment: DialogFragment = RwsChannelDialogFragment.newInstance(null, callback)
        val ft = childFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragment.show(ft, "ChannelRwsChannelDialogFragment")
    }

    fun showSetNameDialog() {
        // The dialog receives the current LE and BR/EDR names as its starting values.
        val arguments = Bundle()
        arguments.putString("previousLeName", getGarbeTraManager().getDeviceLeName())
        arguments.putString("previousBrEdrName", getGarbeTraManager().getDeviceName())

        val callback: SetNameDialogFragment.OnNameSetListener = object : SetNameDialogFragment.OnNameSetListener {
            override fun onNameSet(type: Int, name: String) {
                // Type 0 marks the LE name for read-back, and any other type marks the BR/EDR
                // name. The failure branch clears the same bit using the same test.
                if (type == 0) {
                    pendingLoadFlags = pendingLoadFlags or FLAG_LE_NAME
                } else {
                    pendingLoadFlags = pendingLoadFlags or FLAG_BR_EDR_NAME
                }
                ZLogger.v("loadlag=$pendingLoadFlags")
                showProgressBar(R.string.toast_processing)
                val result = getGarbeTraManager().changeDeviceName(type.toByte(), name)
                if (result.status != 0) {
                    if (type == 0) {
                        pendingLoadFlags =
                            pendingLoadFlags xor FLAG_LE_NAME
                    } else {
                        pendingLoadFlags =
                            pendingLoadFlags xor FLAG_BR_EDR_NAME
                    }
                    ZLogger.v("loadlag=$pendingLoadFlags")
                    cancelProgressBar()
                    showShortToast(result.message)
                }
            }
        }

        val fragment: DialogFragment = SetNameDialogFragment.newInstance(arguments, callback)
        val ft = childFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragment.show(ft, "SetNameDialogFragment")
    }

    /**
     * No pending bit is set here. If the completion arrives as a successful MSG_RESULT,
     * reloadPendingSettings finds no other bits set and only hides the progress bar. Only an
     * immediate non-zero status is handled in this method.
     */
    fun toggleGamingMode() {
        showProgressBar(R.string.toast_processing)
        val result = getVendorModelClient().toggleGamingMode()
        if (result.status != 0) {
            ZLogger.d("toggleGamingMode failed")
            cancelProgressBar()
            showShortToast(result.message)
        }
    }
}

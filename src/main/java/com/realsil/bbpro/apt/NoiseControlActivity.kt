/*
 * Shows and changes a Bluetooth device's audio passthrough (APT) and noise cancelling (ANC)
 * settings. onCreate registers callbacks with GarbeTraManager and posts a sync message, and the
 * handler then runs SyncManager.startSync. The sync state listener shows or hides progress,
 * rebuilds the menu, and posts a refresh once sync completes or APT fails. Refresh copies
 * deviceInfo into the switches, the ANC rows, the mask view and the scenario list. User actions
 * send configureAnc or toggleDspPassthrough, device indications trigger refresh, and onDestroy
 * detaches the callbacks.
 */
package com.realsil.bbpro.apt

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anc.AncScenario
import anc.AncScenarioMapper
import com.realsil.android.bbproapplication.R
import com.realsil.sdk.bbpro.GarbeTraManager
import com.realsil.sdk.bbpro.BumblebeeCallback
import com.realsil.sdk.bbpro.model.DeviceInfo
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.support.base.BaseActivity
import decoration.SpacingItemDecoration
import app.devicesync.DeviceSyncBase
import app.devicesync.SyncManager
import app.devicesync.TtsLanguageAdapter
import sync.StateChangeListener
import app.config.ResourceIds
import vendorclient.VendorClient
import vendorclient.VendorModelCallback

class NoiseControlActivity : BaseActivity() {
    /**
     * Built in setupScenarioList and later dereferenced with !!, so onCreate calls
     * setupScenarioList before it posts the first sync message.
     */
    private var scenarioAdapter: TtsLanguageAdapter? = null
    private var aptSyncManager: SyncManager? = null
    private var garbeTraManager: GarbeTraManager? = null

    /**
     * Both are read from intent extras in onCreate (defaults false and 0) and passed to every
     * startSync call.
     */
    private var ancSupported = false
    private var aptFeatureType = 0

    /**
     * Fetches the singleton once and caches it, so each later call returns the same instance.
     */
    private fun getGarbeTraManager(): GarbeTraManager {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(this)
        }
        return garbeTraManager as GarbeTraManager
    }

    /**
     * The listener is attached only when the manager is first fetched; onCreate calls this early
     * so the listener is in place before any sync starts.
     */
    private fun getAptSyncManager(): SyncManager {
        if (aptSyncManager == null) {
            aptSyncManager = SyncManager.getInstance(this).apply {
                setSyncStateListener(aptSyncListener)
            }
        }
        return aptSyncManager as SyncManager
    }

    /**
     * Progress bar changes are wrapped in runOnUiThread, and the refresh goes through
     * messageHandler, so UI work stays on the main thread.
     */
    private val aptSyncListener: StateChangeListener = object : StateChangeListener() {
        override fun onStateChanged(newState: Int) {
            super.onStateChanged(newState)
            invalidateOptionsMenu()
            if (getAptSyncManager().isSyncing) {
                runOnUiThread {
                    showProgressBar(getString(R.string.toast_sync_data_processing))
                }
            } else {
                runOnUiThread {
                    cancelProgressBar()
                }
            }

            // Only the complete and APT-failed states lead to a refresh; intermediate states only
            // update progress and the menu.
            if ((newState == DeviceSyncBase.STATE_COMPLETE ||
                        newState == DeviceSyncBase.STATE_APT_FAILED) && messageHandler != null
            )
                messageHandler.sendMessage(
                    messageHandler.obtainMessage(
                        Companion.refreshMessageWhat
                    )
                )
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    private val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            // The -1 attached when a sync message is posted is never read here.
            if (what == Companion.syncMessageWhat) {
                getAptSyncManager().startSync(ancSupported, aptFeatureType)
            } else if (what == Companion.refreshMessageWhat) {
                ZLogger.v("MSG_REFRESH")
                cancelProgressBar()
                val deviceInfo = getGarbeTraManager().deviceInfo
                if (deviceInfo != null) {
                    // Only a status of exactly 1 checks the switch; any other value unchecks it.
                    findViewById<SwitchCompat>(ResourceIds.switchDspApt).isChecked =
                        deviceInfo.audioPassthroughStatus == 1

                    if (ancSupported) {
                        findViewById<RelativeLayout>(ResourceIds.rlAnc).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(ResourceIds.rlAncScenario).visibility = View.VISIBLE

                        // ANC on (status 1) checks the switch and hides the mask button; any other
                        // value unchecks it and shows the mask.
                        if (deviceInfo.ancStatus == 1.toByte()) {
                            findViewById<SwitchCompat>(ResourceIds.switchAnc).isChecked = true
                            findViewById<Button>(ResourceIds.maskView).visibility = View.GONE
                        } else {
                            findViewById<SwitchCompat>(ResourceIds.switchAnc).isChecked = false
                            findViewById<Button>(ResourceIds.maskView).visibility = View.VISIBLE
                        }

                        // With a group present, the list is rebuilt from it and activeGroupIndex
                        // is selected; without one, the list is cleared.
                        deviceInfo.ancGroup?.let {
                            scenarioAdapter!!.selectEntityById(
                                AncScenarioMapper.fromAncGroup(
                                    this@NoiseControlActivity, deviceInfo.ancGroup
                                ), deviceInfo.ancGroup.activeGroupIndex
                            )
                        } ?: run {
                            scenarioAdapter!!.entityList = null
                        }
                    } else {
                        findViewById<RelativeLayout>(ResourceIds.rlAnc).visibility = View.GONE
                        findViewById<RelativeLayout>(ResourceIds.rlAncScenario).visibility = View.GONE
                    }
                } else {
                    // With no device info the switches keep their last state, but the list is
                    // cleared and the mask is shown.
                    scenarioAdapter!!.entityList = null
                    findViewById<Button>(ResourceIds.maskView).visibility = View.VISIBLE
                }
            }
        }
    }

    private val bumblebeeCallback: BumblebeeCallback = object : BumblebeeCallback() {
        override fun onConnectionStateChanged(
            device: BluetoothDevice?,
            state: Int,
            timeout: Int
        ) {
            super.onConnectionStateChanged(device, state, timeout)
        }

        // Only APT, ANC group and ANC status indications cause a refresh; every other property is
        // ignored.
        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo, property: Int) {
            super.onDeviceInfoChanged(deviceInfo, property)
            if (property == VendorClient.IND_APT ||
                property == VendorClient.IND_ANC_GROUP
            ) {
                messageHandler.sendMessage(messageHandler.obtainMessage(refreshMessageWhat))
            } else if (property == VendorClient.IND_ANC_STATUS) {
                // Every ANC status indication refreshes the UI, and only a status of 1 also issues
                // queryAnc(0).
                if (deviceInfo.ancStatus == 1.toByte()) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(refreshMessageWhat))
                    // ANC is on: query its current settings as well
                    getGarbeTraManager().queryAnc(0)
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(refreshMessageWhat))
                }
            }
        }
    }

    /**
     * A status of 0 means success. A non-zero status cancels the progress bar here, while on
     * success the bar stays up until a later refresh calls cancelProgressBar.
     */
    private val vendorModelCallback: VendorModelCallback = object : VendorModelCallback() {
        override fun onOperationComplete(opCode: Int, status: Byte) {
            super.onOperationComplete(opCode, status)
            when (opCode) {
                VendorClient.OP_ANC_CONFIGURE -> {
                    if (status == 0.toByte()) {
                        // A successful configure is followed by a status request instead of
                        // cancelling progress right away.
                        getGarbeTraManager().getStatus(3)
                    } else {
                        cancelProgressBar()
                    }
                }

                VendorClient.OP_ANC_QUERY -> {
                    runOnUiThread {
                        if (status != 0.toByte()) {
                            cancelProgressBar()
                        }
                    }
                }

                // Opcode 14 gets the same failure-only handling as the query.
                14 -> {
                    if (status != 0.toByte()) {
                        cancelProgressBar()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Lays the list out vertically with spacing 8 and starts the adapter with no entries; entries
     * arrive from the refresh handler.
     */
    fun setupScenarioList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(ResourceIds.senarioRecyclerView).layoutManager =
            layoutManager
        findViewById<RecyclerView>(ResourceIds.senarioRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(ResourceIds.senarioRecyclerView).addItemDecoration(
            SpacingItemDecoration(
                this, LinearLayoutManager.VERTICAL, 8
            )
        )

        scenarioAdapter = TtsLanguageAdapter(this, null)
        scenarioAdapter!!.setListener(object : TtsLanguageAdapter.OnLanguageSelectedListener {
            // The current ancStatus is sent unchanged, so picking a scenario switches the scenario
            // without toggling ANC on or off.
            override fun onEntitySelected(entity: AncScenario) {
                showProgressBar(getString(R.string.toast_processing))
                val deviceInfo = getGarbeTraManager().deviceInfo
                val result = getGarbeTraManager().configureAnc(
                    deviceInfo.ancStatus, entity.index.toByte()
                )
                // A non-zero status is treated as failure: the progress bar is removed and the
                // message is shown.
                if (result.status != 0) {
                    cancelProgressBar()
                    showShortToast(result.message)
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.senarioRecyclerView).adapter = scenarioAdapter
    }

    /**
     * Failure is detected synchronously from result.status; on success the progress bar stays up
     * for a later refresh.
     */
    fun toggleDspPassthrough() {
        showProgressBar(R.string.toast_processing)
        val result = getGarbeTraManager().toggleDspPassthrough()
        if (result.status != 0) {
            cancelProgressBar()
            showShortToast(result.message)
        }
    }

    /**
     * Order matters here: the managers, intent extras, adapter and callbacks are all set up before
     * the sync message is posted, which the handler relies on.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_noise_control)
        getAptSyncManager()
        getGarbeTraManager()

        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        toolbar.setTitle(R.string.title_settings_noise_control)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Without extras, aptFeatureType stays 0 and ancSupported stays false, so refresh hides
        // both ANC rows.
        if (intent != null) {
            aptFeatureType = intent.getIntExtra(
                aptFeatureTypeKey,
                0
            )
            ancSupported = intent.getBooleanExtra(ancSupportedKey, false)
        }

        findViewById<SwitchCompat>(ResourceIds.switchDspApt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The progress bar is shown here and then again inside toggleDspPassthrough.
                showProgressBar(getString(R.string.toast_processing))
                toggleDspPassthrough()
            }
        })

        findViewById<SwitchCompat>(ResourceIds.switchAnc).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // Setting isChecked in the refresh handler also fires this listener. For
                    // example, if the device reports ancStatus 1, refresh sets the switch to true,
                    // the check below sees true == true and returns, so no configureAnc is sent
                    // back.
                    val deviceInfo = getGarbeTraManager().deviceInfo
                    // Ignore changes that already match the device state
                    if (isChecked == (deviceInfo.ancStatus == 1.toByte())) {
                        return
                    }
                    showProgressBar(getString(R.string.toast_processing))
                    // If no scenario is selected, index 0 is sent.
                    var scenario = 0
                    val scenarioEntity = scenarioAdapter!!.selectedEntity
                    if (scenarioEntity != null) {
                        scenario = scenarioEntity.index
                    }
                    val result = getGarbeTraManager().configureAnc(
                        (if (isChecked) 1 else 0).toByte(),
                        scenario.toByte()
                    )

                    if (result.status != 0) {
                        cancelProgressBar()
                        showShortToast(result.message)
                    }
                }
            })
        setupScenarioList()

        // The !! holds because getGarbeTraManager assigned the field in onCreate above.
        garbeTraManager!!.addManagerCallback(bumblebeeCallback)
        garbeTraManager!!.registerVendorModelCallback(vendorModelCallback)
        // Starts the first sync as soon as the screen opens, the same way the sync menu action
        // does.
        messageHandler.sendMessage(
            messageHandler.obtainMessage(
                syncMessageWhat,
                -1
            )
        )
    }

    /**
     * invalidateOptionsMenu in the sync listener reruns this. While syncing, the sync action is
     * hidden and an indeterminate progress view stands in its place.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_key_map, menu)
        if (getAptSyncManager().isSyncing) {
            menu.findItem(R.id.action_sync)?.isVisible = false
            menu.findItem(R.id.action_sync_view)
                ?.setActionView(com.realsil.sdk.dfu.support.R.layout.actionbar_indeterminate_progress)
        } else {
            menu.findItem(R.id.action_sync)?.isVisible = true
            menu.findItem(R.id.action_sync_view)?.actionView = null
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the sync manager and detaches both callbacks so the managers stop calling into this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        aptSyncManager?.release()
        garbeTraManager?.let {
            it.removeManagerCallback(bumblebeeCallback)
            it.unregisterVendorModelCallback(vendorModelCallback)
        }
    }

    /**
     * Every item is reported as handled, including ones other than sync, and super is never
     * called.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_sync) {
            messageHandler.sendMessage(messageHandler.obtainMessage(syncMessageWhat, -1))
        }
        return true
    }

    /**
     * The message codes and extra keys are exposed both as constants and as getters that return
     * the same values.
     */
    companion object {
        const val MSG_SYNC: Int = 1
        const val MSG_REFRESH: Int = 2
        const val EXTRA_APT_FEATURE_TYPE_KEY: String = "EXTRA_KEY_APT_FEATURE_TYPE"
        const val EXTRA_ANC_SUPPORTED_KEY: String = "EXTRA_KEY_ANC_SUPPORTED"

        val syncMessageWhat: Int
            get() = MSG_SYNC

        val refreshMessageWhat: Int
            get() = MSG_REFRESH

        val aptFeatureTypeKey: String
            get() = EXTRA_APT_FEATURE_TYPE_KEY

        val ancSupportedKey: String
            get() = EXTRA_ANC_SUPPORTED_KEY
    }
}

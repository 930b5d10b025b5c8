/*
 * Shows the equalizer screen and runs an equalizer sync through EqSyncManager. onCreate reads
 * flowMechanism from the intent, puts one of two equalizer fragments into the content area, then
 * posts MSG_SYNC so messageHandler starts a sync on the main thread. getSyncManager creates the
 * manager on first use and registers syncListener. When the sync state changes, the listener
 * updates the menu and the progress bar. A completed or aborted sync posts MSG_REFRESH, which
 * swaps in a fresh fragment. The menu's sync action posts MSG_SYNC again, and onDestroy
 * unregisters the listener.
 */
package com.realsil.bbpro.equalizer

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import app.zennero.EqSyncManager
import app.equalizer.EqualizerFragment
import com.realsil.android.bbproapplication.R
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.support.base.BaseActivity
import sync.StateChangeListener
import sync.SyncState

class EQActivity : BaseActivity() {
    /**
     * Filled only by getSyncManager. onDestroy reads this field rather than the getter, so it
     * never creates a manager just to remove the listener.
     */
    private var syncManager: EqSyncManager? = null

    /**
     * Also passed unchanged to startSync each time a sync starts.
     */
    private var flowMechanism = 0

    /**
     * Progress UI is wrapped in runOnUiThread, and the refresh is posted to messageHandler, so that view
     * and fragment changes happen on the main thread.
     */
    private val syncListener: StateChangeListener = object : StateChangeListener() {
        override fun onStateChanged(state: Int) {
            super.onStateChanged(state)
            // Makes onCreateOptionsMenu run again, so the sync item follows isProcessing.
            invalidateOptionsMenu()
            if (getSyncManager().isProcessing()) {
                runOnUiThread {
                    showProgressBar(getString(R.string.toast_sync_data_processing))
                }
            } else {
                runOnUiThread {
                    cancelProgressBar()
                }
            }
            // Only these two end states refresh the fragment; every other state only toggles the
            // progress bar.
            if (state == SyncState.STATE_COMPLETED || state == SyncState.STATE_ABORTED) {
                messageHandler.sendMessage(messageHandler.obtainMessage(getMsgRefresh()))
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Registers syncListener before MSG_SYNC is posted at the end of onCreate, so the listener
        // sees the first sync's state changes.
        syncManager = getSyncManager()

        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        toolbar.setTitle(R.string.title_equalizer)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        if (intent != null) {
            // If the extra is missing the value stays 0, which selects the first fragment branch
            // below.
            flowMechanism = intent.getIntExtra(EXTRA_KEY_FLOW_MECHANISM, 0)
        }
        val fragmentManager = supportFragmentManager
        var transaction: FragmentTransaction? = null
        // A value of 1 or 2 selects the app.equalizer2 fragment, tagged "EqualizerFragment2". Any
        // other value, including the default 0, selects app.equalizer's fragment, tagged
        // "EqualizerFragment".
        if (flowMechanism == 1 || flowMechanism == 2) {
            transaction = fragmentManager.beginTransaction()
            val fragment2 = app.equalizer2.EqualizerFragment.newInstance(null)
            transaction.replace(
                com.realsil.sdk.dfu.support.R.id.fragment_content,
                fragment2,
                "EqualizerFragment2"
            )
            transaction.commit()
        } else {
            transaction = fragmentManager.beginTransaction()
            val fragment = EqualizerFragment.newInstance(null)
            transaction.replace(
                com.realsil.sdk.dfu.support.R.id.fragment_content,
                fragment,
                "EqualizerFragment"
            )
            transaction.commit()
        }

        // The sync does not start inside onCreate; it starts when the handler processes this
        // message. The -1 passed as arg1 is not read by handleMessage.
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SYNC, -1))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_key_map, menu)
        // While a sync runs, action_sync is hidden and action_sync_view shows an indeterminate
        // progress view. When idle, action_sync is shown and the progress view is cleared.
        if (getSyncManager().isProcessing()) {
            var item = menu.findItem(R.id.action_sync)
            if (item != null) {
                item.isVisible = false
            }
            item = menu.findItem(R.id.action_sync_view)
            if (item != null) {
                item.setActionView(com.realsil.sdk.dfu.support.R.layout.actionbar_indeterminate_progress)
            }
        } else {
            var item = menu.findItem(R.id.action_sync)
            if (item != null) {
                item.isVisible = true
            }
            item = menu.findItem(R.id.action_sync_view)
            if (item != null) {
                item.actionView = null
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, so no item reaches super.onOptionsItemSelected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_sync) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SYNC, -1))
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        syncManager?.removeStateChangeListener(syncListener)
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the activity.
     * Messages from onCreate, the menu and syncListener are therefore handled on that thread.
     */
    private val messageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == getMsgSync()) {
                getSyncManager().startSync(flowMechanism)
            } else if (msg.what == getMsgRefresh()) {
                ZLogger.v("MSG_REFRESH")
                // Hides the progress bar here as well, because the refresh can arrive after the
                // listener's own runOnUiThread call.
                cancelProgressBar()
                val fragmentManager = supportFragmentManager
                // Same choice as in onCreate. Replacing with a new instance forces the fragment to
                // reload. A sync can end after the activity has saved its state, where a plain
                // commit() would throw.
                if (flowMechanism == 1 || flowMechanism == 2) {
                    val transaction = fragmentManager.beginTransaction()
                    val fragment2 = app.equalizer2.EqualizerFragment.newInstance(null)
                    transaction.replace(com.realsil.sdk.dfu.support.R.id.fragment_content, fragment2, "EqualizerFragment2")
                    transaction.commitAllowingStateLoss()
                } else {
                    val transaction = fragmentManager.beginTransaction()
                    val fragment = EqualizerFragment.newInstance(null)
                    transaction.replace(com.realsil.sdk.dfu.support.R.id.fragment_content, fragment, "EqualizerFragment")
                    transaction.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * On the first call, gets the manager from EqSyncManager.getInstance and adds syncListener.
     * Later calls return the stored instance, so the listener is added once for each activity
     * instance.
     */
    fun getSyncManager(): EqSyncManager {
        if (syncManager == null) {
            syncManager = EqSyncManager.getInstance(this)
            syncManager!!.addStateChangeListener(syncListener)
        }
        return syncManager as EqSyncManager
    }

    companion object {
        const val MSG_SYNC = 1
        const val MSG_REFRESH = 2

        const val EXTRA_KEY_FLOW_MECHANISM = "EXTRA_KEY_FLOW_MECHANISM"

        /**
         * Exposes the extra key for callers that build the Intent that starts this activity.
         */
        fun getFlowMechanismKey(): String {
            return EXTRA_KEY_FLOW_MECHANISM
        }

        fun getMsgRefresh(): Int {
            return MSG_REFRESH
        }

        fun getMsgSync(): Int {
            return MSG_SYNC
        }
    }


}

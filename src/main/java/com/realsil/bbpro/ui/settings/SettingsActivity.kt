/*
 * Shows the settings screen, with a toolbar, an up arrow and a SettingsFragment in the content
 * container, and starts a sync when it is created. The sync manager is fetched once through
 * requireSyncManager and cached in syncManager, which the menu, the handler and onDestroy all
 * read. The menu shows whether a sync is running, and a tap on the sync action reaches the manager
 * as a MSG_SYNC message through syncHandler.
 */
package com.realsil.bbpro.ui.settings

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.realsil.android.bbproapplication.R
import app.garbetra.sync.DeviceSyncManager as SettingsSyncManager
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R as DfuR
import com.realsil.sdk.support.base.BaseActivity
import app.settings.SettingsFragment

class SettingsActivity : BaseActivity() {
    private var syncManager: SettingsSyncManager? = null
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity.
     * startSync therefore always runs there.
     */
    private var syncHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SYNC) {
                requireSyncManager().startSync()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Fetches the manager before the UI is built, so syncManager is already set when onDestroy
        // later calls stopSync.
        requireSyncManager()

        val toolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        toolbar.setTitle(R.string.title_settings)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Using replace rather than add keeps at most one fragment in the container, and the tag
        // lets it be looked up again later.
        fragmentTransaction.replace(
            DfuR.id.fragment_content,
            SettingsFragment.newInstance(null),
            SettingsFragment.fragmentTag()
        )
        fragmentTransaction.commit()

        requireSyncManager().startSync()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_settings, menu)
        // While a sync runs, the sync button is hidden and an indeterminate progress bar takes its
        // place; otherwise the button shows and the progress view is cleared. Each lookup uses ?.,
        // so a menu without either id does not throw.
        if (requireSyncManager().isSyncing) {
            menu.findItem(R.id.action_sync)?.isVisible = false
            menu.findItem(R.id.action_sync_view)
                ?.setActionView(DfuR.layout.actionbar_indeterminate_progress)
        } else {
            menu.findItem(R.id.action_sync)?.isVisible = true
            menu.findItem(R.id.action_sync_view)?.actionView = null
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onDestroy() {
        super.onDestroy()
        // stopSync runs only if the manager was fetched; otherwise only a warning is logged.
        if (syncManager != null) {
            syncManager!!.stopSync()
        } else {
            ZLogger.w("mSettingsSyncManager is null")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_sync) {
            // The sync is posted rather than called directly, so startSync runs on a later turn of
            // the handler's looper.
            syncHandler.sendMessage(syncHandler.obtainMessage(MSG_SYNC, -1))
            return true
        }
        return true
    }

    // Lazily obtains the sync manager on first use.
    fun requireSyncManager(): SettingsSyncManager {
        if (syncManager == null) {
            syncManager = SettingsSyncManager.getInstance(this)
        }
        return syncManager as SettingsSyncManager
    }

    companion object {
        const val MSG_SYNC: Int = 1
    }
}

/*
 * Opens the OTA flow for one lock. createIntent puts the lock id and an optional
 * FirmwareUpgradeEvent into the intent. onCreate builds the view model through a factory from
 * those extras and sets OTAScreen as the content, and both its back callback and its finish
 * callback close the activity.
 */
package com.bradalia.luna.ui.settings.otasetting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.ui.settings.otasetting.view.OTAScreen
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModel
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModelFactory
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent

/**
 * Hosts the firmware update screen of one lock; an upgrade event, when given, says what an earlier check found.
 */
class LockFirmwareUpdateActivity : ComponentActivity() {

    companion object {
        const val LOCK_ID_EXTRA = "com.bradalia.lock_extras_key"
        const val UPGRADE_EVENT_EXTRA = "com.bradalia.firmware_upgrade_event"

        @JvmStatic
        fun createIntent(context: Context, lockId: String, event: FirmwareUpgradeEvent?): Intent =
            Intent(context, LockFirmwareUpdateActivity::class.java)
                .putExtra(LOCK_ID_EXTRA, lockId)
                .putExtra(UPGRADE_EVENT_EXTRA, event)
    }

    /**
     * The getParcelableExtra form without a class argument is deprecated on newer platform levels.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion makes a missing lock id crash at start, so callers need
        // createIntent or an intent that carries this extra.
        val factory = LockFirmwareUpdateViewModelFactory(
            intent.getStringExtra(LOCK_ID_EXTRA)!!,
            intent.getParcelableExtra(UPGRADE_EVENT_EXTRA)
        )
        // ViewModelProvider returns the existing view model after a configuration change, so the
        // factory's arguments are used only when it is first created.
        val viewModel = ViewModelProvider(this, factory)[LockFirmwareUpdateViewModel::class.java]
        setContent {
            OTAScreen(viewModel, onBackPressed = ::finish, onFinish = ::finish)
        }
    }
}

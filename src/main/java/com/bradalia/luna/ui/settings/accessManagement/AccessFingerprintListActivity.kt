/*
 * Shows the fingerprint list of one user on one lock through AccessFingerprintListScreen, with a
 * FingerprintListViewModel built from the intent's device and user ids. Selecting a fingerprint,
 * asking to add one and finding the list empty each show a short toast, and back finishes the
 * activity. getIntent supplies both ids.
 */
package com.bradalia.luna.ui.settings.accessManagement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bradalia.luna.R
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel
import org.slf4j.LoggerFactory

/**
 * Hosts the fingerprint list of one user on one lock. Adding and opening a fingerprint have no screen here: they
 * only say so.
 */
class AccessFingerprintListActivity : ComponentActivity() {

    /**
     * The view model is built lazily on first access and kept across configuration changes. Both
     * extras must be present, because a missing one throws at the !! when the view model is first
     * created.
     */
    private val viewModel: FingerprintListViewModel by viewModels {
        viewModelFactory {
            initializer { FingerprintListViewModel(intent.getStringExtra(DEVICE_ID)!!, intent.getStringExtra(USER_ID)!!) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AccessFingerprintListScreen(
                viewModel = viewModel,
                enterFingerprint = { _, name -> toast(getString(R.string.fingerprint_list_selected, name)) },
                onGoToAddFingerprint = { toast(getString(R.string.fingerprint_list_slot_free)) },
                onBack = ::finish,
                onEmptyFingerprintList = { toast(getString(R.string.fingerprint_list_empty)) },
                logger = LOG
            )
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    companion object {
        private val LOG = LoggerFactory.getLogger(AccessFingerprintListActivity::class.java)
        // These keys must match between getIntent and the factory above.
        private const val DEVICE_ID = "deviceId"
        private const val USER_ID = "userId"

        @JvmStatic
        fun getIntent(context: Context, deviceId: String, userId: String): Intent =
            Intent(context, AccessFingerprintListActivity::class.java)
                .putExtra(DEVICE_ID, deviceId)
                .putExtra(USER_ID, userId)
    }
}

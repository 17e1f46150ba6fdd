/*
 * Shows which lock user and which code a credential screen is about. getIntent puts the device id,
 * the user id and the credential type into the intent under the private keys below, and onCreate
 * reads the same keys back to choose the title and fill a single padded text line.
 */
package com.bradalia.luna.ui.settings.accessManagement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.credential.CredentialType

/**
 * One code of a user on a lock: the entry code or the distress code.
 */
class GuestDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the type extra is absent, so an intent that lacks this extra fails
        // here.
        val type = intent.getSerializableExtra(CREDENTIAL_TYPE) as CredentialType
        // PIN gets the entry-code title; every other type gets the distress-code title.
        setTitle(if (type == CredentialType.PIN) R.string.access_entry_code else R.string.access_distress_code)
        setContentView(LinearLayout(this).apply {
            // Converts 16 dp to pixels: at density 2.0 this gives 32 px of padding on every side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = getString(R.string.guest_detail_lock_user, intent.getStringExtra(DEVICE_ID), intent.getStringExtra(USER_ID))
            })
        })
    }

    companion object {
        private const val DEVICE_ID = "deviceId"
        private const val USER_ID = "userId"
        private const val CREDENTIAL_TYPE = "credentialType"

        @JvmStatic
        fun getIntent(context: Context, deviceId: String, userId: String, type: CredentialType): Intent =
            Intent(context, GuestDetailActivity::class.java)
                .putExtra(DEVICE_ID, deviceId)
                .putExtra(USER_ID, userId)
                .putExtra(CREDENTIAL_TYPE, type)
    }
}

package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view

import android.os.Bundle
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity

/**
 * Hosts the forgotten-password steps (navigation/forgot_password.xml): verify the phone, verify the account, set the
 * new password.
 */
class ForgotPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
    }
}

/*
 * Landing activity for a user who is not signed in: it shows the landing layout and opens the
 * forgot-password screen when its link is tapped.
 */
package com.bradalia.luna.ui.startup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view.ForgotPasswordActivity;

/**
 * The first screen, for a user who is not signed in.
 */
public class LandingPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Raises app initialization to level 2 before the activity's own creation runs; the
        // app-start tests show this level fetching the feature flags from the server.
        Luna.getApp().initToLevel(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        findViewById(R.id.forgot_password_link).setOnClickListener(
                link -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
    }
}

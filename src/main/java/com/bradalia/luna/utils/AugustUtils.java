package com.bradalia.luna.utils;

import android.content.Context;

import com.bradalia.luna.Luna;

/**
 * Helpers shared by the app's screens.
 */
public class AugustUtils {

    /**
     * Records on this device that the account has been fully validated; the record outlives the session.
     */
    public static void fullyValidated() {
        Luna.getApp().getSharedPreferences("luna_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("fullyValidated", true).apply();
    }
}

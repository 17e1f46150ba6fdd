package com.bradalia.luna.autounlock;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Auto-unlock's stored flags.
 */
public class AuAux {

    private static final String ANDROID_10_WARNED = "android10PermissionWarned";
    private static final String AUTO_DISABLED = "autoDisabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("luna_auto_unlock", Context.MODE_PRIVATE);
    }

    /**
     * From Android 10 on, auto-unlock needs location all the time; the user is warned until the warning is seen.
     */
    public static boolean needsAndroid10PermissionWarning(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !prefs(context).getBoolean(ANDROID_10_WARNED, false);
    }

    public static void setAndroid10PermissionWarned(Context context, boolean warned) {
        prefs(context).edit().putBoolean(ANDROID_10_WARNED, warned).apply();
    }

    /**
     * The message stored when auto-unlock was turned off, or null.
     */
    public static String isAutoDisabled(Context context) {
        return prefs(context).getString(AUTO_DISABLED, null);
    }

    public static void setAutoDisabledFlag(Context context, String message) {
        prefs(context).edit().putString(AUTO_DISABLED, message).apply();
    }
}

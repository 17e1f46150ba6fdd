package com.bradalia.luna.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalia.luna.Luna;

/**
 * The app's settings, kept in its shared preferences.
 */
public class Prefs {

    /**
     * The production API, used until a setting names another root.
     */
    public static final String DEFAULT_API_ROOT = "https://api.lockservice.example/";

    private static final String API_ROOT = "apiRoot";
    private static final String SHOW_TOAST = "showToast";

    private static SharedPreferences prefs() {
        return Luna.getApp().getSharedPreferences("luna_prefs", Context.MODE_PRIVATE);
    }

    public static String getApiRoot() {
        return prefs().getString(API_ROOT, DEFAULT_API_ROOT);
    }

    public static void setApiRoot(String apiRoot) {
        prefs().edit().putString(API_ROOT, apiRoot).apply();
    }

    public static boolean getShowToast() {
        return prefs().getBoolean(SHOW_TOAST, false);
    }
}

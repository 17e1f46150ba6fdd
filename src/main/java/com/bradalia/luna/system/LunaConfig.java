/*
 * Holds the session's access token in the "luna_config" preferences behind one shared instance;
 * nothing is cached, so each getAccessToken() reads preferences, and setAccessToken(null) removes
 * the key, after which API requests go without the token header.
 */
package com.bradalia.luna.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalia.luna.Luna;

/**
 * The signed-in session: the access token that goes with each API request.
 */
public class LunaConfig {

    private static final String ACCESS_TOKEN = "accessToken";

    private static final LunaConfig CONFIG = new LunaConfig();

    public static LunaConfig getConfig() {
        return CONFIG;
    }

    private SharedPreferences prefs() {
        return Luna.getApp().getSharedPreferences("luna_config", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return prefs().getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        prefs().edit().putString(ACCESS_TOKEN, accessToken).apply();
    }
}

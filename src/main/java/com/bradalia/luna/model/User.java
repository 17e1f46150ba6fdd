/*
 * Keeps the signed-in user as one cached object backed by a JSON string in the "luna_user"
 * preferences: currentUser() parses it once, setCurrentUser() replaces both the cache and the
 * stored copy, and logout() clears the access token before clearing the user.
 */
package com.bradalia.luna.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalia.luna.Luna;
import com.bradalia.luna.system.LunaConfig;
import com.google.gson.Gson;

/**
 * A user of the app; the signed-in one is kept in the app's preferences.
 */
public class User {

    private static final String CURRENT_USER = "currentUser";

    private static User currentUser;

    private String userID;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    private static SharedPreferences prefs() {
        return Luna.getApp().getSharedPreferences("luna_user", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized with setCurrentUser so the cache and stored copy change together; with nothing
     * stored, Gson turns null into null, so the cache stays empty and preferences are read again
     * next call.
     */
    public static synchronized User currentUser() {
        if (currentUser == null) {
            currentUser = new Gson().fromJson(prefs().getString(CURRENT_USER, null), User.class);
        }
        return currentUser;
    }

    public static synchronized void setCurrentUser(User user) {
        currentUser = user;
        // Storing null removes the key; apply() writes in the background, but the cache already
        // holds the new value.
        prefs().edit().putString(CURRENT_USER, user == null ? null : new Gson().toJson(user)).apply();
    }

    /**
     * Ends the session: the access token is dropped and nobody is signed in.
     */
    public void logout() {
        LunaConfig.getConfig().setAccessToken(null);
        setCurrentUser(null);
    }

    public String getUserID() {
        return userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

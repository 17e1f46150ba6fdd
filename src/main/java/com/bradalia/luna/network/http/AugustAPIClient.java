package com.bradalia.luna.network.http;

import com.bradalia.luna.model.User;
import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * The app's calls to the API.
 */
public class AugustAPIClient {

    public static Single<JsonObject> getAppFeatures() {
        return AugustAPIRestAdapter.getService().getAppFeatures();
    }

    /**
     * Changes the signed-in user's details; a null argument leaves that detail as it is.
     */
    public static Single<User> updateUserRx(String firstName, String lastName, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("password", password);
        return AugustAPIRestAdapter.getService().updateUser(user);
    }
}

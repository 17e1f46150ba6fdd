package com.bradalia.luna.network.http;

import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * The app's calls to the API.
 */
public class AugustAPIClient {

    public static Single<JsonObject> getAppFeatures() {
        return AugustAPIRestAdapter.getService().getAppFeatures();
    }
}

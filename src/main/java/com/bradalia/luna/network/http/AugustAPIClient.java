package com.bradalia.luna.network.http;

import com.augustsdk.network.model.Event;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Single;

/**
 * The app's calls to the API.
 */
public class AugustAPIClient {

    public static Single<JsonObject> getAppFeatures() {
        return AugustAPIRestAdapter.getService().getAppFeatures();
    }

    /**
     * One page of a house's activity, newest first; page 0 is the newest. A page shorter than the limit is the last.
     */
    public static Single<List<Event.EventData>> getHouseActivities(String houseID, int page, int limit) {
        return AugustAPIRestAdapter.getService().getHouseActivities(houseID, page, limit);
    }
}

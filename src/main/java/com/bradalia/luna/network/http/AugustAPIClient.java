package com.bradalia.luna.network.http;

import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Single;

/**
 * The app's calls to the API.
 */
public class AugustAPIClient {

    public static Single<JsonObject> getAppFeatures() {
        return AugustAPIRestAdapter.getService().getAppFeatures();
    }

    public static Single<Lock> getLock(String lockId) {
        return AugustAPIRestAdapter.getService().getLock(lockId);
    }

    public static Single<FirmwareUpdateVersionResponse> getFirmwareUpdateInfo(String lockId, Map<String, String> chipsetAndVersion) {
        return AugustAPIRestAdapter.getService().getFirmwareUpdateInfo(lockId, chipsetAndVersion);
    }
}

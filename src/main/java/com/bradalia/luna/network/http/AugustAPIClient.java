package com.bradalia.luna.network.http;

import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.accessv2.FingerprintResponse;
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

    /** The lock with its users and their roles. */
    public static Single<Lock> getLock(String lockID) {
        return AugustAPIRestAdapter.getService().getLock(lockID);
    }

    public static Single<List<FingerprintResponse>> getFingerprints(String lockID, String userID) {
        return AugustAPIRestAdapter.getService().getFingerprints(lockID, userID);
    }

    /** {"lockSlotAvailable": boolean, "userSlotAvailable": boolean} */
    public static Single<JsonObject> checkFingerprintSlot(String lockID, String userID) {
        return AugustAPIRestAdapter.getService().checkFingerprintSlot(lockID, userID);
    }
}

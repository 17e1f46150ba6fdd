package com.bradalia.luna.network.http;

import com.augustsdk.network.model.Event;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.accessv2.FingerprintResponse;
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * The app's calls to the API.
 */
public class AugustAPIClient {

    public static Single<JsonObject> getAppFeatures() {
        return AugustAPIRestAdapter.getService().getAppFeatures();
    }

    /** What a successful code check answers: the session's new access token. */
    public static class LoginResponse {
        public String accessToken;
    }

    /** What sending a code answers: the session's access token. */
    public static class SendValResponse {
        public String accessToken;
    }

    /** Has the server send the signed-in user a code by text message to the phone (E.164, "+8613912345678"). */
    public static Single<SendValResponse> sendPhoneValidation(String phone) {
        return AugustAPIRestAdapter.getService().sendPhoneValidation(jsonFields("value", phone));
    }

    /** Has the server send the signed-in user a code by email to the address. */
    public static Single<SendValResponse> sendValidationEmail(String email) {
        return AugustAPIRestAdapter.getService().sendValidationEmail(jsonFields("value", email));
    }

    public static Single<LoginResponse> validatePhone(String phone, String code) {
        return AugustAPIRestAdapter.getService().validatePhone(jsonFields("phone", phone, "code", code));
    }

    public static Single<LoginResponse> validateEmail(String email, String code) {
        return AugustAPIRestAdapter.getService().validateEmail(jsonFields("email", email, "code", code));
    }

    /** A forgotten password, step 1: a code to the account's phone. */
    public static Single<JsonObject> sendForgotPasswordPhoneCode(String phone) {
        return AugustAPIRestAdapter.getService().sendForgotPasswordPhoneCode(jsonFields("phone", phone));
    }

    /** The phone's code answers the access token of the password reset, which the steps after it send. */
    public static Single<LoginResponse> verifyForgotPasswordPhone(String phone, String code) {
        return AugustAPIRestAdapter.getService().verifyForgotPasswordPhone(jsonFields("phone", phone, "code", code));
    }

    /** Step 2 by email: a code to the account's email. */
    public static Single<JsonObject> sendForgotPasswordEmailCode(String email) {
        return AugustAPIRestAdapter.getService().sendForgotPasswordEmailCode(jsonFields("email", email));
    }

    public static Single<JsonObject> verifyForgotPasswordEmail(String email, String code) {
        return AugustAPIRestAdapter.getService().verifyForgotPasswordEmail(jsonFields("email", email, "code", code));
    }

    /** Step 2 by WeChat: the code of a WeChat sign-in linked to the account. */
    public static Single<JsonObject> verifyForgotPasswordWechat(String wechatCode) {
        return AugustAPIRestAdapter.getService().verifyForgotPasswordWechat(jsonFields("code", wechatCode));
    }

    /** Step 3: the verified account's new password. */
    public static Single<JsonObject> setForgottenPassword(String password) {
        return AugustAPIRestAdapter.getService().setForgottenPassword(jsonFields("password", password));
    }

    /** A request body of string fields, given as name, value, name, value ... */
    private static JsonObject jsonFields(String... namesAndValues) {
        JsonObject fields = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    /**
     * One page of a house's activity, newest first; page 0 is the newest. A page shorter than the limit is the last.
     */
    public static Single<List<Event.EventData>> getHouseActivities(String houseID, int page, int limit) {
        return AugustAPIRestAdapter.getService().getHouseActivities(houseID, page, limit);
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

    public static Single<Lock> getLock(String lockId) {
        return AugustAPIRestAdapter.getService().getLock(lockId);
    }

    public static Single<FirmwareUpdateVersionResponse> getFirmwareUpdateInfo(String lockId, Map<String, String> chipsetAndVersion) {
        return AugustAPIRestAdapter.getService().getFirmwareUpdateInfo(lockId, chipsetAndVersion);
    }

    /**
     * The house as the signed-in user may see it; the server answers 403 when the user has no role there.
     */
    public static Single<House> getHouse(String houseId) {
        return AugustAPIRestAdapter.getService().getHouse(houseId);
    }

    /**
     * The signed-in user's houses (id, name and picture only).
     */
    public static Single<List<House>> getHouses() {
        return AugustAPIRestAdapter.getService().getHouses();
    }

    public static Single<List<FingerprintResponse>> getFingerprints(String lockID, String userID) {
        return AugustAPIRestAdapter.getService().getFingerprints(lockID, userID);
    }

    /** {"lockSlotAvailable": boolean, "userSlotAvailable": boolean} */
    public static Single<JsonObject> checkFingerprintSlot(String lockID, String userID) {
        return AugustAPIRestAdapter.getService().checkFingerprintSlot(lockID, userID);
    }
}

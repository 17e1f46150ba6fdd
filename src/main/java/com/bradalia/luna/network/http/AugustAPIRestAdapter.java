/*
 * Builds one Retrofit service for the API root that Prefs names, and rebuilds it whenever that
 * root changes. Every request passes through two OkHttp interceptors in turn: the first adds the
 * stored access token as the x-access-token header, and the second reports failure statuses and
 * untrusted certificates on the LunaBus. AugustAPIClient reaches the endpoints only through
 * getService(). Answers are parsed with Gson and returned as RxJava Singles.
 */
package com.bradalia.luna.network.http;

import com.augustsdk.network.model.Event;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.accessv2.FingerprintResponse;
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.utils.busEvents.CertificateExceptionEvent;
import com.bradalia.luna.utils.busEvents.HttpEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import io.reactivex.Single;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Builds the HTTP client for the API root that the settings name; the access token goes with each request.
 */
public class AugustAPIRestAdapter {

    public static final String ACCESS_TOKEN_HEADER = "x-access-token";

    /**
     * Each path is relative to the API root given to baseUrl, which Retrofit accepts only when it
     * ends in a slash; a Single fails with an HttpException for any status outside 200 to 299.
     */
    interface Service {
        @GET("appfeatures")
        Single<JsonObject> getAppFeatures();

        @POST("validation/phone")
        Single<AugustAPIClient.SendValResponse> sendPhoneValidation(@Body JsonObject value);

        @POST("validation/email")
        Single<AugustAPIClient.SendValResponse> sendValidationEmail(@Body JsonObject value);

        @POST("validate/phone")
        Single<AugustAPIClient.LoginResponse> validatePhone(@Body JsonObject phoneAndCode);

        @POST("validate/email")
        Single<AugustAPIClient.LoginResponse> validateEmail(@Body JsonObject emailAndCode);

        @GET("activity/{houseID}")
        Single<List<Event.EventData>> getHouseActivities(@Path("houseID") String houseID, @Query("page") int page, @Query("limit") int limit);

        @PUT("users/me")
        Single<User> updateUser(@Body JsonObject user);

        @GET("locks/{lockId}")
        Single<Lock> getLock(@Path("lockId") String lockId);

        /**
         * The map goes out as one JSON object, chip name to firmware version, in the request body.
         */
        @POST("locks/{lockId}/firmware")
        Single<FirmwareUpdateVersionResponse> getFirmwareUpdateInfo(@Path("lockId") String lockId, @Body Map<String, String> chipsetAndVersion);

        @POST("forgotpassword/phone/code")
        Single<JsonObject> sendForgotPasswordPhoneCode(@Body JsonObject phone);

        @POST("forgotpassword/phone/verify")
        Single<AugustAPIClient.LoginResponse> verifyForgotPasswordPhone(@Body JsonObject phoneAndCode);

        @POST("forgotpassword/email/code")
        Single<JsonObject> sendForgotPasswordEmailCode(@Body JsonObject email);

        @POST("forgotpassword/email/verify")
        Single<JsonObject> verifyForgotPasswordEmail(@Body JsonObject emailAndCode);

        @POST("forgotpassword/wechat")
        Single<JsonObject> verifyForgotPasswordWechat(@Body JsonObject wechatCode);

        @POST("forgotpassword/password")
        Single<JsonObject> setForgottenPassword(@Body JsonObject password);

        @GET("houses/{houseID}")
        Single<House> getHouse(@Path("houseID") String houseID);

        @GET("users/houses/mine")
        Single<List<House>> getHouses();

        @GET("locks/{lockID}/users/{userID}/fingerprints")
        Single<List<FingerprintResponse>> getFingerprints(@Path("lockID") String lockID, @Path("userID") String userID);

        @GET("locks/{lockID}/users/{userID}/fingerprints/slot")
        Single<JsonObject> checkFingerprintSlot(@Path("lockID") String lockID, @Path("userID") String userID);
    }

    /**
     * The root the cached service was built with; null until the first build.
     */
    private static String serviceRoot;
    private static Service service;

    public static String getApiRoot() {
        return Prefs.getApiRoot();
    }

    static synchronized Service getService() {
        String apiRoot = getApiRoot();
        // Rebuilds when no service exists or the root has changed: a service cached for root A,
        // with the setting now naming root B, gives a new client and service for B, while an equal
        // root reuses the cache.
        if (service == null || !apiRoot.equals(serviceRoot)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // Read on every request rather than at build time, so a token stored or
                        // cleared later, as on logout, applies to the next request; with no token
                        // the header is left off.
                        String token = LunaConfig.getConfig().getAccessToken();
                        if (token != null) {
                            request.header(ACCESS_TOKEN_HEADER, token);
                        }
                        return chain.proceed(request.build());
                    })
                    .addInterceptor(AugustAPIRestAdapter::reportFailure)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(apiRoot)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            // Recorded only after the service is built, so a build that throws leaves the old pair
            // in place and the next call tries again.
            serviceRoot = apiRoot;
        }
        return service;
    }

    /**
     * Posts an HttpEvent on the bus for a failure status, and a CertificateExceptionEvent when the server's
     * certificate is not trusted.
     */
    private static Response reportFailure(Interceptor.Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            // isSuccessful() covers 200 to 299, so a 401 or 403 posts an event; the response is
            // still returned, and the error reaches the caller's Single.
            if (!response.isSuccessful()) {
                LunaBus.getInstance().post(new HttpEvent(chain.request(), response.code()));
            }
            return response;
        } catch (SSLException e) {
            // Only an unverified peer, or an SSL error caused by a CertificateException, posts the
            // certificate event; other SSL errors are only rethrown.
            if (e instanceof SSLPeerUnverifiedException || e.getCause() instanceof CertificateException) {
                LunaBus.getInstance().post(new CertificateExceptionEvent());
            }
            // Rethrown so the call still fails after the event is posted.
            throw e;
        }
    }
}

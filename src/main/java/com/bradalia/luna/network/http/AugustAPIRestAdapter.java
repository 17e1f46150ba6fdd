package com.bradalia.luna.network.http;

import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.accessv2.FingerprintResponse;
import com.bradalia.luna.system.LunaConfig;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Builds the HTTP client for the API root that the settings name; the access token goes with each request.
 */
public class AugustAPIRestAdapter {

    public static final String ACCESS_TOKEN_HEADER = "x-access-token";

    interface Service {
        @GET("appfeatures")
        Single<JsonObject> getAppFeatures();

        @GET("locks/{lockID}")
        Single<Lock> getLock(@Path("lockID") String lockID);

        @GET("locks/{lockID}/users/{userID}/fingerprints")
        Single<List<FingerprintResponse>> getFingerprints(@Path("lockID") String lockID, @Path("userID") String userID);

        @GET("locks/{lockID}/users/{userID}/fingerprints/slot")
        Single<JsonObject> checkFingerprintSlot(@Path("lockID") String lockID, @Path("userID") String userID);
    }

    private static String serviceRoot;
    private static Service service;

    public static String getApiRoot() {
        return Prefs.getApiRoot();
    }

    static synchronized Service getService() {
        String apiRoot = getApiRoot();
        if (service == null || !apiRoot.equals(serviceRoot)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        String token = LunaConfig.getConfig().getAccessToken();
                        if (token != null) {
                            request.header(ACCESS_TOKEN_HEADER, token);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(apiRoot)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            serviceRoot = apiRoot;
        }
        return service;
    }
}

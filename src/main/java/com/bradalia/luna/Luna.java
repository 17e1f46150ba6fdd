/*
 * Sets the static app instance in onCreate and raises the service level through initToLevel, which
 * is synchronized and only moves level up, so each step runs at most once even with concurrent
 * callers.
 */
package com.bradalia.luna;

import android.app.Application;

import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.schedulers.Schedulers;

/**
 * The application. Its services start in levels: 1 opens local storage, 2 fetches the feature flags once.
 */
public class Luna extends Application {
    private static final Logger LOG = LoggerFactory.getLogger(Luna.class);

    private static Luna app;

    private int level;

    public static Luna getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        initToLevel(1);
    }

    /**
     * A target of 2 from level 0 runs both blocks in order; a target at or below the current level
     * does nothing.
     */
    public synchronized void initToLevel(int target) {
        if (level < 1 && target >= 1) {
            FlowManager.init(this);
            level = 1;
        }
        if (level < 2 && target >= 2) {
            AugustAPIClient.getAppFeatures()
                    .subscribeOn(Schedulers.io())
                    .subscribe(AppFeaturesModel::create, error -> LOG.error("Fetching the app features failed", error));
            // Set as soon as the fetch is subscribed, not when it succeeds, so a later call with
            // target 2 starts no second fetch, even after a failure.
            level = 2;
        }
    }
}

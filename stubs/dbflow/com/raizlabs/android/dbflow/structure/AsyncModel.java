// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.structure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncModel {
    // one thread, so queued writes run in the order they were queued
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dbflow-async");
        thread.setDaemon(true);
        return thread;
    });

    private final BaseModel model;

    AsyncModel(BaseModel model) {
        this.model = model;
    }

    /**
     * Queues the upsert and returns at once.
     */
    public boolean save() {
        QUEUE.execute(model::upsert);
        return true;
    }
}

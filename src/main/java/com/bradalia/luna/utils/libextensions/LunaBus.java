package com.bradalia.luna.utils.libextensions;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus. Events posted from another thread reach the subscribers on the main thread.
 */
public class LunaBus extends Bus {

    private static final LunaBus INSTANCE = new LunaBus();

    private LunaBus() {
        super(ThreadEnforcer.ANY);
    }

    public static LunaBus getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> super.post(event));
        }
    }
}

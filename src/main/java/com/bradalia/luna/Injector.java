package com.bradalia.luna;

import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.ui.firstRun.signUpFlow.TwoFactorVerifyFragment;

/**
 * Fills the {@code @Inject} fields of the app's classes (written by hand, as the component a generator would make).
 */
public final class Injector {
    private static final Injector INSTANCE = new Injector();

    public static Injector get() {
        return INSTANCE;
    }

    public void inject(TwoFactorVerifyFragment target) {
        target.smsRetriever = new IncomingSMSRetriever();
    }
}

package com.bradalia.luna;

import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.ui.firstRun.signUpFlow.TwoFactorVerifyFragment;
import com.bradalia.luna.model.repository.LockRepository;
import com.bradalia.luna.network.http.AugustAPIClientWrapper;
import com.bradalia.luna.ui.settings.otasetting.repo.OTARepository;
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModelFactory;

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

    public void inject(LockFirmwareUpdateViewModelFactory target) {
        target.lockRepository = new LockRepository();
        target.otaRepository = new OTARepository(new AugustAPIClientWrapper());
    }
}

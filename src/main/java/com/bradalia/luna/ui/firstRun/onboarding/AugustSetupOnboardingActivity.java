package com.bradalia.luna.ui.firstRun.onboarding;

import com.bradalia.luna.framework.BaseActivity;

/**
 * The onboarding screen that a signed-out user is sent to.
 */
public class AugustSetupOnboardingActivity extends BaseActivity {
}

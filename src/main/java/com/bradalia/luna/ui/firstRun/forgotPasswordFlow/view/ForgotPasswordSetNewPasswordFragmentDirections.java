/*
 * Gives the single navigation action out of the set-new-password step,
 * R.id.action_modify_password_success, as directions with no arguments for a NavController; the
 * private constructor keeps it static-only.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/**
 * The actions from this destination of navigation/forgot_password.xml.
 */
public class ForgotPasswordSetNewPasswordFragmentDirections {
  private ForgotPasswordSetNewPasswordFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionModifyPasswordSuccess() {
    return new ActionOnlyNavDirections(R.id.action_modify_password_success);
  }
}

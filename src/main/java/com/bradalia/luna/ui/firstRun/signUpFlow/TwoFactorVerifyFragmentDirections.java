/*
 * Builds the navigation action that reopens the twofactor destination with a new phone and email.
 * getActionId names the graph action, and getArguments packs both values into a Bundle under the
 * keys that TwoFactorVerifyFragmentArgs.fromBundle reads.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

/**
 * The actions from the twofactor destination (navigation/signup_twofactor.xml).
 */
public class TwoFactorVerifyFragmentDirections {
  private TwoFactorVerifyFragmentDirections() {
  }

  @NonNull
  public static ActionTwofactorToSelf actionTwofactorToSelf(@Nullable String phone,
      @Nullable String email) {
    return new ActionTwofactorToSelf(phone, email);
  }

  public static class ActionTwofactorToSelf implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionTwofactorToSelf(@Nullable String phone, @Nullable String email) {
      this.arguments.put("phone", phone);
      this.arguments.put("email", email);
    }

    @Override
    public int getActionId() {
      return R.id.action_twofactor_to_self;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always puts both keys, so the Bundle always has them, possibly with null
      // values. fromBundle reads those back as null.
      if (arguments.containsKey("phone")) {
        String phone = (String) arguments.get("phone");
        __result.putString("phone", phone);
      }
      if (arguments.containsKey("email")) {
        String email = (String) arguments.get("email");
        __result.putString("email", email);
      }
      return __result;
    }
  }
}

/*
 * Reads the twofactor destination's phone and email from a navigation Bundle into a map and
 * returns them as nullable strings. fromBundle is the only way to build it, since the constructor
 * is private.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * The arguments of the twofactor destination (navigation/signup_twofactor.xml): phone and email, each nullable with
 * a null default.
 */
public class TwoFactorVerifyFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private TwoFactorVerifyFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TwoFactorVerifyFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TwoFactorVerifyFragmentArgs __result = new TwoFactorVerifyFragmentArgs();
    // The class loader is set before any value is read from the Bundle.
    bundle.setClassLoader(TwoFactorVerifyFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("phone")) {
      String phone;
      phone = bundle.getString("phone");
      __result.arguments.put("phone", phone);
    } else {
      // A missing key is stored as null, so each getter gives null both for an absent key and for
      // a null value.
      __result.arguments.put("phone", null);
    }
    if (bundle.containsKey("email")) {
      String email;
      email = bundle.getString("email");
      __result.arguments.put("email", email);
    } else {
      __result.arguments.put("email", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getPhone() {
    return (String) arguments.get("phone");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getEmail() {
    return (String) arguments.get("email");
  }
}

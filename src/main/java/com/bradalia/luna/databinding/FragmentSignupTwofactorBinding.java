/*
 * Generated view binding for the signup two-factor layout, holding typed references to its root
 * LinearLayout and six child views. The inflate overloads inflate the layout and then hand the
 * result to bind, which looks up each required child by resource ID and builds the binding only if
 * all six are found. Callers reach the views through the public final fields and the root through
 * getRoot.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.PinEntryView;

public final class FragmentSignupTwofactorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView signupTwofactorCounter;

  @NonNull
  public final TextView signupTwofactorInstructions;

  @NonNull
  public final TextView signupTwofactorNocode;

  @NonNull
  public final PinEntryView signupTwofactorPin;

  @NonNull
  public final ProgressBar signupTwofactorProgress;

  @NonNull
  public final TextView signupTwofactorText;

  public FragmentSignupTwofactorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView signupTwofactorCounter, @NonNull TextView signupTwofactorInstructions,
      @NonNull TextView signupTwofactorNocode, @NonNull PinEntryView signupTwofactorPin,
      @NonNull ProgressBar signupTwofactorProgress, @NonNull TextView signupTwofactorText) {
    this.rootView = rootView;
    this.signupTwofactorCounter = signupTwofactorCounter;
    this.signupTwofactorInstructions = signupTwofactorInstructions;
    this.signupTwofactorNocode = signupTwofactorNocode;
    this.signupTwofactorPin = signupTwofactorPin;
    this.signupTwofactorProgress = signupTwofactorProgress;
    this.signupTwofactorText = signupTwofactorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupTwofactorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupTwofactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that attaching is done by the explicit addView below; parent must be
    // non-null whenever attachToParent is true, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_signup_twofactor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated and bound views both go through bind, so one missing child fails the same way
    // whichever entry point is used.
    return bind(root);
  }

  @NonNull
  public static FragmentSignupTwofactorBinding bind(@NonNull View rootView) {
    // Holds the ID of the view being looked up, so that after a break it names the exact view that
    // was not found.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor; lookups run in
    // order, so only the first missing view is reported.
    missingId: {
      id = R.id.signup_twofactor_counter;
      ImageView signupTwofactorCounter = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_counter);
      if (signupTwofactorCounter == null) {
        break missingId;
      }

      id = R.id.signup_twofactor_instructions;
      TextView signupTwofactorInstructions = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_instructions);
      if (signupTwofactorInstructions == null) {
        break missingId;
      }

      id = R.id.signup_twofactor_nocode;
      TextView signupTwofactorNocode = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_nocode);
      if (signupTwofactorNocode == null) {
        break missingId;
      }

      id = R.id.signup_twofactor_pin;
      PinEntryView signupTwofactorPin = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_pin);
      if (signupTwofactorPin == null) {
        break missingId;
      }

      id = R.id.signup_twofactor_progress;
      ProgressBar signupTwofactorProgress = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_progress);
      if (signupTwofactorProgress == null) {
        break missingId;
      }

      id = R.id.signup_twofactor_text;
      TextView signupTwofactorText = ViewBindings.findChildViewById(rootView, R.id.signup_twofactor_text);
      if (signupTwofactorText == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; binding any other root
      // type throws ClassCastException.
      return new FragmentSignupTwofactorBinding((LinearLayout) rootView, signupTwofactorCounter,
          signupTwofactorInstructions, signupTwofactorNocode, signupTwofactorPin,
          signupTwofactorProgress, signupTwofactorText);
    }
    // Turns the numeric ID into its resource name so that the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

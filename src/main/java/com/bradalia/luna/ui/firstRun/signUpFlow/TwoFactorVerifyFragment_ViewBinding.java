/*
 * Connects the fragment's fields to the views of its inflated layout and routes clicks on the
 * no-code text to noCodeClick. The constructor fills the fields; unbind sets them back to null and
 * removes the click listener, and a second call throws.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.PinEntryView;

public class TwoFactorVerifyFragment_ViewBinding implements Unbinder {
  public TwoFactorVerifyFragment target;

  public View noCodeView;

  @UiThread
  public TwoFactorVerifyFragment_ViewBinding(final TwoFactorVerifyFragment target, View source) {
    this.target = target;

    target.pinView = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_pin, "field 'pinView'", PinEntryView.class);
    target.twofactorMessage = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_text, "field 'twofactorMessage'", TextView.class);
    View view;
    // A single lookup serves as both the noCodeText field and the click target, and is kept in
    // noCodeView so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.signup_twofactor_nocode, "field 'noCodeText' and method 'noCodeClick'");
    target.noCodeText = Utils.castView(view, R.id.signup_twofactor_nocode, "field 'noCodeText'", TextView.class);
    noCodeView = view;
    // DebouncingOnClickListener ignores taps that arrive too soon after the previous one, so a
    // quick double tap calls noCodeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noCodeClick();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_progress, "field 'progress'", ProgressBar.class);
    target.progressCounter = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_counter, "field 'progressCounter'", ImageView.class);
    target.instructionView = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_instructions, "field 'instructionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TwoFactorVerifyFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinView = null;
    target.twofactorMessage = null;
    target.noCodeText = null;
    target.progress = null;
    target.progressCounter = null;
    target.instructionView = null;

    noCodeView.setOnClickListener(null);
    noCodeView = null;
  }
}

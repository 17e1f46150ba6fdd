/*
 * Connects ChangePasswordActivity's view fields and click handlers to the views of its layout. The
 * constructor finds each view by id under a source view, which by default is the window's decor
 * view, stores it in the activity's field, and sets debouncing click listeners on the save text
 * button and the X button. unbind reverses this: it clears target, sets every bound field to null
 * and removes both listeners. A second call to unbind throws.
 */
package com.bradalia.luna.ui.settings.user;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

/**
 * Created by ButterKnife.bind in onCreate. It holds the activity until unbind.
 */
public class ChangePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check at the start of unbind depends on it.
   */
  public ChangePasswordActivity target;

  /**
   * Kept only so that unbind can remove the listener from this view.
   */
  public View savePasswordView;

  /**
   * Kept only so that unbind can remove the X button's listener.
   */
  public View actionBarXButtonView;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // The decor view is the root of the window, so the layout must already be set with
    // setContentView before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.change_pass_new_pass_field, "field 'passwordField'", EditText.class);
    target.confirmPasswordField = Utils.findRequiredViewAsType(source, R.id.change_pass_confirm_new_pass_field, "field 'confirmPasswordField'", EditText.class);
    target.passwordStrengthContainer = Utils.findRequiredViewAsType(source, R.id.change_pass_password_strength_container, "field 'passwordStrengthContainer'", RelativeLayout.class);
    target.passwordsMatchView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_matched_container, "field 'passwordsMatchView'", RelativeLayout.class);
    target.passwordStrengthField = Utils.findRequiredViewAsType(source, R.id.change_pass_password_strength_text, "field 'passwordStrengthField'", TextView.class);
    target.passwordsMatchTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_matches_text, "field 'passwordsMatchTextView'", TextView.class);
    // These two are bound as plain View, so any view type with this id fits.
    target.passwordStrengthColor = Utils.findRequiredView(source, R.id.change_pass_password_strength_color, "field 'passwordStrengthColor'");
    target.passwordMatchesColor = Utils.findRequiredView(source, R.id.change_pass_password_matches_color, "field 'passwordMatchesColor'");
    target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_length_text, "field 'lengthTextView'", TextView.class);
    target.lowercaseTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_lowercase_text, "field 'lowercaseTextView'", TextView.class);
    target.uppercaseTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_uppercase_text, "field 'uppercaseTextView'", TextView.class);
    target.numberTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_number_text, "field 'numberTextView'", TextView.class);
    target.specialCharacterTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_special_character_text, "field 'specialCharacterTextView'", TextView.class);
    target.saveChangesButton = Utils.findRequiredViewAsType(source, R.id.change_pass_action_bar_right_button, "field 'saveChangesButton'", FrameLayout.class);
    // One lookup serves both the field and the click method, and the description names both so an
    // error points at each.
    view = Utils.findRequiredView(source, R.id.save_password, "field 'saveChangesTextButton' and method 'changePassword'");
    // castView only checks the type of the view already found; it does not search again.
    target.saveChangesTextButton = Utils.castView(view, R.id.save_password, "field 'saveChangesTextButton'", TextView.class);
    savePasswordView = view;
    // This listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This calls the final constructor parameter, not the field, so it still reaches the
        // activity after unbind clears this.target; removing the listener in unbind is what stops
        // it.
        target.changePassword();
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.passwordRules = Utils.findRequiredViewAsType(source, R.id.password_rules, "field 'passwordRules'", TextView.class);
    // The X button has no field in the activity; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.action_bar_x_button, "method 'userPressedX'");
    actionBarXButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userPressedX();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the activity reachable for clearing its fields after this.target is set
    // to null.
    ChangePasswordActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields set to null, the activity no longer holds any of the bound views.
    target.passwordField = null;
    target.confirmPasswordField = null;
    target.passwordStrengthContainer = null;
    target.passwordsMatchView = null;
    target.passwordStrengthField = null;
    target.passwordsMatchTextView = null;
    target.passwordStrengthColor = null;
    target.passwordMatchesColor = null;
    target.lengthTextView = null;
    target.lowercaseTextView = null;
    target.uppercaseTextView = null;
    target.numberTextView = null;
    target.specialCharacterTextView = null;
    target.saveChangesButton = null;
    target.saveChangesTextButton = null;
    target.coordinatorLayout = null;
    target.passwordRules = null;

    // Clearing the listeners drops the views' references to the activity.
    savePasswordView.setOnClickListener(null);
    // Clearing the saved views drops this object's references to them as well.
    savePasswordView = null;
    actionBarXButtonView.setOnClickListener(null);
    actionBarXButtonView = null;
  }
}

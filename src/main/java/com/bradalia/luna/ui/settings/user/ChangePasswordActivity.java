/*
 * Lets the user choose a new password with live feedback, then sends it to the server and signs
 * the user out. Two text watchers share the password and passwordsMatch fields. The first watcher
 * rescores the new password on each edit and colors the strength label and the rule labels. The
 * second compares the confirmation text with the stored password and reveals the save controls
 * once the two match and the score reaches 3. changePassword checks the match again and requires a
 * score of 4 before calling the server; on success it waits one second, logs out, clears the
 * current user and opens onboarding in a fresh task.
 */
package com.bradalia.luna.ui.settings.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.KeyboardUtils;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.password.PasswordComponent;
import com.bradalia.luna.utils.password.PasswordUtils;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordActivity extends BaseActivity {
    private static final Logger logger = LoggerFactory.getLogger(ChangePasswordActivity.class);

    @BindView(R.id.change_pass_new_pass_field)
    EditText passwordField;
    @BindView(R.id.change_pass_confirm_new_pass_field)
    EditText confirmPasswordField;
    @BindView(R.id.change_pass_password_strength_container)
    RelativeLayout passwordStrengthContainer;
    @BindView(R.id.change_pass_password_matched_container)
    RelativeLayout passwordsMatchView;
    @BindView(R.id.change_pass_password_strength_text)
    TextView passwordStrengthField;
    @BindView(R.id.change_pass_password_matches_text)
    TextView passwordsMatchTextView;
    @BindView(R.id.change_pass_password_strength_color)
    View passwordStrengthColor;
    @BindView(R.id.change_pass_password_matches_color)
    View passwordMatchesColor;
    @BindView(R.id.change_pass_password_length_text)
    TextView lengthTextView;
    @BindView(R.id.change_pass_password_lowercase_text)
    TextView lowercaseTextView;
    @BindView(R.id.change_pass_password_uppercase_text)
    TextView uppercaseTextView;
    @BindView(R.id.change_pass_password_number_text)
    TextView numberTextView;
    @BindView(R.id.change_pass_password_special_character_text)
    TextView specialCharacterTextView;
    @BindView(R.id.change_pass_action_bar_right_button)
    FrameLayout saveChangesButton;
    @BindView(R.id.save_password)
    TextView saveChangesTextButton;
    @BindView(R.id.coordinatorLayout_a)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.password_rules)
    TextView passwordRules;

    /**
     * Holds every password rule, not just the failing ones, so each edit can color all the rule
     * labels red or green.
     */
    private List<PasswordComponent> passwordComponents;
    /**
     * Both watchers write this field, so it stays correct whichever field was edited last;
     * changePassword reads it before sending anything.
     */
    private boolean passwordsMatch;
    /**
     * Latest text of the new-password field. It is null until that field is first edited, so a
     * confirmation typed first never matches, because equals(null) is false.
     */
    private String password;
    /**
     * Inside the anonymous watchers `this` means the watcher, so this reference gives the watchers
     * and the delayed task a way to reach the activity.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);

        activity = this;

        // The colors are resolved once here, and both watchers capture them.
        int greenColor = getResources().getColor(R.color.aug_green);
        int redColor = getResources().getColor(R.color.aug_red);
        int orangeColor = getResources().getColor(R.color.flush_orange);

        passwordComponents = PasswordComponent.Companion.getNestedClasses();

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The five rule labels become visible on the first edit and stay visible
                // afterwards, even if the field is cleared.
                lengthTextView.setVisibility(View.VISIBLE);
                lowercaseTextView.setVisibility(View.VISIBLE);
                uppercaseTextView.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);
                specialCharacterTextView.setVisibility(View.VISIBLE);

                password = s.toString();
                // The match is checked here as well, so editing the first field invalidates an
                // earlier match; for example, a confirmation of "abc" stops matching once the
                // password becomes "abcd".
                passwordsMatch = confirmPasswordField.getText().toString().equals(password);
                // INVISIBLE hides the strength box but keeps its space, so the layout does not
                // jump when the field empties.
                if (password.length() > 0){
                    passwordStrengthContainer.setVisibility(View.VISIBLE);
                } else {
                    passwordStrengthContainer.setVisibility(View.INVISIBLE);
                }

                // Scores 0 to 2 show red "weak", 3 shows orange "medium" and 4 shows green
                // "strong". Any other value matches no case and leaves the previous look in place.
                int passwordStrength = PasswordUtils.Companion.passwordStrength(password);
                switch (passwordStrength) {
                    case 0:
                    case 1:
                    case 2:
                        passwordStrengthColor.setBackgroundColor(redColor);
                        passwordStrengthField.setTextColor(redColor);
                        passwordStrengthField.setText(getString(R.string.password_weak));
                        break;
                    case 3:
                        passwordStrengthColor.setBackgroundColor(orangeColor);
                        passwordStrengthField.setTextColor(orangeColor);
                        passwordStrengthField.setText(getString(R.string.password_medium));
                        break;
                    case 4:
                        passwordStrengthColor.setBackgroundColor(greenColor);
                        passwordStrengthField.setTextColor(greenColor);
                        passwordStrengthField.setText(getString(R.string.password_strong));
                        break;
                }

                // A rule is colored red if its component appears in the missing list and green
                // otherwise. This depends on PasswordComponent equality for contains to succeed.
                List<PasswordComponent> missingPasswordComponents = PasswordUtils.Companion.missingPasswordComponents(password);
                for (PasswordComponent passwordComponent : passwordComponents) {
                    if (missingPasswordComponents.contains(passwordComponent)) {
                        setComponentTextColor(passwordComponent, redColor);
                    } else {
                        setComponentTextColor(passwordComponent, greenColor);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordConfirmText = s.toString();

                // Compares against the password stored by the first watcher, not against the
                // field's current text.
                passwordsMatch = passwordConfirmText.equals(password);
                passwordsMatchView.setVisibility(View.VISIBLE);

                if (passwordsMatch == true) {
                    passwordsMatchTextView.setTextColor(greenColor);
                } else {
                    passwordsMatchTextView.setTextColor(redColor);
                }

                // The save controls appear at a score of 3, while changePassword still rejects
                // anything below 4. A medium password therefore shows the button, but pressing it
                // produces the invalid-password message.
                if (passwordsMatch == true && PasswordUtils.Companion.passwordStrength(password) >= 3) {
                    saveChangesButton.setVisibility(View.VISIBLE);
                    // These listeners are set again on each qualifying edit, and each new one
                    // replaces the earlier one.
                    saveChangesButton.setOnClickListener(v -> changePassword());
                    saveChangesTextButton.setVisibility(View.VISIBLE);
                    saveChangesTextButton.setOnClickListener(v -> changePassword());
                    passwordMatchesColor.setBackgroundColor(greenColor);
                    KeyboardUtils.Companion.hideKeyboard(activity);
                } else {
                    // Only the frame button is hidden and detached here. The text button keeps the
                    // listener that @OnClick bound.
                    saveChangesButton.setVisibility(View.INVISIBLE);
                    saveChangesButton.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Maps each rule subtype to its label. Any other component type is ignored, so a new rule
     * needs a branch here to show a color.
     */
    private void setComponentTextColor(PasswordComponent passwordComponent, int color) {
        if (passwordComponent instanceof PasswordComponent.EightCharactersLong) {
            lengthTextView.setTextColor(color);
        } else if (passwordComponent instanceof PasswordComponent.LowerCaseLetters) {
            lowercaseTextView.setTextColor(color);
        } else if (passwordComponent instanceof PasswordComponent.UpperCaseLetters) {
            uppercaseTextView.setTextColor(color);
        } else if (passwordComponent instanceof PasswordComponent.Numbers) {
            numberTextView.setTextColor(color);
        } else if (passwordComponent instanceof PasswordComponent.SpecialCharacters) {
            specialCharacterTextView.setTextColor(color);
        }
    }

    /**
     * The close button behaves exactly like the system back action.
     */
    @OnClick(R.id.action_bar_x_button)
    void userPressedX() {
        onBackPressed();
    }

    @OnClick(R.id.save_password)
    void changePassword() {
        if (!passwordsMatch) {
            Lunabar.with(coordinatorLayout)
                    .message(R.string.password_not_same)
                    .show();
        } else if (PasswordUtils.Companion.passwordStrength(password) < 4) {
            Lunabar.with(coordinatorLayout)
                    .message(R.string.enter_valid_password)
                    .show();
        } else {
            logger.debug("Changing user password");

            // Only the password argument is passed, and the other two are null. The request runs
            // on the IO scheduler, results arrive on the main thread, and the subscription is
            // disposed when the activity is destroyed.
            AugustAPIClient.updateUserRx(null, null, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(userInfoResponse -> {
                                // password changed: log out and return to onboarding
                                Lunabar.with(coordinatorLayout)
                                        .message(R.string.password_changed)
                                        .show();
                                AugustUtils.fullyValidated();
                                Intent onboardingIntent = new Intent(this, AugustSetupOnboardingActivity.class);
                                // CLEAR_TASK together with NEW_TASK starts onboarding in a fresh
                                // task, so back navigation cannot return to this screen.
                                onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // A single-thread scheduler delays the logout by one second, which
                                // leaves the success message on screen before the activity goes
                                // away.
                                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                                scheduler.schedule(() -> {
                                    // The session is logged out and the current user set to null
                                    // before onboarding starts, so the next screen sees no
                                    // signed-in user.
                                    User.currentUser().logout();
                                    User.setCurrentUser(null);
                                    activity.startActivity(onboardingIntent);
                                    finish();
                                }, 1, TimeUnit.SECONDS);
                                // The scheduled task still runs; the thread ends after it.
                                scheduler.shutdown();
                            },
                            throwable -> {
                                // On failure the user stays on this screen with both fields intact
                                // and can retry.
                                logger.error("Error updating user password", throwable);
                                Lunabar.with(coordinatorLayout)
                                        .message(R.string.password_change_error)
                                        .show();
                            });
        }
    }
}

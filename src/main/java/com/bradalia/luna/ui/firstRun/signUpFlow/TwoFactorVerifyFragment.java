/*
 * Runs the sign-up step where the user types a code sent to either a phone number or an email
 * address; onCreate picks one of the two from the navigation arguments. A completed PIN goes
 * through onPinEntered to verifyPhoneCode or verifyEmailCode, which call the API off the main
 * thread and handle the result back on it. Network (IOException) failures resend the same PIN
 * after one second, up to NETWORK_RETRY_LIMIT times; other failures shake and clear the PIN. The
 * "didn't receive code" link opens dialogs that resend the code or replace the email or phone,
 * writing the new value into the shared user and the matching field. A verified phone stores the
 * access token, requests a validation email and navigates on to email verification.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.PinEntryView;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.phone.Country;
import com.bradalia.luna.utils.phone.CountryPicker;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.viewmodel.UserSignupViewModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorVerifyFragment extends BaseFragment{

    /**
     * Exactly one of email and phoneNumber is non-null after onCreate; branches below test one of
     * them with TextUtils.isEmpty to pick the mode.
     */
    public String email;
    public String phoneNumber;
    /**
     * Filled asynchronously by the view model observer registered in onCreate; saveEmail,
     * savePhoneNumber and onPhoneValidated dereference it, so they rely on that observer having
     * delivered a user first.
     */
    public User user;
    /**
     * Obtained with the activity as owner, so the user, errors and access token it holds are
     * shared with other fragments of the same activity.
     */
    public UserSignupViewModel signupViewModel;

    // The phone number's country code.
    public String countryCode = "CN";

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which sets the
     * bound view fields back to null.
     */
    public Unbinder unbinder;

    // How often a PIN whose check met a network error is checked again before it is shown as failed.
    private static final int NETWORK_RETRY_LIMIT = 3;
    /**
     * Retries used for the current PIN; reset to zero in onPinEntered and incremented in the two
     * validation error handlers.
     */
    private int networkRetries;

    @BindView(R.id.signup_twofactor_text) public TextView twofactorMessage;
    @BindView(R.id.signup_twofactor_nocode) public TextView noCodeText;
    @BindView(R.id.signup_twofactor_progress) public ProgressBar progress;
    @BindView(R.id.signup_twofactor_counter) public ImageView progressCounter;
    @BindView(R.id.signup_twofactor_instructions) public TextView instructionView;

    @BindView(R.id.signup_twofactor_pin) public PinEntryView pinView;

    @Inject public IncomingSMSRetriever smsRetriever;

    /**
     * Found through the activity in onCreateView and used as the anchor for every Lunabar message
     * in this class.
     */
    public CoordinatorLayout coordinatorLayout;

    public static final Logger logger = LoggerFactory.getLogger(TwoFactorVerifyFragment.class);

    @Override public void onCreate(@Nullable Bundle savedInstanceState){
        Injector.get().inject(this);
        super.onCreate(savedInstanceState);

        TwoFactorVerifyFragmentArgs args = TwoFactorVerifyFragmentArgs.fromBundle(getArguments());

        // Either an email address or a phone number is verified, never both.
        if (args.getEmail() != null){
            email = args.getEmail();
            phoneNumber = null;
        } else {
            phoneNumber = args.getPhone();
            email = null;
        }

        signupViewModel = ViewModelProviders.of(requireActivity()).get(UserSignupViewModel.class);
        // Each user the view model emits replaces the user field; the observation is tied to this
        // fragment's lifecycle.
        signupViewModel.observeUser().observe(this, this::setUser);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_signup_twofactor, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Get the coordinator layout
        coordinatorLayout = (CoordinatorLayout) getLifecycleActivity().findViewById(R.id.coordinatorLayout_a);

        // Customize the text and image based on whether we're trying to verify a phone number or an email address.
        if (!TextUtils.isEmpty(email)) {
            twofactorMessage.setText(R.string.signup_twofactor_email_message);
            noCodeText.setText(R.string.signup_twofactor_email_nocode);
        }

        // Phone mode keeps the layout's default message and no-code text and only sets the first
        // counter image and phone instructions; email mode shows the second image.
        if (TextUtils.isEmpty(email)) {
            progressCounter.setImageResource(R.drawable.ic_wifi_one);
            instructionView.setText(R.string.signup_twofactor_instr_phone);
        } else {
            progressCounter.setImageResource(R.drawable.ic_wifi_two);
            instructionView.setText(R.string.signup_twofactor_instr_email);
        }

        pinView.requestFocus();
        // The PIN view hands the full code to onPinEntered, which starts verification.
        pinView.setOnPinEnteredListener((pin) -> onPinEntered(pin));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override public void onDestroyView() {
        AugustUtils.safeUnbind(unbinder);
        super.onDestroyView();
    }

    @OnClick(R.id.signup_twofactor_nocode) public void noCodeClick() {
        // The mode is chosen by phoneNumber here, while other branches test email; they agree
        // because onCreate leaves exactly one of the two set.
        if( TextUtils.isEmpty(phoneNumber)) {
           showEmailNoCodeDialog();
        } else {
            showPhoneNoCodeDialog();
        }
    }

    public void showEmailNoCodeDialog() {
        // Built now but shown only after a resend or an email change, as confirmation that a new
        // code went out.
        MaterialDialog didReceiveCodeDialog = new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.email_code_resent)
                .content(R.string.sent_new_code_to_email)
                .positiveText(R.string.all_ok)
                .build();

        /*
         * Pattern match email address for validation
         */
        final Matcher m = Patterns.EMAIL_ADDRESS.matcher(email);

        // alwaysCallInputCallback makes validateEmailInput run on every edit, so the save button
        // follows the current text. The builder stays unshown until handleEmailNoCodeAction
        // attaches the save handler.
        MaterialDialog.Builder confirmNewEmailDialogBuilder = new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.update_email_address)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .alwaysCallInputCallback()
                .input("example@example.com", email, (dialogInput, input) -> validateEmailInput(m, dialogInput, input))
                .positiveText(R.string.all_save)
                .negativeText(R.string.all_cancel);

        // Positive resends the code to the current email and negative opens the change-email
        // dialog; both are handled in handleEmailNoCodeAction.
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.didnt_receive_code)
                .content(getString(R.string.sent_to_email, email))
                .negativeText(R.string.change_email)
                .positiveText(R.string.resend_code)
                .onAny((noCodeDialog, action) -> handleEmailNoCodeAction(didReceiveCodeDialog, confirmNewEmailDialogBuilder, noCodeDialog, action))
                .show();

    }

    /**
     * Actions other than positive and negative match no case and do nothing.
     */
    private void handleEmailNoCodeAction(MaterialDialog didReceiveCodeDialog, MaterialDialog.Builder confirmNewEmailDialogBuilder, MaterialDialog noCodeDialog, DialogAction which) {
        switch (which) {
            case POSITIVE:
                // Resend the code and show the did not receive code dialog
                AugustAPIClient.sendValidationEmail(email)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                        .subscribe(Functions.emptyConsumer(), signupViewModel::updateError);
                // Shown at once, without waiting for the resend request; a failure only reaches
                // signupViewModel.updateError.
                didReceiveCodeDialog.show();
                break;
            case NEGATIVE:
                // onPositive is attached each time the change-email dialog opens, so saveEmail
                // receives that dialog instance and reads its input.
                confirmNewEmailDialogBuilder
                        .onPositive((dialog, action) -> saveEmail(didReceiveCodeDialog, dialog, action))
                        .show();
                break;
        }
    }

    private void saveEmail(MaterialDialog didReceiveCodeDialog, MaterialDialog confirmEmailDialog, DialogAction action) {
        // The field is replaced before the resend, so the resend and any later verifyEmailCode use
        // the new address.
        email = confirmEmailDialog.getInputEditText().getText().toString();
        logger.debug("User wants to set their email to {}", email);
        user.setEmail(email);
        AugustAPIClient.sendValidationEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(Functions.emptyConsumer(), signupViewModel::updateError);
        didReceiveCodeDialog.show();
    }

    private void validateEmailInput(Matcher m, MaterialDialog dialog, CharSequence input) {
        TextView positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        if (email.equals(input.toString())) {
            positiveButton.setEnabled(true);
        } else {
            m.reset(input);
            positiveButton.setEnabled(m.matches());
        }
    }

    /**
     * The phone counterpart of showEmailNoCodeDialog: the number is shown formatted for
     * countryCode, positive resends the SMS, negative opens createChangePhoneDialog.
     */
    public void showPhoneNoCodeDialog() {
        MaterialDialog didReceiveCodeDialog = new MaterialDialog.Builder(requireActivity())
                .title(R.string.phone_code_resent)
                .content(R.string.sent_new_code)
                .positiveText(R.string.all_ok)
                .build();

        new MaterialDialog.Builder(requireActivity())
                .title(R.string.didnt_receive_code)
                .content(getString(R.string.sent_code_to_number, PhoneNumberUtils.formatNumber(phoneNumber, countryCode)))
                .negativeText(R.string.change_phone)
                .positiveText(R.string.resend_code)
                .onAny((dialogAskNewPhone, action) -> handlePhoneNoCodeAction(didReceiveCodeDialog, dialogAskNewPhone, action))
                .show();
    }

    /**
     * Builds but does not show the change-phone dialog. Save starts disabled and the text watcher
     * enables it once the input parses for countryCode; tapping the prefix opens the country
     * picker, which changes countryCode and so how later input is parsed. saveCallback runs only
     * after savePhoneNumber accepts a number.
     */
    public final MaterialDialog createChangePhoneDialog(MaterialDialog.SingleButtonCallback saveCallback) {

        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.change_phone_dialog, null, false);
        EditText phone_entry = view.findViewById(R.id.change_phonephone_container_phone_entry);
        RelativeLayout country_code_container = view.findViewById(R.id.change_phonephone_container_country_code_container);
        TextView country_code_text = view.findViewById(R.id.change_phonephone_container_country_code_text);

        // check to see if we're building for China and set the input filter accordingly
        if (AugustUtils.isChinaFlavorBranch()) {
            phone_entry.setFilters(AugustUtils.getChinaPhoneInputFilter());
        }

        MaterialDialog changePhoneDialog = new MaterialDialog.Builder(requireActivity())
                .title(R.string.update_phone_number)
                .customView(view, false)
                .positiveText(R.string.all_save)
                .negativeText(R.string.all_cancel)
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .onPositive((dialog, which) -> savePhoneNumber(phone_entry, saveCallback, dialog, which))
                .onNegative((dialog, which) -> dismissDialog(dialog, which))
                .build();

        final MDButton positiveButton = changePhoneDialog.getActionButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);
        phone_entry.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override public void afterTextChanged(Editable editable) {
                // Empty text returns early and leaves the Save button in whatever state it had.
                if (editable.length() < 1) {
                    return;
                }

                String inputNumber = editable.toString();
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // Reformats the input in national style for countryCode, e.g. "6502530000"
                    // with "US" becomes "(650) 253-0000".
                    String formattedNumber = phoneUtil.format(phoneUtil.parse(inputNumber, countryCode), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                    // setText fires afterTextChanged again; on that pass the text already equals
                    // the formatted form, so only the cursor moves, which ends the recursion.
                    if (!phone_entry.getText().toString().equals(formattedNumber)) {
                        phone_entry.setText(formattedNumber);
                        phone_entry.setSelection(formattedNumber.length());
                        positiveButton.setEnabled(true);
                    } else {
                        phone_entry.setSelection(phone_entry.getText().length());
                        positiveButton.setEnabled(true);
                    }
                } catch (NumberParseException e) {
                    // Unparseable text disables Save until a later edit parses.
                    positiveButton.setEnabled(false);
                    logger.debug("NumberParseException was thrown: " + e.toString());
                }
            }
        });
        country_code_container.setOnClickListener((view1) -> showCountryPicker(phone_entry, country_code_text, view1));

        return changePhoneDialog;
    }

    /**
     * Orders by String.compareTo on the names, which is case-sensitive and compares UTF-16 code
     * units.
     */
    public static int compareCountriesByName(Country country1, Country country2) {
        return country1.getName().compareTo(country2.getName());
    }

    /**
     * Parses the input again for countryCode, since the watcher only checked that it parses;
     * AugustUtils.isLikelyValidPhoneNumber then decides. A rejected number puts an error on the
     * field while the dialog stays open.
     */
    private void savePhoneNumber(EditText phone_entry, MaterialDialog.SingleButtonCallback saveCallback, MaterialDialog changePhoneDialog, DialogAction which) {

        String phoneInput = phone_entry.getText().toString();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phonePojo;
        boolean isValidNumber;
        try {
            phonePojo = phoneUtil.parse(phoneInput, countryCode);
            isValidNumber = AugustUtils.isLikelyValidPhoneNumber(phonePojo);
        } catch (NumberParseException e) {
            logger.error("Error while parsing supposedly-valid edited phone");
            AugustUtils.runOnUiThread(getLifecycleActivity(), () -> showInvalidPhoneMessage());
            return;
        }

        if (!isValidNumber) {
            phone_entry.setError(getString(R.string.enter_valid_phone));
            return;
        }

        // Stores the number as "+", country calling code and national number, e.g. country code 1
        // and national number 6502530000 give "+16502530000".
        this.phoneNumber = "+" + phonePojo.getCountryCode() + phonePojo.getNationalNumber();
        logger.debug("User wants to set their phone number to {}", phoneNumber);
        // The user is pushed to the view model before the new code is requested, and saveCallback
        // runs before the dialog closes.
        user.setPhoneNumber(phoneNumber);
        signupViewModel.updateUser(user);
        AugustAPIClient.sendPhoneValidation(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(Functions.emptyConsumer(), signupViewModel::updateError);
        saveCallback.onClick(changePhoneDialog, which);
        changePhoneDialog.dismiss();
    }

    public static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /*
     * Update the prefix and the hint to match the country's format
     */
    private void updateCountryHint(TextView country_code_text, EditText phone_entry, Country selectedCountry) {
        // Reads countryCode, which onCountrySelected assigns before posting this call.
        country_code_text.setText(AugustUtils.getPrefixCodeForCountryCode(countryCode));
        phone_entry.setHint(selectedCountry.getFormattedExample());
    }

    private void onCountrySelected(EditText phone_entry, TextView country_code_text, CountryPicker picker, Country selectedCountry) {
        logger.info("SignUp {}", "User selected country:" + selectedCountry.getName());

        // This reads countryCode before the assignment below, so it compares the previous
        // selection with the new one.
        if (countryCode.equals(selectedCountry.getCode()) && "CN".equals(countryCode)) {
            // Case: The user selected China again, the country whose input filter this is.
            phone_entry.setFilters(AugustUtils.getChinaPhoneInputFilter());
        } else {
            // Case: The user selected a different country, so make sure no special input filter is set.
            phone_entry.setFilters(new InputFilter[]{});
        }

        // The text watcher and savePhoneNumber parse later input with this code.
        countryCode = selectedCountry.getCode();
        AugustUtils.runOnUiThread(getLifecycleActivity(), () -> updateCountryHint(country_code_text, phone_entry, selectedCountry));
        picker.dismiss();
    }

    private void showCountryPicker(EditText phone_entry, TextView country_code_text, View view1) {

        // A new picker each time; the countries are copied into a fresh list and sorted by name
        // before being given to the adapter.
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.select_country));

        // sort the countries lists
        List<Country> sortedCountryList = new ArrayList<>();
        sortedCountryList.addAll(CountryPicker.getAllCountries(getLifecycleActivity()));
        Collections.sort(sortedCountryList, TwoFactorVerifyFragment::compareCountriesByName);

        CountryPicker.MyCountryListAdapter listAdapter = new CountryPicker.MyCountryListAdapter(getLifecycleActivity(), sortedCountryList);
        picker.setCountryListAdapter(listAdapter);

        CountryPicker.SearchListener searchListener = new CountryPicker.SearchListener();
        searchListener.context = getLifecycleActivity();
        picker.setCountrySearchListener(searchListener);

        picker.setRowLayout(R.layout.country_code_row);

        // set a listener for country selection
        picker.setListener((selectedCountry) -> this.onCountrySelected(phone_entry, country_code_text, picker, selectedCountry));

        // show picker dialog
        picker.show(getChildFragmentManager(), "COUNTRY_PICKER");
    }

    private void showInvalidPhoneMessage() {
        // Long snackbar anchored on the activity's coordinator layout.
        Lunabar.with(coordinatorLayout)
                .message(R.string.signup_invalid_phone)
                .duration(Snackbar.LENGTH_LONG)
                .show();
    }

    public void shakePinView() {
        logger.warn("User input invalid pin - {}", pinView.getText());
        // CycleInterpolator(5) runs five sine cycles over 750 ms around a 15-pixel offset and ends
        // at zero offset, so the view shakes and comes to rest where it started.
        pinView.animate()
                .translationXBy(15f)
                .setInterpolator(new CycleInterpolator(5))
                .setDuration(750)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // The view can be unbound while the animation runs, and unbind sets
                        // pinView to null.
                        if (pinView != null)
                        {
                            pinView.clearText();
                        }
                    }
                })
                .start();
    }

    /**
     * The resend uses the current phoneNumber, which savePhoneNumber may have replaced; on the
     * change path the resent dialog appears through showCodeSentMessage only after a number is
     * saved.
     */
    private void handlePhoneNoCodeAction(MaterialDialog didReceiveCodeDialog, MaterialDialog dialogAskNewPhone, DialogAction which) {
        switch (which) {
            case POSITIVE:
                // Resend the code and show the did not receive code dialog
                AugustAPIClient.sendPhoneValidation(phoneNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                        .subscribe(Functions.emptyConsumer(), signupViewModel::updateError);
                didReceiveCodeDialog.show();
                break;
            case NEGATIVE:
                MaterialDialog changePhoneDialog = createChangePhoneDialog((dialog1, which1) ->
                        showCodeSentMessage(didReceiveCodeDialog, dialog1, which1));
                changePhoneDialog.show();
                break;
        }
    }

    /*
     * Show the code resent dialog and a message that a new code was sent
     */
    private void showCodeSentMessage(MaterialDialog didReceiveCodeDialog, MaterialDialog dialog, DialogAction which) {
            didReceiveCodeDialog.show();
            Lunabar.with(coordinatorLayout)
                    .message(R.string.twofactorverify_sent)
                    .show();
    }

    /**
     * Receives every user value from the view model observer.
     */
    private void setUser(User user) {
        this.user = user;
    }

    private void onPinEntered(final String pin) {
        // Each new PIN starts with a full retry budget.
        networkRetries = 0;
        /*
         * The email is only set when an email address is being verified.
         */
        if (TextUtils.isEmpty(email)) {
            verifyPhoneCode(pin);
        } else {
            verifyEmailCode(pin);
        }
    }

    /**
     * Email verification ends here: the token goes to the view model and this class navigates
     * nowhere.
     */
    private void onEmailValidated(AugustAPIClient.LoginResponse loginResponse) throws Exception {
        progress.setVisibility(View.GONE);
        signupViewModel.setAccessToken(loginResponse.accessToken);
    }

    private void onEmailValidationError(String pin, Throwable throwable) throws Exception {
        // Every failure is logged, including those that are then retried.
        logger.error("Error while validating email", throwable);
        // If the error was an IOException, the user probably just has poor network connection. Try again.
        if (throwable instanceof IOException && networkRetries++ < NETWORK_RETRY_LIMIT) {
            // This retries the same pin a second later, up to NETWORK_RETRY_LIMIT times.
            retryLater(() -> verifyEmailCode(pin));
        } else if (progress != null) {
            // Reached while the view is still bound, for non-network errors and for network errors
            // once the retries are used up.
            progress.setVisibility(View.GONE);
            shakePinView();
        }
    }

    /**
     * Puts the token returned by the validation-email request into the global config.
     */
    public static void onValidationEmailSent(AugustAPIClient.SendValResponse sendValidationResponse) throws Exception {
        LunaConfig.getConfig().setAccessToken(sendValidationResponse.accessToken);
    }

    private void onPhoneValidated(AugustAPIClient.LoginResponse loginResponse) throws Exception {
        // Here the token goes straight into the global config before the follow-up email request.
        LunaConfig.getConfig().setAccessToken(loginResponse.accessToken);

        // Now that the phone number is verified, send them a validation email
        AugustAPIClient.sendValidationEmail(user.getEmail())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(TwoFactorVerifyFragment::onValidationEmailSent, signupViewModel::updateError);

        // Navigation does not wait for the email request; its result arrives through
        // onValidationEmailSent or updateError.
        progress.setVisibility(View.GONE);
        // Navigates along the self action with the user's email, moving the flow on to email
        // verification.
        Navigation.findNavController(pinView).navigate(TwoFactorVerifyFragmentDirections.actionTwofactorToSelf(null, user.getEmail()));
    }

    private void onPhoneValidationError(String pin, Throwable throwable) throws Exception {
        logger.error("Error while validating phone", throwable);
        // If the error was an IOException, the user probably just has poor network connection. Try again.
        if (throwable instanceof IOException && networkRetries++ < NETWORK_RETRY_LIMIT) {
            retryLater(() -> verifyPhoneCode(pin));
        } else if (!AugustUtils.isFragmentDetached(this)) {
            progress.setVisibility(View.GONE);
            shakePinView();
        }
    }

    /**
     * Runs retry on the main thread after one second; auto-disposal at ON_DESTROY drops a pending
     * retry once the fragment is destroyed.
     */
    private void retryLater(Action retry) {
        Completable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(retry);
    }

    public final void verifyEmailCode(String pin) {
        // progress can be null when a retry fires after the view is destroyed but before
        // ON_DESTROY.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        // Send the new email code to the backend
        AugustAPIClient.validateEmail(email, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe((s) -> onEmailValidated(s), (s) -> onEmailValidationError(pin, s));
    }

    public final void verifyPhoneCode(String pin) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }


        // Uses the current phoneNumber field, so a number changed through the dialog is the one
        // checked; both handlers get the same pin so a retry sends it unchanged.
        AugustAPIClient.validatePhone(phoneNumber, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe((s) -> onPhoneValidated(s), (s) -> onPhoneValidationError(pin, s));
    }

}

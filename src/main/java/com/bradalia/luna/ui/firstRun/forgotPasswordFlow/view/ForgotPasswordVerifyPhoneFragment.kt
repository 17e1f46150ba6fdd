/*
 * Runs the forgot-password step where the user picks a country code, enters a phone number,
 * requests an SMS code, types the code and submits it. The fragment forwards every edit and click
 * to ForgotPasswordVerifyPhoneViewModel and draws whatever arrives on its one LiveData: Processing
 * may show the spinner, Success carries a ViewState subtype that is applied to the views, and
 * Failure maps PolyAuthException causes to snackbar messages. Phone formatting is a round trip:
 * the watcher reports the caret and the old and new text, and the view model answers with
 * PhoneNumberFormat, which is written back with the watcher detached. A ValidatePhoneSuccess state
 * moves on to the account verification destination.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentForgotPasswordVerifyPhoneBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel.ForgotPasswordVerifyPhoneViewModel
import com.bradalia.luna.ui.firstRun.signUpFlow.repository.PolyAuthException
import com.bradalia.luna.utils.AugustUtils
import com.bradalia.luna.utils.libextensions.Lunabar
import com.bradalia.luna.utils.phone.Country
import com.bradalia.luna.utils.phone.CountryPicker
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.google.android.material.snackbar.Snackbar
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ForgotPasswordVerifyPhoneFragment : BaseFragment() {

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor, scoped to this
     * fragment, so it outlives configuration changes but not the fragment itself.
     */
    private val viewModel by viewModels<ForgotPasswordVerifyPhoneViewModel> { ViewModelProvider.NewInstanceFactory() }

    /**
     * Assigned in onCreateView; the watchers, the observer and the click handlers all read it, so
     * none of them may run before the view is inflated.
     */
    private lateinit var binding: FragmentForgotPasswordVerifyPhoneBinding

    /**
     * Kept in a field rather than passed inline so that renderViewState can remove and re-add this
     * exact instance around its own setText.
     */
    private val phoneTextChangedListener = object : TextWatcher {
        var beforeString: CharSequence? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Snapshot taken before the edit is applied, so afterTextChanged can hand the view
            // model both the old text and the new one.
            beforeString = s?.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitButtonState()
            // selectionStart is read after the edit, so the view model gets the caret position in
            // the new text.
            viewModel.onPhoneChanged(
                binding.containerPhoneEntry.selectionStart,
                beforeString,
                s
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentForgotPasswordVerifyPhoneBinding.inflate(inflater, container, false)

        binding.countryCodeContainer.setOnClickListener { onCountryCodeClicked(it) }
        binding.containerPhoneEntry.addTextChangedListener(phoneTextChangedListener)

        // The code field only feeds the submit button state; unlike the phone field, its text is
        // never reformatted.
        binding.validationEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButtonState()
            }
        })

        binding.validationSend.setOnClickListener { onSendCodeClicked(it) }

        binding.nextButton.setOnClickListener { onNextClicked(it) }

        // On the China flavor the China phone filter is active from the start; a later CountryCode
        // state replaces or clears it.
        if (AugustUtils.isChinaFlavorBranch()) {
            binding.containerPhoneEntry.filters = AugustUtils.getChinaPhoneInputFilter()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // registered again on the next onViewCreated with the new binding.
        viewModel.getViewState.observe(viewLifecycleOwner, { viewModelResult ->
            when (viewModelResult) {
                is ViewModelResult.Processing -> showProcessing(viewModelResult.tag)
                is ViewModelResult.Success -> renderViewState(
                    view,
                    viewModelResult.value as ForgotPasswordVerifyPhoneViewModel.ViewState
                )
                is ViewModelResult.Failure -> showViewModelFailure(viewModelResult)
            }
        })
    }

    /**
     * No phone text is passed here; what number the code goes to is decided inside sendPhoneCode.
     */
    fun sendCode() {
        logger.debug("send code api")
        viewModel.sendPhoneCode()
    }

    private fun renderViewState(
        view: View,
        viewState: ForgotPasswordVerifyPhoneViewModel.ViewState
    ) {
        // Every Success subtype hides the spinner first, whichever branch below then runs.
        binding.loadingSpinner.visibility = View.INVISIBLE

        when (viewState) {
            is ForgotPasswordVerifyPhoneViewModel.ViewState.CountryCode -> {
                binding.countryCodeText.text = viewState.countryCodeStr

                // The displayed code is compared to the China resource string. Picking China
                // applies the China filter, and any other code sets an empty filter array, which
                // also drops the filter set at startup on the China flavor.
                if (getString(R.string.country_code_china) == viewState.countryCodeStr) {
                    binding.containerPhoneEntry.filters = AugustUtils.getChinaPhoneInputFilter()
                } else {
                    binding.containerPhoneEntry.filters = arrayOf()
                }
                binding.containerPhoneEntry.hint = viewState.country.formattedExample
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.SubmitButtonEnable -> {
                binding.nextButton.isEnabled = viewState.isEnable
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.PhoneNumberFormat -> {
                // Detach the watcher so that writing the formatted number does not trigger it again
                binding.containerPhoneEntry.removeTextChangedListener(phoneTextChangedListener)
                // setText puts the caret at the end, so the position computed by the view model is
                // restored next; that position must lie between 0 and the new text length or
                // setSelection throws.
                binding.containerPhoneEntry.setText(viewState.phoneNumber)
                binding.containerPhoneEntry.setSelection(viewState.selection)
                binding.containerPhoneEntry.addTextChangedListener(phoneTextChangedListener)
                // Send is enabled only when the number is valid and no SMS has been sent: valid
                // and not sent enables it, while sent or invalid keeps it disabled.
                binding.validationSend.isEnabled =
                    !viewState.isSentSMS && viewState.validatePhone
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.PhoneNumStrError -> {
                binding.validationSend.isEnabled = false
                binding.containerPhoneEntry.error = getString(R.string.enter_valid_phone)
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.CodeTimerSuccess -> {
                // The timer text replaces the send label; setSendButtonClickable later restores
                // the label.
                binding.validationSend.text = viewState.time
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.CancelCodeTimer -> {
                // Once the timer is cancelled, the current phone text is checked again so that the
                // view model can report fresh states for it.
                viewModel.checkPhoneNumber(binding.containerPhoneEntry.text.toString())
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.SendButtonClickable -> {
                setSendButtonClickable(viewState.clickable)
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.ValidationPhoneSuccessViewState -> {
                // After a successful send the button is disabled and its label reset;
                // CodeTimerSuccess states can then overwrite that label.
                setSendButtonClickable(false)
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.phonevalidate_code_sent)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.ValidatePhoneSuccess -> {
                // Clearing the code fires the code field's watcher, which re-evaluates the submit
                // button before navigation happens.
                binding.validationEntry.text.clear()
                setSendButtonClickable(true)

                Navigation.findNavController(view)
                    .navigate(ForgotPasswordVerifyPhoneFragmentDirections.actionVerifyAccount())
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.PhoneCodeEmpty -> {
                binding.validationEntry.error = getString(R.string.enter_valid_phone)
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.PhoneCodeLengthError -> {

                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.verification_code_incorrect_length)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is ForgotPasswordVerifyPhoneViewModel.ViewState.UnknownError -> {

                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_operation_failed)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }
            else -> {}
        }
    }

    /**
     * Failures hide the spinner and always log. A cause not matched below, including null, shows
     * nothing to the user.
     */
    private fun showViewModelFailure(viewModelResult: ViewModelResult.Failure) {
        binding.loadingSpinner.visibility = View.INVISIBLE
        logger.error("get view state fail: ${viewModelResult.error}")

        // The access-token and unknown-error causes all share the generic failure message; the two
        // invalid-phone causes share the phone error message.
        when (viewModelResult.cause) {
            is PolyAuthException.GetAccessTokenFailed,
            is PolyAuthException.ValidationUnknownError,
            is PolyAuthException.ValidationUnknownErrorException,
            is PolyAuthException.ValidateUnknownErrorException,
            -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_operation_failed)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is PolyAuthException.ValidationInvalidPhone, is PolyAuthException.ValidateInvalidPhone -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_phone_error)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is PolyAuthException.ValidateCodeErrorException -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_code_error)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is PolyAuthException.ValidateAccountNotBind -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validation_phone_associated)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is PolyAuthException.ValidateCodeExpiredException -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_code_expired)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }

            is PolyAuthException.ValidatePhoneNumberNotInSystem -> {
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.validate_phone_number_not_in_system)
                    .duration(Snackbar.LENGTH_LONG)
                    .show()
            }
            else -> {}
        }
    }

    /**
     * Only these two tags turn the spinner on; any other tag leaves it as it is. The next Success
     * or Failure turns it off.
     */
    private fun showProcessing(tag: Any?) {
        when (tag) {
            "setValidationV2" -> {
                binding.loadingSpinner.visibility = View.VISIBLE
            }

            "setValidateV2" -> {
                binding.loadingSpinner.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    private fun showCountryPicker() {
        val context = requireContext()
        val picker = CountryPicker.newInstance(getString(R.string.select_country))
        val countries = ArrayList<Country>().apply {
            addAll(CountryPicker.getAllCountries(context))
            // Sorted with plain String.compareTo, which is case-sensitive and ignores locale
            // ordering.
            sortWith { lhs, rhs -> lhs.name.compareTo(rhs.name) }
        }

        picker.setCountryListAdapter(CountryPicker.MyCountryListAdapter(context, countries))
        val searchListener = CountryPicker.SearchListener()
        searchListener.context = context
        picker.setCountrySearchListener(searchListener)
        picker.setRowLayout(R.layout.country_code_row)
        // The view model is told first and the dialog dismissed afterwards; the view model's
        // CountryCode state then updates the label, the filters and the hint.
        picker.setListener { country ->
            viewModel.countryCodeOnClick(country)
            picker.dismiss()
        }

        // Shown through childFragmentManager, so the dialog belongs to this fragment rather than
        // to the activity.
        picker.show(childFragmentManager, "countryPicker")
    }

    private fun onCountryCodeClicked(view: View) {
        showCountryPicker()
    }

    private fun onSendCodeClicked(view: View) {
        sendCode()
    }

    private fun onNextClicked(view: View) {
        onVerifyClicked()
    }

    private fun onVerifyClicked() {
        // Only the code text is passed; the phone number is not sent again from here.
        viewModel.verifyPhoneAndCode(binding.validationEntry.text.toString())
    }

    /**
     * Both field texts are passed on each edit of either field; the view model's answer comes back
     * as a SubmitButtonEnable state.
     */
    private fun updateSubmitButtonState() {
        viewModel.setInputSubmitButtonEnable(
            binding.containerPhoneEntry.text.toString(),
            binding.validationEntry.text.toString()
        )
    }

    /**
     * Resetting the label also removes any countdown text left by CodeTimerSuccess.
     */
    private fun setSendButtonClickable(isEnable: Boolean) {
        binding.validationSend.isEnabled = isEnable
        binding.validationSend.setText(R.string.input_phone_validation_send)
    }

    companion object {
        /**
         * Uses the simple class name as the logger name, shared by every instance of the fragment.
         */
        private val logger: Logger = LoggerFactory.getLogger(
            ForgotPasswordVerifyPhoneFragment::class.java.simpleName
        )
    }
}

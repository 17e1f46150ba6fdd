/*
 * Runs a password-recovery screen where the user proves they own the account, either with an
 * emailed code or through WeChat authorization. Text watchers and button clicks pass input to
 * ForgotPasswordVerifyEmailViewModel. Its results come back through getViewState, and
 * onViewStateResult routes them to showLoading, renderViewState or handleFailure. WeChat
 * verification starts in ThirdPartyListViewModel, and the returned authorization code arrives
 * through the WechatListener callback, which forwards it to setPolyAuth. The listener is
 * registered in onCreateView and removed in onDestroyView under the class's simple name, while
 * both observers are attached in onViewCreated after the binding exists.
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
import com.aaecosys.apac_leo.wxapi.WXEntryActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentForgotPasswordVerifyAccountBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel.ForgotPasswordVerifyEmailViewModel
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel.ForgotPasswordVerifyEmailViewModelFactory
import com.bradalia.luna.ui.firstRun.signUpFlow.repository.PolyAuthException
import com.bradalia.luna.ui.settings.user.userSettings.thirdparty.viewmodel.ThirdPartyListViewModel
import com.bradalia.luna.ui.settings.user.userSettings.thirdparty.viewmodel.ThirdPartyViewModelFactory
import com.bradalia.luna.utils.libextensions.Lunabar
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.google.android.material.snackbar.Snackbar
import org.slf4j.LoggerFactory

/**
 * Implements WechatListener so that WXEntryActivity can hand this screen the authorization code
 * once the user finishes in WeChat.
 */
class ForgotPasswordVerifyAccountFragment : BaseFragment(), WXEntryActivity.WechatListener{
  private lateinit var binding: FragmentForgotPasswordVerifyAccountBinding
  private val viewModel: ForgotPasswordVerifyEmailViewModel by viewModels { ForgotPasswordVerifyEmailViewModelFactory() }
  /**
   * Assigned only in onViewCreated, so startWechatVerify and its observer depend on that call
   * having run first.
   */
  private lateinit var thirdPartyListViewModel: ThirdPartyListViewModel

  /**
   * Built on first access and shown when the third-party view model reports
   * WechatUninstallViewState.
   */
  private val errorDialog by lazy {
    MaterialDialog.Builder(requireContext())
      .title(getString(R.string.third_party_linked_fail_title))
      .content(getString(R.string.third_party_uninstall_error)).positiveText(R.string.all_ok).build()
  }

  /**
   * Shown only for VerifyPolyAuthFailedOperationException from the email view model.
   */
  private val verifyErrorDialog by lazy {
    MaterialDialog.Builder(requireContext())
      .title(getString(R.string.verify_fail))
      .content(getString(R.string.not_linked_third_party)).positiveText(R.string.all_ok).build()
  }

  /**
   * Inserts the brand name into the format string, and is shown when the cause is
   * ValidateAccountNotBind.
   */
  private val bindingErrorDialog by lazy {
    MaterialDialog.Builder(requireContext())
      .title(getString(R.string.verify_fail))
      .content(String.format(getString(R.string.forgot_password_link_email), getString(R.string.brand_name))).positiveText(R.string.all_ok).build()
  }

  // Shows the spinner only for the validation requests identified by these tags
  private fun showLoading(tag: Any?) {
    // Any tag other than these two leaves the spinner as it is; both listed tags have the same
    // effect.
    when (tag) {
      "setValidationV2" -> {
        binding.loadingSpinner.visibility = View.VISIBLE
      }
      "setValidateV2" -> {
        binding.loadingSpinner.visibility = View.VISIBLE
      }
    }
  }

  private fun handleFailure(viewModelResult: ViewModelResult.Failure) {
    // Hides the spinner before matching the cause, so every failure clears loading, even a cause
    // not listed below that shows no message.
    binding.loadingSpinner.visibility = View.INVISIBLE
    when (viewModelResult.cause) {
      is PolyAuthException.SendFailException,
      is PolyAuthException.ValidateWechatUnknownErrorException,
      is PolyAuthException.ValidateEmailUnknownErrorException-> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.validate_operation_failed).duration(Snackbar.LENGTH_LONG).show()
      }
      is PolyAuthException.ValidationInvalidEmail-> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.email_not_valid).duration(Snackbar.LENGTH_LONG).show()
      }
      is PolyAuthException.ValidateCodeErrorException-> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.validate_code_error).duration(Snackbar.LENGTH_LONG).show()
      }
      is PolyAuthException.VerifyPolyAuthFailedOperationException -> {
        verifyErrorDialog.show()
      }
      is PolyAuthException.ValidateAccountNotBind -> {
        bindingErrorDialog.show()
      }
      is PolyAuthException.ValidateCodeExpiredException -> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.validate_code_expired).duration(Snackbar.LENGTH_LONG).show()
      }
      is PolyAuthException.ValidateEmailNotInSystem -> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.validate_email_not_in_system).duration(Snackbar.LENGTH_LONG).show()
      }
    }
  }

  private fun renderViewState(view: View, viewState: ForgotPasswordVerifyEmailViewModel.ViewState) {
    when (viewState) {
      is ForgotPasswordVerifyEmailViewModel.ViewState.EmailStrError -> {
        binding.emailEntry.error = getString(R.string.enter_valid_phone)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.EmailSubmitButtonEnable -> {
        binding.nextButton.isEnabled = viewState.isEnable
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.EmailCanSendCode -> {
        // Enabled only when the email is valid and no code has been sent yet. For example,
        // isSentSMS=false with validateEmail=true gives !(false||false)=true, and any sent code or
        // invalid email gives false.
        binding.validationSend.isEnabled = !(viewState.isSentSMS || !viewState.validateEmail)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.ValidationEmailSuccessViewState -> {
        binding.loadingSpinner.visibility = View.INVISIBLE
        // Passing false also resets the button label to the send text, which overwrites any
        // countdown shown there.
        setSendButtonEnabled(false)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.CodeTimerSuccess -> {
        // The countdown text from the timer replaces the send button's label while it runs.
        binding.validationSend.text = viewState.time
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.CancelCodeTimer -> {
        // After the countdown stops, the current, untrimmed email text is submitted to checkEmail
        // again.
        viewModel.checkEmail(binding.emailEntry.text.toString())
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.SendButtonClickable -> {
        setSendButtonEnabled(viewState.clickable)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.ValidateEmailSuccess -> {
        binding.loadingSpinner.visibility = View.INVISIBLE
        // Clears the code and re-enables sending before navigating, so the screen starts fresh if
        // the user comes back to it.
        binding.validationEntry.text.clear()
        setSendButtonEnabled(true)
        val action = ForgotPasswordVerifyAccountFragmentDirections.actionModifyPassword()
        Navigation.findNavController(view).navigate(action)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.PolyAuthSuccess -> {
        // The WeChat path navigates straight to the same destination without touching the spinner
        // or the input fields.
        val action = ForgotPasswordVerifyAccountFragmentDirections.actionModifyPassword()
        Navigation.findNavController(view).navigate(action)
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.EmailNotSend -> {
        LOGGER.debug("view email not send")
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.UnknownError -> {
        Lunabar.with(binding.coordinatorLayout).message(R.string.validate_operation_failed).duration(Snackbar.LENGTH_LONG).show()
      }
      is ForgotPasswordVerifyEmailViewModel.ViewState.SupportsThirdPartyLogin -> {
        // INVISIBLE keeps the WeChat controls' layout space, so the rest of the screen does not
        // shift between the two cases.
        if (viewState.isSupport) {
          binding.loginWechat.visibility = View.VISIBLE
          binding.tvLoginWechat.visibility = View.VISIBLE
          binding.loginTopTip.setText(R.string.forgot_password_verify_email)
        } else {
          binding.loginWechat.visibility = View.INVISIBLE
          binding.tvLoginWechat.visibility = View.INVISIBLE
          binding.loginTopTip.setText(R.string.forgot_password_verify_email_without_third_party)
        }
      }
    }
  }

  private fun onInputChanged() {
    // Both fields are sent on every change in either one, so the view model always judges the
    // email and the code as a pair.
    viewModel.setInputEmailEnable(binding.emailEntry.text.toString(),binding.validationEntry.text.toString())
  }

  private fun setSendButtonEnabled(isEnable: Boolean) {
    binding.validationSend.isEnabled = isEnable
    // Setting the label on every call drops any countdown text, whether the button is being
    // enabled or disabled.
    binding.validationSend.setText(R.string.input_phone_validation_send)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // Registered under the class's simple name, the same key that onDestroyView removes and
    // startWechatVerify passes on.
    WXEntryActivity.addWechatListener(javaClass.simpleName, this)
    binding = FragmentForgotPasswordVerifyAccountBinding.inflate(inflater, container, false)
    binding.emailEntry.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                     after: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        onInputChanged()
        // Runs after onInputChanged, so the view model gets the email-specific update once the
        // combined check has been made.
        viewModel.emailChange(s)
      }
    })
    binding.validationEntry.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                     after: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        onInputChanged()
      }
    })
    // Each handler gets the fragment and views passed in explicitly instead of reading them from
    // the enclosing scope.
    binding.validationSend.setOnClickListener { onSendCodeClicked(this, binding, it) }
    binding.nextButton.setOnClickListener { onNextClicked(this, it) }
    binding.loginWechat.setOnClickListener { onWechatLoginClicked(this, it) }
    return binding.root
  }

  private fun onSendCodeClicked(
    fragment: ForgotPasswordVerifyAccountFragment,
    binding: FragmentForgotPasswordVerifyAccountBinding,
    view: View
  ) {
    // The email is trimmed before sending, unlike the text passed to setInputEmailEnable and
    // checkEmail.
    fragment.viewModel.sendEmailCode(binding.emailEntry.text.toString().trim())
  }

  private fun onNextClicked(fragment: ForgotPasswordVerifyAccountFragment, view: View) {
    // Takes no arguments, so verification works from whatever input the view model has already
    // received through the text watchers.
    fragment.viewModel.verifyEmailAndCode()
  }

  private fun onWechatLoginClicked(fragment: ForgotPasswordVerifyAccountFragment, view: View) {
    fragment.startWechatVerify()
  }

  private fun onViewStateResult(
    fragment: ForgotPasswordVerifyAccountFragment,
    view: View,
    result: ViewModelResult<*>
  ) {
    when (result) {
      is ViewModelResult.Processing -> {
        fragment.showLoading(result.tag)
      }
      is ViewModelResult.Success -> {
        // The cast expects every Success from this view model to carry a ViewState; any other
        // value would throw ClassCastException.
        fragment.renderViewState(view, result.value as ForgotPasswordVerifyEmailViewModel.ViewState)
      }
      is ViewModelResult.Failure -> {
        fragment.handleFailure(result)
      }
    }
  }

  private fun onThirdPartyStateResult(
    fragment: ForgotPasswordVerifyAccountFragment,
    result: ViewModelResult<out Any>
  ) {
    when (result) {
      is ViewModelResult.Processing -> {
        LOGGER.debug("view model Processing")
      }
      is ViewModelResult.Success -> {
        // Only the WeChat-not-installed state produces visible feedback; every other value is just
        // logged.
        when (result.value) {
          is ThirdPartyListViewModel.ViewState.WechatUninstallViewState -> {
            fragment.errorDialog.show()
          }
          else -> {
            LOGGER.debug("other view model type")
          }
        }
      }
      is ViewModelResult.Failure -> {
        LOGGER.error("get third party fail: ${result.error}")
      }

    }
  }

  override fun onDestroyView() {
    // After this call, WeChat responses no longer reach this fragment, whose binding is about to
    // become stale.
    WXEntryActivity.removeWechatListener(javaClass.simpleName)
    errorDialog.dismiss()
    verifyErrorDialog.dismiss()
    bindingErrorDialog.dismiss()
    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, so the WeChat option is checked again each time the screen becomes
    // visible.
    viewModel.setSupportsThirdPartyLogin()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Observing with viewLifecycleOwner stops delivery when the view is destroyed, which keeps
    // results from touching a binding that belongs to an old view.
    viewModel.getViewState.observe(viewLifecycleOwner) { onViewStateResult(this, view, it) }
    val factory = ThirdPartyViewModelFactory(requireContext())
    // ViewModelProvider(this) scopes this view model to the fragment, so it outlives view
    // recreation within the same fragment instance.
    thirdPartyListViewModel = ViewModelProvider(this, factory).get(
      ThirdPartyListViewModel::class.java
    )
    thirdPartyListViewModel.getViewState.observe(viewLifecycleOwner){ onThirdPartyStateResult(this, it) }
  }

  override fun onWechatResponse(code: String) {
    // An empty code is ignored and sends nothing to the view model.
    if (code.isNotEmpty()) {
      viewModel.setPolyAuth(code)
    }
  }

  private fun startWechatVerify() {
    val application = requireActivity().application
    // Passes the simple name used as the listener key when the listener was registered in
    // onCreateView.
    thirdPartyListViewModel.verifyWechat(application,javaClass.simpleName)
  }

  companion object{
    private val LOGGER = LoggerFactory.getLogger(ForgotPasswordVerifyAccountFragment::class.java.simpleName)
    /**
     * Holds the same value as the key used for WeChat listener registration.
     */
    val javaClassSimpleName: String = ForgotPasswordVerifyAccountFragment::class.java.simpleName
  }
}

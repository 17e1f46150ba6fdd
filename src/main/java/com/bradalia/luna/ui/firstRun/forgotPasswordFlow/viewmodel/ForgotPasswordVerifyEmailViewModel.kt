/*
 * Runs the email step of password recovery. It checks the address format as it is typed, asks the
 * server to email a code, and runs a resend countdown. It then verifies the stored address and
 * code, or a WeChat sign-in code instead. Requests go through the shared request helper, which
 * turns HTTP statuses into PolyAuthException failures. setInputEmailEnable stores the input that
 * verifyEmailAndCode sends, so it must see the latest fields before verifying.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.ui.firstRun.signUpFlow.repository.PolyAuthException
import com.bradalia.luna.utils.AugustUtils
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import kotlinx.coroutines.Job

/**
 * A forgotten password, step 2: the account whose phone was verified is verified again, by a code sent to its email
 * or by a WeChat sign-in linked to it (offered in the China flavor).
 */
class ForgotPasswordVerifyEmailViewModel : ViewModel() {

    sealed class ViewState {
        object EmailStrError : ViewState()
        data class EmailSubmitButtonEnable(val isEnable: Boolean) : ViewState()
        data class EmailCanSendCode(val isSentSMS: Boolean, val validateEmail: Boolean) : ViewState()
        object ValidationEmailSuccessViewState : ViewState()
        data class CodeTimerSuccess(val time: CharSequence) : ViewState()
        object CancelCodeTimer : ViewState()
        data class SendButtonClickable(val clickable: Boolean) : ViewState()
        object ValidateEmailSuccess : ViewState()
        object PolyAuthSuccess : ViewState()
        object EmailNotSend : ViewState()
        object UnknownError : ViewState()
        data class SupportsThirdPartyLogin(val isSupport: Boolean) : ViewState()
    }

    private val viewState = MutableLiveData<ViewModelResult<*>>()
    val getViewState: LiveData<ViewModelResult<*>> = viewState

    /**
     * Set only by setInputEmailEnable, with the email trimmed. verifyEmailAndCode sends these
     * values, not the address passed to sendEmailCode.
     */
    private var email = ""
    private var code = ""
    /**
     * codeSent stays true once any send has succeeded, even after the countdown ends. isSentSMS is
     * true only while the countdown runs.
     */
    private var codeSent = false
    private var isSentSMS = false
    private var countdown: Job? = null

    private fun show(state: ViewState) {
        viewState.value = ViewModelResult.Success(state)
    }

    private fun isEmail(text: CharSequence?) = text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

    fun setSupportsThirdPartyLogin() = show(ViewState.SupportsThirdPartyLogin(AugustUtils.isChinaFlavorBranch()))

    /**
     * The pending countdown is reported along with the format check, so sending can stay disabled
     * during the wait even for a valid address.
     */
    fun emailChange(text: CharSequence?) = show(ViewState.EmailCanSendCode(isSentSMS, isEmail(text)))

    /**
     * Clickable only when no countdown is running and the text is a valid address.
     */
    fun checkEmail(text: String) = show(ViewState.SendButtonClickable(!isSentSMS && isEmail(text)))

    /**
     * The button is enabled only for a valid address and a non-blank code. The code is stored as
     * typed.
     */
    fun setInputEmailEnable(email: String, code: String) {
        this.email = email.trim()
        this.code = code
        show(ViewState.EmailSubmitButtonEnable(isEmail(email) && code.isNotBlank()))
    }

    fun sendEmailCode(email: String) {
        if (!isEmail(email)) return show(ViewState.EmailStrError)
        // A 400 means the address was rejected and a 404 means no account has it. Any other status
        // gives SendFailException, and no answer at all gives UnknownError.
        viewModelScope.request(viewState, SEND_TAG, AugustAPIClient.sendForgotPasswordEmailCode(email), mapOf(400 to PolyAuthException::ValidationInvalidEmail,
            404 to PolyAuthException::ValidateEmailNotInSystem), PolyAuthException::SendFailException, ViewState.UnknownError) {
            codeSent = true
            show(ViewState.ValidationEmailSuccessViewState)
            isSentSMS = true
            // The countdown starts only after a successful send. Each tick shows "60s" down to
            // "1s", and at the end sending is allowed again. The Job is kept so that verification
            // can stop it.
            countdown = viewModelScope.countDown({ show(ViewState.CodeTimerSuccess(it)) }) {
                isSentSMS = false
                show(ViewState.CancelCodeTimer)
            }
        }
    }

    fun verifyEmailAndCode() {
        // Refused unless a code has been sent at least once by this view model.
        if (!codeSent) return show(ViewState.EmailNotSend)
        // A 401 means a wrong code and a 410 an expired one.
        viewModelScope.request(viewState, VALIDATE_TAG, AugustAPIClient.verifyForgotPasswordEmail(email, code), mapOf(401 to PolyAuthException::ValidateCodeErrorException,
            410 to PolyAuthException::ValidateCodeExpiredException), PolyAuthException::ValidateEmailUnknownErrorException, ViewState.UnknownError) {
            // Cancelling the countdown stops its end callback from later showing CancelCodeTimer
            // over the success.
            countdown?.cancel()
            isSentSMS = false
            show(ViewState.ValidateEmailSuccess)
        }
    }

    /** The code of the user's WeChat sign-in. */
    fun setPolyAuth(wechatCode: String) {
        // Shares VALIDATE_TAG with the email check. A 404 means the WeChat account is linked to no
        // account, and a 409 means it is linked to another one.
        viewModelScope.request(viewState, VALIDATE_TAG, AugustAPIClient.verifyForgotPasswordWechat(wechatCode), mapOf(404 to PolyAuthException::VerifyPolyAuthFailedOperationException,
            409 to PolyAuthException::ValidateAccountNotBind), PolyAuthException::ValidateWechatUnknownErrorException, ViewState.UnknownError) {
            show(ViewState.PolyAuthSuccess)
        }
    }
}

class ForgotPasswordVerifyEmailViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ForgotPasswordVerifyEmailViewModel() as T
}

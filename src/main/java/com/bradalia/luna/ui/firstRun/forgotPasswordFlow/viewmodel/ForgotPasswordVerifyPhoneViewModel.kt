/*
 * Holds the phone step of password recovery and the helpers the email step also uses. request runs
 * an Rx call in a coroutine behind a tagged Processing state and maps HTTP statuses to
 * PolyAuthException failures. countDown drives the wait before a resend. The view model keeps only
 * the typed digits and the chosen region and reformats them after each edit. Sending and verifying
 * parse those digits again rather than the shown text. A successful verification stores the
 * returned access token in LunaConfig before reporting success.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.ui.firstRun.signUpFlow.repository.PolyAuthException
import com.bradalia.luna.utils.AugustUtils
import com.bradalia.luna.utils.phone.Country
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

/** The Processing tags of sending a code and of checking one. */
internal const val SEND_TAG = "setValidationV2"
internal const val VALIDATE_TAG = "setValidateV2"
/**
 * A code whose length is not exactly this is rejected before any call to the server.
 */
internal const val CODE_LENGTH = 6
/**
 * Ticks run from 60 to 1, each followed by a one-second delay, so the wait lasts about a minute.
 */
private const val CODE_TIMER_SECONDS = 60

/**
 * Runs a request as the [tag]ged Processing. A failure shows, for the server's answer, the PolyAuthException of its
 * status (or [otherwise]); with no answer (no connection) the screen's [unknownError] state.
 */
internal fun <T : Any> CoroutineScope.request(viewState: MutableLiveData<ViewModelResult<*>>, tag: String, call: Single<T>,
                                              byStatus: Map<Int, () -> PolyAuthException>, otherwise: () -> PolyAuthException,
                                              unknownError: Any, onSuccess: (T) -> Unit) {
    // Set before the launch, on the caller's thread, so the tagged busy state shows before the
    // call starts.
    viewState.value = ViewModelResult.Processing(tag)
    launch {
        try {
            // onSuccess runs inside the coroutine after await. viewModelScope uses the main
            // dispatcher, so it may set LiveData values directly. An exception it throws falls
            // into the catch below.
            onSuccess(call.subscribeOn(Schedulers.io()).await())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // For example, a 404 with 404 mapped to ValidatePhoneNumberNotInSystem gives Failure
            // of that exception with the HTTP message, while an unmapped 500 gives otherwise().
            // Errors other than HTTP ones show unknownError wrapped in Success.
            viewState.value = if (e is HttpException) ViewModelResult.Failure((byStatus[e.code()] ?: otherwise)(), e.message())
            else ViewModelResult.Success(unknownError)
        }
    }
}

/** Counts down the wait before another code may be sent, "60s" to "1s", then ends. */
internal fun CoroutineScope.countDown(onTick: (CharSequence) -> Unit, onEnd: () -> Unit): Job = launch {
    // onTick runs before each delay, so "60s" shows at once. Cancelling the Job during a delay
    // skips onEnd.
    for (left in CODE_TIMER_SECONDS downTo 1) {
        onTick("${left}s")
        delay(1000)
    }
    onEnd()
}

/**
 * A forgotten password, step 1: the account's phone, formatted as it is typed in the chosen country, gets a code;
 * the right code answers the access token of the password reset.
 */
class ForgotPasswordVerifyPhoneViewModel : ViewModel() {

    sealed class ViewState {
        data class CountryCode(val countryCodeStr: String, val country: Country) : ViewState()
        data class SubmitButtonEnable(val isEnable: Boolean) : ViewState()
        data class PhoneNumberFormat(val phoneNumber: CharSequence, val selection: Int, val isSentSMS: Boolean,
                                     val validatePhone: Boolean) : ViewState()
        object PhoneNumStrError : ViewState()
        data class CodeTimerSuccess(val time: CharSequence) : ViewState()
        object CancelCodeTimer : ViewState()
        data class SendButtonClickable(val clickable: Boolean) : ViewState()
        object ValidationPhoneSuccessViewState : ViewState()
        object ValidatePhoneSuccess : ViewState()
        object PhoneCodeEmpty : ViewState()
        object PhoneCodeLengthError : ViewState()
        object UnknownError : ViewState()
    }

    private val viewState = MutableLiveData<ViewModelResult<*>>()
    val getViewState: LiveData<ViewModelResult<*>> = viewState

    private val phoneUtil = PhoneNumberUtil.getInstance()
    /**
     * The region used for parsing and formatting until countryCodeOnClick sets the chosen
     * country's code.
     */
    private var region = "CN"
    /**
     * Holds only the digits typed, with no separators. It is the source for formatting, sending
     * and verifying.
     */
    private var digits = ""
    private var isSentSMS = false
    private var countdown: Job? = null

    private fun show(state: ViewState) {
        viewState.value = ViewModelResult.Success(state)
    }

    /**
     * Returns null both when parsing throws and when the parsed number is not valid.
     */
    private fun validNumber(text: String): Phonenumber.PhoneNumber? = try {
        phoneUtil.parse(text, region).takeIf { phoneUtil.isValidNumber(it) }
    } catch (e: NumberParseException) {
        null
    }

    /** Formats the digits typed and keeps the cursor after the same digit; deleting a separator deletes the digit before it. */
    fun onPhoneChanged(selectionStart: Int, before: CharSequence?, after: CharSequence?) {
        val text = after?.toString() ?: ""
        digits = text.filter { it.isDigit() }
        // Counts the digits left of the cursor. A negative selectionStart puts the cursor at the
        // end.
        var cursorDigits = text.take(selectionStart.takeIf { it >= 0 } ?: text.length).count { it.isDigit() }
        // Detects a deleted separator: the text lost one character but kept every digit. For
        // example, Backspace after the space of "138 1234" leaves 7 digits with 3 before the
        // cursor. The digit at index 2 is then removed, giving "131234" with the cursor after 2
        // digits.
        if (before != null && before.length == text.length + 1 && before.count { it.isDigit() } == digits.length && cursorDigits > 0) {
            digits = digits.removeRange(cursorDigits - 1, cursorDigits)
            cursorDigits--
        }
        format(cursorDigits)
    }

    /**
     * A fresh formatter is fed every digit, so the last string it returns is the whole number
     * formatted.
     */
    private fun format(cursorDigits: Int) {
        val formatter = phoneUtil.getAsYouTypeFormatter(region)
        var formatted = ""
        digits.forEach { formatted = formatter.inputDigit(it) }
        var selection = 0
        var seen = 0
        // Steps through the formatted text until cursorDigits digits are passed, so the cursor
        // lands right after the same digit. With 0 digits it stays at 0.
        while (seen < cursorDigits && selection < formatted.length) {
            if (formatted[selection++].isDigit()) seen++
        }
        show(ViewState.PhoneNumberFormat(formatted, selection, isSentSMS, validNumber(digits) != null))
    }

    fun countryCodeOnClick(country: Country) {
        region = country.code
        show(ViewState.CountryCode(AugustUtils.getPrefixCodeForCountryCode(region), country))
        // Reformats the kept digits for the new region with the cursor at the end.
        format(digits.length)
    }

    fun checkPhoneNumber(phoneNumber: String) {
        // Checks the given text, not the stored digits. The button stays unclickable while a
        // countdown runs.
        show(ViewState.SendButtonClickable(!isSentSMS && validNumber(phoneNumber) != null))
    }

    fun setInputSubmitButtonEnable(phoneNumber: String, code: String) {
        // Only requires both fields to be non-blank. The code length and the number are checked on
        // submit.
        show(ViewState.SubmitButtonEnable(phoneNumber.isNotBlank() && code.isNotBlank()))
    }

    fun sendPhoneCode() {
        val number = validNumber(digits) ?: return show(ViewState.PhoneNumStrError)
        // The number is sent in E.164 form, built from the parsed number.
        viewModelScope.request(viewState, SEND_TAG, AugustAPIClient.sendForgotPasswordPhoneCode(e164(number)),
            mapOf(400 to PolyAuthException::ValidationInvalidPhone, 404 to PolyAuthException::ValidatePhoneNumberNotInSystem),
            PolyAuthException::ValidationUnknownErrorException, ViewState.UnknownError) {
            show(ViewState.ValidationPhoneSuccessViewState)
            isSentSMS = true
            countdown = viewModelScope.countDown({ show(ViewState.CodeTimerSuccess(it)) }) {
                isSentSMS = false
                show(ViewState.CancelCodeTimer)
            }
        }
    }

    fun verifyPhoneAndCode(code: String) {
        val number = validNumber(digits)
        // The order decides the message. "12345" gives PhoneCodeLengthError even when the number
        // is invalid, and an empty code wins over both.
        when {
            code.isEmpty() -> return show(ViewState.PhoneCodeEmpty)
            code.length != CODE_LENGTH -> return show(ViewState.PhoneCodeLengthError)
            number == null -> return show(ViewState.PhoneNumStrError)
        }
        viewModelScope.request(viewState, VALIDATE_TAG, AugustAPIClient.verifyForgotPasswordPhone(e164(number), code),
            mapOf(400 to PolyAuthException::ValidateInvalidPhone, 401 to PolyAuthException::ValidateCodeErrorException,
                410 to PolyAuthException::ValidateCodeExpiredException, 404 to PolyAuthException::ValidatePhoneNumberNotInSystem),
            PolyAuthException::ValidateUnknownErrorException, ViewState.UnknownError) { answer ->
            if (answer.accessToken == null) {
                // A success with no token is shown as a Failure, and the countdown keeps running.
                viewState.value = ViewModelResult.Failure(PolyAuthException.GetAccessTokenFailed())
                return@request
            }
            // The token is stored before the success state, so it is already in LunaConfig when
            // the screen reacts.
            LunaConfig.getConfig().setAccessToken(answer.accessToken)
            countdown?.cancel()
            isSentSMS = false
            show(ViewState.ValidatePhoneSuccess)
        }
    }

    /**
     * E.164 is "+", then the country code and the national number, with no separators.
     */
    private fun e164(number: Phonenumber.PhoneNumber) = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
}

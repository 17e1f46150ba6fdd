/*
 * Checks a new password against the password rules as it is typed and again on submit, then sends
 * it to the server from a coroutine. Every outcome is reported through the one LiveData of
 * ViewModelResult. passwordChanged only reports the rule check of each field. modifyPassword
 * repeats those checks and then compares the two fields before any request is made.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.utils.password.PasswordUtils
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

/**
 * A forgotten password, step 3: the verified account's new password, which must meet every PasswordComponent rule
 * and be typed twice the same.
 */
class ForgotPasswordModifyPasswordViewModel : ViewModel() {

    sealed class ViewState {
        data class PasswordOk(val passwordValidate: Boolean, val passwordAgainValidate: Boolean) : ViewState()
        object ModifyPasswordSuccess : ViewState()
        object ModifyPasswordError : ViewState()
        object PasswordNotSame : ViewState()
        object PasswordNotMatchRules : ViewState()
    }

    private val viewState = MutableLiveData<ViewModelResult<ViewState>>()
    val getViewState: LiveData<ViewModelResult<ViewState>> = viewState

    private fun show(state: ViewState) {
        viewState.value = ViewModelResult.Success(state)
    }

    /**
     * Null text fails the check without reaching toString. Non-null text passes only when
     * PasswordUtils reports no missing component.
     */
    private fun meetsRules(password: CharSequence?) =
        password != null && PasswordUtils.missingPasswordComponents(password.toString()).isEmpty()

    /**
     * Each field is judged on its own so the screen can mark each one. Whether the two fields
     * match is checked only by modifyPassword.
     */
    fun passwordChanged(password: CharSequence?, passwordAgain: CharSequence?) =
        show(ViewState.PasswordOk(meetsRules(password), meetsRules(passwordAgain)))

    fun modifyPassword(password: String, passwordAgain: String) {
        when {
            // The rules are checked before equality. Two identical passwords that both break the
            // rules give PasswordNotMatchRules, and a mismatch is reported only when both fields
            // pass.
            !meetsRules(password) || !meetsRules(passwordAgain) -> return show(ViewState.PasswordNotMatchRules)
            password != passwordAgain -> return show(ViewState.PasswordNotSame)
        }
        // Processing is set before the launch so the screen sees the busy state first. Assigning
        // LiveData.value this way needs the main thread.
        viewState.value = ViewModelResult.Processing()
        viewModelScope.launch {
            try {
                // The call runs on the IO scheduler while await suspends the coroutine. Only
                // completion without an error matters here.
                AugustAPIClient.setForgottenPassword(password).subscribeOn(Schedulers.io()).await()
                show(ViewState.ModifyPasswordSuccess)
            } catch (e: HttpException) {
                show(ViewState.ModifyPasswordError)
            } catch (e: Exception) {
                // Cancellation, as when viewModelScope is cleared, is rethrown so the coroutine
                // ends cancelled rather than showing a Failure.
                if (e is CancellationException) throw e
                viewState.value = ViewModelResult.Failure(e, e.message)
            }
        }
    }
}

/**
 * Returns this view model whatever modelClass is asked for.
 */
class ForgotPasswordModifyPasswordViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ForgotPasswordModifyPasswordViewModel() as T
}

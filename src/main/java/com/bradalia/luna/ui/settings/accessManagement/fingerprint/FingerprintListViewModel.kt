/*
 * Drives the fingerprint screen of one user on one lock through a single state flow. Every request
 * goes through request, which sets Processing with a tag, runs the suspend call in viewModelScope
 * and then replaces the state with Success or Failure. On failure it stores the call so that
 * handleErrorAndRetry can repeat it. The lock-and-user check starts on creation; the list load and
 * the slot check run when the screen calls them. The cause in a Failure is always a
 * FingerprintException, either thrown by the call or mapped from the exception by cause.
 */
package com.bradalia.luna.ui.settings.accessManagement.fingerprint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.User
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException
import java.io.IOException

/**
 * The fingerprints of one user on one lock: loads the lock and the user, then the list, and checks for a free slot
 * before a fingerprint is added.
 */
class FingerprintListViewModel(private val deviceId: String, private val userId: String) : ViewModel() {

    /** The tags of the Processing results. */
    enum class FingerprintListType {
        /**
         * A refresh has its own tag, separate from the first list load, so the screen can tell the
         * two apart while they run.
         */
        GetLockOrUserInfoProcess,
        GetMultiFingerprintProcess,
        GetMultiFingerprintProcessRefresh,
        CheckSlotForFPProcess
    }

    sealed class ViewState {
        /** Whether the signed-in user may add fingerprints and open them (an owner of the lock's house). */
        data class FingerprintButtonVisible(val isVisible: Boolean) : ViewState()
        data class GetMultiFingerprint(val fingerprintList: List<FingerprintResponse>) : ViewState()
        object EmptyFingerprintList : ViewState()
        object GoToAddFingerprint : ViewState()
    }

    /**
     * The init request sets Processing during construction, so the value is null only before that
     * point.
     */
    private val state = MutableStateFlow<ViewModelResult<ViewState>?>(null)
    val viewState: StateFlow<ViewModelResult<ViewState>?> = state

    /** The request that failed last, repeated by handleErrorAndRetry. */
    private var failedRequest: (() -> Unit)? = null

    init {
        // Only the lock and user check starts here; the fingerprint list waits for
        // getFingerprintList.
        getLockAndUserInfo()
    }

    private fun getLockAndUserInfo(): Unit = request(
        FingerprintListType.GetLockOrUserInfoProcess, ::getLockAndUserInfo, { FingerprintException.GetLockOrUserInfoError }
    ) {
        // The call runs on the IO scheduler and is awaited; users maps each user id to a value
        // that is compared with SUPERUSER below.
        val users = AugustAPIClient.getLock(deviceId).subscribeOn(Schedulers.io()).await().users
        // This is already a FingerprintException, so request keeps it as the cause instead of
        // passing it to the failure mapper.
        if (users[userId] == null) throw FingerprintException.GetLockOrUserInfoError
        // The button is visible only when the signed-in user's entry in this lock's users equals
        // superuser.
        ViewState.FingerprintButtonVisible(users[User.currentUser()?.userID] == SUPERUSER)
    }

    fun getFingerprintList(isRefresh: Boolean = false): Unit = request(
        if (isRefresh) FingerprintListType.GetMultiFingerprintProcessRefresh else FingerprintListType.GetMultiFingerprintProcess,
        { getFingerprintList(isRefresh) },
        {
            // For example, a dropped connection throws IOException and becomes
            // GetMultiFingerprintNetworkError, while an HTTP error response from Retrofit becomes
            // GetMultiFingerprintServerError.
            cause(
                it, FingerprintException.GetMultiFingerprintNetworkError,
                FingerprintException.GetMultiFingerprintServerError, FingerprintException.GetMultiFingerprintError
            )
        }
    ) {
        val list = AugustAPIClient.getFingerprints(deviceId, userId).subscribeOn(Schedulers.io()).await()
        // An empty response gets its own state instead of a GetMultiFingerprint with an empty
        // list.
        if (list.isEmpty()) ViewState.EmptyFingerprintList else ViewState.GetMultiFingerprint(list)
    }

    fun checkSlotForFP(): Unit = request(
        FingerprintListType.CheckSlotForFPProcess, ::checkSlotForFP,
        { cause(it, FingerprintException.CheckSlotNetworkError, FingerprintException.CheckSlotServerError, FingerprintException.CheckSlotError) }
    ) {
        val slot = AugustAPIClient.checkFingerprintSlot(deviceId, userId).subscribeOn(Schedulers.io()).await()
        // The lock limit is checked first, so when both flags are false the lock-limit error is
        // reported.
        when {
            !slot.get("lockSlotAvailable").asBoolean -> throw FingerprintException.CheckSlotForLockUpperLimitError
            !slot.get("userSlotAvailable").asBoolean -> throw FingerprintException.CheckSlotForFPUpperLimitError
            else -> ViewState.GoToAddFingerprint
        }
    }

    fun handleErrorAndRetry() {
        // Does nothing until some request has failed; after that it reruns that request with the
        // same arguments, so a failed refresh is retried as a refresh.
        failedRequest?.invoke()
    }

    private fun request(
        tag: FingerprintListType,
        again: () -> Unit,
        failure: (Throwable) -> FingerprintException,
        call: suspend () -> ViewState
    ) {
        // Processing is set synchronously, before the coroutine starts, so observers see it even
        // when the call finishes quickly.
        state.value = ViewModelResult.Processing(tag)
        viewModelScope.launch {
            state.value = try {
                ViewModelResult.Success(call())
            } catch (e: CancellationException) {
                // Cancellation, for example when the view model is cleared, is rethrown so it ends
                // the coroutine and is not reported as a failure.
                throw e
            } catch (e: Exception) {
                failedRequest = again
                // The original exception travels with the mapped cause.
                ViewModelResult.Failure(e as? FingerprintException ?: failure(e), e)
            }
        }
    }

    /** No connection, an HTTP error from the server, or anything else. */
    private fun cause(e: Throwable, network: FingerprintException, server: FingerprintException, other: FingerprintException) =
        when (e) {
            is IOException -> network
            is HttpException -> server
            else -> other
        }

    private companion object {
        /**
         * The value that a user's entry in the lock's users must equal for the add button to show.
         */
        const val SUPERUSER = "superuser"
    }
}

/*
 * Shows the fingerprint list screen by turning each value of the view model's viewState into local
 * Compose flags and callbacks. The screen owns the flags for the list, the button visibility, the
 * two progress indicators and five dialogs. It passes the same MutableState holders down through
 * ScreenContent and ConstraintLayoutContent, which read them to decide what to draw and clear the
 * dialog flags when the user dismisses or retries. Navigation leaves through callbacks:
 * onEmptyFingerprintList, onGoToAddFingerprint, enterFingerprint from the list rows, and onBack
 * from the top bar.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintException
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel.FingerprintListType
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel.ViewState
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.smartres.design.theme.MainTheme
import org.slf4j.Logger

@Composable
fun AccessFingerprintListScreen(
    viewModel: FingerprintListViewModel,
    enterFingerprint: (fingerprintId: String, fingerprintName: String) -> Unit,
    onGoToAddFingerprint: () -> Unit = {},
    onBack: () -> Unit = {},
    onEmptyFingerprintList: () -> Unit = {},
    logger: Logger
) {

    // The collected value is nullable, and a null value makes the effect below do nothing.
    val viewResult = viewModel.viewState.collectAsState()

    // Starts empty, so no rows are shown until a GetMultiFingerprint success arrives.
    val fingerprintList = remember { mutableStateOf(listOf<FingerprintResponse>()) }
    // Besides showing the add button, this flag enables the rows and their chevrons in
    // FingerprintItemContent, so rows stay disabled until a FingerprintButtonVisible success sets
    // it.
    val fingerprintButtonVisible = remember { mutableStateOf(false) }

    // refreshing drives the swipe-refresh indicator and loading drives the centered spinner; a
    // Processing result sets exactly one of them, depending on its tag.
    val refreshing = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }

    // Each of these five flags shows one dialog while true; only failures below set them, and the
    // dismiss and retry actions clear them.
    val fingerprintUpperLimitShown = remember { mutableStateOf(false) }
    val lockUpperLimitShown = remember { mutableStateOf(false) }
    val networkErrorShown = remember { mutableStateOf(false) }
    val serverErrorShown = remember { mutableStateOf(false) }
    val operationErrorShown = remember { mutableStateOf(false) }

    // Keyed on the current result, the effect restarts whenever a different value is collected;
    // collecting an equal value again does not rerun it.
    LaunchedEffect(viewResult.value, Unit) {
        viewResult.value?.let { result ->
            when (result) {
                is ViewModelResult.Processing -> when (result.tag) {
                    // Only the refresh tag turns on the swipe indicator; every other Processing
                    // tag turns on the centered spinner instead.
                    FingerprintListType.GetMultiFingerprintProcessRefresh -> refreshing.value = true
                    else -> loading.value = true
                }

                is ViewModelResult.Success -> {
                    // Every success clears the spinner, but refreshing is cleared only by a
                    // GetMultiFingerprint success or by a GetMultiFingerprint failure.
                    loading.value = false
                    when (val state = result.value) {
                        is ViewState.FingerprintButtonVisible -> {
                            fingerprintButtonVisible.value = state.isVisible
                            //设置值之后，需要将列表也重新刷新
                            viewModel.getFingerprintList()
                        }

                        is ViewState.GetMultiFingerprint -> {
                            refreshing.value = false
                            fingerprintList.value = state.fingerprintList
                        }

                        is ViewState.EmptyFingerprintList -> {
                            // Handling of an empty list is left entirely to the caller, and the
                            // local list is not changed here.
                            onEmptyFingerprintList()
                        }

                        is ViewState.GoToAddFingerprint -> {
                            onGoToAddFingerprint()
                        }
                    }
                }

                is ViewModelResult.Failure -> {
                    loading.value = false
                    // The cause is matched by equality against nine FingerprintException cases;
                    // any other cause is only logged, and no flag is set.
                    when (result.cause) {
                        // A failure to get lock or user info goes to the same callback as an empty
                        // list.
                        FingerprintException.GetLockOrUserInfoError ->
                            onEmptyFingerprintList()

                        // List-fetch failures also stop the swipe indicator; the check-slot
                        // failures below leave refreshing untouched.
                        FingerprintException.GetMultiFingerprintError -> {
                            refreshing.value = false
                            operationErrorShown.value = true
                        }

                        FingerprintException.GetMultiFingerprintServerError -> {
                            refreshing.value = false
                            serverErrorShown.value = true
                        }

                        FingerprintException.GetMultiFingerprintNetworkError -> {
                            refreshing.value = false
                            networkErrorShown.value = true

                        }

                        // The two upper-limit failures show their own alerts rather than the
                        // generic operation error dialog.
                        FingerprintException.CheckSlotForLockUpperLimitError ->
                            lockUpperLimitShown.value = true

                        FingerprintException.CheckSlotForFPUpperLimitError ->
                            fingerprintUpperLimitShown.value = true

                        FingerprintException.CheckSlotError ->
                            operationErrorShown.value = true

                        FingerprintException.CheckSlotNetworkError ->
                            networkErrorShown.value = true

                        FingerprintException.CheckSlotServerError ->
                            serverErrorShown.value = true

                        else -> logger.error("undefined error type, please check code")
                    }
                }
            }
        }
    }

    // The helper classes for the top bar and the body are built anew on each composition; only the
    // body receives the shared state holders and the view model.
    MainTheme() {
        Scaffold(topBar = {
            TopBarContent(onBack = onBack).content()
        }, content = { innerPadding ->
            ScreenContent(
                lockUpperLimitShown,
                fingerprintUpperLimitShown,
                networkErrorShown,
                serverErrorShown,
                operationErrorShown,
                refreshing,
                viewModel,
                fingerprintList,
                fingerprintButtonVisible,
                enterFingerprint,
                loading
            ).content(innerPadding)
        })
    }
}

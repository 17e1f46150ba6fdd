/*
 * Lays out the fingerprint screen body inside a ConstraintLayout: a swipe-refresh list filling the
 * space above an add button or an empty placeholder, a centered spinner, and up to five dialogs.
 * It reads the MutableState holders it is given. The dismiss and retry actions it builds write
 * false back into the dialog flags that the screen's effect sets. Refresh, add and retry taps go
 * to the view model through small action classes.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bradalia.luna.R
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel
import com.bradalia.luna.ui.setupv2.view.EcosystemCircularProgress
import com.bradalia.luna.ui.setupv2.view.NetworkErrorDialog
import com.bradalia.luna.ui.setupv2.view.ServerErrorDialog
import com.ecosystem.design.composables.button.EcosystemPrimaryButton
import com.ecosystem.design.composables.dialog.EcosystemAlertDialog
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.smartres.design.theme.dimens

/**
 * Content for the ConstraintLayout.
 */
internal class ConstraintLayoutContent(
    private val scope: ConstraintLayoutScope,
    private val lockUpperLimitShown: MutableState<Boolean>,
    private val fingerprintUpperLimitShown: MutableState<Boolean>,
    private val networkErrorShown: MutableState<Boolean>,
    private val serverErrorShown: MutableState<Boolean>,
    private val operationErrorShown: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val viewModel: FingerprintListViewModel,
    private val fingerprintList: MutableState<List<FingerprintResponse>>,
    private val fingerprintButtonVisible: MutableState<Boolean>,
    private val enterFingerprint: (String, String) -> Unit,
    private val loading: MutableState<Boolean>
) {
    // Not restartable: the state it reads recomposes the whole ConstraintLayout content, which re-solves the
    // constraints; recomposed alone, its new refs left the list unconstrained (zero height).
    @Composable
    @NonRestartableComposable
    fun content() {
        // with(scope) puts ConstraintLayoutScope in receiver position, so constrainAs can be
        // called on the modifiers below.
        with(scope) {
            // Create refs for the main layout components
            val (loadingRef, refreshRef, buttonRef) = scope.createRefs()

            // Swipe refresh for list content
            val refreshState = rememberSwipeRefreshState(isRefreshing = refreshing.value)
            // A pull runs RefreshFingerprintListAction, which asks the view model for the list
            // with the argument true; the indicator follows the refreshing flag, not the gesture.
            SwipeRefresh(
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(refreshRef, remember(buttonRef) {
                        // Remembered per buttonRef, so the same constraint block is reused while
                        // the ref is unchanged; it ties the list's bottom to the top of the button
                        // slot.
                        ConstrainTopAndFillAction(reference = buttonRef)
                    })
                    .padding(bottom = dimens().spacing16),
                state = refreshState,
                onRefresh = RefreshFingerprintListAction(viewModel),
                content = {
                    FingerprintListContent(
                        fingerprintList,
                        fingerprintButtonVisible,
                        enterFingerprint
                    ).content()
                }
            )

            // Show add fingerprint button if visible
            if (fingerprintButtonVisible.value) {
                // A tap asks the view model to check for a free slot; the screen's effect handles
                // the result, not this code.
                EcosystemPrimaryButton(
                    modifier = Modifier
                        .constrainAs(buttonRef, ConstrainBottomCenterAction)
                        .padding(
                            start = dimens().spacing32,
                            end = dimens().spacing32,
                            bottom = dimens().spacing40
                        ),
                    text = stringResource(id = R.string.fingerprint_list_add),
                    onClick = CheckSlotForFingerprintAction(viewModel)
                )
            } else {
                // An empty box holds the hidden button's place, so the list still has a bottom edge to fill to.
                Box(Modifier.constrainAs(buttonRef, ConstrainBottomCenterAction))
            }

            // The spinner is composed after the list and the button, so it draws above them while
            // loading is true.
            if (loading.value) {
                EcosystemCircularProgress(
                    Modifier.constrainAs(
                        loadingRef,
                        ConstrainCenterAction
                    )
                )
            }

            // Each dialog is composed from its own flag, so if two flags are set at once, two
            // dialogs show.
            if (lockUpperLimitShown.value) {
                // Remembered per state holder, so the dialog gets the same dismiss instance on
                // every recomposition.
                val action = remember(lockUpperLimitShown) {
                    DismissLockUpperLimitAction(lockUpperLimitShown)
                }
                EcosystemAlertDialog(
                    R.string.access_v2_lock_upper_limit_title,
                    R.string.access_v2_lock_upper_limit_content,
                    R.string.access_v2_lock_upper_limit_confirm,
                    action
                )
            }

            // Fingerprint user up to limit hits:
            if (fingerprintUpperLimitShown.value) {
                val action = remember(fingerprintUpperLimitShown) {
                    DismissFingerprintUpperLimitAction(fingerprintUpperLimitShown)
                }
                EcosystemAlertDialog(
                    R.string.access_v2_fingerprint_upper_limit_title,
                    R.string.access_v2_fingerprint_upper_limit_content,
                    R.string.access_v2_fingerprint_upper_limit_confirm,
                    action
                )
            }

            // Network error:
            if (networkErrorShown.value) {
                // Confirm hides this dialog first and then calls handleErrorAndRetry; dismiss only
                // hides it and does not retry.
                val confirm = NetworkErrorRetryAction(
                    viewModel,
                    networkErrorShown
                )
                val dismiss = remember(networkErrorShown) {
                    DismissNetworkErrorAction(networkErrorShown)
                }
                NetworkErrorDialog(confirm, dismiss)
            }

            // Service error:
            if (serverErrorShown.value) {
                // All three error dialogs retry through the same handleErrorAndRetry call.
                val confirm = ServerErrorRetryAction(
                    viewModel,
                    serverErrorShown
                )
                val dismiss = remember(serverErrorShown) {
                    DismissServerErrorAction(serverErrorShown)
                }
                ServerErrorDialog(confirm, dismiss)
            }

            // Operation error:
            if (operationErrorShown.value) {
                val confirm = OperationErrorRetryAction(
                    viewModel,
                    operationErrorShown
                )
                val dismiss = remember(operationErrorShown) {
                    DismissOperationErrorAction(operationErrorShown)
                }
                // OperationErrorDialog takes the same confirm and dismiss pair as the network and
                // server dialogs.
                OperationErrorDialog(confirm, dismiss)
            }
        }
    }
}

/*
 * Picks one screen per OTAStep from the view model's viewState, inside a Scaffold whose top bar
 * always offers back navigation through onBackPressed. Retry and update actions call back into the
 * view model, which is expected to emit a new step, while finishing actions hand control to the
 * caller through onFinish.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.bradalia.luna.R
import com.bradalia.luna.ui.settings.otasetting.model.OTAStep
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModel
import com.ecosystem.design.composables.EcosystemTopBar
import com.smartres.design.theme.Icons
import com.smartres.design.theme.MainTheme

@Composable
fun OTAScreen(
    viewModel: LockFirmwareUpdateViewModel,
    onBackPressed: () -> Unit,
    onFinish: () -> Unit,
) {
    // collectAsState turns the state stream into Compose state, so each new emission recomposes
    // and may swap the shown screen.
    val uiState by viewModel.viewState.collectAsState()
    MainTheme {
        Scaffold(
            topBar = {
                EcosystemTopBar(
                    title = stringResource(id = R.string.activity_firmware_update_title),
                    leftActionIcon = Icons.ARROW_LEFT.resId,
                    leftActionCallback = onBackPressed,
                    renderBackground = false
                )
            }
        ) { paddingValues ->
            when (uiState.otaStep) {
                OTAStep.OTA_INIT_LOADING -> OTALoadingScreen()
                OTAStep.OTA_GET_FIRMWARE_FAILED -> OTACheckFailedScreen(
                    onRetry = viewModel::retryCheckFirmwareVersion,
                    onFinish = onFinish
                )
                OTAStep.OTA_NO_UPDATE -> OTANoUpdateScreen(
                    onFinish
                )
                // Here the screen's own back action ends the flow via onFinish rather than the top
                // bar's onBackPressed.
                OTAStep.OTA_NEW_UPDATE -> OTAUpdateScreen(
                    onUpdate = viewModel::updateFirmwareVersion,
                    onBackPress = onFinish
                )
                OTAStep.OAT_UPDATING -> OTAUpdatingScreen()
                OTAStep.OTA_UPDATED_SUCCESS -> OTASuccessScreen(
                    onSuccess = onFinish
                )
                // Retrying a failed update calls the same updateFirmwareVersion used for the first
                // attempt.
                OTAStep.OTA_UPDATED_FAILED -> OTAFailedScreen(
                    onRetry = viewModel::updateFirmwareVersion,
                    onFinish = onFinish
                )
                // OTA_UNKNOWN and any other step leave the body blank under the top bar.
                OTAStep.OTA_UNKNOWN -> {}
                else -> {}
            }
        }
    }
}

/*
 * Renders the primary-styled retry button, whose click calls the caller's onRetry through a
 * RetryClickAction.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.bradalia.luna.R
import com.ecosystem.design.composables.button.EcosystemPrimaryButton

@Composable
internal fun RetryButtonContent(onRetry: () -> Unit) {
    EcosystemPrimaryButton(
        text = stringResource(R.string.setup_lock_v2_button_retry),
        onClick = remember(onRetry) { RetryClickAction(onRetry = onRetry) },
    )
}

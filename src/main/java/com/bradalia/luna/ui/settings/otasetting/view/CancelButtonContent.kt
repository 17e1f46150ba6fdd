/*
 * Renders a destructive-styled cancel button whose click runs the caller's onFinish callback
 * through a CancelClickAction.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.bradalia.luna.R
import com.ecosystem.design.composables.button.EcosystemDestructiveButton

@Composable
internal fun CancelButtonContent(onFinish: () -> Unit) {
    EcosystemDestructiveButton(
        text = stringResource(R.string.uppercase_cancel),
        onClick = remember(onFinish) { CancelClickAction(onFinish = onFinish) },
    )
}

/*
 * Builds the shared Retry and Cancel dialog from two string resources and two callbacks. Because
 * it is internal, it can be used only within this module, for example by the network and operation
 * error dialogs.
 */
package com.bradalia.luna.ui.setupv2.view

import androidx.annotation.StringRes
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bradalia.luna.R

/**
 * Error dialog with Retry (confirm) and Cancel (dismiss); dismissing it outside also counts as
 * Cancel.
 */
@Composable
internal fun RetryErrorDialog(
    @StringRes titleRes: Int,
    @StringRes contentRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Neither button hides the dialog by itself; it stays on screen until the caller stops
    // composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = stringResource(id = titleRes)) },
        text = { Text(text = stringResource(id = contentRes)) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(text = stringResource(R.string.setup_lock_v2_button_retry)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.uppercase_cancel)) }
        },
    )
}

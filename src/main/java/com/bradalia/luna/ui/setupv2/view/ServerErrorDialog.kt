/*
 * Shows the shared retry error dialog with the setup server-error title and text, passing both
 * callbacks through unchanged.
 */
package com.bradalia.luna.ui.setupv2.view

import androidx.compose.runtime.Composable
import com.bradalia.luna.R

@Composable
fun ServerErrorDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    RetryErrorDialog(
        titleRes = R.string.setup_v2_server_error_title,
        contentRes = R.string.setup_v2_server_error_content,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}

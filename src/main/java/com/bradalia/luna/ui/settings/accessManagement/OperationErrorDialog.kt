package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.Composable
import com.bradalia.luna.R
import com.bradalia.luna.ui.setupv2.view.RetryErrorDialog

/**
 * A fingerprint request failed for a reason other than the connection or the server: Retry or Cancel.
 */
@Composable
fun OperationErrorDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    RetryErrorDialog(
        titleRes = R.string.fingerprint_operation_error_title,
        contentRes = R.string.fingerprint_operation_error_content,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}

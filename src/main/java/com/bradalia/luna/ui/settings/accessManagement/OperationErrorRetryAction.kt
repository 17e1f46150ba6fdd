/*
 * Retry handler for the operation error dialog: it clears the flag to hide the dialog, then calls
 * the view model's handleErrorAndRetry, the same call the network and server retries make.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel

/**
 * Action when user retries after an operation error.
 */
internal class OperationErrorRetryAction(
    private val viewModel: FingerprintListViewModel,
    private val operationErrorShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        operationErrorShown.value = false
        viewModel.handleErrorAndRetry()
    }
}

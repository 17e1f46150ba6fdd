/*
 * Retry handler for the network error dialog: it hides the dialog, then asks the view model to
 * retry.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel

/**
 * Action when user retries after a network error.
 */
internal class NetworkErrorRetryAction(
    private val viewModel: FingerprintListViewModel,
    private val networkErrorShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the retry; a new network failure sets it again through the
        // screen's effect.
        networkErrorShown.value = false
        viewModel.handleErrorAndRetry()
    }
}

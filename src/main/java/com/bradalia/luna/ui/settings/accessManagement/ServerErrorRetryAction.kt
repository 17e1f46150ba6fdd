/*
 * Retry handler for the server error dialog: it sets serverErrorShown to false, which hides the
 * dialog, then calls handleErrorAndRetry on the view model.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel

internal class ServerErrorRetryAction(
    private val viewModel: FingerprintListViewModel,
    private val serverErrorShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        serverErrorShown.value = false
        viewModel.handleErrorAndRetry()
    }
}

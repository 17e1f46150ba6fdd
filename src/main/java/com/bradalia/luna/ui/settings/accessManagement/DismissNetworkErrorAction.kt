package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState

/**
 * Action when user dismisses the network error dialog.
 */
internal class DismissNetworkErrorAction(
    private val networkErrorShown: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only hides the dialog. No request is retried.
     */
    override fun invoke() {
        networkErrorShown.value = false
    }
}

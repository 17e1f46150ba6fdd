package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState

/**
 * Action when user dismisses the operation error dialog.
 */
internal class DismissOperationErrorAction(
    private val operationErrorShown: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only hides the dialog. No request is retried.
     */
    override fun invoke() {
        operationErrorShown.value = false
    }
}

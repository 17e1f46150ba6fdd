/*
 * Dismiss handler for the server error dialog: it only sets serverErrorShown to false and does not
 * retry.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState

internal class DismissServerErrorAction(
    private val serverErrorShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        serverErrorShown.value = false
    }
}

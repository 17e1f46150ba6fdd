/*
 * Dismiss handler for the lock upper-limit alert: it sets that dialog's flag to false, which
 * removes the alert.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState

internal class DismissLockUpperLimitAction(
    private val lockUpperLimitShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        lockUpperLimitShown.value = false
    }
}

/*
 * Dismiss handler for the fingerprint upper-limit alert: it sets that dialog's flag to false,
 * which removes the alert.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.MutableState

internal class DismissFingerprintUpperLimitAction(
    private val fingerprintUpperLimitShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        fingerprintUpperLimitShown.value = false
    }
}

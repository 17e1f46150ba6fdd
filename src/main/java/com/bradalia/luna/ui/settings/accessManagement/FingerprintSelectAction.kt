package com.bradalia.luna.ui.settings.accessManagement

import com.bradalia.luna.model.accessv2.FingerprintResponse

/**
 * Action when user selects a fingerprint item from the list.
 */
internal class FingerprintSelectAction(
    private val onSelect: (String, String) -> Unit,
    private val response: FingerprintResponse
) : () -> Unit {
    /**
     * Passes id first and name second, matching enterFingerprint's parameter order.
     */
    override fun invoke() {
        onSelect(response.id, response.name)
    }
}

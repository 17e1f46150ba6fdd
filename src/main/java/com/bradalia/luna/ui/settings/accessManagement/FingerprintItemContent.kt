/*
 * Draws one fingerprint row with its name and icon; a tap passes the fingerprint's id and name to
 * enterFingerprint. The row is enabled, and shows a chevron, only while fingerprintButtonVisible
 * is true.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.bradalia.luna.R
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.ecosystem.design.composables.EcosystemCompactListItem

/**
 * Composable content for an individual fingerprint list item.
 */
internal class FingerprintItemContent(
    private val list: List<FingerprintResponse>,
    private val enterFingerprint: (String, String) -> Unit,
    private val fingerprintButtonVisible: MutableState<Boolean>
) {
    @Composable
    fun content(scope: LazyItemScope, index: Int) {
        // index comes from the LazyColumn items call, whose count is this same list's size, so it
        // stays in range.
        val response = list[index]
        // Keyed on the callback and on this row's response, so a changed item at this position
        // gets a fresh select action.
        val onClick = remember(enterFingerprint, response) {
            FingerprintSelectAction(enterFingerprint, response)
        }
        EcosystemCompactListItem(
            title = response.name,
            valueColor = Color.Black,
            valueEndDrawable = if (fingerprintButtonVisible.value) R.drawable.chevron_right else null,
            valueImageRes = R.drawable.access_fingerprint_big,
            onClick = onClick,
            enabled = fingerprintButtonVisible.value
        )
    }
}

/*
 * Fills a LazyColumn with one row per fingerprint, reading the current list from its state holder
 * each time the LazyColumn runs this block; a single shared FingerprintItemContent draws every
 * row.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.bradalia.luna.model.accessv2.FingerprintResponse

/**
 * Builder function for creating fingerprint items within a LazyColumn.
 */
internal class FingerprintItemsBuilder(
    private val fingerprintList: MutableState<List<FingerprintResponse>>,
    private val enterFingerprint: (String, String) -> Unit,
    private val fingerprintButtonVisible: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        buildFingerprintItems(listScope)
    }

    private fun buildFingerprintItems(listScope: LazyListScope) {
        val list = fingerprintList.value
        val itemContent = FingerprintItemContent(
            list,
            enterFingerprint,
            fingerprintButtonVisible
        )
        // A null key makes rows keyed by position, and NullContentType gives every row the content
        // type null.
        listScope.items(
            count = list.size,
            key = null,
            contentType = ItemContentTypeLookup(NullContentType, list),
            itemContent = { index -> itemContent.content(this, index) }
        )
    }
}

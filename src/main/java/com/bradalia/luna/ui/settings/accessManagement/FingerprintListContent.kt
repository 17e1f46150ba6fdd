/*
 * Hosts the fingerprint rows in a LazyColumn that fills its space, with horizontal padding, and
 * leaves row creation to FingerprintItemsBuilder.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.smartres.design.theme.dimens

/**
 * Displays the scrollable list of fingerprint items.
 */
internal class FingerprintListContent(
    private val fingerprintList: MutableState<List<FingerprintResponse>>,
    private val fingerprintButtonVisible: MutableState<Boolean>,
    private val enterFingerprint: (String, String) -> Unit
) {
    @Composable
    fun content() {

        // Set up modifier for the LazyColumn
        val lazyModifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimens().spacing32)

        // Use remember to create a content lambda
        val content =
            remember(
                fingerprintList,
                fingerprintButtonVisible,
                enterFingerprint
            ) {
                // Keyed on the state holders rather than their values, so a new list does not
                // recreate the builder, because the builder reads fingerprintList.value itself
                // when the LazyColumn runs it. A new enterFingerprint lambda does recreate it.
                FingerprintItemsBuilder(
                    fingerprintList, enterFingerprint, fingerprintButtonVisible
                )
            }

        LazyColumn(
            modifier = lazyModifier,
            content = content
        )
    }
}

/*
 * Draws the screen's top bar with the fingerprint list title and a left-arrow icon whose click
 * calls onBack.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.bradalia.luna.R
import com.ecosystem.design.composables.EcosystemTopBar
import com.smartres.design.theme.Icons

/**
 * Content of the top bar for the screen.
 */
internal class TopBarContent(
    private val onBack: () -> Unit
) {
    @Composable
    fun content() {
        // Remembered per onBack, so the same click handler is reused until the caller passes a
        // different callback.
        val action = remember(onBack) {
            BackClickAction(onBack)
        }
        EcosystemTopBar(
            false,
            stringResource(id = R.string.fingerprint_list),
            Icons.ARROW_LEFT.resId,
            action
        )
    }
}

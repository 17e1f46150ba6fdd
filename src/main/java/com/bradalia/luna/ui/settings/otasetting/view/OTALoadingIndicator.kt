package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.runtime.Composable
import com.bradalia.luna.ui.setupv2.view.EcosystemCircularProgress

object OTALoadingIndicator {

    /**
     * As an object with an invoke operator, it can be called like a composable lambda:
     * OTALoadingIndicator().
     */
    @Composable
    operator fun invoke() {
        EcosystemCircularProgress()
    }
}

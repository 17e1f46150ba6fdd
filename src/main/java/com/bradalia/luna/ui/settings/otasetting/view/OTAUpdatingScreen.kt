/*
 * Draws the OTA screen shown while the update runs. It has the image at the top, the title and
 * text between the image and the bottom, and an EcosystemProgressDock with a spinner above a
 * status line. The screen takes no callbacks and offers no button to leave or cancel.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.constraintlayout.compose.ConstraintLayout

import com.bradalia.luna.R
import com.bradalia.luna.ui.setupv2.view.EcosystemProgressDock
import com.smartres.design.theme.MainTheme

/**
 * The update is running: no buttons, only a progress dock at the bottom.
 */
@Composable
fun OTAUpdatingScreen() {
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(MainTheme.colors.backgroundPrimary)
    ) {
        val (image, center, bottom) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.firmware_version_updating),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(image, ParentEdgesConstraint)
                .padding(top = MainTheme.dimens.spacing48)
        )

        OTATitleAndContent(
            titleResId = R.string.firmware_updating_title,
            bodyResId = R.string.firmware_updating_content,
            modifier = Modifier.constrainAs(center, remember(image, bottom) { BetweenReferencesConstraint(image, bottom) })
        )

        EcosystemProgressDock(
            modifier = Modifier.constrainAs(bottom, BottomCenterConstraint),
            text = R.string.activity_firmware_update_updating
        ) {
            // OTALoadingIndicator is an object with an invoke operator, so this call draws
            // EcosystemCircularProgress.
            OTALoadingIndicator()
        }
    }
}

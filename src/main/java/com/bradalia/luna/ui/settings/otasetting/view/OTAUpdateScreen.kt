/*
 * Draws the OTA screen that offers a newer firmware. The image and centered text follow the same
 * layout as the other OTA screens. At the bottom, a double-button dock holds a primary button that
 * calls onUpdate and a cancel button in the middle slot that calls onBackPress.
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
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout

import com.bradalia.luna.R
import com.ecosystem.design.composables.button.EcosystemDoubleButtonDock
import com.ecosystem.design.composables.button.EcosystemPrimaryButton
import com.smartres.design.theme.MainTheme

/**
 * A newer firmware is available: the update button starts it, and Cancel leaves the flow.
 */
@Composable
fun OTAUpdateScreen(onUpdate: () -> Unit, onBackPress: () -> Unit) {
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(MainTheme.colors.backgroundPrimary)
    ) {
        val (image, center, bottom) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.firmware_version_new_update),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(image, ParentEdgesConstraint)
                .padding(top = MainTheme.dimens.spacing48)
        )

        OTATitleAndContent(
            titleResId = R.string.firmware_new_update_title,
            bodyResId = R.string.firmware_new_update_content,
            modifier = Modifier.constrainAs(center, remember(image, bottom) { BetweenReferencesConstraint(image, bottom) })
        )

        // Only the primary and middle slots are filled; the dock takes the bottom-center
        // constraint and adds no padding of its own here.
        EcosystemDoubleButtonDock(
            modifier = Modifier.constrainAs(bottom, BottomCenterConstraint),
            primaryActionSlot = {
                EcosystemPrimaryButton(text = stringResource(R.string.firmware_update_now), onClick = onUpdate)
            },
            middleSlot = { CancelButtonContent(onFinish = onBackPress) },
        )
    }
}

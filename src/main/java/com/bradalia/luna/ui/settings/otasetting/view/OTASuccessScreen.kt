/*
 * Draws the last OTA screen. A success image sits near the top, the title and text are centered
 * between the image and the bottom button, and a confirm button calls onSuccess. The layout uses
 * ConstraintLayout references and the shared constraint sets ParentEdgesConstraint,
 * BetweenReferencesConstraint and BottomCenterConstraint.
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
import com.ecosystem.design.composables.button.EcosystemPrimaryButton
import com.smartres.design.theme.MainTheme

/**
 * The update finished: the confirm button is the only way onSuccess is called here.
 */
@Composable
fun OTASuccessScreen(onSuccess: () -> Unit) {
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(MainTheme.colors.backgroundPrimary)
    ) {
        val (image, center, button) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.firmware_version_update_success),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(image, ParentEdgesConstraint)
                .padding(top = MainTheme.dimens.spacing48)
        )

        OTATitleAndContent(
            titleResId = R.string.firmware_update_success_title,
            bodyResId = R.string.firmware_update_success_content,
            modifier = Modifier.constrainAs(center, remember(image, button) { BetweenReferencesConstraint(image, button) })
        )

        // The button is anchored at the bottom center and inset by the theme's spacing32 on both
        // sides and spacing40 from the bottom.
        EcosystemPrimaryButton(
            modifier = Modifier
                .constrainAs(button, BottomCenterConstraint)
                .padding(start = MainTheme.dimens.spacing32, end = MainTheme.dimens.spacing32, bottom = MainTheme.dimens.spacing40),
            text = stringResource(R.string.uppercase_confirm),
            onClick = onSuccess
        )
    }
}

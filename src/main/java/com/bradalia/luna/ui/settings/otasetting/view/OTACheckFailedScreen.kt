/*
 * Builds the full-screen view shown when a firmware check fails. An image sits at the top, a title
 * and body stretch between the image and the bottom dock, and the dock offers retry and cancel
 * buttons. Each child is placed by one of the shared constraint objects, and the two callbacks go
 * unchanged to the button composables.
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
import com.ecosystem.design.composables.button.EcosystemDoubleButtonDock
import com.smartres.design.theme.MainTheme

@Composable
fun OTACheckFailedScreen(onRetry: () -> Unit, onFinish: () -> Unit) {
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(MainTheme.colors.backgroundPrimary)
    ) {
        // All three references are created before any child, so the middle content can link to the
        // image above it and the dock below it.
        val (image, center, bottom) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.check_firmware_failed),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(image, ParentEdgesConstraint)
                .padding(top = MainTheme.dimens.spacing48)
        )

        OTATitleAndContent(
            titleResId = R.string.firmware_checking_failed_title,
            bodyResId = R.string.firmware_checking_failed_content,
            modifier = Modifier.constrainAs(center, remember(image, bottom) { BetweenReferencesConstraint(image, bottom) })
        )

        EcosystemDoubleButtonDock(
            modifier = Modifier.constrainAs(bottom, BottomCenterConstraint),
            primaryActionSlot = {
                RetryButtonContent(onRetry = onRetry)
            },
            middleSlot = { CancelButtonContent(onFinish = onFinish) },
        )
    }
}

/*
 * Shows the firmware update failure screen: an illustration at the top, a title and body text in
 * the middle, and a two-button dock at the bottom. The middle block is stretched between the image
 * and the dock. Retry and Cancel only forward to the caller's callbacks, and the screen holds no
 * state of its own.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.bradalia.luna.R
import com.ecosystem.design.composables.button.EcosystemDestructiveButton
import com.ecosystem.design.composables.button.EcosystemDoubleButtonDock
import com.ecosystem.design.composables.button.EcosystemPrimaryButton
import com.smartres.design.theme.MainTheme

@Composable
fun OTAFailedScreen(onRetry: () -> Unit, onFinish: () -> Unit) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MainTheme.colors.backgroundPrimary)
    ) {
        // Each of the three references is bound to one child through constrainAs, so the title can
        // link to the image and the dock.
        val (image, title, buttons) = createRefs()
        // The padding is applied after constrainAs, so it pushes the picture down from the top
        // edge.
        Image(
            painter = painterResource(R.drawable.firmware_update_version_failed),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(image) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(top = MainTheme.dimens.spacing48)
        )

        OTATitleAndContent(
            titleResId = R.string.firmware_update_failed_title,
            bodyResId = R.string.firmware_update_failed_content,
            modifier = Modifier.constrainAs(title) {
                top.linkTo(image.bottom)
                bottom.linkTo(buttons.top)
                // This height fills the gap between the image and the dock; with a wrap-content
                // height the text would just be centred in that gap.
                height = Dimension.fillToConstraints
            }
        )

        // The modifier comes first, then the retry slot, then the cancel slot; the dock decides
        // how the two are laid out.
        EcosystemDoubleButtonDock(
            Modifier.constrainAs(buttons) {
                centerHorizontallyTo(parent)
                bottom.linkTo(parent.bottom)
            },
            { EcosystemPrimaryButton(text = stringResource(R.string.setup_lock_v2_button_retry), onClick = { onRetry() }) },
            {
                EcosystemDestructiveButton(
                    text = stringResource(R.string.uppercase_cancel),
                    onClick = { onFinish() }
                )
            }
        )
    }
}

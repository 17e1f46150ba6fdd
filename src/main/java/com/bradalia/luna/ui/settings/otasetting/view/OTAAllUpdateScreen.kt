/*
 * Draws a full-screen page with an image at the top, a title and content block below it, and a
 * confirm button pinned to the bottom. A ConstraintLayout positions the three pieces, and the text
 * block stretches to fill the space between the image and the button. Tapping the button only
 * calls onFinish, so navigation is left to the caller.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.bradalia.luna.R
import com.ecosystem.design.composables.button.EcosystemPrimaryButton
import com.smartres.design.theme.MainTheme

@Composable
fun OTANoUpdateScreen(onFinish: () -> Unit) {
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().background(MainTheme.colors.backgroundPrimary)
    ) {
        // Each reference must be passed to exactly one constrainAs below; other children link to
        // these to place themselves.
        val (image, title, button) = createRefs()
        Image(
            painterResource(R.drawable.firmware_version_all_update),
            contentDescription = null,
            modifier = Modifier.constrainAs(image) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }.padding(top = MainTheme.dimens.spacing48)
        )
        OTATitleAndContent(
            R.string.firmware_all_update_title,
            R.string.firmware_all_update_content,
            modifier = Modifier.constrainAs(title) {
                top.linkTo(image.bottom)
                bottom.linkTo(button.top)
                // The block takes all the height between the image's bottom and the button's top,
                // so it shrinks on short screens instead of overlapping them.
                height = Dimension.fillToConstraints
            }
        )
        val confirmText = stringResource(R.string.uppercase_confirm)
        EcosystemPrimaryButton(
            modifier = Modifier.constrainAs(button) {
                centerHorizontallyTo(parent)
                bottom.linkTo(parent.bottom)
            }.padding(start = MainTheme.dimens.spacing32, end = MainTheme.dimens.spacing32, bottom = MainTheme.dimens.spacing40),
            text = confirmText,
            onClick = { onFinish() }
        )
    }
}

/*
 * Shows a full-screen waiting view while the firmware version is checked, laid out in a
 * ConstraintLayout over the themed primary background. An illustration is pinned to the top and an
 * EcosystemProgressDock holding a spinner to the bottom, both centred horizontally.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.bradalia.luna.R
import com.bradalia.luna.ui.setupv2.view.EcosystemProgressDock
import com.smartres.design.theme.MainTheme

@Composable
fun OTALoadingScreen(
) {

    val backgroundModifier = Modifier.fillMaxSize().background(color = MainTheme.colors.backgroundPrimary)
    ConstraintLayout(modifier = backgroundModifier) {
        // Two references let the image and the dock be constrained to the parent independently.
        val (lockImage, loadingProgress) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.check_firmware_loading),
            contentDescription = null,
            modifier = Modifier.constrainAs(lockImage) {
                // Linking both start and end to the parent centres the image; the padding is
                // chained after constrainAs, so it pushes the picture down inside its constrained
                // box.
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }.padding(top = MainTheme.dimens.spacing48)
        )

        // The dock is anchored to the parent's bottom edge, leaving the middle empty; its trailing
        // lambda supplies the indeterminate spinner.
        EcosystemProgressDock(modifier = Modifier.constrainAs(loadingProgress) {
            this.centerHorizontallyTo(parent)
            this.bottom.linkTo(parent.bottom)
        }, text = R.string.activity_firmware_update_checking ) {
            CircularProgressIndicator()
        }
    }
}

/*
 * Lays out a title over a body text for the OTA screens. Both lines are centered in the column and
 * in their own text alignment, spaced 16 apart, in a full-width column with 32 of padding at the
 * start, top and end and none at the bottom.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.smartres.design.theme.MainTheme

/**
 * A centered title with its explanation below, as used under the image of each OTA screen.
 */
@Composable
fun OTATitleAndContent(@StringRes titleResId: Int, @StringRes bodyResId: Int, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its constraints apply before the width and padding
    // added here.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = MainTheme.dimens.spacing32, top = MainTheme.dimens.spacing32, end = MainTheme.dimens.spacing32),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(MainTheme.dimens.spacing16),
    ) {
        Text(
            text = stringResource(titleResId),
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(bodyResId),
            style = MaterialTheme.typography.body1,
            textAlign = TextAlign.Center
        )
    }
}

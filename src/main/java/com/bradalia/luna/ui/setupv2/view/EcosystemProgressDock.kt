/*
 * A bottom dock for work in progress: a full-width column with 40 of bottom padding, holding the
 * content and the text 16 apart.
 */
package com.bradalia.luna.ui.setupv2.view

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.smartres.design.theme.MainTheme

/**
 * Bottom dock that shows the content (a progress indicator) above a line of text, both centered.
 */
@Composable
fun EcosystemProgressDock(modifier: Modifier, @StringRes text: Int, content: @Composable () -> Unit) {
    // The caller's modifier comes first, so a constraint such as a bottom anchor applies before
    // the width and padding added here.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = MainTheme.dimens.spacing40),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(MainTheme.dimens.spacing16),
    ) {
        content()
        // text is a string resource id that is resolved here, so callers pass R.string values
        // rather than strings.
        Text(text = stringResource(id = text))
    }
}

// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables.button

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.smartres.design.theme.MainTheme

/**
 * Two stacked buttons at the bottom of a screen: the primary action above the middle one.
 */
@Composable
fun EcosystemDoubleButtonDock(
    modifier: Modifier = Modifier,
    primaryActionSlot: @Composable () -> Unit,
    middleSlot: @Composable () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = MainTheme.dimens.spacing32,
                end = MainTheme.dimens.spacing32,
                bottom = MainTheme.dimens.spacing40
            ),
        verticalArrangement = Arrangement.spacedBy(MainTheme.dimens.spacing16),
    ) {
        primaryActionSlot()
        middleSlot()
    }
}

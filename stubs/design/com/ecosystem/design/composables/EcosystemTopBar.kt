// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.smartres.design.theme.MainTheme

/**
 * Title bar with one action icon on the left. With renderBackground it has the theme's background and a
 * shadow; without it, it is transparent and flat, so the screen's background shows through.
 */
@Composable
fun EcosystemTopBar(
    renderBackground: Boolean,
    title: String,
    leftActionIcon: Int,
    leftActionCallback: () -> Unit,
) {
    TopAppBar(
        title = { Text(text = title) },
        navigationIcon = {
            IconButton(onClick = leftActionCallback) {
                Icon(painter = painterResource(id = leftActionIcon), contentDescription = null)
            }
        },
        backgroundColor = if (renderBackground) MainTheme.colors.backgroundPrimary else Color.Transparent,
        contentColor = MaterialTheme.colors.onSurface,
        elevation = if (renderBackground) 4.dp else 0.dp,
    )
}

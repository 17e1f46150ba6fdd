// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * One-line row: the title on the left, the value image (tinted with valueColor) and an optional
 * end drawable on the right. When not enabled, taps are ignored.
 */
@Composable
fun EcosystemCompactListItem(
    title: String,
    valueColor: Color,
    valueEndDrawable: Int?,
    valueImageRes: Int,
    onClick: () -> Unit,
    enabled: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, modifier = Modifier.weight(1f))
        Icon(painter = painterResource(id = valueImageRes), contentDescription = null, tint = valueColor)
        if (valueEndDrawable != null) {
            Icon(painter = painterResource(id = valueEndDrawable), contentDescription = null)
        }
    }
}

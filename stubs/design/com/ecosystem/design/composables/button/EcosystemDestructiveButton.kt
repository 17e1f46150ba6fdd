// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables.button

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Text-only button in the error color, as wide as the space it is given.
 */
@Composable
fun EcosystemDestructiveButton(text: String, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.error),
    ) {
        Text(text = text)
    }
}

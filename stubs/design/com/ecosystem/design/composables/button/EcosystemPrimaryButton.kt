// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables.button

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Filled button as wide as the space it is given.
 */
@Composable
fun EcosystemPrimaryButton(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Text(text = text)
    }
}

/*
 * Wraps Material's CircularProgressIndicator without a progress value, so it spins indefinitely;
 * the modifier is passed through.
 */
package com.bradalia.luna.ui.setupv2.view

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Indeterminate spinner.
 */
@Composable
fun EcosystemCircularProgress(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier)
}

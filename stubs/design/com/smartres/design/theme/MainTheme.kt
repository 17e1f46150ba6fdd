// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.smartres.design.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

private val LocalMainColors = staticCompositionLocalOf { MainColors() }
private val LocalDimens = staticCompositionLocalOf { Dimens() }

/**
 * Wraps the content in the Material theme and provides the colors and dimens read through the
 * [MainTheme] object.
 */
@Composable
fun MainTheme(content: @Composable () -> Unit) {
    MaterialTheme {
        CompositionLocalProvider(
            LocalMainColors provides MainColors(),
            LocalDimens provides Dimens(),
            content = content
        )
    }
}

/**
 * The values of the nearest [MainTheme] call; outside one, the defaults.
 */
object MainTheme {
    val colors: MainColors
        @Composable
        @ReadOnlyComposable
        get() = LocalMainColors.current

    val dimens: Dimens
        @Composable
        @ReadOnlyComposable
        get() = LocalDimens.current
}

/**
 * Same as MainTheme.dimens, for callers that read the spacing without the object.
 */
@Composable
@ReadOnlyComposable
fun dimens(): Dimens = MainTheme.dimens

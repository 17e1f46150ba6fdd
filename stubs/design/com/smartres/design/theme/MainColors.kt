// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.smartres.design.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
class MainColors(
    val backgroundPrimary: Color = Color.White,
)

package com.smartres.design.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
class MainColors(
    val backgroundPrimary: Color = Color.White,
)

// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.smartres.design.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
class Dimens(
    val spacing16: Dp = 16.dp,
    val spacing32: Dp = 32.dp,
    val spacing40: Dp = 40.dp,
    val spacing48: Dp = 48.dp,
)

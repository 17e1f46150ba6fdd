/*
 * Supplies a ConstraintLayout block that fits a composable into the vertical gap below one sibling
 * reference and above another.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class BetweenReferencesConstraint(
    private val topReference: ConstrainedLayoutReference,
    private val bottomReference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(topReference.bottom)
            bottom.linkTo(bottomReference.top)
            // Height comes from the two links rather than from content, so the element grows or
            // shrinks with the gap.
            height = Dimension.fillToConstraints
        }
    }
}

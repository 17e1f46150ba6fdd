/*
 * Pins a composable's top to the parent's top and its bottom to the top of a given reference.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ConstrainTopAndFillAction(
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.constrainTopAndFill()
    }

    private fun ConstrainScope.constrainTopAndFill() {
        top.linkTo(parent.top)
        bottom.linkTo(reference.top)
        // The height then fills exactly that gap, so the list ends where the reference begins.
        height = Dimension.fillToConstraints
    }
}

/*
 * Constraint block that centers a composable horizontally in its ConstraintLayout parent and pins
 * its bottom edge to the parent's bottom.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainBottomCenterAction : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.constrainBottomCenter()
    }

    private fun ConstrainScope.constrainBottomCenter() {
        centerHorizontallyTo(parent)
        bottom.linkTo(parent.bottom)
    }
}

/*
 * Constraint block that centers a composable both horizontally and vertically in its
 * ConstraintLayout parent; the loading spinner uses it.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainCenterAction : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.constrainCenter()
    }

    private fun ConstrainScope.constrainCenter() {
        centerHorizontallyTo(parent)
        centerVerticallyTo(parent)
    }
}

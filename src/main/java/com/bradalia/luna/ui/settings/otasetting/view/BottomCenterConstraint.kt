/*
 * Constraint block that pins a composable to the parent's bottom edge and centers it horizontally,
 * kept as one stateless object.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.constraintlayout.compose.ConstrainScope

internal object BottomCenterConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            centerHorizontallyTo(parent)
            bottom.linkTo(parent.bottom)
        }
    }
}

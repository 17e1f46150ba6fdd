/*
 * Anchors a composable to the parent's top and links both horizontal sides, which centers it
 * across the width.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentEdgesConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}

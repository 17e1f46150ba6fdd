package com.bradalia.luna.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bradalia.luna.R

/**
 * Lays out its children like a FrameLayout and draws a badge over the top-right corner of each
 * child whose badge is visible. A child's badge is the drawable set for it, or a red dot.
 * Badges start invisible.
 */
class BadgeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class Visibility { VISIBLE, INVISIBLE }

    private class Badge(var drawable: Drawable? = null, var visibility: Visibility = Visibility.INVISIBLE)

    private val badges = HashMap<View, Badge>()
    private val dot = ShapeDrawable(OvalShape()).apply { paint.color = ContextCompat.getColor(context, R.color.aug_red) }

    init {
        setWillNotDraw(false)
    }

    /** Shows or hides the badge of every child. */
    fun setBadgeVisibility(visibility: Visibility) {
        for (i in 0 until childCount) {
            setBadgeVisibilityForChild(getChildAt(i), visibility)
        }
    }

    fun setBadgeVisibilityForChild(child: View, visibility: Visibility) {
        badges.getOrPut(child) { Badge() }.visibility = visibility
        invalidate()
    }

    /** A null drawable gives the child the red dot again. */
    fun setBadgeForChild(child: View, drawable: Drawable?) {
        badges.getOrPut(child) { Badge() }.drawable = drawable
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        for ((child, badge) in badges) {
            if (badge.visibility == Visibility.VISIBLE && child.parent === this) {
                // The badge is two fifths of the child's width, in its top-right corner.
                val size = child.width * 2 / 5
                (badge.drawable ?: dot).apply { setBounds(child.right - size, child.top, child.right, child.top + size) }.draw(canvas)
            }
        }
    }
}

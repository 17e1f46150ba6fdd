package com.bradalia.luna.ui.main.house.activityFeed

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bradalia.luna.R
import com.bumptech.glide.Glide

/**
 * An event's icon with a small label in its lower corner.
 */
class LabelIconView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mainImage = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    val labelView: View? = View(context).also {
        it.setBackgroundResource(R.color.aug_green)
        val size = (12 * resources.displayMetrics.density).toInt()
        addView(it, LayoutParams(size, size, Gravity.BOTTOM or Gravity.END))
    }

    /** Loads the icon circle-cropped, with the blank profile while it loads or when it fails. */
    fun loadMainImage(url: String?) {
        Glide.with(this).load(url).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile)
            .transform(GlideCircleTransform()).into(mainImage)
    }
}

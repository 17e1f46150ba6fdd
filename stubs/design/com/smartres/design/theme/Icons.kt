// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.smartres.design.theme

import androidx.annotation.DrawableRes
import com.bradalia.luna.R

enum class Icons(@get:DrawableRes val resId: Int) {
    ARROW_LEFT(R.drawable.ic_arrow_left),
}

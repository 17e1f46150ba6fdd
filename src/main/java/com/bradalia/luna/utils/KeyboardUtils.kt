/*
 * Hides the soft keyboard of an activity's window from a static helper.
 */
package com.bradalia.luna.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class KeyboardUtils {

    companion object {

        /**
         * Hides the soft keyboard of the activity's window.
         */
        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Falls back to the decor view when nothing has focus, so a window token is still
            // passed; flag 0 adds no extra condition to the hide.
            imm.hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
        }
    }
}

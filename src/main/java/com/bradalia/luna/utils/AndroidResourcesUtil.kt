package com.bradalia.luna.utils

import android.content.res.Resources

object AndroidResourcesUtil {

    /**
     * A resource id is 0xPPTTEEEE: it names a package (PP) and a type (TT), neither of which is 0.
     */
    @JvmStatic
    fun isValidResourceId(resId: Int): Boolean = resId ushr 24 != 0 && resId and 0x00FF0000 != 0

    @JvmStatic
    fun getResourceName(resources: Resources, resId: Int): String? = try {
        resources.getResourceName(resId)
    } catch (e: Resources.NotFoundException) {
        null
    }
}

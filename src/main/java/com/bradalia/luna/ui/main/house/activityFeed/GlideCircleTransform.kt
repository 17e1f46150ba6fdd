/*
 * Crops a bitmap to its centred square and paints that square as an anti-aliased circle onto an
 * ARGB_8888 bitmap of the same size, so it can serve as a Glide transformation; transform ignores
 * the requested output width and height.
 */
package com.bradalia.luna.ui.main.house.activityFeed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideCircleTransform : BitmapTransformation() {
    fun cropToCircle(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if ( source == null ) {
            return null
        }
        val size = Math.min(source.width, source.height)

        // Centres the square crop, so a 300x200 source gives size 200, x 50 and y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squared = Bitmap.createBitmap(source, x, y, size, size)

        // Takes a bitmap of the needed size from Glide's pool when one is available, and allocates
        // a new one only when the pool returns null.
        var result = pool[size,size, Bitmap.Config.ARGB_8888]
        if ( result == null ) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        // Centre and radius are both half the side, so the circle touches all four edges of the
        // square.
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        return result
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return cropToCircle(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}

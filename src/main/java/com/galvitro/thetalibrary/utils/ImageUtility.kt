/*
 * Builds circular bitmap thumbnails from encoded image bytes. createCircleThumb copies a square
 * pixel by pixel and clears alpha outside the inscribed circle. createCircleThumbForDualfish
 * decodes one square region, rotates it unless isSc2, and clips it to a circle on a canvas. It
 * returns null on any failure.
 */
package com.galvitro.thetalibrary.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Rect
import androidx.core.graphics.createBitmap
import timber.log.Timber

object ImageUtility {
    /**
     * Copies a height-by-height square whose left edge sits at half the height, so a source 200
     * high reads x 100 to 299; the source must be at least 1.5 times as wide as it is tall.
     */
    fun createCircleThumb(rawThumb: ByteArray): Bitmap? {
        val source = BitmapFactory.decodeByteArray(rawThumb, 0, rawThumb.size) ?: return null
        val dst = createBitmap(source.height, source.height, Bitmap.Config.ARGB_8888)
        val h: Int = source.height / 2

        for (y in 0 until source.height) {
            for (x in 0 until source.height) {
                val c = source.getPixel(source.height / 2 + x, y)
                var a = loadA(c)
                // Pixels on or beyond radius h from (h, h) become fully transparent; with h = 100,
                // pixel (0, 0) gives 20000 >= 10000 and is cleared.
                if ((h - x) * (h - x) + (h - y) * (h - y) >= h * h) {
                    a = 0
                }
                val r = loadR(c)
                val g = loadG(c)
                val b = loadB(c)
                dst.setPixel(x, y, makeArgb(a, r, g, b))
            }
        }
        return dst
    }

    @Suppress("SameParameterValue")
    fun createCircleThumbForDualfish(rawThumb: ByteArray,isSc2:Boolean = false): Bitmap? {
        return try {
            val decoder = BitmapRegionDecoder.newInstance(rawThumb, 0, rawThumb.size, true)
            // For a width of 1000, section is 400 and the region spans x 550 to 950 and y 50 to
            // 450.
            val section = decoder.width / 5 * 2
            val center = decoder.width / 2 + decoder.width / 20
            val rect = Rect(center, decoder.width / 20, center + section, decoder.width / 20 + section)
            val thumbnail = decoder.decodeRegion(rect, null)
            val matrix = Matrix().apply {
                if (!isSc2) {
                    postRotate(-90f)
                }
            }
            val bitmap = Bitmap.createBitmap(thumbnail, 0, 0, section, section, matrix, true)

            val dstBmp = Bitmap.createBitmap(
                section,
                section,
                Bitmap.Config.ARGB_8888
            )
            val path = Path()
            path.addCircle(section.toFloat() / 2, section.toFloat() / 2,
                (decoder.width / 5).toFloat(), Path.Direction.CCW)
            val canvas = Canvas(dstBmp)
            canvas.clipPath(path)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            dstBmp
        } catch (e: Exception) {
            Timber.d("createCircleThumbForDualfish failed")
            null
        }
    }

    private fun loadA(c: Int) = c ushr 24

    private fun makeArgb(a: Int, r: Int, g: Int, b: Int) =
        a shl 24  or (r shl 16) or (g shl 8) or b

    private fun loadR(c: Int) = c shr 16 and 0xFF

    private fun loadG(c: Int) = c shr 8 and 0xFF

    private fun loadB(c: Int) = c and 0xFF
}

package com.lanmedex.common_base.util.code

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object CodeUtils {

    /**
     * A width x height QR code of content, with logo (if any) drawn in its middle at a fifth of the
     * width; high error correction keeps the code readable under the logo. Empty content gives null.
     */
    @JvmStatic
    fun createImage(content: String?, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        if (logo != null && logo.width > 0 && logo.height > 0) {
            val size = width / 5f
            val left = (width - size) / 2
            val top = (height - size) / 2
            Canvas(bitmap).drawBitmap(logo, null, RectF(left, top, left + size, top + size), null)
        }
        return bitmap
    }
}

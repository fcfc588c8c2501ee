// Stand-in for the MLKit camera-scanning library (not served; the camera is a device): the
// "camera" is the picture at <cache>/camera/frame.png, decoded with ZXing core; the result travels
// back to the caller in the intent extra SCAN_RESULT.
package com.king.mlkit.vision.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File

class CameraScan(context: Context) {
    /** What the camera sees. */
    val frame = File(context.cacheDir, "camera/frame.png")

    /** Looks once and hands the code found to the callback with the picture; null when none is found. */
    fun startCamera(callback: (result: String?, picture: Bitmap?) -> Unit) {
        val picture = if (frame.exists()) BitmapFactory.decodeFile(frame.path) else null
        callback(picture?.let(::decode), picture)
    }

    private fun decode(picture: Bitmap): String? {
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        val source = RGBLuminanceSource(picture.width, picture.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            null
        }
    }

    companion object {
        const val SCAN_RESULT = "SCAN_RESULT"

        @JvmStatic
        fun parseScanResult(data: Intent?): String? = data?.getStringExtra(SCAN_RESULT)
    }
}

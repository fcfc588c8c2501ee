package com.lanmedex.ce.activity.user

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getUserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class UserCardActivityTest : BackendTest() {

    @Test
    fun memberCardShowsTheNameAndAQrCodeOfTheUserNumber() {
        signIn()
        val user = getUserInfo()!!
        val activity = Robolectric.buildActivity(
            UserCardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), UserCardActivity::class.java)
        ).setup().get()

        assertEquals(user.nickName, activity.findViewById<TextView>(R.id.name).text.toString())
        val bitmap = (activity.findViewById<ImageView>(R.id.code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(user.userNo, decoded.text)
    }
}

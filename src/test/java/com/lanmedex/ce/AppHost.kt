package com.lanmedex.ce

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command's host (README: run.sh), not a test: it plays Android's part only. It starts
 * the stand-in backend, launches the manifest's launcher activity, then each activity the app
 * itself starts, runs their loopers for a while, and saves a screenshot of every screen it
 * reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost : BackendTest() {

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var count = 0
        while (next != null && count < 20) {
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, next).setup().get()
            settle(3_000)
            save(activity, File(out, "%02d-%s.png".format(++count, cls.simpleName)))
            println("screen $count: ${cls.name}")
            next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
    }

    /** Lets time pass as on a device: the app's delays and requests complete. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun save(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val view = dialog.window!!.decorView
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

package com.lanmedex.ce.activity.user

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.AboutActivity
import com.lanmedex.ce.download.UpdateService
import com.lanmedex.common_web.WebUrlActivity
import com.lanmedex.stub.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingActivityTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun cacheAboutAgreementsAndUpdateDownload() {
        signIn()
        File(app.cacheDir, "pictures").apply { mkdirs() }.resolve("old.jpg").writeBytes(ByteArray(300 * 1024))
        val activity = open(SettingActivity::class.java)
        val size = activity.findViewById<TextView>(R.id.cleanSize)
        assertNotEquals("0K", size.text.toString())
        activity.findViewById<android.view.View>(R.id.clear).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.commit).performClick()
        assertEquals("0K", size.text.toString())

        activity.findViewById<android.view.View>(R.id.about).performClick()
        val about = open(AboutActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertEquals("V4.0.0", about.findViewById<TextView>(R.id.version).text.toString())
        activity.findViewById<android.view.View>(R.id.privacy).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(WebUrlActivity::class.java.name, it.component!!.className)
            assertEquals("隐私政策", it.getStringExtra("title"))
        }

        // What Android does for a bound service: create it and hand its binder to the connection.
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UpdateService::class.java), service.onBind(Intent(app, UpdateService::class.java))
        )
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<android.view.View>(R.id.check).performClick()
        waitUntil { latestDialog() is AlertDialog }
        val update = latestDialog()!!
        assertEquals("V4.1.0", update.findViewById<TextView>(R.id.update_version).text.toString())
        update.findViewById<TextView>(R.id.update_commit).performClick()

        var install: Intent? = null
        waitUntil { (install ?: shadowOf(app).nextStartedActivity)?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.lanmedex.ce.fileprovider/update/hl.apk", install.data.toString())
        assertEquals("placeholder app.apk\n", File(app.filesDir, "update/hl.apk").readText())
    }

    @Test
    fun updateIsOfferedOnlyForAHigherVersion() {
        signIn()
        val update = Backend.seed().getAsJsonObject("configs").getAsJsonObject("ANDROID_VERSION")
        // The served 4.1.0, then 4.9.1: parts compare as numbers, so 4.10.0 is the newer.
        for ((installed, offered) in listOf("4.0.9" to true, "4.1.0" to false, "4.1" to false, "4.0.10" to true, "5.0" to false,
                "4.10.0" to false)) try {
            if (installed == "4.10.0") update.addProperty("version", "4.9.1")
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = installed
            org.robolectric.shadows.ShadowDialog.reset()
            val activity = open(SettingActivity::class.java)
            activity.findViewById<android.view.View>(R.id.check).performClick()
            waitUntil { latestDialog() != null || lastToast() == "暂无更新" }
            if (offered) assertTrue(installed, latestDialog() is AlertDialog)
            else assertNull(installed, latestDialog())
            org.robolectric.shadows.ShadowToast.reset()
        } finally {
            update.addProperty("version", "4.1.0")
        }
    }
}

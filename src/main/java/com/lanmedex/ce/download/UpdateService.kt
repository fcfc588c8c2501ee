/*
 * A client binds through bindService, gets the DownloadBinder and calls start. The URL is checked
 * and onStart runs on the calling thread. A new thread then streams the HTTP body into
 * filesDir/update/<name>.apk. All later callbacks are posted through main, so setMax, onProgress
 * and then onFinish or onError arrive in order on the main thread. If onFinish returns false,
 * install gives the file to the system installer through a FileProvider URI.
 */
package com.lanmedex.ce.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a new version's APK for the client bound to it (callbacks on the main thread) and then
 * opens the system installer, unless the client takes the file over.
 */
class UpdateService : Service() {

    interface DownloadCallback {
        fun onStart()

        /** progress is 0..100. */
        fun onProgress(progress: Float, totalSize: Long)

        fun setMax(totalSize: Long)

        /** Returns true when the client handles the file itself; false lets the service install it. */
        fun onFinish(file: File): Boolean

        fun onError(msg: String?)
    }

    inner class DownloadBinder : Binder() {
        fun start(callback: DownloadCallback, name: String?, url: String?) = download(callback, name, url)
    }

    private val binder = DownloadBinder()
    private val main = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent): IBinder = binder

    private fun download(callback: DownloadCallback, name: String?, url: String?) {
        if (url.isNullOrEmpty()) {
            callback.onError("下载地址无效")
            return
        }
        callback.onStart()
        // A null name gives update.apk. A file already there with that name is overwritten,
        // because outputStream truncates it.
        val file = File(File(filesDir, "update").apply { mkdirs() }, "${name ?: "update"}.apk")
        Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                // Any status other than 200 goes to the IOException path, which deletes the
                // partial file.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
                // This is -1 when the server sends no length, and then every reported percent is
                // 0.
                val total = connection.contentLengthLong
                main.post { callback.setMax(total) }
                var done = 0L
                var shown = -1
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Long arithmetic keeps large sizes from overflowing. For example,
                            // 4,096 of 10,000 bytes gives 4096*100/10000 = 40.
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            // A progress update is posted only when the whole percent changes, not
                            // for every 8 KB buffer.
                            if (percent != shown) {
                                shown = percent
                                main.post { callback.onProgress(percent.toFloat(), total) }
                            }
                        }
                    }
                }
                main.post { if (!callback.onFinish(file)) install(file) }
            } catch (e: IOException) {
                // The partial file is removed, so a later try starts from an empty file. The user
                // sees a fixed message rather than the exception text.
                file.delete()
                main.post { callback.onError("下载失败，请稍后重试") }
            } finally {
                connection?.disconnect()
            }
        }.start()
    }

    private fun install(file: File) {
        // The authority must match a FileProvider declared as <package>.fileprovider whose paths
        // cover filesDir/update. Otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // NEW_TASK is needed because a Service has no task of its own to start the activity in.
        // The read grant lets the installer open the content URI.
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    companion object {
        @JvmStatic
        fun bindService(context: Context, connection: ServiceConnection) {
            context.bindService(Intent(context, UpdateService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}

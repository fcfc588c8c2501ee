package com.lanmedex.ce.activity.code

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.king.mlkit.vision.camera.CameraScan
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity
import com.tbruyelle.rxpermissions3.RxPermissions

/**
 * The code scanner: the first code the camera reads goes back to the caller as
 * CameraScan.SCAN_RESULT. Back, or a refused camera permission, returns no result.
 */
class CodeScanWxActivity : BaseActivity() {

    override fun layId(): Int = R.layout.activity_code_scan_wx

    override fun onViewCreate(savedInstanceState: Bundle?) {
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) startCamera() else finish()
        }
    }

    private fun startCamera() {
        val preview = findViewById<ImageView>(R.id.previewView)
        val result = findViewById<ImageView>(R.id.ivResult)
        CameraScan(this).startCamera { code, picture ->
            preview.setImageBitmap(picture)
            if (code != null) {
                result.setImageBitmap(picture)
                setResult(Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, code))
                finish()
            }
        }
    }
}

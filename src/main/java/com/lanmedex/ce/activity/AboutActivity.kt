/*
 * Shows an about screen whose label displays the installed app's version name.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity

class AboutActivity:BaseActivity() {
    override fun layId(): Int = R.layout.activity_about

    lateinit var version:TextView
    override fun onViewCreate(savedInstanceState: Bundle?) {

        version=findViewById(R.id.version)
        // Prefixes the version name with V, so a version name of 1.2.0 shows as V1.2.0.
        version.text="V${AppUtils.getAppVersionName()}"

    }
}

/*
 * Hosts a WebDataFragment and shows the title bar above it. The content id and type are read from
 * the intent and passed to the fragment, which then calls setTitle once its content has loaded.
 */
package com.lanmedex.common_web

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_view.bar.SuperTitleLayout

class WebActivity : BaseActivity() {
    var contentId = ""
    var type = -1
    lateinit var dataFragment: WebDataFragment
    /**
     * The getter is renamed so it does not clash with Activity.getTitle().
     */
    @get:JvmName("getTitle_2")
    lateinit var title: SuperTitleLayout

    override fun onViewCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        contentId = intent.getStringExtra("contentId").toString()
        type = intent.getIntExtra("type", -1)
        title = findViewById(R.id.title)
        // The fragment replaces whatever is in the detail_web container.
        dataFragment = WebDataFragment.newInstance(type, contentId).also {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.detail_web, it).commit()
        }
    }

    fun setTitle(titleString: String) {
        title.setTitle(titleString)
    }

    override fun layId(): Int {
        return R.layout.activity_web
    }
}

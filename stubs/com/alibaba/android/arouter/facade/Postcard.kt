// Stand-in for ARouter's Postcard (see ARouter.kt): the intent to one routed activity.
package com.alibaba.android.arouter.facade

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter

class Postcard(val path: String) {
    /** Opens the activity the path names; returns null when no activity has that name. */
    fun navigation(): Any? {
        val app = ARouter.application
        val activity = ARouter.getInstance().activityFor(path) ?: return null
        app.startActivity(Intent().setClassName(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return activity
    }
}

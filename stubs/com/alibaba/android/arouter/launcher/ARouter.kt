// Stand-in for ARouter (its route tables are made by an annotation processor and a Gradle plugin
// that this build doesn't run): a path such as "/login/LoginActivity" opens the manifest's activity
// of that simple name.
package com.alibaba.android.arouter.launcher

import android.app.Application
import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.Postcard

class ARouter private constructor() {

    fun build(path: String): Postcard = Postcard(path)

    /** Fills @Autowired fields in the real library; no class here declares any. */
    fun inject(target: Any) {}

    internal fun activityFor(path: String): String? {
        val name = path.substringAfterLast('/')
        return activities.firstOrNull { it.substringAfterLast('.') == name }
    }

    companion object {
        private val instance = ARouter()
        internal lateinit var application: Application
        private var activities: List<String> = emptyList()

        @JvmStatic
        fun init(application: Application) {
            this.application = application
            val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_ACTIVITIES)
            activities = info.activities?.map { it.name } ?: emptyList()
        }

        @JvmStatic
        fun getInstance(): ARouter = instance
    }
}

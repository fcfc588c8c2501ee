// Stand-in for RxPermissions (not served): asks Android's own permission API through a headless
// fragment and emits true when every asked permission is granted.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Offers only isGranted and request, unlike the RxPermissions library, which also has requestEach,
 * ensure, ensureEach and shouldShowRequestPermissionRationale; here each subscription to request
 * checks again and, unless all are granted, asks through one headless fragment kept under a fixed
 * tag.
 */
class RxPermissions private constructor(
    private val activity: () -> FragmentActivity,
    private val fragments: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, { fragment.childFragmentManager })

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity(), permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (permissions.all { isGranted(it) }) {
            emitter.onNext(true)
            emitter.onComplete()
        } else {
            val manager = fragments()
            val asker = manager.findFragmentByTag(TAG) as? PermissionFragment
                ?: PermissionFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
            asker.ask(arrayOf(*permissions), emitter)
        }
    }

    class PermissionFragment : Fragment() {
        private val pending = HashMap<Int, ObservableEmitter<Boolean>>()
        private var nextCode = 1

        fun ask(permissions: Array<String>, emitter: ObservableEmitter<Boolean>) {
            val code = nextCode++
            pending[code] = emitter
            @Suppress("DEPRECATION")
            requestPermissions(permissions, code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, results: IntArray) {
            val emitter = pending.remove(code) ?: return
            emitter.onNext(results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED })
            emitter.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

// Stand-in for com.melviro.support.sdk.core.WeakHandler (the absent melviro support library): a
// main-thread handler; BleBaseActivity only declares a field of this type.
package com.melviro.support.sdk.core

import android.os.Handler
import android.os.Looper

class WeakHandler(looper: Looper = Looper.getMainLooper()) : Handler(looper)

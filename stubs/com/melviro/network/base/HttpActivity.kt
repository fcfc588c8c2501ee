// Stand-in for com.melviro.network.base.HttpActivity (the absent melviro network library): the
// activity its screens extend. BleBaseActivity only needs an AppCompat activity under it.
package com.melviro.network.base

import androidx.appcompat.app.AppCompatActivity

open class HttpActivity : AppCompatActivity()

package com.lanmedex.ce.wxapi

import com.lanmedex.common_data.bean.other.CodeInfo

/**
 * App-wide state the screens share: the last location fix, the battery dictionaries the home tab
 * loads, and the WeChat share flags.
 */
object Constants {
    var locationLat = 0.0
    var locationLng = 0.0
    var locationAddress = ""

    var batteryVolts: MutableList<CodeInfo> = mutableListOf()
    var batteryTypes: MutableList<CodeInfo> = mutableListOf()

    /** Set when the user started a share, so the share reward is asked for on return. */
    var isShareDo = false

    /** Set by WXEntryActivity when WeChat reports the share as sent. */
    var is_share = false
}

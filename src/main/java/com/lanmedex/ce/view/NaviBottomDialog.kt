/*
 * Shows a bottom sheet that sends the stored station's coordinates and address to one of three map
 * apps for routing. initView binds three text views and gives each a click handler. The handler
 * checks whether that app's package is installed. If it is, the handler opens the app's route URI
 * built from the station. If not, it opens the app's store page when some activity can handle it.
 * Each click then dismisses the sheet. The handlers read the station only when tapped, so
 * setStations just has to come before the user taps.
 */
package com.lanmedex.ce.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_view.dialog.SuperBottomSheetDialog

class NaviBottomDialog(context: Context) : SuperBottomSheetDialog(context) {
    lateinit var mapG: TextView
    lateinit var mapB: TextView
    lateinit var mapT: TextView

    /**
     * Read inside the click handlers, not when the views are bound, so it may be set before or
     * after initView.
     */
    private var stations: Stations? = null

    override fun layResId() = R.layout.dialog_bottom_sheet_navi

    override fun getHeight() = -1

    override fun initView() {
        mapG = view.findViewById(R.id.mapG)
        mapB = view.findViewById(R.id.mapB)
        mapT = view.findViewById(R.id.mapT)
        mapG.setOnClickListener {
            // Same shape in all three handlers: open the route URI if the package is installed,
            // otherwise try the store page.
            if (isAvailable(context, "com.autonavi.minimap")) {
                // The address goes through Uri.encode so spaces or '&' in it cannot break the
                // query; lat and lon are inserted as their plain string form.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=户啦&slat=&slon=&sname=我的位置&dlat=" + stations?.lat + "&dlon=" + stations?.lon + "&dname=" + Uri.encode(stations?.address) + "&dev=0&t=0"))
                context.startActivity(intent)
            } else {
                val uri = Uri.parse("market://details?id=com.autonavi.minimap")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Without this check, startActivity would throw ActivityNotFoundException on a
                // device with no store app; here nothing opens and the sheet still closes.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            // Runs in both branches, so the sheet closes even when no app was launched.
            dismiss()
        }
        mapB.setOnClickListener {
            if (isAvailable(context, "com.baidu.BaiduMap")) {
                // Coordinates and the encoded name are packed into one destination parameter,
                // separated by '|'.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:${stations?.lat},${stations?.lon}|name:${Uri.encode(stations?.address)}&coord_type=gcj02"))
                context.startActivity(intent)
            } else {
                val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            dismiss()
        }
        mapT.setOnClickListener {
            if (isAvailable(context, "com.tencent.map")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=CurrentLocation&to=${Uri.encode(stations?.address)}&tocoord=${stations?.lat},${stations?.lon}&referer=户啦"))
                context.startActivity(intent)
            } else {
                val uri = Uri.parse("market://details?id=com.tencent.map")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            dismiss()
        }
    }

    /**
     * Copies every package name that getInstalledPackages returns into a list, then checks whether
     * the target name is in it; this full scan runs on every tap.
     */
    private fun isAvailable(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        //获取手机系统的所有应用包名信息,并保存在一个List集合中
        val packageInfos = packageManager.getInstalledPackages(0)
        val packageNames = ArrayList<String>()
        for (i in packageInfos.indices) {
            val packName = packageInfos[i].packageName
            packageNames.add(packName)
        }
        //判断packageNames中是否含有目标应用的包名
        return packageNames.contains(packageName)
    }

    /**
     * May be called again at any time; the next tap uses the latest value.
     */
    fun setStations(stations: Stations?) {
        this.stations = stations
    }
}

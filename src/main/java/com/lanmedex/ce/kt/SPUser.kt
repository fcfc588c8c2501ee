/*
 * Holds top-level helpers for three jobs: reading the saved user from SPUtils as Gson JSON,
 * building cascaded province, city and district lists from a district query, and formatting
 * prices, durations, distances, order states and month ranges for display. The lateinit lists must
 * be filled by loadCityInfo, or by setting locateResult and calling getCityInfo, before they are
 * read; reading them earlier throws UninitializedPropertyAccessException. Each extension wrapper
 * carries its own @JvmName, so Java callers see it under a name distinct from the top-level
 * function it delegates to.
 */
package com.lanmedex.ce.kt

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.LocateResult
import com.lanmedex.common_data.bean.login.UserEntity
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

lateinit var locateResult: LocateResult

/**
 * Names and codes share indices: province[i] goes with provinceCode[i], city[i][j] with
 * cityCode[i][j], and districts[i][j][k] with districtsCode[i][j][k].
 */
lateinit var province: List<String>
lateinit var city: List<List<String>>

lateinit var provinceCode: List<String>
lateinit var cityCode: List<List<String>>

lateinit var districts: List<List<List<String>>>
lateinit var districtsCode: List<List<List<String>>>

fun getUserInfo(): UserEntity? {
    val userInfo = SPUtils.getInstance().getString("userInfo")
    // A missing key reads as an empty string, which gives null instead of a parse.
    return if(userInfo.isEmpty()) null else Gson().fromJson(userInfo,UserEntity::class.java)
}

fun getUserPhone(): String? {
    // A null or empty mobile becomes "", and the stored JSON is parsed twice.
    return if(getUserInfo()?.mobile.isNullOrEmpty()) "" else getUserInfo()?.mobile
}


/** The stored user and phone, read as properties. */
val userInfo: UserEntity?
    @JvmName("savedUserInfo") get() = getUserInfo()

val userPhone: String?
    @JvmName("savedUserPhone") get() = getUserPhone()

fun getCityInfo(){
    // Only the first top-level result (the country) is walked, three levels deep; an empty result
    // list throws.
    val districtsP = locateResult.districts[0].districts
    province = districtsP.map { it.name }.toMutableList()
    provinceCode = districtsP.map { it.adcode }.toMutableList()
    val cityT = mutableListOf<MutableList<String>>()
    val cityTCode = mutableListOf<MutableList<String>>()
    val districtsT = mutableListOf<MutableList<MutableList<String>>>()
    val districtsCodeT = mutableListOf<MutableList<MutableList<String>>>()
    for(i in province.indices){
        val cityNames = districtsP[i].districts.map { it.name }.toMutableList()
        val cityCodes = districtsP[i].districts.map { it.adcode }.toMutableList()
        cityT.add(cityNames)
        cityTCode.add(cityCodes)
        val districtNames = mutableListOf<MutableList<String>>()
        val districtCodes = mutableListOf<MutableList<String>>()
        for(j in cityNames.indices){
            val names = districtsP[i].districts[j].districts.map { it.name }.toMutableList()
            val codes = districtsP[i].districts[j].districts.map { it.adcode }.toMutableList()
            districtNames.add(names)
            districtCodes.add(codes)
        }
        districtsT.add(districtNames)
        districtsCodeT.add(districtCodes)
    }
    city = cityT
    cityCode = cityTCode
    districts = districtsT
    districtsCode = districtsCodeT
}

/** Fills the lists above once, from AMap's district query (country, provinces, cities, districts). */
suspend fun loadCityInfo() {
    // Only province is checked, and it is set after the request succeeds, so a failed request
    // leaves it unset and the next call retries.
    if (::province.isInitialized) return
    locateResult = HttpRequest.locateService.district(mapOf("keywords" to "中国", "subdistrict" to 3))
    getCityInfo()
}

fun toDoubleNum(price:String?):String{
    // For example "12.5" gives "12.50"; text that is not numeric throws NumberFormatException, and
    // the default locale picks the decimal mark.
    return if(price.isNullOrEmpty())  "0.00" else String.format("%.2f", price.toFloat())
}

@JvmName("toDoubleNumOf")
fun String?.toDoubleNum(): String = toDoubleNum(this)

fun toSingleNum(price: Float):String{
    return String.format("%.1f", price)
}

fun getBigPrice(price:String,isBig:Boolean):String{
    // Splits the two-decimal text: "12.5" gives "12" when isBig, otherwise ".50" (also where the locale writes "12,50").
    return if(isBig) toDoubleNum(price).split(".", ",")[0] else "."+toDoubleNum(price).split(".", ",")[1]
}

fun getHourMinute(minute:Int):String{
    // For example 135 gives 2 and 15, so "2小时15分钟"; 120 gives "2小时", and 45 gives "45分钟".
    val hour = minute / 60
    val restMinute = minute % 60
    return if(hour > 0){
        if(restMinute == 0) "${hour}小时" else "${hour}小时${restMinute}分钟"
    }else{
        "${restMinute}分钟"
    }
}

@JvmName("hourMinuteOf")
fun Int.getHourMinute(): String = getHourMinute(this)

/**
 * The float goes through its text form, so 3.456f gives "3.46".
 */
fun Float.toDoubleNum(): String = toDoubleNum(toString())

fun getHour(minute:Int):String{
    // For example 120 gives "2", while 90 gives 1.5, so "1.5".
    return if(minute %60 == 0)  "${minute/60}" else toSingleNum(minute/60F)
}


fun getOrderStatus(status:String?):String{
    // Any other code, null included, gives "未知".
    return when(status){
        "0" -> "待支付"
        "1" -> "支付成功"
        "2" -> "充电中"
        "3" -> "已完成"
        "4" -> "终止"
        "-1" -> "支付失败"
        "-2" -> "充电失败"
        "-3" -> "已关闭"
        "-4" -> "退款"
        else -> "未知"
    }
}

@JvmName("orderStatusOf")
fun String?.getOrderStatus(): String = getOrderStatus(this)

fun getStartEndTime(date: Date):String{
    val calendar  = Calendar.getInstance()
    calendar.time = date
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)+1
    // Month and day are not zero-padded, so a leap-year February gives "Y-2-1 00:00:00,Y-2-29
    // 23:59:59".
    val firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
    val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    val firstTime = ("$year-$month-$firstDay 00:00:00")
    val endTime = ("$year-$month-$lastDay 23:59:59")
    return "$firstTime,$endTime"
}

@JvmName("startEndTimeOf")
fun Date.getStartEndTime(): String = getStartEndTime(this)

fun getDistance(locationLatLng:LatLng,positionLatLng:LatLng):String{
    // The straight-line metres are truncated to an int: 1534 gives "1.5km", and 999 gives "999米".
    val distance = AMapUtils.calculateLineDistance(locationLatLng,positionLatLng).toInt()
   return if(distance >= 1000) toSingleNum(distance/1000F)+"km" else "${distance}米"
}

@JvmName("distanceTo")
fun LatLng.getDistance(positionLatLng: LatLng): String = getDistance(this, positionLatLng)

/**
 * 距离
 */
fun getDistance(distance:String?):String{
  return if(distance.isNullOrEmpty()){
      "0米"
  }else{
      // Only whole-number text parses; "12.5" throws NumberFormatException.
      val meters = distance.toInt()
      if(meters >= 1000) toSingleNum(meters/1000F)+"km" else "${meters}米"
  }
}

@JvmName("distanceOf")
fun String?.getDistance(): String = getDistance(this)


fun isValidFormat(input: String): Boolean {
    // For example "HL12-A3456" matches, while lowercase letters or extra digits do not.
    val regex = Regex("^HL\\d{2}-[A-Z]\\d{4}$")
    return regex.matches(input)
}

fun isNumber(content: String): Boolean {
    // The star allows zero digits, so an empty string counts as a number.
    val pattern = Pattern.compile("^\\d*$");
    val matcher = pattern.matcher(content)
    return  matcher.matches()
}

@JvmName("isNumberOf")
fun String.isNumber(): Boolean = isNumber(this)

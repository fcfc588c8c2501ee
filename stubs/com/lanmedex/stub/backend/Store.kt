// The project's stand-in for the app's backend, which can't be had here: the state it keeps in
// memory (seed data from seed.json, users, codes, tokens, orders, bills...) and the beans it builds
// from that state. The beans are the app's own, so every non-null field is always sent.
package com.lanmedex.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanmedex.common_data.bean.elector.CarInfo
import com.lanmedex.common_data.bean.home.Message
import com.lanmedex.common_data.bean.locate.Equipment
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_data.bean.locate.SysResource
import com.lanmedex.common_data.bean.login.UserEntity
import com.lanmedex.common_data.bean.order.RechargeStatus
import com.lanmedex.common_data.bean.pay.Account
import com.lanmedex.common_data.bean.pay.Admin
import com.lanmedex.common_data.bean.pay.Pile
import com.lanmedex.common_data.bean.pay.Price
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.lanmedex.common_data.bean.user.FeedbackBean
import com.lanmedex.common_data.bean.user.Gift
import com.lanmedex.common_data.bean.user.SignDate
import com.lanmedex.common_data.bean.user.SignScore

import java.io.File
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.absoluteValue
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** An answer other than success: HTTP status and envelope status are both [status]. */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

internal fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

internal fun now() = System.currentTimeMillis()
internal fun fmt(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern, Locale.ROOT).format(Date(ms))
internal fun day(ms: Long) = fmt(ms, "yyyy-MM-dd")

/** Money is kept in cents; "12.5" -> 1250, 1250 -> "12.50". */
internal fun cents(text: String?): Long =
    text?.toBigDecimalOrNull()?.movePointRight(2)?.setScale(0, RoundingMode.HALF_UP)?.toLong() ?: 0
internal fun yuan(cents: Long): String = BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString()

internal fun isPhone(text: String) = Regex("^1[3-9]\\d{9}$").matches(text)

internal fun sha(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** Great-circle distance in meters. */
internal fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6371008.8
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * r * asin(sqrt(a))
}

internal class Station(val id: String, val name: String, val type: String, val code: String, val lat: Double, val lon: Double,
                       val address: String, val province: String, val city: String, val district: String, val area: String,
                       val status: String, val sortType: Int?, val underground: Int?, val vertical: Int?, val prices: List<Price>) {
    val piles = mutableListOf<PileRec>()
}

/** A pile: bike piles are "<station code>W<nn>", car piles carry an 8-character code. */
internal class PileRec(val id: String, val station: Station, val number: Int, val code: String, val equCode: String,
                      val offline: Boolean)

internal class User(val id: String, var mobile: String, val userNo: String, val created: Long) {
    var nickName = ""
    var birthday = ""
    var thumb = ""
    var openid = ""
    var loginWay = "1"
    var lastLogin = created
    var balance = 0L
    var freeTime = 0
    var integral = 0
    var lastShareDay = ""
    val favourites = linkedSetOf<String>()
    val cars = mutableListOf<CarInfo>()
    val signs = mutableListOf<SignDate>()
    val scores = mutableListOf<SignScore>()
    val gifts = mutableListOf<GiftRec>()
    val messages = mutableListOf<MessageRec>()
    val feedback = mutableListOf<FeedbackBean>()
}

internal class GiftRec(val id: String, val duration: String, val remark: String, val created: Long, val expires: Long) {
    var gotAt: Long? = null
}

internal class MessageRec(val id: String, val cls: Int, val title: String, val content: String, val sent: Long) {
    var readAt: Long? = null
}

internal class Bill(val id: String, val billNo: String, val user: User, val type: String, val amount: Long, val before: Long,
                    val after: Long, val body: String, val payWay: String, val order: Order?, val created: Long)

internal class Order(val id: String, val orderNo: String, val user: User, val pile: PileRec, val minutes: Int, val amount: Long,
                     val payWay: String, val chargeWay: String, val created: Long) {
    var paidAt: Long? = null
    var stoppedAt: Long? = null
    var refund = 0L
    var bill: Bill? = null
    var prepayId = ""
    var wx: WxPayInfo? = null
    val startElectric = 20 + id.hashCode().absoluteValue % 30
}

internal class FileRec(val id: String, val name: String, val bytes: ByteArray, val type: String, val created: Long)

internal class SmsCode(val code: String, val sent: Long)

/** A WeChat Pay order; WeChat can't confirm it here, so it stays unpaid. */
internal class Payment(val prepayId: String, val user: User, val amount: Long, val what: String, val created: Long)

internal class Store(val seed: JsonObject) {
    private var seq = 10000L
    fun nextId() = (++seq).toString()

    val tenantId: String = seed.obj("tenant").str("id")
    val tenantName: String = seed.obj("tenant").str("name")
    val stations = mutableListOf<Station>()
    val users = linkedMapOf<String, User>()
    val tokens = mutableMapOf<String, String>()
    val captchas = mutableMapOf<String, String>()
    val sms = mutableMapOf<String, SmsCode>()
    val orders = mutableListOf<Order>()
    val bills = mutableListOf<Bill>()
    val files = mutableMapOf<String, FileRec>()
    val payments = mutableListOf<Payment>()
    val installs = mutableListOf<JsonObject>()
    val faults = mutableListOf<JsonObject>()

    init {
        for (s in seed.arr("stations").map { it.asJsonObject }) {
            val prices = s.arr("prices").map { p ->
                val o = p.asJsonObject
                Price(o.get("discount")?.asFloat, o.get("amount").asFloat, o.get("hour").asFloat)
            }
            val station = Station(s.str("id"), s.str("name"), s.str("type"), s.str("code"), s.get("lat").asDouble,
                s.get("lon").asDouble, s.str("address"), s.str("province"), s.str("city"), s.str("district"),
                areaName(s.str("district")), s.str("status"), s.get("sortType")?.asInt, s.get("underground")?.asInt,
                s.get("vertical")?.asInt, prices)
            val count = s.get("piles").asInt
            val offline = s.get("offline")?.asInt ?: 0
            val carCodes = s.arr("carCodes").map { it.asString }
            for (n in 1..count) {
                val code = station.code + "W" + "%02d".format(n)
                station.piles += PileRec(station.id + "%02d".format(n), station, n, code, carCodes.getOrElse(n - 1) { code },
                    n > count - offline)
            }
            stations += station
        }
    }

    /** "330106" -> "浙江省杭州市西湖区", from the district tree. */
    private fun areaName(adcode: String): String {
        fun path(node: JsonObject, trail: String): String? {
            val name = if (node.str("level") == "country") "" else trail + node.str("name")
            if (node.str("adcode") == adcode) return name
            return node.arr("districts").firstNotNullOfOrNull { path(it.asJsonObject, name) }
        }
        return path(seed.obj("districts"), "") ?: ""
    }

    fun userOf(token: String?): User? = tokens[token ?: return null]?.let { users[it] }

    fun login(user: User, way: String): String {
        user.loginWay = way
        user.lastLogin = now()
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return token
    }

    /** A new account gets the seed's welcome balance (as a gift bill), free time, gifts and messages. */
    fun newUser(mobile: String): User {
        val id = nextId()
        val user = User(id, mobile, "HL" + id.padStart(8, '0'), now())
        user.nickName = if (mobile.isNotEmpty()) "用户" + mobile.takeLast(4) else "微信用户" + id.takeLast(4)
        val gift = seed.obj("newUser")
        addBill(user, "5", cents(gift.str("balance")), "新用户赠送", "3", null)
        user.freeTime = gift.get("freeTime").asInt
        for (g in gift.arr("gifts").map { it.asJsonObject }) {
            val days = g.get("days").asLong
            user.gifts += GiftRec(nextId(), g.str("duration"), g.str("remark"), user.created, user.created + days * 86_400_000)
        }
        seed.arr("messages").forEachIndexed { i, m ->
            val o = m.asJsonObject
            user.messages += MessageRec(nextId(), o.get("messageclass").asInt, o.str("title"), o.str("content"),
                user.created - i * 60_000L)
        }
        users[id] = user
        return user
    }

    fun addBill(user: User, type: String, amount: Long, body: String, payWay: String, order: Order?): Bill {
        val before = user.balance
        user.balance += if (type == "2" || type == "3" || type == "4") -amount else amount
        val id = nextId()
        val billNo = "B" + fmt(now(), "yyyyMMddHHmmss") + id
        val bill = Bill(id, billNo, user, type, amount, before, user.balance, body, payWay, order, now())
        bills += bill
        return bill
    }

    fun message(user: User, cls: Int, title: String, content: String) {
        user.messages += MessageRec(nextId(), cls, title, content, now())
    }

    fun wxPay(user: User, amount: Long, what: String): WxPayInfo {
        val wx = seed.obj("wxPay")
        // The prepay id is made up here from the clock and a random UUID. No request goes to
        // WeChat Pay, whereas in WeChat Pay a prepay id is issued by WeChat's own order API.
        val prepayId = "wx" + fmt(now(), "ddHHmmss") + UUID.randomUUID().toString().replace("-", "").take(22)
        payments += Payment(prepayId, user, amount, what, now())
        return WxPayInfo(wx.str("appid"), wx.str("partnerid"), prepayId, "Sign=WXPay",
            UUID.randomUUID().toString().replace("-", ""), (now() / 1000).toString(), "")
    }

    // ---- orders: status and readings are computed from the clock ----

    fun status(o: Order, t: Long = now()): String {
        val paid = o.paidAt ?: return if (t - o.created > seed.get("unpaidCloseMinutes").asLong * 60_000) "-3" else "0"
        val start = paid + seed.get("orderStartSeconds").asLong * 1000
        return when {
            o.stoppedAt != null -> "4"
            t < start -> "1"
            t < start + o.minutes * 60_000L -> "2"
            else -> "3"
        }
    }

    fun chargeStart(o: Order): Long? = o.paidAt?.let { it + seed.get("orderStartSeconds").asLong * 1000 }

    /** Minutes charged so far (0 before the start, at most the ordered minutes). */
    fun chargedMinutes(o: Order): Double {
        val start = chargeStart(o) ?: return 0.0
        val end = minOf(o.stoppedAt ?: now(), start + o.minutes * 60_000L)
        return ((end - start) / 60_000.0).coerceIn(0.0, o.minutes.toDouble())
    }

    fun busy(p: PileRec) = orders.any { it.pile === p && status(it) in setOf("1", "2") }

    /** Reading at minute m: 1 battery %, 2 temperature, 3 voltage, 4 current. */
    fun reading(o: Order, type: String, m: Double): Float {
        val car = o.pile.station.type == "1"
        val share = if (o.minutes > 0) m / o.minutes else 0.0
        val v = when (type) {
            "1" -> o.startElectric + (100 - o.startElectric) * (1 - exp(-m / 120))
            "2" -> 25 + 12 * (1 - exp(-m / 45))
            "3" -> (if (car) 350.0 else 48.0) + (if (car) 40 else 6) * share
            else -> if (car) 30 - 10 * share else 2.9 - 0.9 * share
        }
        return ((v * 10).roundToInt() / 10f)
    }

    fun btData(o: Order) = "AA%02X%04X%08X".format(o.pile.number, o.minutes, o.id.toLong())

    // ---- beans ----

    fun userEntity(u: User) = UserEntity(
        account = u.mobile, address = "", alipayOpenid = "", appWechatOpenid = u.openid, area = "", balance = yuan(u.balance),
        birthday = u.birthday, cityCode = "", createTime = fmt(u.created), districtCode = "", email = "",
        freeTime = u.freeTime.toString(), gender = "0", id = u.id, lastLogin = fmt(u.lastLogin), lockTime = "", loginOs = "2",
        loginWay = u.loginWay, mobile = u.mobile, nickName = u.nickName, provinceCode = "", realName = "", remark = "",
        integral = u.integral.toString(), settingUserId = "", status = "1", tenantId = tenantId, tenantName = tenantName,
        thumb = u.thumb, userNo = u.userNo, wechatOpenid = "", unionid = "", onlineFlag = "1"
    )

    fun orderUser(u: User) = userEntity(u).run {
        com.lanmedex.common_data.bean.order.User(account, address, alipayOpenid, appWechatOpenid, area, balance, birthday, cityCode,
            createTime, districtCode, email, freeTime, gender, id, lastLogin, lockTime, loginOs, loginWay, mobile, nickName,
            provinceCode, realName, remark, settingUserId, status, tenantId, tenantName, thumb, unionid, userNo, wechatOpenid)
    }

    fun payUser(u: User) = userEntity(u).run {
        com.lanmedex.common_data.bean.pay.User(account, address, alipayOpenid, appWechatOpenid, area, balance, birthday, cityCode,
            createTime, districtCode, email, freeTime, gender, id, integral, lastLogin, lockTime, loginOs, loginWay, mobile,
            nickName, provinceCode, realName, remark, settingUserId, status, tenantId, tenantName, thumb, unionid, userNo, wechatOpenid)
    }

    /** "0" free, "1" in use, "-1" offline. */
    private fun pileState(p: PileRec) = when {
        p.offline -> "-1"
        busy(p) -> "1"
        else -> "0"
    }

    fun stationBean(s: Station, user: User?, lat: Double?, lon: Double?, withEquipment: Boolean = true): Stations {
        val off = s.piles.count { it.offline }
        val charging = s.piles.count { !it.offline && busy(it) }
        val distance = if (lat != null && lon != null) haversine(lat, lon, s.lat, s.lon).roundToInt().toString() else "0"
        val img = SysResource("2024-01-01 00:00:00", "img" + s.id, "url", "/static/station${s.id}.png", "1",
            "{base}/static/station${s.id}.png")
        val equipment = if (!withEquipment) null else if (s.type == "1") {
            s.piles.map { equipment(s, it.equCode, it.id, mapOf("1" to pileState(it)), distance) }.toMutableList()
        } else {
            mutableListOf(equipment(s, s.code, "E" + s.id, s.piles.associate { it.number.toString() to pileState(it) }, distance))
        }
        return Stations(
            id = s.id, areaId = s.district, name = s.name, type = s.type, areaCode = s.district, provinceCode = s.province,
            cityCode = s.city, districtCode = s.district, area = s.area, address = s.address, lon = s.lon.toString(),
            lat = s.lat.toString(), imgId = img.id, status = s.status, delFlag = 0, adminId = "0", createTime = "2024-01-01 00:00:00",
            updateTime = "", remark = "", tenantId = tenantId, code = s.code,
            equIdList = if (s.type == "1") s.piles.map { it.id } else listOf("E" + s.id), sumCount = s.piles.size.toString(),
            btName = "HL" + s.code.takeLast(6), chargingCount = charging.toString(), usableCount = s.piles.size - off - charging,
            offCount = off, collectionFlg = user?.favourites?.contains(s.id) == true, distance = distance, imgResource = img,
            equipmentList = equipment, sortType = s.sortType, undergroundCount = s.underground, verticalCount = s.vertical,
            onlineFlag = if (off > 0) 0 else 1, operationType = 1
        )
    }

    private fun equipment(s: Station, code: String, id: String, piles: Map<String, String>, distance: String): Equipment {
        val free = piles.values.count { it == "0" }
        val busy = piles.values.count { it == "1" }
        val off = piles.values.count { it == "-1" }
        return Equipment(
            usablePile = piles, mac = "", qrCode = code, id = id, screenFlag = "0", adapter24gFlag = "0", messageVo = emptyMap(),
            monitorFlag = "0", cabinetType = "0", type = s.type, onlineFlag = if (off > 0) 0 else 1, areaCode = s.district,
            usableCount = free, chargingCount = busy.toString(), chargeType = s.type, streetlightFlag = "0", updateTime = "",
            distance = distance, station = mapOf("id" to s.id, "name" to s.name, "code" to s.code), code = code, equCode = code,
            identifyFlag = "0", sumCount = piles.size.toString(), status = s.status, stationId = s.id, equipmentList = null,
            adminId = "0", createTime = "2024-01-01 00:00:00", identifyOnlineFlag = emptyMap(), collectionFlg = false,
            areaId = s.district, name = s.name, provinceCode = s.province, cityCode = s.city, districtCode = s.district,
            area = s.area, address = s.address, lon = s.lon.toString(), lat = s.lat.toString(), imgId = "", delFlag = 0,
            remark = "", tenantId = tenantId, equIdList = listOf(id), btName = "HL" + code.takeLast(6), offCount = off,
            imgResource = null, sortType = s.sortType, undergroundCount = s.underground, verticalCount = s.vertical, operationType = 1
        )
    }

    fun pileBean(p: PileRec, user: User?) = Pile(
        areaCode = p.station.district, code = p.code, connectStatus = if (p.offline) "0" else "1", createTime = "2024-01-01 00:00:00",
        delFlag = "0", equCode = p.equCode, equId = if (p.station.type == "1") p.id else "E" + p.station.id,
        equIntCode = p.number.toString(), id = p.id, pileType = p.station.type, qrCode = p.code,
        realTimeStatus = if (p.offline) "2" else if (busy(p)) "1" else "0", remark = "",
        station = stationBean(p.station, user, null, null, withEquipment = false), status = if (p.offline) 0 else 1, updateTime = ""
    )

    fun orderBean(o: Order): RechargeStatus {
        val st = status(o)
        val start = chargeStart(o)
        val m = chargedMinutes(o)
        val done = st == "3" || st == "4"
        val planned = start?.let { it + o.minutes * 60_000L }
        val residue = if (st == "2") ((planned!! - now()) / 1000).coerceAtLeast(0) else if (st == "1") o.minutes * 60L else 0
        fun r(type: String) = if (st == "2") reading(o, type, m).toString() else null
        val consumed = if (o.paidAt == null) 0L else o.amount - o.refund
        return RechargeStatus(
            actualQuantity = "%.2f".format(Locale.ROOT, m / 60 * if (o.pile.station.type == "1") 7.0 else 0.15),
            actualTime = if (done) m.roundToInt() else null, areaId = o.pile.station.district, billId = o.bill?.id ?: "",
            billNo = o.bill?.billNo ?: "", billPayWay = o.payWay, chargeFlag = if (st == "2") "1" else "0", chargeWay = o.chargeWay,
            consumptionAmount = yuan(consumed), createTime = fmt(o.created), electricity = r("1"),
            endTime = when { o.stoppedAt != null -> fmt(o.stoppedAt!!); planned != null -> fmt(planned); else -> "" },
            equCode = o.pile.equCode, equId = o.pile.id, equIntCode = o.pile.number.toString(), id = o.id, lastTryTime = "",
            mobile = o.user.mobile, orderAmount = yuan(o.amount), orderMinutes = o.minutes, orderNo = o.orderNo, orderStatus = st,
            orderTryCount = "0", payAmount = if (o.paidAt != null) yuan(o.amount) else "0.00", payChannel = "4",
            payId = o.prepayId, payNo = o.bill?.billNo ?: o.prepayId, payTime = o.paidAt?.let { fmt(it) } ?: "",
            pile = pileBean(o.pile, o.user), pileCode = o.pile.code, pileId = o.pile.id, pileType = o.pile.station.type,
            preAmount = yuan(o.amount), refundAmount = yuan(o.refund), remark = "", residueTime = residue.toString(),
            startTime = start?.let { fmt(it) } ?: "", stationId = o.pile.station.id, stationName = o.pile.station.name,
            stationType = o.pile.station.type, tenantId = tenantId, tenantName = tenantName, updateTime = "",
            user = orderUser(o.user), userId = o.user.id, userNo = o.user.userNo, electricCurrent = r("4"), temperature = r("2"),
            voltage = r("3"), batteryStatus = if (done) "2" else null,
            endElectric = if (done) reading(o, "1", m).toString() else null,
            startElectric = if (start != null) o.startElectric.toString() else null, btData = if (o.paidAt != null) btData(o) else null
        )
    }

    fun billBean(b: Bill): Account {
        val admin = Admin("", "", "", "0", "", "", "", "", "系统", "1", tenantId, "system")
        return Account(
            admin = admin, adminId = "0", adminName = "系统", amount = yuan(b.amount), billBody = b.body, billNo = b.billNo,
            billPayWay = b.payWay, billType = b.type, createTime = fmt(b.created), currentBalance = yuan(b.after), id = b.id,
            mobile = b.user.mobile, orderId = b.order?.id ?: "", orderNo = b.order?.orderNo ?: "", originalBalance = yuan(b.before),
            payChannel = "4", payFlag = "1", payId = "", payNo = b.billNo, remark = "", tenantId = tenantId, tenantName = tenantName,
            updateTime = "", user = payUser(b.user), userId = b.user.id, userNo = b.user.userNo
        )
    }

    /** "0" claimable, "1" claimed, "-1" expired. */
    fun giftStatus(g: GiftRec) = when {
        g.gotAt != null -> "1"
        now() > g.expires -> "-1"
        else -> "0"
    }

    fun giftBean(g: GiftRec, u: User) = Gift("", "", fmt(g.created), g.duration, fmt(g.expires), g.gotAt?.let { fmt(it) } ?: "",
        g.id, g.remark, giftStatus(g), "", u.id)

    fun messageBean(m: MessageRec, u: User) = Message(
        u.mobile, m.content, fmt(m.sent), "", "", m.id, m.id, u.mobile, m.readAt?.let { fmt(it) } ?: "", "", fmt(m.sent), m.title,
        "1", u.id, u.userNo, m.cls
    )

    fun fileResource(id: String): SysResource? = files[id]?.let {
        SysResource(fmt(it.created), it.id, "local", "/files/${it.id}", it.type, "{base}/files/${it.id}")
    }

    companion object {
        fun load(): JsonObject {
            val stream = Store::class.java.getResourceAsStream("seed.json")
                ?: File("stubs/com/lanmedex/stub/backend/seed.json").takeIf { it.exists() }?.inputStream()
                ?: error("seed.json is neither on the class path nor under stubs/")
            return stream.use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject }
        }
    }
}

internal fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
internal fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key) ?: JsonObject()
internal fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray()

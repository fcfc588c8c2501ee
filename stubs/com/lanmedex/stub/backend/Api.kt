// The project's stand-in for the app's backend, which can't be had here: the paths it serves (the
// app-api paths of common_data/service under /app-api/, AMap's district query under /v3/, the
// captcha picture under /api//api/captcha/, uploaded files and static pictures) and the work each does.
package com.lanmedex.stub.backend

import com.google.gson.JsonObject
import com.lanmedex.common_data.bean.elector.CarInfo
import com.lanmedex.common_data.bean.file.FileInfo
import com.lanmedex.common_data.bean.home.BannerPic
import com.lanmedex.common_data.bean.home.MessageNum
import com.lanmedex.common_data.bean.home.MessageStatus
import com.lanmedex.common_data.bean.locate.Districts
import com.lanmedex.common_data.bean.locate.LocateResult
import com.lanmedex.common_data.bean.login.UserLogin
import com.lanmedex.common_data.bean.order.Content
import com.lanmedex.common_data.bean.order.RechargeView
import com.lanmedex.common_data.bean.other.CodeInfo
import com.lanmedex.common_data.bean.pay.RechargeSet
import com.lanmedex.common_data.bean.pay.ScanBike
import com.lanmedex.common_data.bean.pay.ScanCar
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.lanmedex.common_data.bean.user.FeedbackBean
import com.lanmedex.common_data.bean.user.Sign
import com.lanmedex.common_data.bean.user.SignDate
import com.lanmedex.common_data.bean.user.SignScore
import com.lanmedex.common_data.bean.user.SignWeek

import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.random.Random

internal class Api(private val store: Store) {
    private val seed = store.seed
    val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, handle: (Call) -> Any) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handle)
    }

    private fun api(method: String, path: String, handle: (Call) -> Any) = route(method, "/app-api/$path", handle)

    init {
        account()
        user()
        stations()
        charging()
        content()
        files()
    }

    // ---- sign-in, codes, session ----

    private fun account() {
        // The captcha picture, at apiLogin() + "/api/captcha/<phone>" as the app builds it.
        route("GET", "/api/+api/captcha/{phone}") { c ->
            val phone = c.params[0]
            if (!isPhone(phone)) fail(400, "请输入正确手机号")
            val code = (1..4).map { Random.nextInt(10) }.joinToString("")
            store.captchas[phone] = code
            Backend.png(captcha(code))
        }
        api("POST", "register/authCode") { c -> sendSms(c) }
        api("POST", "user/authCode") { c -> c.me; sendSms(c) }
        api("POST", "login/authCode") { c ->
            val phone = c.str("account")
            if (!isPhone(phone)) fail(400, "请输入正确手机号")
            checkSms(phone, c.str("code"))
            val user = store.users.values.firstOrNull { it.mobile == phone } ?: store.newUser(phone)
            val token = store.login(user, "1")
            UserLogin(token, store.userEntity(user))
        }
        api("POST", "login/wechat") { c ->
            val openid = openid(c.str("code"))
            val user = store.users.values.firstOrNull { it.openid == openid } ?: store.newUser("").also { it.openid = openid }
            UserLogin(store.login(user, "2"), store.userEntity(user))
        }
        api("POST", "login/bindWechat") { c ->
            val user = c.me
            val openid = openid(c.str("code"))
            if (store.users.values.any { it.openid == openid && it !== user }) fail(400, "该微信已绑定其他账号")
            user.openid = openid
            store.userEntity(user)
        }
        api("POST", "login/logout") { c ->
            val user = c.me
            store.tokens.values.removeAll { it == user.id }
            "已退出"
        }
        api("POST", "login/clear") { c ->
            val user = c.me
            if (store.orders.any { it.user === user && store.status(it) in setOf("1", "2") }) {
                fail(400, "有正在充电的订单，暂不能注销")
            }
            store.tokens.values.removeAll { it == user.id }
            store.users.remove(user.id)
            "已注销"
        }
    }

    /** Checks the captcha (one try per picture), then sends a 6-digit SMS code (logged: the SMS gateway's stand-in). */
    private fun sendSms(c: Call): String {
        val phone = c.str("account")
        if (!isPhone(phone)) fail(400, "请输入正确手机号")
        val expected = store.captchas.remove(phone) ?: fail(400, "请先获取图形验证码")
        if (!expected.equals(c.str("kaptchaCode").trim(), ignoreCase = true)) fail(400, "图形验证码错误")
        val code = (1..6).map { Random.nextInt(10) }.joinToString("")
        store.sms[phone] = SmsCode(code, now())
        Backend.log("SMS to $phone: 您的验证码是$code，5分钟内有效。")
        return "验证码已发送"
    }

    private fun checkSms(phone: String, code: String) {
        val sent = store.sms[phone]
        if (sent == null || now() - sent.sent > 5 * 60_000 || sent.code != code) fail(400, "短信验证码错误或已过期")
        store.sms.remove(phone)
    }

    /** Stand-in for WeChat's code -> openid exchange: the same code gives the same account. */
    private fun openid(code: String): String {
        if (code.isBlank()) fail(400, "微信授权失败")
        // The openid is a hash of the code, so any nonblank code is accepted and the same code can
        // be sent again to reach the same account; WeChat differs, since its authorization code
        // can be exchanged only once, expires within minutes and is checked against the app's id
        // and secret.
        return "o" + sha(code).take(27)
    }

    // ---- profile, favourites, sign-in, points, gifts, reports ----

    private fun user() {
        api("GET", "user/info") { c -> store.userEntity(c.me) }
        api("POST", "user/edit") { c ->
            val user = c.me
            val name = c.str("nickName").trim()
            val birthday = c.str("birthday")
            if (name.length > 20) fail(400, "昵称不能超过20个字")
            if (birthday.isNotEmpty()) {
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }
                val date = runCatching { format.parse(birthday) }.getOrNull()
                if (date == null || date.time > now()) fail(400, "生日格式不正确")
                user.birthday = birthday
            }
            if (name.isNotEmpty()) user.nickName = name
            store.userEntity(user)
        }
        api("POST", "user/mobile") { c ->
            val user = c.me
            val phone = c.str("mobile")
            if (!isPhone(phone)) fail(400, "请输入正确手机号")
            checkSms(phone, c.str("authCode"))
            if (store.users.values.any { it.mobile == phone && it !== user }) fail(400, "该手机号已被其他账号绑定")
            user.mobile = phone
            store.userEntity(user)
        }
        api("POST", "user/collections") { c ->
            val user = c.me
            val lat = c.num("lat")
            val lon = c.num("lon")
            store.stations.filter { it.id in user.favourites }.map { store.stationBean(it, user, lat, lon) }
                .sortedBy { if (lat != null) it.distance.toInt() else 0 }.toMutableList()
        }
        api("POST", "user/collection/{id}") { c ->
            val user = c.me
            val id = c.params[0]
            if (store.stations.none { it.id == id }) fail(404, "充电站不存在")
            if (!user.favourites.remove(id)) user.favourites += id
            id in user.favourites
        }
        api("POST", "user/install") { c ->
            c.me
            if (!isPhone(c.str("mobile"))) fail(400, "请输入正确手机号")
            for (key in listOf("provinceCode", "cityCode", "address", "appointmentTime")) {
                if (c.str(key).isEmpty()) fail(400, "请填写完整预约信息")
            }
            if (c.str("appointmentTime") < day(now())) fail(400, "预约时间不能早于今天")
            store.installs += c.body.deepCopy().apply { addProperty("id", store.nextId()); addProperty("userId", c.me.id) }
            store.installs.last().get("id").asString
        }
        api("POST", "user/sign") { c ->
            val user = c.me
            val today = day(now())
            if (user.signs.any { it.signDate == today }) fail(400, "今日已签到")
            user.signs += SignDate(store.nextId(), c.str("os").ifEmpty { "2" }, today, fmt(now(), "HH:mm:ss"), user.id)
            val points = seed.arr("signPoints").map { it.asInt }.let { it[(streak(user) - 1) % it.size] }
            addPoints(user, points, "3", "签到")
            points
        }
        api("GET", "user/sign") { c ->
            val user = c.me
            val month = c.str("signDate")
            val signedToday = user.signs.any { it.signDate == day(now()) }
            val streak = streak(user)
            val inCycle = if (streak == 0) 0 else if (signedToday) (streak - 1) % 7 + 1 else streak % 7
            Sign(user.integral.toString(), if (signedToday) "1" else "0", user.signs.filter { it.signDate.startsWith(month) },
                (1..7).map { SignWeek(if (it <= inCycle) "1" else "0", it.toString()) })
        }
        api("GET", "user/integral") { c ->
            val list = c.me.scores.filter {
                when (c.str("signInFlag")) {
                    "true" -> it.actvityWay == "3"
                    "false" -> it.actvityWay != "3"
                    else -> true
                }
            }
            page(c, list) { it.id }
        }
        api("GET", "user/time") { c ->
            val user = c.me
            val status = c.str("status")
            val gifts = user.gifts.filter { status.isEmpty() || store.giftStatus(it) == status }
            page(c, gifts.map { store.giftBean(it, user) }) { it.id }
        }
        api("POST", "user/time/{id}") { c ->
            val user = c.me
            val gift = user.gifts.firstOrNull { it.id == c.params[0] } ?: fail(404, "礼品不存在")
            when (store.giftStatus(gift)) {
                "1" -> fail(400, "礼品已领取")
                "-1" -> fail(400, "礼品已过期")
            }
            gift.gotAt = now()
            user.freeTime += gift.duration.toInt()
            store.message(user, 2, "领取成功", "已领取${gift.duration}分钟免费充电时长。")
            store.giftBean(gift, user)
        }
        api("POST", "user/fault") { c ->
            c.me
            if (!isPhone(c.str("mobile"))) fail(400, "请输入正确手机号")
            if (c.str("problem").isBlank()) fail(400, "请描述故障内容")
            checkFiles(c.str("imgResourceId"))
            store.faults += c.body.deepCopy().apply { addProperty("id", store.nextId()); addProperty("userId", c.me.id) }
            store.faults.last().get("id").asString
        }
        api("POST", "user/share") { c ->
            val user = c.me
            val today = day(now())
            if (user.lastShareDay == today) 0 else {
                user.lastShareDay = today
                seed.get("shareReward").asInt.also { addPoints(user, it, "4", "分享") }
            }
        }
        api("POST", "user/opinion") { c ->
            val user = c.me
            if (!isPhone(c.str("mobile"))) fail(400, "请输入正确手机号")
            if (c.str("proposal").isBlank()) fail(400, "请描述反馈内容")
            val ids = checkFiles(c.str("imgResourceId"))
            val bean = FeedbackBean("", "", c.str("backType").ifEmpty { "0" }, fmt(now()), store.nextId(), ids.joinToString(","),
                ids.mapNotNull { store.fileResource(it) }, c.str("mobile"), user.nickName, "", c.str("proposal"), "", "", "", "", "",
                "0", store.tenantId, "", user.id, "")
            user.feedback += bean
            bean.id
        }
        api("GET", "user/opinion") { c -> page(c, c.me.feedback) { it.id } }
    }

    private fun checkFiles(ids: String): List<String> =
        ids.split(',').filter { it.isNotBlank() }.onEach { if (it !in store.files) fail(400, "图片不存在: $it") }

    /** Consecutive signed days ending today (or yesterday when today is not signed yet). */
    private fun streak(user: User): Int {
        val days = user.signs.map { it.signDate }.toSet()
        var t = now()
        if (day(t) !in days) t -= 86_400_000
        var n = 0
        while (day(t) in days) {
            n++
            t -= 86_400_000
        }
        return n
    }

    private fun addPoints(user: User, points: Int, way: String, remark: String) {
        val before = user.integral
        user.integral += points
        user.scores += SignScore("", "", way, fmt(now()), user.integral.toString(), store.nextId(), points.toString(),
            before.toString(), "1", remark, store.tenantId, "", user.id, way)
    }

    // ---- stations ----

    private fun stations() {
        api("POST", "recharge/list") { c ->
            val (lat, lon) = where(c)
            val radius = c.num("radius")?.takeIf { it > 0 } ?: 5000.0
            val type = c.str("type")
            store.stations.filter { type.isEmpty() || it.type == type }.filter { haversine(lat, lon, it.lat, it.lon) <= radius }
                .let { near(c, it, lat, lon) }
        }
        api("POST", "recharge/listByAreaCode") { c ->
            val (lat, lon) = where(c)
            val name = c.str("name").trim()
            if (name.isEmpty()) fail(400, "请输入搜索内容")
            val found = store.stations.filter {
                it.name.contains(name, true) || it.address.contains(name, true) || it.area.contains(name)
            }
            near(c, found, lat, lon)
        }
        api("POST", "recharge/listByDistance") { c ->
            val (lat, lon) = where(c)
            near(c, store.stations, lat, lon).take(seed.get("nearbyCount").asInt)
        }
        api("GET", "recharge/village") { c ->
            val province = c.str("provinceCode")
            val city = c.str("cityCode")
            val district = c.str("districtCode")
            store.stations.filter { it.province == province && it.city == city && (district.isEmpty() || it.district == district) }
                .map { store.stationBean(it, c.user, null, null, withEquipment = false) }
        }
        api("GET", "recharge/station/{code}") { c ->
            val station = store.stations.firstOrNull { it.code == c.params[0] } ?: fail(404, "充电站不存在")
            store.stationBean(station, c.user, null, null)
        }
        api("GET", "pay/setting/{code}") { c ->
            val pile = pileByCode(c.params[0])
            if (pile.station.type != "0") fail(400, "请扫描电动自行车充电桩")
            val first = pile.station.prices.firstOrNull()
            ScanBike("D" + pile.id, "23:59", store.pileBean(pile, c.user),
                first?.let { "${yuan(cents(it.amount.toString()))}元/${it.hour.toString().removeSuffix(".0")}小时" } ?: "",
                pile.station.prices, "S" + pile.station.id, "00:00", "HL" + pile.code.takeLast(6))
        }
        api("GET", "pay/settingCar/{code}") { c ->
            val pile = carPile(c.params[0])
            val car = seed.obj("car")
            ScanCar(car.arr("amount").map { it.asInt }, yuan(c.user?.balance ?: 0), car.get("freeFlag").asBoolean,
                car.arr("hour").map { it.asInt }, store.pileBean(pile, c.user))
        }
        api("GET", "other/wifi/{code}") { c ->
            val code = c.params[0]
            val known = store.stations.any { s -> s.code == code || s.piles.any { it.code == code || it.equCode == code } }
            if (!known) fail(404, "设备不存在")
            """{"userName":"HL_$code","password":"${sha("wifi$code").take(8)}"}"""
        }
    }

    private fun where(c: Call): Pair<Double, Double> =
        Pair(c.num("lat") ?: fail(400, "缺少定位信息"), c.num("lon") ?: fail(400, "缺少定位信息"))

    private fun near(c: Call, list: List<Station>, lat: Double, lon: Double) =
        list.sortedBy { haversine(lat, lon, it.lat, it.lon) }.map { store.stationBean(it, c.user, lat, lon) }.toMutableList()

    private fun carPile(code: String) =
        store.stations.flatMap { it.piles }.firstOrNull { it.station.type == "1" && it.equCode == code } ?: fail(404, "充电桩不存在")

    private fun pileByCode(code: String) =
        store.stations.flatMap { it.piles }.firstOrNull { it.code == code } ?: fail(404, "充电桩不存在")

    // ---- charging, orders, wallet ----

    private fun charging() {
        api("POST", "recharge/charge") { c -> chargeBike(c, c.str("billPayWay")).let { wxOf(it) } }
        api("POST", "recharge/chargeForBalance") { c -> store.orderBean(chargeBike(c, "3")) }
        api("POST", "recharge/chargeCar") { c ->
            val user = c.me
            val pile = carPile(c.str("equCode"))
            val car = seed.obj("car")
            val perHour = cents(car.str("pricePerHour"))
            val (amount, minutes) = when (c.str("chargeWay")) {
                "0" -> cents(car.str("fullAmount")) to car.get("fullMinutes").asInt
                "1" -> c.int("hour", 0).let { h -> h * perHour to h * 60 }
                "2" -> cents(c.str("amount")).let { a -> a to (a * 60 / perHour).toInt() }
                else -> fail(400, "请选择充电方式")
            }
            if (amount <= 0 || minutes <= 0) fail(400, "请选择充电方式")
            wxOf(open(user, pile, minutes, amount, c.str("billPayWay"), c.str("chargeWay"), "3"))
        }
        api("GET", "recharge/sse/{id}") { c ->
            val id = c.params[0]
            val bt = "AA" + sha("bt$id").take(12).uppercase()
            Reply.Stream("text/event-stream") { out ->
                val events = listOf(
                    """{"id":"$id","status":"connected"}""", """{"id":"$id","btData":"$bt"}""", """{"id":"$id","status":"done"}"""
                )
                for (line in events) {
                    out.write("data: $line\n\n".toByteArray())
                    out.flush()
                    Thread.sleep(100)
                }
            }
        }
        api("GET", "order/energy") { c ->
            val user = c.me
            store.orders.filter { it.user === user && store.status(it) in setOf("1", "2") }.sortedByDescending { it.created }
                .map { store.orderBean(it) }
        }
        api("GET", "order/list") { c ->
            val user = c.me
            page(c, inMonth(c, store.orders.filter { it.user === user }) { it.created }.map { store.orderBean(it) }) { it.id }
        }
        api("GET", "order/detail/{id}") { c -> store.orderBean(order(c)) }
        api("POST", "order/finish/{id}") { c ->
            val o = order(c)
            val st = store.status(o)
            if (st != "1" && st != "2") fail(400, "订单不在充电中")
            val used = store.chargedMinutes(o)
            o.stoppedAt = now()
            val unused = (o.minutes - used) / o.minutes
            if (o.amount > 0) {
                o.refund = (o.amount * unused).toLong()
                if (o.refund > 0) store.addBill(o.user, "-1", o.refund, "充电退款", o.payWay, o)
            } else {
                o.user.freeTime += (o.minutes * unused).toInt()
            }
            store.message(o.user, 1, "充电已结束", "${o.pile.station.name} ${o.pile.number}号桩已停止充电。")
            store.orderBean(o)
        }
        api("GET", "order/view/{id}/{type}") { c ->
            val o = order(c)
            val type = c.params[1]
            if (type !in setOf("1", "2", "3", "4")) fail(400, "曲线类型错误")
            val m = store.chargedMinutes(o)
            val step = maxOf(1, (m / 20).toInt())
            val points = if (store.chargeStart(o)?.let { now() >= it } != true) emptyList()
            else (0..m.toInt() step step).toList()
            RechargeView(points.associate { it.toString() to store.reading(o, type, it.toDouble()) })
        }
        api("GET", "pay/bill") { c ->
            val user = c.me
            val types = c.str("billType").split(',').filter { it.isNotEmpty() }.toSet()
            page(c, inMonth(c, store.bills.filter { it.user === user && (types.isEmpty() || it.type in types) }) { it.created }
                .map { store.billBean(it) }) { it.id }
        }
        api("GET", "pay/topUpConfig") { _ ->
            seed.arr("topUp").map { it.asJsonObject }.map {
                RechargeSet(it.str("amount"), "2024-01-01 00:00:00", it.str("giveAmount"), it.str("id"), it.str("name"), "", "1", "1",
                    store.tenantId, "1", "")
            }.toMutableList()
        }
        api("POST", "pay/topUp") { c ->
            val user = c.me
            val tier = seed.arr("topUp").map { it.asJsonObject }.firstOrNull { it.str("id") == c.str("id") }
                ?: fail(404, "充值档位不存在")
            if (c.str("payWay") != "1") fail(400, "不支持的支付方式")
            store.wxPay(user, cents(tier.str("amount")), "topUp:" + tier.str("id"))
        }
    }

    /** Bike pile charge: chargeWay 1 spends free minutes, 2 pays a price slot by balance (3) or WeChat (1). */
    private fun chargeBike(c: Call, payWay: String): Order {
        val user = c.me
        val pile = store.stations.flatMap { it.piles }.firstOrNull { it.id == c.str("pileId") } ?: fail(404, "充电桩不存在")
        val minutes = c.num("minutes")?.toInt() ?: 0
        if (minutes <= 0) fail(400, "请选择正确时长")
        return when (c.str("chargeWay")) {
            "1" -> {
                if (user.freeTime < minutes) fail(400, "免费时长不足，请选择正确时长")
                open(user, pile, minutes, 0, "3", "1", "2").also { user.freeTime -= minutes }
            }
            "2" -> {
                val amount = cents(c.str("amount"))
                if (pile.station.prices.none { cents(it.amount.toString()) == amount && (it.hour * 60).toInt() == minutes }) {
                    fail(400, "价格已变更，请重新选择")
                }
                open(user, pile, minutes, amount, payWay, "2", "2")
            }
            else -> fail(400, "请选择充电方式")
        }
    }

    /** Opens an order: balance and free time pay at once, WeChat leaves it unpaid. */
    private fun open(user: User, pile: PileRec, minutes: Int, amount: Long, payWay: String, chargeWay: String,
                     billType: String): Order {
        if (pile.station.status != "1") fail(400, "充电站暂不可用")
        if (pile.offline) fail(400, "充电桩离线")
        if (store.busy(pile)) fail(400, "充电桩使用中")
        if (payWay != "1" && payWay != "3") fail(400, "不支持的支付方式")
        if (payWay == "3" && user.balance < amount) fail(400, "余额不足，请先充值")
        val id = store.nextId()
        val o = Order(id, "D" + fmt(now(), "yyyyMMddHHmmss") + id, user, pile, minutes, amount, payWay, chargeWay, now())
        store.orders += o
        if (payWay == "1") {
            o.wx = store.wxPay(user, amount, "order:$id")
            o.prepayId = o.wx!!.prepayid
        } else {
            o.paidAt = now()
            if (amount > 0) o.bill = store.addBill(user, billType, amount, "充电消费", "3", o)
            store.message(user, 1, "充电订单已支付", "${pile.station.name} ${pile.number}号桩，充电${minutes}分钟。")
        }
        return o
    }

    /** The WeChat Pay order of an unpaid order; one paid at once answers an empty WxPayInfo. */
    private fun wxOf(o: Order): WxPayInfo = o.wx ?: WxPayInfo("", "", "", "", "", "", "")

    private fun order(c: Call): Order =
        store.orders.firstOrNull { it.id == c.params[0] && it.user === c.me } ?: fail(404, "订单不存在")

    /** Keeps items whose time lies in createTime "yyyy-M-d HH:mm:ss,yyyy-M-d HH:mm:ss" when sent. */
    private fun <T> inMonth(c: Call, list: List<T>, time: (T) -> Long): List<T> {
        val range = c.str("createTime").split(',').takeIf { it.size == 2 } ?: return list
        val f = SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.ROOT)
        val (from, to) = range.map { runCatching { f.parse(it.trim()).time }.getOrNull() ?: fail(400, "时间格式不正确") }
        return list.filter { time(it) in from..to + 999 }
    }

    /** Page {page, limit} of the list ordered by numeric id (order DESC unless ASC is sent). */
    private fun <T> page(c: Call, list: List<T>, id: (T) -> String): Content<T> {
        val page = c.int("page", 1).coerceAtLeast(1)
        val limit = c.int("limit", 10).coerceIn(1, 100)
        val sorted = list.sortedBy { id(it).filter(Char::isDigit).toLongOrNull() ?: 0 }
            .let { if (c.str("order").equals("ASC", true)) it else it.reversed() }
        return Content(page, sorted.drop((page - 1) * limit).take(limit), limit, list.size, (list.size + limit - 1) / limit)
    }

    // ---- home content, settings, dictionaries, messages, cars, AMap districts ----

    private fun content() {
        api("GET", "banner/list") { _ -> seed.arr("banners").mapIndexed { i, b -> banner(b.asJsonObject, "1", i) } }
        api("GET", "banner/notice") { c ->
            seed.arr("notices").map { it.asJsonObject }
                .filter { n -> listOf("location", "target").all { c.str(it).isEmpty() || n.str(it) == c.str(it) } }
                .mapIndexed { i, n -> banner(n, "2", i) }
        }
        api("GET", "banner/video") { _ -> seed.str("homeVideo") }
        api("GET", "other/config/{key}") { c ->
            val value = seed.obj("configs").get(c.params[0]) ?: fail(404, "配置不存在")
            if (value.isJsonPrimitive) value.asString else value.toString()
        }
        api("GET", "other/dict/{type}") { c -> dict(c.params[0]).toMutableList() }
        api("GET", "message/list") { c ->
            val user = c.me
            val cls = c.str("messageClass").toIntOrNull()
            val content = page(c, user.messages.filter { cls == null || it.cls == cls }) { it.id }
            val beans = content.list.map { store.messageBean(it, user) }
            content.list.forEach { if (it.readAt == null) it.readAt = now() }
            Content(content.currPage, beans, content.pageSize, content.totalCount, content.totalPage)
        }
        api("GET", "message/status") { c ->
            val user = c.me
            fun of(cls: Int) = user.messages.filter { it.cls == cls }.let { list ->
                val last = list.maxByOrNull { it.sent }
                MessageNum(list.count { it.readAt == null }, last?.let { fmt(it.sent) } ?: "", last?.title ?: "")
            }
            MessageStatus(daily = of(0), system = of(1), active = of(2))
        }
        api("GET", "elector/list") { c -> c.me.cars.toList() }
        api("POST", "elector/add") { c ->
            val user = c.me
            if (c.str("brand").isBlank()) fail(400, "请选择品牌")
            val type = dict("battery_type").firstOrNull { it.value.toString() == c.str("batteryType") }
            val volts = dict("battery_volts").firstOrNull { it.value.toString() == c.str("batteryVolts") }
            if (c.str("batteryType").isNotEmpty() && type == null) fail(400, "电池类型不存在")
            if (c.str("batteryVolts").isNotEmpty() && volts == null) fail(400, "电池电压不存在")
            val vehicleNo = c.str("vehicleNo")
            if (vehicleNo.isNotEmpty() && store.users.values.any { u -> u.cars.any { it.vehicleNo == vehicleNo } }) {
                fail(400, "该车辆已被绑定")
            }
            val car = CarInfo(c.str("adapterNo"), "", "", c.str("batteryType"), c.str("batteryVolts"), c.str("brand"), fmt(now()),
                volts?.name ?: "", type?.name ?: "", store.nextId(), c.str("plateNo"), "", "0", "", user.id, vehicleNo)
            user.cars += car
            car.id
        }
        route("GET", "/v3/config/district") { c -> Backend.rawJson(district(c)) }
    }

    private fun banner(o: JsonObject, type: String, i: Int) = BannerPic(
        (if (type == "1") "B" else "N") + (i + 1), o.str("name"), type, o.str("imgPath"), "url", o.str("url"), "2024-01-01 00:00:00",
        "2099-12-31 23:59:59", "0", "1", (i + 1).toString(), "2024-01-01 00:00:00", "", "", store.tenantId, o.str("content")
    )

    private fun dict(type: String): List<CodeInfo> = seed.obj("dicts").arr(type).mapIndexed { i, e ->
        val o = e.asJsonObject
        CodeInfo(type, "", "0", "$type-${o.str("value")}", o.str("name"), "0", "", (i + 1).toString(), 1, o.get("value").asInt)
    }

    /** AMap's district query: keywords (name, adcode, or 中国), subdistrict levels of children. */
    private fun district(c: Call): LocateResult {
        // No key parameter is read, so every request gets an answer; AMap's web service differs,
        // since it refuses a district query that does not carry a valid key.
        val kw = c.str("keywords").ifEmpty { "中国" }
        val depth = c.int("subdistrict", 1).coerceIn(0, 3)
        fun all(o: JsonObject): List<JsonObject> = listOf(o) + o.arr("districts").flatMap { all(it.asJsonObject) }
        val found = all(seed.obj("districts")).filter {
            it.str("adcode") == kw || it.str("name").startsWith(kw) || (kw in setOf("中国", "全国") && it.str("level") == "country")
        }
        fun bean(o: JsonObject, left: Int): Districts = Districts(
            o.str("citycode").ifEmpty { emptyList<String>() }, o.str("adcode"), o.str("name"), o.str("center"), o.str("level"),
            if (left == 0) emptyList() else o.arr("districts").map { bean(it.asJsonObject, left - 1) }
        )
        return LocateResult(1, "OK", "10000", found.size.toString(), found.map { bean(it, depth) })
    }

    // ---- uploads, files, pictures ----

    private fun files() {
        api("POST", "file/head") { c ->
            val user = c.me
            val file = upload(c, "head")
            user.thumb = "{base}/files/${file.id}"
            store.userEntity(user)
        }
        api("POST", "file/upload") { c ->
            val file = upload(c.also { it.me }, c.str("type"))
            FileInfo(fmt(file.created), file.id, "local", "/files/${file.id}", file.type, "{base}/files/${file.id}")
        }
        route("GET", "/files/{id}") { c ->
            val file = store.files[c.params[0]] ?: fail(404, "文件不存在")
            val ext = file.name.substringAfterLast('.', "").lowercase()
            val type = when (ext) { "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; else -> "application/octet-stream" }
            Reply.Bytes(200, type, file.bytes)
        }
        route("GET", "/static/{name}") { c ->
            val name = c.params[0]
            when (name.substringAfterLast('.')) {
                "png" -> Backend.png(picture(name))
                "html" -> Reply.Bytes(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>$name</title>" +
                    "</head><body><h3>$name</h3><p>token: ${c.str("token")}</p></body></html>").toByteArray())
                else -> Reply.Bytes(200, if (name.endsWith(".mp4")) "video/mp4" else "application/vnd.android.package-archive",
                    ("placeholder $name\n").toByteArray())
            }
        }
    }

    /** The file part of a multipart/form-data body. */
    private fun upload(c: Call, type: String): FileRec {
        val boundary = c.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) fail(400, "请上传文件")
        val data = c.raw
        val text = String(data, Charsets.ISO_8859_1)
        var at = text.indexOf("--$boundary")
        while (at >= 0) {
            val headEnd = text.indexOf("\r\n\r\n", at)
            val next = text.indexOf("\r\n--$boundary", headEnd + 4)
            if (headEnd < 0 || next < 0) break
            val head = text.substring(at, headEnd)
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (name != null) {
                val bytes = data.copyOfRange(headEnd + 4, next)
                if (bytes.isEmpty()) fail(400, "文件为空")
                return FileRec(store.nextId(), name, bytes, type, now()).also { store.files[it.id] = it }
            }
            at = next + 2
        }
        fail(400, "请上传文件")
    }

    /** Digits 0-9 as 3x5 bitmaps, drawn without fonts. */
    private val glyphs = listOf("111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111")

    private fun captcha(code: String): BufferedImage {
        val img = BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(240, 244, 248)
        g.fillRect(0, 0, 120, 44)
        code.forEachIndexed { i, ch ->
            g.color = Color(Random.nextInt(20, 140), Random.nextInt(20, 140), Random.nextInt(20, 140))
            val x0 = 12 + i * 26 + Random.nextInt(-2, 3)
            val y0 = 6 + Random.nextInt(0, 6)
            glyphs[ch - '0'].forEachIndexed { k, bit ->
                if (bit == '1') g.fillRect(x0 + (k % 3) * 6, y0 + (k / 3) * 6, 6, 6)
            }
        }
        g.stroke = BasicStroke(1.5f)
        repeat(6) {
            g.color = Color(Random.nextInt(100, 220), Random.nextInt(100, 220), Random.nextInt(100, 220))
            g.drawLine(Random.nextInt(120), Random.nextInt(44), Random.nextInt(120), Random.nextInt(44))
        }
        g.dispose()
        return img
    }

    /** A plain picture whose colours follow the name (banners, station photos, share image). */
    private fun picture(name: String): BufferedImage {
        val img = BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        val h = name.hashCode()
        g.paint = java.awt.GradientPaint(0f, 0f, Color(h and 0x7f7f7f or 0x404040), 750f, 300f,
            Color(h shr 8 and 0x7f7f7f or 0x808080))
        g.fillRect(0, 0, 750, 300)
        g.color = Color(255, 255, 255, 90)
        for (i in 0 until 5) g.fillOval(60 + i * 130, 90 + (h shr i and 31), 120, 120)
        g.dispose()
        return img
    }
}

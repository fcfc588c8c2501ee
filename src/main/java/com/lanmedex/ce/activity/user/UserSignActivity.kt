/*
 * Shows a monthly sign-in calendar and lets the user sign in for today. onViewCreate binds the
 * views, registers the calendar's month listener and the seven-column week grid, then loads the
 * current month. The arrow buttons scroll the calendar, and its month listener stores nowYear and
 * nowMonth and reloads. Each load sends the month to querySignIn. It then fills in the points
 * text, marks the returned dates on the calendar, refills the grid and sets the sign button.
 * Signing in calls the sign service, reloads the shown month and opens a success dialog, while
 * isInit decides which loads update the day count.
 */
package com.lanmedex.ce.activity.user

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.SignWeekAdapter
import com.lanmedex.common_base.isLogin
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.user.SignDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserSignActivity : BaseActivity() {

    lateinit var signBack: ImageView
    lateinit var signScore: TextView
    lateinit var signDay: TextView
    lateinit var signRecycler: RecyclerView
    lateinit var sign: TextView
    lateinit var time: TextView
    lateinit var timeNext: ImageView
    lateinit var timePre: ImageView
    lateinit var calendar: CalendarView
    lateinit var adapter: SignWeekAdapter

    lateinit var results: List<SignDate>


    /**
     * A value of -1 means no month has been chosen yet, and loadData returns early while either
     * field is -1, so both are set from the calendar before the first load.
     */
    var nowYear = -1
    var nowMonth = -1

    override fun layId(): Int {
        return R.layout.activity_user_sign
    }

    /**
     * Starts true so the first finished load writes the day count, and that load then clears it.
     */
    var isInit = true
    /**
     * The order matters: initView must run first because the other steps use its lateinit views,
     * and initRecycler must run before loadData because the response handler fills the adapter.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initCalendar()
        initRecycler()
        initClick()


        nowYear = calendar.curYear
        nowMonth = calendar.curMonth
        time.text = "${nowYear}年${nowMonth}月"
        loadData(nowYear, nowMonth)
    }

    private fun initRecycler() {
        // Uses seven columns, one for each weekday entry in the grid.
        val manager = GridLayoutManager(this, 7)
        signRecycler.layoutManager = manager
        adapter = SignWeekAdapter(R.layout.rv_item_sign_week)
        signRecycler.adapter = adapter
    }

    private fun initView() {
        signBack = findViewById(R.id.sign_back)
        signScore = findViewById(R.id.sign_score)
        signDay = findViewById(R.id.sign_day)
        sign = findViewById(R.id.sign)
        signRecycler = findViewById(R.id.signRecycler)
        time = findViewById(R.id.time)
        timeNext = findViewById(R.id.time_next)
        timePre = findViewById(R.id.time_pre)
        calendar = findViewById(R.id.calendar)


    }

    private fun initCalendar() {
        calendar.setOnMonthChangeListener { year, month ->
            time.text = "${year}年${month}月"

            // The month is kept so that sign() reloads the month currently shown rather than the
            // one the screen opened on.
            nowYear = year
            nowMonth = month

            loadData(nowYear, nowMonth)
        }
    }

    private fun initClick() {
        signBack.setOnClickListener {
            finish()
        }

        //签到
        sign.setOnClickListener {
            sign()
        }

        //积分
        signScore.setOnClickListener {
            //没登陆
            if (!isLogin()) {
                startLogin()
                return@setOnClickListener
            }
            val intent = Intent(this, ScoreRecordActivity::class.java)
            //把积分传给积分页面
            intent.putExtra("score", signScore.text.toString())
            startActivity(intent)
        }

        //下个月
        timeNext.setOnClickListener {
            calendar.scrollToNext()
        }

        //上个月
        timePre.setOnClickListener {
            calendar.scrollToPre()
        }
    }

    //签到
    private fun sign() {
        launch {
            withContext(Dispatchers.IO) {
                 HttpRequest.userService.sign("2").result()
            }
            // The toast, reload and dialog run only after the sign request has returned from the
            // IO dispatcher.
            showToast("签到成功")
            // Today's sign counts in the day count when the month shown is the one it opened on.
            isInit = nowYear == calendar.curYear && nowMonth == calendar.curMonth
            loadData(nowYear, nowMonth)
            signSuccess()

        }

    }

    //初始化时间后要获取数据
    private fun loadData(year: Int, curMonth: Int) {

        if (year == -1 || curMonth == -1) return
        // Months below 10 are zero-padded, so month 3 of year Y gives "Y-03" while month 11 gives
        // "Y-11".
        val month = if (curMonth >= 10) "$curMonth" else "0$curMonth"
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["signDate"] = "${year}-${month}"
        launch {
            val data = withContext(Dispatchers.IO) {
                HttpRequest.userService.querySignIn(params).result()
            }
            // This is replaced on every load, and both the day count and the calendar marks below
            // read it.
            this@UserSignActivity.results = data.list

            // Only the first response (and the one after signing in that month) sets the day count,
            // so later month switches never overwrite it; it reflects the month the screen opened on.
            if (isInit) {
                //days = 签到总天数
                signDay.text = results.size.toString()
                isInit = false
            }

            //积分
            signScore.text = "${data.integral}积分"

            // The marks are rebuilt from this month's dates only.
            calendar.setSchemeDate(getSchemeDate(this@UserSignActivity.results))
            adapter.setNewInstance(data.map.toMutableList())

            //check 为 "0" 表示未签到
            if (data.check == "0") {
                sign.text = "立即签到"
            } else {
                sign.text = "已签到"
                sign.isEnabled = false
            }

        }


    }

    /**
     * Each signDate is split on "-" as year, month and day. A value with fewer than three parts
     * fails on the index, and a non-numeric part fails in toInt. Entries are keyed by the
     * Calendar's toString, so a repeated date leaves a single entry.
     */
    private fun getSchemeDate(signDates: List<SignDate>): Map<String, Calendar> {
        val map: MutableMap<String, Calendar> = HashMap()
        for (signDate in signDates) {
            val split = signDate.signDate.split("-")
            val key = getSchemeCalendar(
                split[0].toInt(),
                split[1].toInt(),
                split[2].toInt(),
                1
            ).toString()
            map[key] = getSchemeCalendar(
                split[0].toInt(),
                split[1].toInt(),
                split[2].toInt(),
                1
            )
        }
        return map
    }


    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        calendarDescType: Int
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.scheme = calendarDescType.toString()
        return calendar
    }

    private fun signSuccess() {
        val view = View.inflate(this, R.layout.dialog_sign_success, null)
        val cDialog = AlertDialog.Builder(this, com.lanmedex.common_base.R.style.dialog).create()
        cDialog.show()
        // The dialog window is read after show(). The `!!` assumes it is non-null.
        val window: Window = cDialog.window!!
        val params = window.attributes
        // dialog 居中显示
        window.setGravity(Gravity.CENTER)
        window.attributes = params
        // The inflated view replaces the dialog's content directly, so close and look are found in
        // that view.
        window.setContentView(view)
        val close = view.findViewById<TextView>(R.id.close)
        val look = view.findViewById<TextView>(R.id.look)
        close.setOnClickListener {
            cDialog.dismiss()
        }
        look.setOnClickListener {
            //没登陆
            if (!isLogin()) {
                startLogin()
                return@setOnClickListener
            }
            val intent = Intent(this, ScoreRecordActivity::class.java)
            //把积分传给积分页面
            intent.putExtra("score", signScore.text.toString())
            startActivity(intent)
        }


        cDialog.show()


    }


}

package com.lanmedex.ce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.home.MessageNum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The three message classes with their unread counts and newest times; a row opens its list
 * (MessageActivity type 0 ordinary, 1 system, 2 activity).
 */
class MessageCenterActivity : BaseActivity() {

    override fun layId(): Int = R.layout.activity_message_center

    override fun onViewCreate(savedInstanceState: Bundle?) {
        open(R.id.message_daily_layout, 0)
        open(R.id.message_system_layout, 1)
        open(R.id.message_active_layout, 2)
    }

    private fun open(layout: Int, type: Int) {
        findViewById<View>(layout).setOnClickListener {
            startActivity(Intent(this, MessageActivity::class.java).putExtra("type", type))
        }
    }

    /** Counts are read again on every return, as opening a list marks its messages read. */
    override fun onResume() {
        super.onResume()
        launch {
            val status = withContext(Dispatchers.IO) { result(HttpRequest.messageService.messageStatus()) }
            show(status.daily, R.id.message_daily_num, R.id.message_daily_time)
            show(status.system, R.id.message_system_num, R.id.message_system_time)
            show(status.active, R.id.message_active_num, R.id.message_active_time)
        }
    }

    private fun show(item: MessageNum, numId: Int, timeId: Int) {
        val num = findViewById<TextView>(numId)
        num.text = if (item.num > 99) "99+" else item.num.toString()
        num.visibility = if (item.num > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(timeId).text = item.time
    }
}

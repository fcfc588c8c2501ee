/*
 * Shows the current user's card: nickname, avatar and a code image built from the user number.
 * getUserInfo may return null, so each field is read with a safe call.
 */
package com.lanmedex.ce.activity.user

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getUserInfo
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.loadHead
import com.lanmedex.common_base.util.code.CodeUtils
import com.lanmedex.common_view.NiceImageView

class UserCardActivity : BaseActivity() {
    lateinit var head: NiceImageView
    lateinit var name: TextView
    lateinit var code: ImageView
    override fun layId(): Int {
        return R.layout.activity_user_card
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        head = findViewById(R.id.head)
        name = findViewById(R.id.name)
        code = findViewById(R.id.code)
        val userInfo = getUserInfo()
        name.text = userInfo?.nickName
        head.loadHead(userInfo?.thumb)
        // Builds a square bitmap 210dp on each side, converted to pixels, from userNo, and passes
        // the decoded zxing_logo drawable as the last argument.
        val output = CodeUtils.createImage(
            userInfo?.userNo,
            ConvertUtils.dp2px(210f),
            ConvertUtils.dp2px(210f),
            BitmapFactory.decodeResource(resources, R.drawable.zxing_logo)
        )
        code.setImageBitmap(output)
    }

}

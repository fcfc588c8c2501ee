/*
 * Builds a title bar as a RelativeLayout whose height is the top safe height plus 45dp, with that
 * safe height as top padding so children sit below it. The constructor reads four styled
 * attributes, then adds the title, the back icon and the right-side view in that order. Each child
 * is created only when its attribute was given, so its lateinit field stays unset otherwise. The
 * setters and click methods touching an unset field throw UninitializedPropertyAccessException, so
 * call them only for parts declared in XML.
 */
package com.lanmedex.common_view.bar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.common_base.bar.DeviceUtils
import com.lanmedex.common_view.R

class SuperTitleLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    lateinit var title: TextView
    lateinit var rightTitle: TextView
    lateinit var back: ImageView
    lateinit var rightImage: ImageView

    /**
     * -1 means no back icon; getResourceId returns this default when the attribute is absent, and
     * addBack skips on it.
     */
    var resId = -1
    var titleText: String? = null

    /**
     * -1 means no right image; addRight then falls back to right text.
     */
    var rightRes = -1
    var rightText: String? = null

    init {
        // Example: with safeHeight 60px and density 3, dp2px(45f) is 135, so the bar is 195px
        // tall, and the padding below leaves 135px for children.
        layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.safeHeight + ConvertUtils.dp2px(45f)
            )
        setPadding(0, DeviceUtils.safeHeight, 0, 0)
        // Attributes must be read before the add calls, which decide from these fields whether to
        // create each child.
        initAttrs(context, attrs)
        addTitle()
        addBack()
        addRight()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs, R.styleable.SuperTitleLayout
        ).apply {
            resId = getResourceId(R.styleable.SuperTitleLayout_super_back, resId)
            titleText = getString(R.styleable.SuperTitleLayout_super_title)
            rightRes = getResourceId(R.styleable.SuperTitleLayout_super_right_image, rightRes)
            rightText = getString(R.styleable.SuperTitleLayout_super_right_title)
        }.recycle()
    }

    private fun addRight() {
        // The right side is omitted only when there is neither an image resource nor non-empty
        // text.
        if (rightRes == -1 && TextUtils.isEmpty(rightText))
            return
        // When both an image and text are given, the image wins and the text is ignored.
        if (rightRes == -1) {
            rightTitle = TextView(context)
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ConvertUtils.dp2px(45f)
            ).apply {
                addRule(ALIGN_PARENT_RIGHT)
                rightTitle.layoutParams = this
            }
            rightTitle.setPadding(ConvertUtils.dp2px(15f), 0, ConvertUtils.dp2px(15f), 0)
            rightTitle.gravity = Gravity.CENTER
            rightTitle.text = rightText
            rightTitle.textSize = 13f
            addView(rightTitle)
        } else {
            rightImage = ImageView(context)
            LayoutParams(
                ConvertUtils.dp2px(45f),
                ConvertUtils.dp2px(45f)
            ).apply {
                rightMargin = ConvertUtils.dp2px(10f)
                addRule(ALIGN_PARENT_RIGHT)
                rightImage.layoutParams = this
            }
            rightImage.setImageResource(rightRes)
            rightImage.scaleType = ImageView.ScaleType.CENTER
            addView(rightImage)
        }
    }

    private fun addTitle() {
        // titleText is null when the attribute is absent, leaving title uninitialized.
        if (titleText == null) return
        title = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 18f
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSingleLine = true
            // Marquee scrolling runs only while the view is selected, so focusability and
            // isSelected keep it moving.
            isFocusableInTouchMode = true
            isSelected = true
            paint.isFakeBoldText = true
            setTextColor(Color.parseColor("#212529"))
            text = titleText

        }
        val params =
            LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(45f))
        // The 50dp side margins keep the centred title clear of the 16dp+35dp back icon and the
        // right view.
        params.leftMargin = ConvertUtils.dp2px(50f)
        params.rightMargin = ConvertUtils.dp2px(50f)
        title.layoutParams = params
        addView(title)
    }

    private fun addBack() {
        if (resId == -1) return
        back = ImageView(context)
        val params =
            LayoutParams(ConvertUtils.dp2px(35f), ConvertUtils.dp2px(45f))
        params.leftMargin = ConvertUtils.dp2px(16f)
        back.layoutParams = params
        back.setImageResource(resId)
        addView(back)
        // The default listener casts context to Activity at click time, so a non-Activity context
        // fails only when tapped; a later addBack call replaces this listener.
        addBack { (context as Activity).finish() }
    }

    /*
    * 设置标题
    * */
    fun setTitle(titleText: String) {
        this.title.text = titleText
        invalidate()
    }

    /*
    *  添加返回点击事件
    * */
    fun addBack(onClickListener: OnClickListener) {
        back.setOnClickListener(onClickListener)
    }

    fun addImageRightClick(onClickListener: OnClickListener) {
        rightImage.setOnClickListener(onClickListener)
    }

    fun addTextRightClick(onClickListener: OnClickListener) {
        rightTitle.setOnClickListener(onClickListener)
    }


    /*
    *  设置标题颜色
    *  */
    fun setTitleColor(color: Int) {
        // color is a color resource id resolved through resources, not an ARGB value;
        // setTitleTextColor below does the same thing.
        title.setTextColor(resources.getColor(color))
    }

    /*
    * 设置右边颜色
    *  */
    fun setRightTextColor(color: Int) {
        rightTitle.setTextColor(resources.getColor(color))
    }

    /*
    * 设置标题颜色
    * */
    fun setTitleTextColor(textColor: Int) {
        title.setTextColor(resources.getColor(textColor))
    }
}

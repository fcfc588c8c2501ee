/*
 * Builds a one-row item bar from XML attributes. The constructor first reads all attributes into
 * the fields. It then adds an optional left text view at the parent's left edge, an optional right
 * text view at the right edge and an optional bottom divider. Each text view is created only when
 * an icon or text was given for its side, and the divider only when it is enabled, so the lateinit
 * view fields can stay unset. The public setters later change text on those views and show or hide
 * the divider, creating it on first demand.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.common_view.R

/**
 * 自定义通用的标题
 */

class SuperItemLayout : RelativeLayout {

    // 左侧图片
    var leftMenu = -1
    // 左侧图片与文字间距
    var leftDrawPadding = ConvertUtils.dp2px(5f)
    // 左侧文字
    var leftText: String? = null
    /**
     * Assigned only by addLeftMenu when leftMenu or leftText is set; reading it while unset
     * throws.
     */
    lateinit var leftTitle: TextView
    // 左侧文字颜色
    var leftTextColor = Color.BLACK
    // 左侧文字大小
    var leftTextSize = 14f

    // 右侧图片
    var rightMenu = -1
    // 右侧图片与文字间距
    var rightDrawPadding = ConvertUtils.dp2px(5f)
    // 右侧文字
    var rightText: String? = null
    lateinit var rightTitle: TextView
    // 右侧文字颜色
    var rightTextColor = Color.GRAY
    // 右侧文字大小
    var rightTextSize = 14f

    // item 两侧间距
    var margin = ConvertUtils.dp2px(10f)
    // 分割线
    lateinit var view : View
    // 分割线padding
    var dividerPadding = ConvertUtils.dp2px(10f)
    // 分割线颜色
    var dividerColor = Color.LTGRAY
    // 分割线宽度
    var dividerWidth = ConvertUtils.dp2px(0.5f)
    // 分割线open off
    var dividerShow = false
    // 分割线左右间隔 0：左，1：右，2：两边 默认两侧
    var dividerPaddingType = 2


    /**
     * Attributes are read before the add steps because each add step decides from the fields
     * whether to create its view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs)
        addLeftMenu()
        addRightMenu()
        addDivider()
    }

    private fun initAttrs(context: Context?, attrs: AttributeSet?) {
        // Each getter receives the current field value as its fallback, so a missing attribute
        // keeps the initializer default. getString has no fallback, so missing texts become null.
        val array = context?.obtainStyledAttributes(attrs, R.styleable.SuperItemLayout)
        array!!.let {
            leftMenu = it.getResourceId(R.styleable.SuperItemLayout_super_left_menu, leftMenu)
            leftText = it.getString(R.styleable.SuperItemLayout_super_left_tv_title)
            leftDrawPadding = it.getDimensionPixelOffset(R.styleable.SuperItemLayout_super_left_drawPadding, leftDrawPadding)
            leftTextColor = it.getColor(R.styleable.SuperItemLayout_super_left_title_color, leftTextColor)
            leftTextSize = it.getFloat(R.styleable.SuperItemLayout_super_left_title_size, leftTextSize)
            rightMenu = it.getResourceId(R.styleable.SuperItemLayout_super_right_menu, rightMenu)
            rightText = it.getString(R.styleable.SuperItemLayout_super_right_tv_title)
            rightDrawPadding = it.getDimensionPixelOffset(R.styleable.SuperItemLayout_super_right_drawPadding, rightDrawPadding)
            rightTextColor = it.getColor(R.styleable.SuperItemLayout_super_right_title_color, rightTextColor)
            rightTextSize = it.getFloat(R.styleable.SuperItemLayout_super_right_title_size, rightTextSize)
            margin = it.getDimensionPixelOffset(R.styleable.SuperItemLayout_super_margin, margin)
            dividerPadding = it.getDimensionPixelSize(R.styleable.SuperItemLayout_super_divider_padding, dividerPadding)
            dividerColor = it.getColor(R.styleable.SuperItemLayout_super_divider_color, dividerColor)
            dividerWidth = it.getDimensionPixelSize(R.styleable.SuperItemLayout_super_divider_width, dividerWidth)
            dividerPaddingType = it.getInt(R.styleable.SuperItemLayout_super_divider_padding_type, dividerPaddingType)
            dividerShow = it.getBoolean(R.styleable.SuperItemLayout_super_divider_show, dividerShow)
            it.recycle()
        }
    }

    private fun addLeftMenu() {
        // Skipped only when there is no icon id and no text; an empty string counts as no text.
        if (leftMenu == -1 && TextUtils.isEmpty(leftText)) return
        leftTitle = TextView(context).apply {
            compoundDrawablePadding = leftDrawPadding
            gravity = Gravity.CENTER
            text = leftText
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // The TextView textSize setter takes sp, so 14 gives 14 sp.
            textSize = leftTextSize
        }
        // Match-parent height with wrap width lets the centred gravity place the text in the
        // middle of the row height. The same margin is applied on both sides.
        leftTitle.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_LEFT)
            leftMargin = margin
            rightMargin = margin
        }
        leftTitle.setTextColor(leftTextColor)
        if (leftMenu != -1) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum width and height. If the lookup yields null, null is passed and no icon is
            // shown.
            ContextCompat.getDrawable(context, leftMenu)?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }.also {
                leftTitle.setCompoundDrawables(it, null, null, null)
            }
        }
        addView(leftTitle)
    }

    private fun addRightMenu() {
        if (rightMenu == -1 && TextUtils.isEmpty(rightText)) return
        rightTitle = TextView(context).apply {
            compoundDrawablePadding = rightDrawPadding
            gravity = Gravity.CENTER
            text = rightText
            textSize = rightTextSize
        }
        rightTitle.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            leftMargin = margin
            rightMargin = margin
        }
        rightTitle.setTextColor(rightTextColor)
        if (rightMenu != -1) {
            ContextCompat.getDrawable(context, rightMenu)?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }.also {
                // The icon goes in the end slot, so it appears after the right text.
                rightTitle.setCompoundDrawables(null, null, it, null)
            }
        }
        addView(rightTitle)
    }


    private fun addDivider() {
        if (!dividerShow) return
        view = View(context)
        view.setBackgroundColor(dividerColor)
        // The line is dividerWidth pixels tall at the bottom. Any type other than 0, 1 or 2 leaves
        // both margins at zero, so the line spans the full width.
        view.layoutParams  = LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            when(dividerPaddingType) {
                0 -> this.leftMargin = dividerPadding
                1 -> this.rightMargin = dividerPadding
                2 -> {
                    this.leftMargin = dividerPadding
                    this.rightMargin = dividerPadding
                }
            }
        }
        addView(view)
    }

    /**
     * rightTitle exists only when the constructor created it from a right icon or text, so this
     * call needs one of those set in XML.
     */
    fun setRightTitle(text: String) {
        rightText = text
        rightTitle.text = text
        invalidate()
    }

    /**
     * Needs leftTitle, which exists only when a left icon or text was given in XML.
     */
    fun setLeftTitle(text: String) {
        leftText = text
        leftTitle.text = text
        invalidate()
    }

    fun setShow(isShow : Boolean) {
        dividerShow = isShow
        // The divider is added on the first show and hidden or shown again after that.
        if (!::view.isInitialized) addDivider()
        // On a first call with false, addDivider returns early and view stays unset, so this check
        // skips it. A later call with true then creates and shows the divider.
        if (::view.isInitialized) view.visibility = if (isShow) View.VISIBLE else View.GONE
        invalidate()
    }

}

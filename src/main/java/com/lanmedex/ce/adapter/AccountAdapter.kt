/*
 * Renders a balance ledger list that mixes date header rows with transaction rows, each bound to
 * its own layout registered in init. convert branches on itemType: header rows show a date and
 * toggle a divider by position, while content rows turn the account's billType code into an icon,
 * a label, a signed amount and a color. Rows whose itemType matches neither constant are left
 * unbound.
 */
package com.lanmedex.ce.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.entity.AccountEntity

class AccountAdapter : BaseMultiItemQuickAdapter<AccountEntity, BaseViewHolder>(null) {

    init {
        addItemType(AccountEntity.Header, R.layout.rv_item_account_header)
        addItemType(AccountEntity.Content, R.layout.rv_item_account)
    }

    override fun convert(holder: BaseViewHolder, item: AccountEntity) {
        if (item.itemType == AccountEntity.Header) {
            // Only the header at list position 0 keeps its divider shown, since setGone(...,
            // false) makes the view visible; every later header hides it.
            if (holder.layoutPosition == 0) {
                holder.setGone(R.id.item_divider, false)
            } else {
                holder.setGone(R.id.item_divider, true)
            }
            holder.setText(R.id.item_date, item.date)
        } else if (item.itemType == AccountEntity.Content) {
            val account = item.account
            // billType is matched as a string, so a code must equal one listed literal exactly,
            // and any other value falls to the last branch. For example, billType "3" with amount
            // 12.5 shows the deal icon, the consumption label and "-12.5".
            when (account.billType) {
                "1" -> {
                    //充值
                    holder.setImageResource(R.id.item_img, R.drawable.account_recharge)
                    holder.setText(R.id.item_name, "余额充值")
                    holder.setText(R.id.item_score, "+${account.amount}")
                    holder.setTextColor(R.id.item_score, Color.parseColor("#FFD43B"))
                }
                "-1", "-2", "-3" -> {
                    //退款
                    holder.setImageResource(R.id.item_img, R.drawable.account_recharge)
                    holder.setText(R.id.item_name, "退款金额")
                    holder.setText(R.id.item_score, "+${account.amount}")
                    holder.setTextColor(R.id.item_score, Color.parseColor("#FFD43B"))
                }
                "2", "3", "4" -> {
                    //消费
                    holder.setImageResource(R.id.item_img, R.drawable.account_deal)
                    holder.setText(R.id.item_name, "充电消费")
                    // Only the consumption codes get a minus sign and the second color; every
                    // other branch prefixes + and shares the first color.
                    holder.setText(R.id.item_score, "-${account.amount}")
                    holder.setTextColor(R.id.item_score, Color.parseColor("#FF6B6B"))
                }
                "5" -> {
                    //赠送
                    holder.setImageResource(R.id.item_img, R.drawable.account_gift)
                    holder.setText(R.id.item_name, "赠送金额")
                    holder.setText(R.id.item_score, "+${account.amount}")
                    holder.setTextColor(R.id.item_score, Color.parseColor("#FFD43B"))
                }
                else -> {
                    //活动赠送
                    holder.setImageResource(R.id.item_img, R.drawable.account_recharge)
                    holder.setText(R.id.item_name, "活动赠送")
                    holder.setText(R.id.item_score, "+${account.amount}")
                    holder.setTextColor(R.id.item_score, Color.parseColor("#FFD43B"))
                }
            }
            holder.setText(R.id.item_date, account.createTime)
        }
    }
}

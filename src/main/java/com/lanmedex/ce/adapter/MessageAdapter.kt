/*
 * Shows a message list that mixes date header rows and message rows, choosing each row's layout
 * from the MessageEntity itemType. Header rows show only the date, and content rows show the
 * message's title and content.
 */
package com.lanmedex.ce.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.entity.MessageEntity

class MessageAdapter :
    BaseMultiItemQuickAdapter<MessageEntity, BaseViewHolder>(null) {

    /**
     * The multi-item base adapter looks up the layout by itemType, so both types are registered
     * before any data is shown.
     */
    init {
        addItemType(MessageEntity.Header, R.layout.rv_item_message_header)
        addItemType(MessageEntity.Content, R.layout.rv_item_message)
    }

    override fun convert(holder: BaseViewHolder, item: MessageEntity) {
        when (item.itemType) {
            MessageEntity.Content -> {
                holder.setText(R.id.item_status_name, item.message.title)
                holder.setText(R.id.item_content, item.message.content)
            }
            MessageEntity.Header -> {
                holder.setText(R.id.item_date, item.date)
            }
        }
    }
}

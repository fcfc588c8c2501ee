/*
 * Holds one row for a multi-type list adapter, which picks the layout from getItemType. The type
 * is fixed at construction as Header or Content. Only the setters fill date and message, and
 * nothing ties either one to the type.
 */
package com.lanmedex.ce.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanmedex.common_data.bean.home.Message;

/**
 * One row of a message list: a date header or a message.
 */
public class MessageEntity implements MultiItemEntity {

    public static int Header = 1, Content = 2;

    /**
     * Set once in the constructor, so a row never changes type.
     */
    private final int itemType;
    private String date;
    private Message message;

    public MessageEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}

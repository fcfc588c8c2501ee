/*
 * Holds one row for a multi-type list adapter, which picks the layout from getItemType. The type
 * is fixed at construction as Header or Content. Only the setters fill date and account, and
 * nothing ties either one to the type, so a field that is never set stays null.
 */
package com.lanmedex.ce.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanmedex.common_data.bean.pay.Account;

/**
 * A row of the account statement: a month header (date) or one bill (account).
 */
public class AccountEntity implements MultiItemEntity {

    public static int Header = 1, Content = 2;

    /**
     * Set once in the constructor, so a row never changes type.
     */
    private final int itemType;
    private String date;
    private Account account;

    public AccountEntity(int itemType) {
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

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}

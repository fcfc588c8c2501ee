/*
 * Row model for a multi-type list of records: each row holds a date string and a RechargeStatus,
 * both null until set, while getItemType lets the adapter pick its layout.
 */
package com.lanmedex.ce.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanmedex.common_data.bean.order.RechargeStatus;

public class RecordEntity implements MultiItemEntity {

    /**
     * Constructor codes; with no setter, a row's type never changes.
     */
    public static int Header = 1, Content = 2;

    private RechargeStatus rechargeStatus;
    private int itemType;
    private String date;


    public RecordEntity(int itemType) {
        this.itemType = itemType;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public RechargeStatus getRechargeStatus() {
        return rechargeStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRechargeStatus(RechargeStatus rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

}

/*
 * Row model for a multi-type list: getItemType selects the row's layout, and a row may carry a
 * CarInfo.
 */
package com.lanmedex.ce.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanmedex.common_data.bean.elector.CarInfo;

public class BikeEntity implements MultiItemEntity {

    /**
     * Constructor arguments; with no setter, a row's type stays fixed.
     */
    public static int Footer = 1, Content = 2;

    private int itemType;
    private CarInfo carInfo;

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public BikeEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

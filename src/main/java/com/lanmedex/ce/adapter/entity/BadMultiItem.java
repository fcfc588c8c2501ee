package com.lanmedex.ce.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * A tile of the picture grid: type 1 is a picked picture (localMedia), type 2 the add tile.
 */
public class BadMultiItem implements MultiItemEntity {

    private final int itemType;
    private LocalMedia localMedia;

    public BadMultiItem(int itemType) {
        this.itemType = itemType;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

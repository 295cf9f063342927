/*
 * A mutable tile record, filled through its setters and read by UI3FeaguresAdapter.
 */
package com.pribevel.wechatrestore.ui3.bean;

/**
 * One tile of the UI3 home grid. open is false only for a feature this phone does not support.
 */
public class UI3FeaturesBean {
    private int image;
    private String name;
    /**
     * Starts true, so a tile shows at full opacity unless setOpen(false) is called.
     */
    private boolean open = true;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

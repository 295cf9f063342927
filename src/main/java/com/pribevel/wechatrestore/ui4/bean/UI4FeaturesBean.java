package com.pribevel.wechatrestore.ui4.bean;

/**
 * One tile of the UI4 home grid. open is false only for a feature this phone does not support.
 */
public class UI4FeaturesBean {
    private String name;
    private int image;
    private boolean open = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

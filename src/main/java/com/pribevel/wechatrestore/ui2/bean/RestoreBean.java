/*
 * Holds a tile's label and the drawable resource id shown as its image.
 */
package com.pribevel.wechatrestore.ui2.bean;

/**
 * One tile of the UI2 restore grid.
 */
public class RestoreBean {
    private String name;
    private int image;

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
}

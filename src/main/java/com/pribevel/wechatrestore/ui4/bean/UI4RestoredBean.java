package com.pribevel.wechatrestore.ui4.bean;

/**
 * One kind of recovered data (images, documents, videos, voices) on the UI4 restored tab.
 */
public class UI4RestoredBean {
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

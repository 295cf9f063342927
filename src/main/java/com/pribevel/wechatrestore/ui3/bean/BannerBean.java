/*
 * Holds one banner page's data, fixed at construction, for UI3BannerAdapter to read.
 */
package com.pribevel.wechatrestore.ui3.bean;

/**
 * One page of the UI3 home banner: background colours, title, content and picture.
 */
public class BannerBean {
    /**
     * rootBac, titleBac and contentBac hold colour resource ids, and image holds a drawable
     * resource id. UI3BannerAdapter resolves the colours through ContextCompat.getColor and sets
     * the image with setImageResource.
     */
    private int rootBac;
    private String title;
    private String content;
    private int titleBac;
    private int contentBac;
    private int image;

    public BannerBean(int rootBac, String title, String content, int titleBac, int contentBac, int image) {
        this.rootBac = rootBac;
        this.title = title;
        this.content = content;
        this.titleBac = titleBac;
        this.contentBac = contentBac;
        this.image = image;
    }

    public int getRootBac() {
        return rootBac;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getTitleBac() {
        return titleBac;
    }

    public int getContentBac() {
        return contentBac;
    }

    public int getImage() {
        return image;
    }
}

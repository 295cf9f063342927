/*
 * Holds one message row as UserData.getMessages reads it, with the raw type code that is compared
 * against the TYPE_ constants.
 */
package com.pribevel.wechatrestore.core.beans;

/**
 * A row of WeChat's message table.
 */
public class ChatMessage {
    /**
     * Raw values of the message table's type column; getMessages stores the column unchanged, so
     * other codes can occur too.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VOICE = 34;
    public static final int TYPE_VIDEO = 43;
    public static final int TYPE_EMOJI = 47;
    public static final int TYPE_APP = 49;
    public static final int TYPE_SYSTEM = 10000;

    private String content;
    private long createTime;
    private boolean isSend;
    private int type;
    /**
     * The raw imgPath column, which may be null; UserData.getImageFile maps it to a thumbnail
     * file.
     */
    private String imgPath;

    public ChatMessage(String content, long createTime, boolean isSend, int type, String imgPath) {
        this.content = content;
        this.createTime = createTime;
        this.isSend = isSend;
        this.type = type;
        this.imgPath = imgPath;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * True for messages the account's owner sent.
     */
    public boolean isSend() {
        return isSend;
    }

    public int getType() {
        return type;
    }

    public String getImgPath() {
        return imgPath;
    }
}

/*
 * Each constant carries the number the server uses for that product type. getTypeno returns it,
 * and the enum has no lookup from number back to constant.
 */
package com.pribevel.wechatrestore.http;

/**
 * 产品类型, typeno 为服务端 productlist 的 producttypeno.
 */
public enum ProductTypeEnum {
    UNKOWN(0),
    TYPE_IMAGE_RECOVER(1),
    TYPE_FILE_RECOVER(2),
    TYPE_VIDEO_RECOVER(3),
    TYPE_VOICE_RECOVER(4),
    TYPE_ZIXUN(5),
    /**
     * 聊天记录会员, 列表来自 viplist 而非 productlist.
     */
    TYPE_VIP(6);

    private int typeno;

    ProductTypeEnum(int typeno) {
        this.typeno = typeno;
    }

    public int getTypeno() {
        return typeno;
    }
}

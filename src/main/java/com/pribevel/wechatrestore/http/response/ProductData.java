/*
 * Read-only product entry. currentprice is a float, so a price such as 9.9 is held only
 * approximately.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 可购买的产品(会员服务或咨询): 名称, sku 和现价(元).
 */
public class ProductData {
    private String name;
    private String productSku;
    private float currentprice;

    public String getName() {
        return name;
    }

    public String getProductSku() {
        return productSku;
    }

    public float getCurrentprice() {
        return currentprice;
    }
}

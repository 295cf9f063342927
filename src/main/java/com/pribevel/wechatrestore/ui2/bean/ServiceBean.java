package com.pribevel.wechatrestore.ui2.bean;

import com.pribevel.wechatrestore.ui3.bean.UI3ServiceBean;

/**
 * One recovery service of the UI2 VIP list; the same row as UI3's buy list.
 */
public class ServiceBean extends UI3ServiceBean {
}

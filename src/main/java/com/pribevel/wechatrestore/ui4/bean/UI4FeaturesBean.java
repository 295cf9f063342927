package com.pribevel.wechatrestore.ui4.bean;

import com.pribevel.wechatrestore.ui3.bean.UI3FeaturesBean;

/**
 * One tile of the UI4 home grid; the same tile as UI3's home grid.
 */
public class UI4FeaturesBean extends UI3FeaturesBean {
}

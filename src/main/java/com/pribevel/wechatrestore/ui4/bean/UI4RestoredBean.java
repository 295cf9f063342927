package com.pribevel.wechatrestore.ui4.bean;

import com.pribevel.wechatrestore.ui2.bean.RestoreBean;

/**
 * One kind of recovered data (images, documents, videos, voices) on the UI4 restored tab: a name
 * and an icon, as a tile of UI2's restore grid.
 */
public class UI4RestoredBean extends RestoreBean {
}

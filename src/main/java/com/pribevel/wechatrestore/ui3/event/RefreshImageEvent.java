package com.pribevel.wechatrestore.ui3.event;

/**
 * Marker event: the image scan settings changed, so an open scan starts again.
 */
public class RefreshImageEvent {
}

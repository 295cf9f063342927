package com.pribevel.wechatrestore.event;

/**
 * Marker event with no fields; subscribers only need to know that a login succeeded.
 */
public class LoginSuccessEvent {
}

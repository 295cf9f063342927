package com.pribevel.wechatrestore.event;

/**
 * Carries the reason text for a failed login. The message is fixed when the event is created.
 */
public class LoginFailedEvent {

    private String message;

    public String getMessage() {
        return message;
    }

    public LoginFailedEvent(String message) {
        this.message = message;
    }
}

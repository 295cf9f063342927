package com.pribevel.wechatrestore.core.services;

/**
 * Prepares recovered texts for display.
 */
public interface TextProcessor {

    String processUsername(String username);

    /**
     * A chat text shown outside the chat screen (e.g. a conversation's last message).
     */
    String processContent(String content);
}

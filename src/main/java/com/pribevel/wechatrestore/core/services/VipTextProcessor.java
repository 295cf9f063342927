package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.TextUtil;

/**
 * Shows texts in full to members who may view chats (CacheUtil.canViewChat) and only their start
 * to everybody else.
 */
public class VipTextProcessor implements TextProcessor {

    @Override
    public String processUsername(String username) {
        if (username == null || username.isEmpty() || CacheUtil.canViewChat()) {
            return username;
        }
        // Keeps the first two and the last character, e.g. wxid_abc123 -> wx********3.
        if (username.length() <= 3) {
            return username.substring(0, 1) + TextUtil.repeat("*", username.length() - 1);
        }
        return username.substring(0, 2) + TextUtil.repeat("*", username.length() - 3)
                + username.substring(username.length() - 1);
    }

    @Override
    public String processContent(String content) {
        if (content == null || CacheUtil.canViewChat()) {
            return content;
        }
        return (content.length() > 2 ? content.substring(0, 2) : content) + "****";
    }
}

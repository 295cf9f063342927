/*
 * Immutable row for the conversation list. UserData resolves displayName when it builds the row,
 * so showing it needs no contact lookup.
 */
package com.pribevel.wechatrestore.core.beans;

/**
 * A row of WeChat's rconversation table, with the talker's name from rcontact.
 */
public class Conversation {
    private String username;
    private String displayName;
    private String content;
    /**
     * UserData orders the conversations by this field, newest first.
     */
    private long conversationTime;

    public Conversation(String username, String displayName, String content, long conversationTime) {
        this.username = username;
        this.displayName = displayName;
        this.content = content;
        this.conversationTime = conversationTime;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Milliseconds, like the message times.
     */
    public long getConversationTime() {
        return conversationTime;
    }
}

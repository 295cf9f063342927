/*
 * Holds one contact row's names and chooses the one to show.
 */
package com.pribevel.wechatrestore.core.beans;

/**
 * A row of WeChat's rcontact table.
 */
public class Contact {
    private String username;
    private String alias;
    private String nickname;
    private String conRemark;

    public Contact(String username, String alias, String nickname, String conRemark) {
        this.username = username;
        this.alias = alias;
        this.nickname = nickname;
        this.conRemark = conRemark;
    }

    public String getUsername() {
        return username;
    }

    public String getAlias() {
        return alias;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The remark when set, else the nickname, else the username, as WeChat lists contacts.
     */
    public String getDisplayName() {
        // Empty strings count as unset: an empty remark with nickname A gives A.
        if (conRemark != null && !conRemark.isEmpty()) {
            return conRemark;
        }
        if (nickname != null && !nickname.isEmpty()) {
            return nickname;
        }
        // The last resort; it is returned even when it is null or empty.
        return username;
    }
}

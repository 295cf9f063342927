/*
 * Holds a user name and password pair. Both are set once in the constructor and only read
 * afterwards; null values are kept as given.
 */
package com.pribevel.wechatrestore.utils;

/**
 * 记住的登录账号和密码.
 */
public class UserPassword {
    private String userName;
    private String password;

    public UserPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}

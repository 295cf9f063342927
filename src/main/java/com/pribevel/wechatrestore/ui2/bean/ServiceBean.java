package com.pribevel.wechatrestore.ui2.bean;

/**
 * One recovery service of the UI2 VIP list; open means the user already has it.
 */
public class ServiceBean {
    private String name;
    private boolean open;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

/*
 * A mutable row record, filled through its setters and read by UI3VipAdapter.
 */
package com.pribevel.wechatrestore.ui3.bean;

/**
 * One row of the buy list: the service name and whether the user has it already.
 */
public class UI3ServiceBean {
    private String name;
    /**
     * Starts false, so a row shows the not-opened state until setOpen(true) is called.
     */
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

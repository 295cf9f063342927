/*
 * Holds either a header title or a RestoreBean: the tile constructor leaves header null, and the
 * header constructor leaves t null. Callers check isHeader before reading either.
 */
package com.pribevel.wechatrestore.ui2.bean;

/**
 * One row of the sectioned restore grid: either a section header (a title spanning the row) or a
 * tile holding a RestoreBean.
 */
public class SectionRestoreBean {
    private boolean isHeader;
    private String header;
    private RestoreBean t;

    public SectionRestoreBean(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionRestoreBean(RestoreBean t) {
        this.isHeader = false;
        this.t = t;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getHeader() {
        return header;
    }

    public RestoreBean getT() {
        return t;
    }
}

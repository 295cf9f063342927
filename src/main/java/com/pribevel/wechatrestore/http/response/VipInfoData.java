/*
 * Holds the membership state and one flag per unlocked feature. The setters return this for
 * chaining, while the six feature flags have getters only.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 会员信息: 是否会员, 会员名称, 有效期(yyyy-MM-dd HH:mm:ss, 空为不限) 和已开通的服务.
 */
public class VipInfoData {
    /**
     * Whether the account is a member at all. The feature flags below are kept separately, so each
     * feature must be checked through its own flag.
     */
    private boolean vip;
    private String vipname;
    private String starttime;
    /**
     * An empty end time means no limit, so check for that before comparing the value as a date.
     */
    private String endtime;
    private int viptypeno;
    private boolean canViewChat;
    private boolean canExportChat;
    private boolean canRecoverImage;
    private boolean canRecoverVideo;
    private boolean canRecoverVoice;
    private boolean canRecoverFile;

    public boolean getVip() {
        return vip;
    }

    public VipInfoData setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

    public String getVipname() {
        return vipname;
    }

    public VipInfoData setVipname(String vipname) {
        this.vipname = vipname;
        return this;
    }

    public VipInfoData setStarttime(String starttime) {
        this.starttime = starttime;
        return this;
    }

    public String getEndtime() {
        return endtime;
    }

    public VipInfoData setEndtime(String endtime) {
        this.endtime = endtime;
        return this;
    }

    public VipInfoData setViptypeno(int viptypeno) {
        this.viptypeno = viptypeno;
        return this;
    }

    public boolean isCanViewChat() {
        return canViewChat;
    }

    public boolean isCanExportChat() {
        return canExportChat;
    }

    public boolean isCanRecoverImage() {
        return canRecoverImage;
    }

    public boolean isCanRecoverVideo() {
        return canRecoverVideo;
    }

    public boolean isCanRecoverVoice() {
        return canRecoverVoice;
    }

    public boolean isCanRecoverFile() {
        return canRecoverFile;
    }
}

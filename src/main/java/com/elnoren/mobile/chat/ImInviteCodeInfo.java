package com.elnoren.mobile.chat;

/**
 * The invite code of a group chat as the invite-code service sends it (the data of createChatGroupInviteCodeUrl):
 * the code, the url its QR code encodes, and expire (0 while the code is valid, 1 once it has expired).
 */
public class ImInviteCodeInfo {
    private String inviteCode;
    private String code2Url;
    private int expire;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public void setCode2Url(String code2Url) {
        this.code2Url = code2Url;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}

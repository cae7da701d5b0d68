package com.elnoren.mobile.login;

/**
 * The invite-code check's answer when the unit asks the user to complete a value first: the
 * description shown as the page title (des), the field to fill in (field, shown as the hint) and
 * the invite code it is for.
 */
public class ValidInvitationCodeResult {

    private String des;
    private String field;
    private String invitecode;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }
}

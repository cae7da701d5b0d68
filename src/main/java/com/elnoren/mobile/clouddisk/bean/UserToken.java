package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud-disk token of the signed-in user, as "api/token/uservalid" sends it:
 * {"result": true, "_token": "...", "msg": "..."}. Requests pass it on as "_token".
 */
public class UserToken {

    private boolean result;

    private String _token;

    private String msg;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

package com.elnoren.study.account;

/**
 * The passport's answer to a request for a login code: whether it was sent, and its message.
 */
public class RequestCodeResult {
    private boolean status;
    private String mes;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }
}

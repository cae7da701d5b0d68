package com.elnoren.study.account;

/**
 * The passport's answer to a login (JSON fields as the server sends them). With status true, type
 * says what follows: 1 load the account at url, 2 show webUrl, 3 offer binding at bindUrl (or go
 * on at ignoreUrl). With status false, mes tells why.
 */
public class PassportResult {
    private boolean status;
    private int type;
    private String url;
    private String webUrl;
    private String bindUrl;
    private String ignoreUrl;
    private String mes;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    public String getIgnoreUrl() {
        return ignoreUrl;
    }

    public void setIgnoreUrl(String ignoreUrl) {
        this.ignoreUrl = ignoreUrl;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }
}

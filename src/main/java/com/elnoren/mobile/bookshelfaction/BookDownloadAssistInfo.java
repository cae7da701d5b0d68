package com.elnoren.mobile.bookshelfaction;

/**
 * What a book download needs besides its address: the book's number (dxNumber), the unit that
 * holds it, its ssid and extra data.
 */
public class BookDownloadAssistInfo {

    private String dxNumber;
    private String unitid;
    private String ssid;
    private String extra;

    public String getDxNumber() {
        return dxNumber;
    }

    public void setDxNumber(String dxNumber) {
        this.dxNumber = dxNumber;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

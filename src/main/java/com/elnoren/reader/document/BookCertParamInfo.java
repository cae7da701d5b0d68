package com.elnoren.reader.document;

/**
 * The parameters of a book certificate's param string (ver, type, unit, un) as
 * BookCertVerifier.parseCertParam reads them.
 */
public class BookCertParamInfo {

    private int version;
    private int type;
    private int unit;
    private String userName;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

package com.elnoren.mobile.resource;

/**
 * The verifyBindStatus answer (read by Gson): the student number bound to the account (uname), its
 * school, and the binding type (2 = bound with a number that may be modified).
 */
public class StudentNumberVerify {

    private boolean result;
    private int type;
    private String uname;
    private String schoolname;

    public boolean isResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public String getUname() {
        return uname;
    }

    public String getSchoolname() {
        return schoolname;
    }
}

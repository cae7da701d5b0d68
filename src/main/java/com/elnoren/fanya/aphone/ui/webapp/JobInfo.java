package com.elnoren.fanya.aphone.ui.webapp;

/**
 * The job (task point) a book in a chapter card carries ("jobInfor"): its id, the token its
 * completion is reported with, and whether it is already passed.
 */
public class JobInfo {

    private String jobid;
    private String jtoken;
    private boolean pass;

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getJtoken() {
        return jtoken;
    }

    public void setJtoken(String jtoken) {
        this.jtoken = jtoken;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }
}

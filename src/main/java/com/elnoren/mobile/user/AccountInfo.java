/*
 * Serializable holder for three linked third-party account records, each read and written through
 * a plain getter and setter with no checks, so a field stays null until its setter is called.
 */
package com.elnoren.mobile.user;

import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.ImAccount;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    /**
     * Serializing this object works only if the CxFanya, ImAccount and CxOpac instances it holds
     * are serializable too.
     */
    private CxFanya cx_fanya;
    private ImAccount imAccount;//接入im账号
    private CxOpac cx_opac;//接入opac账号

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }

    public ImAccount getImAccount() {
        return imAccount;
    }

    public void setImAccount(ImAccount imAccount) {
        this.imAccount = imAccount;
    }

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public void setCx_opac(CxOpac cx_opac) {
        this.cx_opac = cx_opac;
    }
}

package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * One mail folder of an account, a row of FolderTable: its full name on the server, the name
 * shown (the last path segment), its type and its unread count.
 */
public class FolderBean implements Serializable {

    private int folderId;
    private int uid;
    private String folderName;
    private String fullName;
    private int folderType;
    private int unReadMailCount;

    public FolderBean() {
    }

    public FolderBean(int folderId, String folderName, int folderType) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.folderType = folderType;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public int getUnReadMailCount() {
        return unReadMailCount;
    }

    public void setUnReadMailCount(int unReadMailCount) {
        this.unReadMailCount = unReadMailCount;
    }
}

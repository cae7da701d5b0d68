/*
 * Exposes mail-account and folder storage by forwarding every call to the MailDao singleton.
 * Folders are addressed by account name plus folder name, while unread counts are addressed by a
 * numeric folder id.
 */
package com.elnoren.email.data;

import android.content.Context;

import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.User;
import com.elnoren.email.database.MailDao;

import java.util.List;

public class RecipientManager extends ForwardSender {

    public RecipientManager(Context context) {
        super(context);
    }


    public void saveFolders(String name, List<String> folderNames) {
        MailDao.getInstance().saveAccount(name, folderNames);
    }

    public List<User> getUsers() {
        return MailDao.getInstance().getAllAccounts();
    }

    /**
     * Runs the same folder query as getFolderBeans and keeps only its size, so an account with 5
     * stored folders gives 5.
     */
    public int getFolderCount(String name) {
        return MailDao.getInstance().getFolders(name).size();
    }

    /**
     * Returns the boolean that MailDao.insertDefaultFolders reports for this account, so each call
     * goes through that insert call.
     */
    public boolean isFolderSynced(String name) {
        return MailDao.getInstance().insertDefaultFolders(name);
    }

    public void saveFolderEntry(String name, String folderName) {
        MailDao.getInstance().insertCustomFolder(name, folderName);
    }

    public void renameFolder(String name, String oldFolderName, String newFolderName) {
        MailDao.getInstance().renameCustomFolder(name, oldFolderName, newFolderName);
    }

    public void deleteFolder(String name, String folderName) {
        MailDao.getInstance().deleteCustomFolder(name, folderName);
    }

    public List<FolderBean> getFolderBeans(String name) {
        return MailDao.getInstance().getFolders(name);
    }

    private boolean hasFolder(String folderName) {
        return MailDao.getInstance().insertAccount(folderName);
    }

    public int getUnreadCount(int folderId) {
        return MailDao.getInstance().getUnreadCount(folderId);
    }
}

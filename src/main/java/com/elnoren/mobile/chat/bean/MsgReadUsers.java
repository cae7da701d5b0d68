package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;

/**
 * A list of per-user read states for one message, split by time: above 0 is read, 0 or below is
 * unread. Because the two tests are complementary, the read and unread counts always add up to
 * size().
 */
public class MsgReadUsers extends ArrayList<MsgReadUserInfo> {

    public MsgReadUsers() {
    }


    public int getReadUserCount(){
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (get(i).getTime() > 0){
                count++;
            }
        }
        return count;
    }

    public int getUnReadUserCount(){
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (get(i).getTime() <= 0){
                count++;
            }
        }
        return count;
    }



    /**
     * Returns a new list that holds the same entry objects, so changing an entry also changes it
     * in this list.
     */
    public ArrayList<MsgReadUserInfo> getReadUsers() {
        ArrayList<MsgReadUserInfo> readUserList = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            MsgReadUserInfo readUserInfo = get(i);
            if (readUserInfo.getTime() > 0){
                readUserList.add(readUserInfo);
            }
        }
        return readUserList;
    }

    /**
     * Collects only the uid of each unread entry. Entries with no uid add a null.
     */
    public ArrayList<String> getUnReadUserIds() {
        ArrayList<String> unReadUserList = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            MsgReadUserInfo readUserInfo = get(i);
            if (readUserInfo.getTime() <=0 ){
                unReadUserList.add(readUserInfo.getFromUid());
            }
        }
        return unReadUserList;
    }
}

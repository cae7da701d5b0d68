/*
 * Builds one contact list without duplicates from two sources: the members of each local group
 * whose id matches a selected conversation, and a list of contacts chosen directly.
 * getSelectedContacts reads both lists out of a Bundle and passes them to mergeContacts.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Bundle;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatContactUtils {

    public static ArrayList<ContactPersonInfo> mergeContacts(List<ConversationInfo> conversationInfoList, List<ContactPersonInfo> contactPersonInfoList) {
        // The HashSet drops duplicates only as far as ContactPersonInfo's equals and hashCode
        // treat them as equal, and the returned list does not keep input order.
        Set<ContactPersonInfo> contactPersonInfoSet = new HashSet<>();
        if (conversationInfoList != null) {
            for (int i = 0; i < conversationInfoList.size(); i++) {
                EMGroup emGroup = ChatManager.getLocalGroup(conversationInfoList.get(i).getId());
                if (emGroup != null) {
                    List<String> members = emGroup.getMembers();
                    if (members != null && members.size() > 0) {
                        for (int j = 0; j < members.size(); j++) {
                            // Group members become contacts that carry only a uid.
                            ContactPersonInfo cpi = new ContactPersonInfo();
                            cpi.setUid(members.get(j));
                            contactPersonInfoSet.add(cpi);
                        }
                    }
                }
            }
        }
        if (contactPersonInfoList != null) {
            contactPersonInfoSet.addAll(contactPersonInfoList);
        }
        return new ArrayList<>(contactPersonInfoSet);
    }

    public static ArrayList<ContactPersonInfo> getSelectedContacts(Bundle bundle) {
        // A null bundle gives an empty list; a missing key gives a null list, which mergeContacts
        // skips.
        if (bundle == null) return new ArrayList<>();
        ArrayList<ConversationInfo> conversationInfos = bundle.getParcelableArrayList("selectedItems");
        ArrayList<ContactPersonInfo> contactPersonInfos = bundle.getParcelableArrayList("selectedPersonItems");
        return mergeContacts(conversationInfos, contactPersonInfos);
    }

}

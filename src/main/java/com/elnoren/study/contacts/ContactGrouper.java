/*
 * Turns a contact list into ContactPersonGroup lists, either split by leading pinyin through
 * ContactGroupUtils or kept as one group built from a null string. loadGroups runs that grouping
 * on a static executor shared by every caller. It then hands the groups to the TaskCallback:
 * onPreExecute before the work starts, onPostExecute with the ArrayList once it ends. A null
 * callback still runs the grouping but delivers nothing.
 */
package com.elnoren.study.contacts;

import android.os.AsyncTask;

import com.elnoren.mobile.common.ExecutorFactory;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ContactGrouper {
    private static ContactGrouper instance;
    private static Executor executor;

    static {
        executor = ExecutorFactory.newExecutor();
    }

    private ContactGrouper() {
    }

    public static ContactGrouper getInstance() {
        if (instance == null) {
            instance = new ContactGrouper();
        }
        return instance;
    }

    public ArrayList<ContactPersonGroup> groupContacts(List<ContactPersonInfo> contacts, boolean grounpBySort) {
        ArrayList<ContactPersonGroup> groups = new ArrayList<ContactPersonGroup>();
        if (grounpBySort) {
            groups.addAll(ContactGroupUtils.groupByHeadPinyin(contacts));
        } else {
            // The cast picks the String constructor; the single group holds a copy of the list, so
            // later changes to contacts do not reach it.
            ContactPersonGroup singleGroup = new ContactPersonGroup((String) null);
            singleGroup.setPersonList(new ArrayList<ContactPersonInfo>(contacts));
            groups.add(singleGroup);
        }
        return groups;
    }

    public void loadGroups(final List<ContactPersonInfo> contacts,
                           final boolean grounpBySort, final TaskCallback callback) {
        new AsyncTask<Void, Void, ArrayList<ContactPersonGroup>>() {

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected ArrayList<ContactPersonGroup> doInBackground(Void... params) {
                return groupContacts(contacts, grounpBySort);
            }

            @Override
            protected void onPostExecute(ArrayList<ContactPersonGroup> result) {
                deliverGroups(result);
            }

            protected void deliverGroups(ArrayList<ContactPersonGroup> groups) {
                if (callback != null) {
                    callback.onPostExecute(groups);
                }
            }
        }.executeOnExecutor(executor);
    }
}

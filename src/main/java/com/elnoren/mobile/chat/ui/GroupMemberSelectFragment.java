/*
 * Reads the picker's current selection from the arguments, then loads the group's members from the
 * local chat group and the stored contacts. Their names appear in a multiple-choice list with
 * those already selected checked. On confirm or back, finishWithSelection folds the checks back
 * into the person selection and returns both lists, so the picker keeps its state either way.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from one group chat ("imGroupName") for the group-chat picker. It gets and gives back the picker's
 * selection ("selectedItems" conversations, "selectedPersonItems" people): confirm answers RESULT_OK, back
 * RESULT_CANCELED with the selection as it stands.
 */
public class GroupMemberSelectFragment extends SearchableListFragment {

    /**
     * members and names are parallel: index i of each is the same person, and i plus the header
     * count is its list row.
     */
    private final List<ContactPersonInfo> members = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayList<ConversationInfo> selectedItems;
    private ArrayList<ContactPersonInfo> selectedPersons;
    private ArrayAdapter<String> memberAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Missing lists become empty ones, so later code can add to them without null checks.
        selectedItems = args.getParcelableArrayList("selectedItems");
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedPersons = args.getParcelableArrayList("selectedPersonItems");
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        loadMembers(args.getString("imGroupName"));

        // The adapter is built on the names list itself, so loadMembers must fill it first.
        memberAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(memberAdapter);
        for (int i = 0; i < members.size(); i++) {
            if (indexOf(selectedPersons, members.get(i).getUid()) >= 0) {
                // Rows are offset by the list's header views, so member 0 sits at row
                // getHeaderViewsCount().
                listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
            }
        }
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(android.R.string.ok);
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection(Activity.RESULT_OK);
            }
        });
    }

    /** The group's members other than the user, as the stored contacts know them. */
    private void loadMembers(String groupId) {
        // With no id or no locally known group the lists stay empty and the picker shows no one.
        EMGroup group = TextUtils.isEmpty(groupId) ? null : ChatManager.getLocalGroup(groupId);
        if (group == null) {
            return;
        }
        List<String> uids = new ArrayList<>(group.getMembers());
        // The owner is put first when the member list does not already include them.
        if (!TextUtils.isEmpty(group.getOwner()) && !uids.contains(group.getOwner())) {
            uids.add(0, group.getOwner());
        }
        // remove(Object) drops the current user's id, so users cannot pick themselves.
        uids.remove(EMClient.getInstance().getCurrentUser());
        List<ContactPersonInfo> persons = ContactPersonInfoDao.getInstance(activity).getPersonsByUids(uids);
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                members.add(person);
                // Uids with no stored contact are skipped; a contact without a name shows its uid.
                names.add(TextUtils.isEmpty(person.getName()) ? person.getUid() : person.getName());
            }
        }
    }

    private static int indexOf(List<ContactPersonInfo> persons, String uid) {
        for (int i = 0; i < persons.size(); i++) {
            if (TextUtils.equals(persons.get(i).getUid(), uid)) {
                return i;
            }
        }
        return -1;
    }

    private void finishWithSelection(int resultCode) {
        ListView list = listView;
        // Only this group's members are reconciled; people chosen elsewhere are kept. With
        // selection [A, X], members A and B, A unchecked and B checked, the result is [X, B].
        for (int i = 0; i < members.size(); i++) {
            ContactPersonInfo person = members.get(i);
            int index = indexOf(selectedPersons, person.getUid());
            boolean checked = list.isItemChecked(i + list.getHeaderViewsCount());
            if (checked && index < 0) {
                selectedPersons.add(person);
            } else if (!checked && index >= 0) {
                selectedPersons.remove(index);
            }
        }
        Intent data = new Intent();
        // The arguments are copied first so the picker gets back what it sent; the two lists then
        // replace their old values.
        if (getArguments() != null) {
            data.putExtras(getArguments());
        }
        data.putParcelableArrayListExtra("selectedItems", selectedItems);
        data.putParcelableArrayListExtra("selectedPersonItems", selectedPersons);
        activity.setResult(resultCode, data);
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back returns the selection as it stands with RESULT_CANCELED; true tells the host the
        // press is handled.
        finishWithSelection(Activity.RESULT_CANCELED);
        return true;
    }
}

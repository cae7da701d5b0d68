/*
 * Loads one group's members from the server once the view exists and lists them by display name.
 * Three fields from the arguments steer it: groupId picks the group, choiceMode switches the list
 * between plain taps and ticks, and selectedPersons is the running selection that ticks are read
 * from and written back to. The members list and the adapter are filled in the same order, so a
 * list position indexes both. In choice mode the confirm button hands the selection to
 * SelectedAttentionCache and ends the activity with a result.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one group (circle), by the "groupId" argument. In choice mode ("choiceModel")
 * the user ticks members; the ticks start from the "selectedItems" persons, and on confirm the
 * selected persons go to SelectedAttentionCache and the screen ends with RESULT_OK and the
 * "selectedGroupItems" it was given. Otherwise tapping a member opens their profile.
 */
public class GroupMemberFragment extends Fragment {

    private String groupId;
    private boolean choiceMode;
    /**
     * Starts as the "selectedItems" argument, or an empty list, and changes with each tick. It can
     * hold persons who are not in this group as well as those who are.
     */
    private ArrayList<ContactPersonInfo> selectedPersons;

    /**
     * Kept in the same order as the adapter's names; onMemberClick relies on that to map a list
     * position to a person.
     */
    private final List<ContactPersonInfo> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        groupId = args.getString("groupId");
        choiceMode = args.getBoolean("choiceModel", false);
        selectedPersons = args.getParcelableArrayList("selectedItems");
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), choiceMode
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setChoiceMode(choiceMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (choiceMode) {
            Button confirm = new Button(getContext());
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
            root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMembers();
    }

    private void loadMembers() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String url = ApiUrls.getMemberListUrl(groupId, null, puid, "", "", 1, 99999);
        new ListRequestTask<ContactPersonInfo>(getContext(), url, ContactPersonInfo.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The request may finish after the user has left. Without this check, getContext()
                // and the adapter could be used on a fragment that is no longer attached.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                // Only result 1 counts as success. On failure the current list stays as it is and
                // the server's message, if any, is shown.
                if (response == null || response.getResult() != 1) {
                    if (response != null) {
                        ToastUtils2.showToastIfNotEmpty(getContext(), response.getErrorMsg());
                    }
                    return;
                }
                // Cleared first so that a repeated load replaces the list rather than appending to
                // it. A missing data or list leaves the screen empty.
                members.clear();
                if (response.getData() != null && response.getData().getList() != null) {
                    members.addAll(response.getData().getList());
                }
                showMembers();
            }
        }).execute();
    }

    private void showMembers() {
        adapter.clear();
        for (ContactPersonInfo member : members) {
            adapter.add(member.getShowName());
        }
        adapter.notifyDataSetChanged();
        // Restores the ticks after the rows change: each member is checked when selectedPersons
        // contains it, going by ContactPersonInfo's equals. For example, with members A, B and C
        // and selectedPersons holding B, only row 1 ends up checked.
        if (choiceMode) {
            for (int i = 0; i < members.size(); i++) {
                listView.setItemChecked(i, selectedPersons.contains(members.get(i)));
            }
        }
    }

    private void onMemberClick(int position) {
        ContactPersonInfo member = members.get(position);
        if (!choiceMode) {
            LoginInfoActivity.start(getActivity(), member.getUid(), member.getPuid());
            return;
        }
        // In multiple-choice mode the ListView flips the row's checked state before it calls the
        // click listener, so isItemChecked already gives the new state. The selection follows that
        // state, and the contains check keeps a person from being added twice.
        if (listView.isItemChecked(position)) {
            if (!selectedPersons.contains(member)) {
                selectedPersons.add(member);
            }
        } else {
            selectedPersons.remove(member);
        }
    }

    private void confirmSelection() {
        // The selection travels through SelectedAttentionCache, not the result intent. Only
        // "selectedGroupItems" from the arguments is echoed back, unchanged.
        SelectedAttentionCache.saveSelectedItems(selectedPersons);
        Intent data = new Intent();
        Bundle args = getArguments();
        if (args != null && args.getParcelableArrayList("selectedGroupItems") != null) {
            data.putParcelableArrayListExtra("selectedGroupItems", args.getParcelableArrayList("selectedGroupItems"));
        }
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}

/*
 * Shows the paged list of people who read a note, with friend actions and flower counts. The base
 * list fragment loads ContactPersonInfo pages from a URL built with the note id. After each load
 * the total becomes the title count and is published as a sticky NoteRecord. Flower data is then
 * requested for rows still lacking it. Flower counts are written onto the shared items, attention
 * status goes to the status provider, and both show when the adapter is redrawn.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.DataListFragment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.model.NoteRecord;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.event.AttentionItemEvent;
import com.elnoren.study.contacts.event.EmptyContactEventF;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.FriendListAdapter;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoteReadListFragment extends DataListFragment<ContactPersonInfo> implements FriendListAdapter.OnFriendActionListener {

    /**
     * Matched in onActivityResult to recognise results from the friend validation screen.
     */
    private static final int REQUEST_CODE = 64547 + 528;
    private String noteId;
    private FriendFlowerLoader contactManager;

    /**
     * Starts from the "readCount" argument and is replaced by the server total after each load.
     */
    private int readCount;
    private ContactInfoLoader flowerManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the superclass call, so noteId is set if the base class builds
        // a URL during that call.
        noteId = getArguments().getString("noteId");
        readCount = getArguments().getInt("readCount");

        super.onActivityCreated(savedInstanceState);
        updateReadCountHeader();
        contactManager = new FriendFlowerLoader(activity);
        flowerManager = new ContactInfoLoader(activity);
        // Both loaders must exist before this call; pages loaded later are handled again from
        // onDataLoaded.
        loadFlowerData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                ContactPersonInfo personInfo = (ContactPersonInfo) listView.getItemAtPosition(position);
                if (personInfo != null) {
                    openUserInfo(personInfo.getUid(), personInfo.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void openUserInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        // Prefixing with "" turns the ids into strings, so a null id becomes the text "null".
        intent.putExtra("uid", "" + uid);
        intent.putExtra("puid", "" + puid);
        activity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; events posted while stopped do not reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void updateFriendInfo(EmptyContactEventF event) {
        // Covers events that arrive before the base class has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendList(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateReadCountHeader() {
        // A space separates the number from the resource text; 7 gives "7 " followed by the
        // string.
        titleBar.tvTitle.setText(readCount + " " + getString(R.string.note_reader_count));
    }

    @Override
    protected String buildUrl(int page, int pageSize) {
        return ApiUrls.getNoteReadPersons(activity, noteId, page, pageSize);
    }

    @Override
    protected Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        FriendListAdapter adapter = new NoteFriendAdapter(activity, items);
        adapter.setListener(this);
        adapter.setStatusProvider(flowerManager);
        return adapter;
    }

    @Override
    protected void onDataLoaded() {
        // totalCount from the base class replaces the argument value after every page load.
        readCount = totalCount;
        updateReadCountHeader();
        // Sticky, so later subscribers still receive the latest read count for this note.
        EventBus.getDefault().postSticky(new NoteRecord(readCount, noteId, 2));
        loadFlowerData();
    }

    protected void loadFlowerData() {
        // One list of contacts without flower data feeds both the flower request and the attention
        // check.
        List<ContactPersonInfo> uids = getUnloadedContacts();
        contactManager.setUidsFromContacts(uids);
        contactManager.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object data) {
                // Results arriving after the activity has finished are ignored before the adapter
                // is touched.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                if (data != null) {
                    TDataList dataList = (TDataList) data;
                    if (dataList.getData() != null) {
                        TList list = dataList.getData();
                        if (list.getList() != null) {
                            applyFlowerData(list.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        flowerManager.checkAttention(uids, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object data) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private List<ContactPersonInfo> getUnloadedContacts() {
        List<ContactPersonInfo> uids = new ArrayList<>();
        // Works on a snapshot of items and skips rows that already have flower data, so repeated
        // loads request only new rows.
        List<ContactPersonInfo> personInfos = new ArrayList<>(items);
        for (ContactPersonInfo info : personInfos) {
            if (info.getUserFlowerData() == null) {
                uids.add(info);
            }
        }
        return uids;
    }

    private void applyFlowerData(List<FriendFlowerData> list) {
        // Each flower entry sets the count on the first item whose uid or puid matches and then
        // stops. Unlike the praise list, a matched item's puid is left unchanged.
        List<ContactPersonInfo> copy = new ArrayList<>(items);
        for (FriendFlowerData data : list) {
            for (ContactPersonInfo user : copy) {
                if (StringUtils.isEqual(user.getUid(), data.getUid()) ||
                        StringUtils.isEqual(user.getPuid(), data.getPuid())) {

                    user.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean isFriend) {
        // Passes the negation of isFriend; the request code brings the result back to
        // onActivityResult.
        ValidateFriendActivity.start(getActivity(), REQUEST_CODE, person.getUid(), person.getPuid(), !isFriend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        flowerManager.release();
        super.onDestroy();
    }
}

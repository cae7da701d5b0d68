/*
 * Shows the paged list of people who praised a note, with friend actions and flower counts. The
 * base list fragment loads pages from a URL built with the note id. After each load the server
 * total becomes the title count, and the users are republished as a sticky NotePraiseInfo event.
 * Flower data is then requested only for rows that lack it. Flower and attention results land on
 * the shared items or the status provider and appear when the adapter is redrawn.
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
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.model.NotePraiseInfo;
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

public class NotePraiseListFragment extends DataListFragment<NotePraiseUser> implements FriendListAdapter.OnFriendActionListener {

    /**
     * Matched in onActivityResult to recognise results coming back from the friend validation
     * screen.
     */
    private static final int REQUEST_CODE = 64547 + 512;
    private String noteId;
    private FriendFlowerLoader contactManager;

    /**
     * Starts from the "praiseCount" argument and is replaced by the server total after every load.
     */
    protected int praiseCount;
    private ContactInfoLoader flowerManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the superclass call, so noteId is already set if the base
        // class builds a URL during that call.
        noteId = getArguments().getString("noteId");
        praiseCount = getArguments().getInt("praiseCount");

        super.onActivityCreated(savedInstanceState);
        updateHeaderCount();
        contactManager = new FriendFlowerLoader(activity);
        flowerManager = new ContactInfoLoader(activity);
        setEmptyMessage("抱歉，暂无点赞人员");
        loadFlowerData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                NotePraiseUser personInfo = (NotePraiseUser) listView.getItemAtPosition(position);
                if (personInfo != null) {
                    openUserInfo(personInfo.getUid(), personInfo.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void openUserInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        // Prefixing with "" turns the ids into strings, so a null id is passed as the text "null".
        intent.putExtra("uid", "" + uid);
        intent.putExtra("puid", "" + puid);
        activity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; anything posted while stopped is
        // not delivered to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void updateFriendInfo(EmptyContactEventF event) {
        // Guards against events arriving before the base class has created the adapter.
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

    protected void updateHeaderCount() {
        // The count is joined to the resource text with no separator; 12 gives "12" followed by
        // the string.
        titleBar.tvTitle.setText(praiseCount + getString(R.string.note_praise_count));
    }

    @Override
    protected String buildUrl(int page, int pageSize) {
        return ApiUrls.getNotePraises("" + noteId, page, pageSize);
    }

    @Override
    protected Class<NotePraiseUser> getItemClass() {
        return NotePraiseUser.class;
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
        // totalCount comes from the base class after a page loads and overrides the argument
        // value.
        praiseCount = totalCount;

        updateHeaderCount();

        // Each loaded user is copied into a PraiseUser using the creator ids. The puid text is
        // converted to an int by StringUtils.parseInt.
        List<PraiseUser> praiseUsers = new ArrayList<>();
        for (NotePraiseUser user : items) {
            PraiseUser praiseUser = new PraiseUser();
            praiseUser.setUid(user.getCreaterUserId());
            praiseUser.setPuid(StringUtils.parseInt(user.getCreaterPuid()));
            // fid is converted only when it is not blank; otherwise the PraiseUser's fid stays
            // unset.
            if (!StringUtils.isBlank(user.getFid())) {
                praiseUser.setFid(Integer.parseInt(user.getFid()));
            }
            praiseUser.setSchoolName(user.getSchoolName());
            praiseUser.setInsertTime(user.getInsertTime());
            praiseUser.setUname(user.getCreateUserName());
            praiseUser.setUphoto(user.getUphoto());
            praiseUsers.add(praiseUser);
        }
        // Posted sticky, so a subscriber that registers later still gets the latest praise list
        // and total.
        EventBus.getDefault().postSticky(new NotePraiseInfo(praiseUsers, noteId, 2, totalCount));
        loadFlowerData();
    }

    protected void loadFlowerData() {
        // The same list of contacts without flower data feeds both the flower request and the
        // attention check.
        List<ContactPersonInfo> uids = getUnloadedContacts();
        contactManager.setUidsFromContacts(uids);
        contactManager.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object data) {
                // Results that arrive after the activity has finished are dropped before the
                // adapter is touched.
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
        // Copies the adapter's person list, which relies on createAdapter having returned a
        // NoteFriendAdapter. Rows that already carry flower data are skipped, so each load asks
        // only for new ones.
        List<ContactPersonInfo> personInfos = new ArrayList<>(((NoteFriendAdapter)adapter).getPersonList());
        for (ContactPersonInfo info : personInfos) {
            if (info.getUserFlowerData() == null) {
                uids.add(info);
            }
        }
        return uids;
    }

    private void applyFlowerData(List<FriendFlowerData> list) {
        // Each flower entry updates the first user whose uid or puid matches, and the inner loop
        // then stops. Example: a user with uid 1 and an empty puid meets data with uid 1, puid 10
        // and count 5. The user gets puid 10 and flower data 5.
        List<NotePraiseUser> copy = new ArrayList<>(items);
        for (FriendFlowerData data : list) {
            for (NotePraiseUser user : copy) {
                if (StringUtils.isEqual(user.getUid(), data.getUid()) ||
                        StringUtils.isEqual(user.getPuid(), data.getPuid())) {

                    if (StringUtils.isEmpty(user.getPuid())) {
                        user.setPuid(data.getPuid());
                    }
                    user.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean isFriend) {
        // Passes the negation of isFriend; REQUEST_CODE routes the result back to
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

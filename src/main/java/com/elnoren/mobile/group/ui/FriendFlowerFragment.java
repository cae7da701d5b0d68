/*
 * Shows the people who read a topic as a paged list, with each person's flower count and follow
 * state. onActivityCreated takes the topic id and read count from the arguments, shows the count
 * in the title bar, creates both loaders and starts loadData. buildUrl gives the superclass the
 * page address for the topic. loadData sends people still lacking flower data to
 * FriendFlowerLoader and the same people to ContactInfoLoader, and each finished load refreshes
 * the adapter. Event-bus events and a successful validate-friend result only redraw the list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.OffsetListFragment;
import com.elnoren.mobile.note.model.NoteRecord;
import com.elnoren.mobile.note.ui.NoteFriendAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 鲜花数
 */
public class FriendFlowerFragment extends OffsetListFragment<ContactPersonInfo>
        implements FriendListAdapter.OnFriendActionListener {

    /**
     * Request code for the validate-friend screen; onActivityResult acts only when a result
     * returns with this same code.
     */
    private static final int REQUEST_CODE_VALIDATE = 0xfe33;
    private FriendFlowerLoader contactTaskRunner;
    private String topicId;
    private int readCount;
    private ContactInfoLoader followStateManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        topicId = getArguments().getString("topicId");
        readCount = getArguments().getInt("readCount");
        showReadCount(readCount);
        contactTaskRunner = new FriendFlowerLoader(activity);
        followStateManager = new ContactInfoLoader(activity);
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the subscriber methods below run
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Subscribe
    public void updateFriendInfo(EmptyContactEventF event) {
        // The null check skips the refresh when no adapter has been created yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFollowState(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected String buildUrl(String keywords, int page) {
        return ApiUrls.getTopicReadPersons(activity, topicId, keywords, page);
    }


    @Override
    protected Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }


    /**
     * Builds the row adapter over the items list, with this fragment as the friend-action listener
     * and followStateManager supplying each row's follow status.
     */
    @Override
    protected BaseAdapter createAdapter() {
        NoteFriendAdapter adapter = new NoteFriendAdapter(activity, items);
        adapter.setListener(this);
        adapter.setStatusProvider(followStateManager);
        return adapter;
    }


    protected void showReadCount(int readCount) {
        String useCount = readCount + " " + getString(R.string.topiclist_code_readcount);
        titleBar.titleView.setText(useCount);
    }

    /**
     * Once a load reports its total, the title shows that total unless it is zero. A NoteRecord
     * carrying readCount, topicId and 1 is posted on the event bus, and loadData fetches data for
     * the rows.
     */
    @Override
    protected void onTotalCountChanged(int totalCount) {
        this.readCount = resultCount;
        if (totalCount != 0) {
            showReadCount(totalCount);
        }
        EventBus.getDefault().post(new NoteRecord(readCount, topicId, 1));
        loadData();
    }

    protected void loadData() {
        // Only people without flower data are sent, so rows filled by an earlier load are not
        // requested again.
        List<ContactPersonInfo> persons = getPersonsWithoutFlower();
        contactTaskRunner.setUidsFromContacts(persons);
        contactTaskRunner.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The result can come back after the screen is closed, and the early return keeps
                // it from touching a finished activity.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }

                if (result != null) {
                    TDataList<FriendFlowerData> flowerDatas = (TDataList<FriendFlowerData>) result;
                    if (flowerDatas.getData() != null && flowerDatas.getData().getList() != null) {
                        applyFlowerData(flowerDatas.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        followStateManager.checkAttention(persons, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Iterates a copy of items and returns the people whose flower data is still null at the time
     * of the call.
     */
    private List<ContactPersonInfo> getPersonsWithoutFlower() {
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> temp = new ArrayList<ContactPersonInfo>(items);
        for (ContactPersonInfo person : temp) {
            if (person.getUserFlowerData() == null) {
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * Matches each result to a row by uid. For a result with uid "7" and count 3, the first row
     * whose uid is "7" gets count 3, and its puid is filled from the result only if it was empty.
     * The break stops at the first match, so when two rows share a uid only the first is updated.
     */
    private void applyFlowerData(List<FriendFlowerData> dataList) {
        List<ContactPersonInfo> temp = new ArrayList<ContactPersonInfo>(items);
        for (FriendFlowerData data : dataList) {
            for (ContactPersonInfo person : temp) {
                if (person.getUid().equals(data.getUid())) {
                    if (StringUtils.isEmpty(person.getPuid())) {
                        person.setPuid(data.getPuid());
                    }
                    person.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }


    @Override
    public void onFriendAction(ContactPersonInfo person, boolean isOnline) {
        // The flag passed to the validate screen is the inverse of isOnline.
        ValidateFriendActivity.startForResult(activity, REQUEST_CODE_VALIDATE,
                person.getUid(), !isOnline);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        followStateManager.release();
        super.onDestroy();
    }
}

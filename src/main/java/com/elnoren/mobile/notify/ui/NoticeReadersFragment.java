/*
 * Lists the readers of one notice through the base paged list, which builds request URLs from the
 * noticeId, the sid argument, the page size, a keyword and a page number. Tapping the search bar
 * opens a search activity with the same arguments. Tapping a row opens that reader's profile.
 * After each load, flower counts are fetched only for readers that don't yet have one; the results
 * are merged into those readers and the list is refreshed.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseDataListFragment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知阅读人界面
 */
public class NoticeReadersFragment extends BaseDataListFragment<ContactPersonInfo> {

    private String sessionId;
    private int noticeId;
    private FriendFlowerLoader contactManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        contactManager = new FriendFlowerLoader(getActivity());
        sessionId = args.getString("sid");
        // Defaults to 0 if the argument is missing.
        noticeId = args.getInt("noticeId");
        // The title is set before super.onActivityCreated, so titleBar must already exist from
        // view creation.
        titleBar.titleView.setText(R.string.notice_outside_readers);
        super.onActivityCreated(savedInstanceState);
        addSearchBar();
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(getContext(),
                        NoticeOtherReadersSearchActivity.class);
                // Passes all of this screen's arguments on, so the search screen gets the same sid
                // and noticeId.
                intent.putExtras(getArguments());
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Asking the parent for the item accounts for any header rows, which shift
                // positions relative to dataList. Rows with no item do nothing.
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (person != null) {
                    openReaderProfile(person);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private void openReaderProfile(ContactPersonInfo person) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", person.getPuid());
        intent.putExtra("uid", person.getUid());
        startActivity(intent);
    }

    @Override
    protected String buildUrl(String keyword, int page) {
        String url = ApiUrls.getOtherReaders(getContext(), noticeId, sessionId, pageSize,
                keyword, page);
        return url;
    }

    @Override
    protected Class<ContactPersonInfo> getResultType() {
        return ContactPersonInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ReaderListAdapter(getContext(), dataList);
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
        // This runs after every page load. Since pendingPersons skips anyone who already has a
        // count, earlier pages are not fetched again.
        loadReaders();
    }

    /**
     * 加载成员鲜花数
     */
    protected void loadReaders() {
        List<ContactPersonInfo> persons = pendingPersons();
        contactManager.setUidsFromContacts(persons);
        contactManager.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The response can arrive after the activity has started finishing; returning
                // early keeps the callback away from the list then.
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                // Each level of the response may be null, and nothing changes unless the list at
                // the bottom is present.
                if (result != null) {
                    TDataList<FriendFlowerData> flowerResult = (TDataList<FriendFlowerData>) result;
                    if (flowerResult.getData() != null) {
                        TList<FriendFlowerData> tList = flowerResult.getData();
                        if (tList.getList() != null) {
                            List<FriendFlowerData> flowerList = tList.getList();
                            applyFlowerData(flowerList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * 未设置鲜花数的好友
     */
    private List<ContactPersonInfo> pendingPersons() {
        List<ContactPersonInfo> persons = new ArrayList<>();
        // Iterates over a copy of dataList and collects the readers whose flower data is still
        // null.
        List<ContactPersonInfo> allPersons = new ArrayList<>(dataList);
        for (ContactPersonInfo person : allPersons) {
            if (person.getUserFlowerData() == null) {
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * 给成员设置鲜花数
     */
    private void applyFlowerData(List<FriendFlowerData> flowerList) {
        List<ContactPersonInfo> allPersons = new ArrayList<>(dataList);
        // Each flower entry is applied to the first reader whose uid or puid matches, and then the
        // inner loop stops. For example, an entry whose puid matches the third reader sets that
        // reader's count, and later readers are not checked. The cost is entries times readers.
        for (FriendFlowerData data : flowerList) {
            for (ContactPersonInfo p : allPersons) {
                if (StringUtils.isEqual(p.getUid(), data.getUid())
                        || StringUtils.isEqual(p.getPuid(), data.getPuid())) {
                    p.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }
}

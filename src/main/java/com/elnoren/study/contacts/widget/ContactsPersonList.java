/*
 * Shows contacts as an expandable list of letter groups and keeps an optional letter bar in step
 * with the group head letters. Data comes in two ways: as ready groups through setList_group, or
 * as people through setListPerson, which groups them with ContactGrouper and refreshes. Both fill
 * the one groups list in place, and that list is handed to the adapter in setAdapter. refreshList
 * notifies the adapter, opens groups unless expandMode is CLOSE_ALL and updates the footer. A
 * letter bar tap is turned into a group index by findGroupIndexForLetter and shifted by the
 * adapter's header count, so the adapter must be set before the bar is tapped.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.elnoren.study.contacts.ContactGrouper;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactsExpandableAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.SwipeExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ContactsPersonList extends SwipeExpandableListView {

    protected ContactsExpandableAdapter adapter;
    /**
     * Only ever cleared and refilled, never reassigned, so the object given to the adapter and
     * returned by getListGroup stays the one this view updates.
     */
    protected ArrayList<ContactPersonGroup> groups = new ArrayList<ContactPersonGroup>();
    /**
     * Passed to ContactGrouper and used for the letter bar's visibility; changing it does not
     * regroup the shown data until the next setListPerson.
     */
    protected boolean groupByLetter = true;
    /**
     * Only CLOSE_ALL is tested, in refreshList; any other value opens every group.
     */
    private int expandMode = EXPAND_ALL;
    
    private LetterBar letterBar;
    /**
     * Created with the constructing thread's looper, so the delayed footer update in refreshList
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private SelectedItemUpdateListener selectedItemUpdateListener;

    public ContactsPersonList(Context context) {
        super(context);
        init();
    }

    public ContactsPersonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void init() {
        // A static flag, so it is set for every PersonItemView in the process, not just this
        // list's rows.
        PersonItemView.inPersonList = true;
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses or
                // expands it.
                return true;
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        hideLoadingFooter();
    }

    /**
     * A null list leaves the groups and the letter bar unchanged. The view is not refreshed here,
     * so callers must refresh or notify the adapter afterwards.
     */
    public void setList_group(List<ContactPersonGroup> list) {
        if (list != null) {
            groups.clear();
            groups.addAll(list);
            ArrayList<String> letterList = new ArrayList<String>();
            for(ContactPersonGroup base: list) {
                // One entry per group in list order, duplicates kept, as the letter bar's letters.
                letterList.add(base.getHeadPinyin());
            }
            if (letterBar != null) {
                letterBar.setListLetter(letterList);
            }
        }
    }

    public void setGroupByLetter(boolean groupByLetter) {
        this.groupByLetter = groupByLetter;
        updateLetterBarVisibility();
    }
    
    /**
     * The adapter receives the groups list before it is attached to the view. The selection
     * listener field is read each time a change fires, so setOnSelectedItemUpdateListener may be
     * called before or after this.
     */
    public void setAdapter(ContactsExpandableAdapter adapter) {
        this.adapter = adapter;
        adapter.setPersonGroups(groups);
        super.setAdapter(adapter);
        adapter.setSelectedPersonsListener(new ContactsExpandableAdapter.SelectedPersonsListener() {
            
            @Override
            public void onSelectedPersonsChanged(List<ContactPersonInfo> selectedList) {
                if (selectedItemUpdateListener != null) {
                    selectedItemUpdateListener.onItemsUpdated(selectedList);
                }
            }
        });
    }

    public void setLetterBar(LetterBar letterBar) {
        this.letterBar = letterBar;
        // Every clicked view is cast to LetterRadio, so the bar must send clicks only from
        // LetterRadio children.
        letterBar.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String letter = ((LetterRadio)v).getLetter();
                scrollToLetter(letter);
            }
        });
        // Applied at once, so a bar set after setGroupByLetter(false) starts hidden.
        updateLetterBarVisibility();
    }

    /**
     * 按字母分组时显示字母栏，否则隐藏
     */
    private void updateLetterBarVisibility() {
        if (letterBar != null) {
            if (!groupByLetter) {
                letterBar.setVisibility(View.GONE);
            } else {
                letterBar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void setListPerson(List<ContactPersonInfo> list) {
        // For a null list the old groups stay; the adapter is only notified, and nothing happens
        // when no adapter is set.
        if (list == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        ArrayList<ContactPersonGroup> pGroups = ContactGrouper.getInstance().groupContacts(list, groupByLetter);
        groups.clear();
        groups.addAll(pGroups);
        // Refreshes before the letter bar is updated; with no adapter the groups still change but
        // nothing is redrawn.
        refreshList();
        ArrayList<String> letterList = new ArrayList<String>();
        for(ContactPersonGroup base: groups) {
            letterList.add(base.getHeadPinyin());
        }
        if (letterBar != null) {
            letterBar.setListLetter(letterList);
        }
    }

    /**
     * Builds a new flat list on each call, with people in group order and then in their order
     * within each group; it is empty when there are no groups.
     */
    public List<ContactPersonInfo> getList_person() {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        for (ContactPersonGroup personGroup : groups) {
            list.addAll(personGroup.getPersonList());
        }
        return list;
    }

    public ArrayList<ContactPersonGroup> getListGroup() {
        return groups;
    }

    /** Opens every group of the list. */
    public void expandAllGroups() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandGroup(i);
            }
        }
    }

    public void refreshList() {
        closeItem();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            // The mode is checked on every pass; with CLOSE_ALL no group is opened, but groups
            // that are already open stay open.
            for (int i=0;i<adapter.getGroupCount() && expandMode != CLOSE_ALL; i++){
                expandGroup(i);
            }
            // With no groups the footer is hidden at once instead of waiting for the delayed
            // update.
            if (adapter.getGroupCount() == 0) {
                hideLoadingFooter();
            } else {
                // The list footer is updated 50 ms later, presumably after the expanded rows are laid
                // out, and skipped if the context has been destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isContextDestroyed(getContext())) {
                            updateFooter(true, null);
                        }
                    }
                }, 50);
            }
        }
    }
    
    /** Shows the pull-to-refresh header; the screens call it after setOnRefreshListener. */
    public void enableRefresh() {
        addRefreshHeader();
    }

    /**
     * Same as enableRefresh, as is showRefreshing below; both only add the refresh header.
     */
    public void initPullRefresh() {
        enableRefresh();
    }

    public void showRefreshing() {
        enableRefresh();
    }

    /**
     * This and hideLoadMore both only hide the loading footer.
     */
    public void hideLoadMoreFooter() {
        hideLoadingFooter();
    }

    public void hideLoadMore() {
        hideLoadingFooter();
    }

    /** A page has been loaded: the footer shows text, else "loading" or "end" by hasMoreData. */
    public void onLoadMoreComplete(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /**
     * Same as onLoadMoreComplete, as is notifyListChanged.
     */
    public void showLoadMore(boolean enable, String text) {
        updateFooter(enable, text);
    }

    public void notifyListChanged(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** EXPAND_ALL opens every group on each refresh; CLOSE_ALL leaves the groups closed. */
    public void setExpandMode(int expandMode) {
        this.expandMode = expandMode;
    }

    /** MODE_LOAD_MORE shows the load-more footer; any other mode removes it. */
    public void setMode(int mode) {
        setFooterEnabled(mode == MODE_LOAD_MORE);
    }

    /** Sets the list up again as init does (no group indicator, groups kept open, no footer). */
    public void initListView() {
        init();
    }

    /**
     * Narrows the return type; returns null until setAdapter has been called.
     */
    @Override
    public ContactsExpandableAdapter getExpandableListAdapter() {
        return adapter;
    }
    
    private void scrollToLetter(String letter) {
        int group = findGroupIndexForLetter(letter);
        // A letter that sorts after every group, or an empty list, lands on the first group
        // instead of leaving the list where it is.
        if (group < 0) {
            group =0 ;
        }
        
        // 添加 header 偏移
        group += adapter.getHeaderCount();
        
        setSelectedGroup(group);
    }
    
    /**
     * 定位到当前字母的分组位置
     * @param letter
     * @return -1 表示找不到对应分组。
     */
    private int findGroupIndexForLetter(String letter) {
        // Also returns -1 for a null letter, since TextUtils.isEmpty treats null as empty.
        if (adapter.isEmpty() || TextUtils.isEmpty(letter)) {
            return -1;
        }
        
        // Only the first char is compared, as a number.
        char cLetter = letter.charAt(0);
        if (cLetter < 'A') {
            // Chars below 'A' are moved up by 100 so they sort after the letters: '#' (35) becomes
            // 135, past 'Z' (90). The compound assignment casts the result back to char.
            cLetter += 100;
        }
        
        for (int i = 0; i < groups.size(); i++) {
            ContactPersonGroup personGroup = groups.get(i);
            String groupLetter = personGroup.getHeadPinyin();
            if (letter.equals(groupLetter)) {
                // 匹配到当前字母分组
                return i;
            }
            
            // Groups with an empty head letter can't be ordered and are skipped.
            if (TextUtils.isEmpty(groupLetter)) {
                continue;
            }
            // Example: tapping "C" (67) with groups A, B and D finds 65 and 66 smaller and returns
            // index 2 for D (68).
            char cGroupLetter = groupLetter.charAt(0);
            if (cGroupLetter < 'A') {
                cGroupLetter += 100;
            }
            // 获取第一个字母在给定字母之后的分组
            if (cGroupLetter >= cLetter) {
                return i;
            }
        }
        
        // Reached when every non-empty group letter sorts before the given one.
        return -1;
    }
    
    public void setOnSelectedItemUpdateListener(SelectedItemUpdateListener listener) {
        selectedItemUpdateListener = listener;
    }
    
    public static interface SelectedItemUpdateListener {
        public void onItemsUpdated(List<ContactPersonInfo> selectedList); 
    }
}

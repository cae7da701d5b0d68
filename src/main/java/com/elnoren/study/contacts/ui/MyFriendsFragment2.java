/*
 * Shows the members of one friend group, or of all groups when "isShowAll" is set, in a list and
 * reacts to taps according to the mode passed in its arguments: picking members, opening a
 * friend's collection, notes, flowers or profile, or moving and removing members. onAttach reads
 * the arguments and the cached selection, onCreateView binds views through initViews, and
 * onActivityCreated configures the adapter before it calls loadData. Data flows from
 * ContactManager into the shared persons list through refreshList, or through the keyword filter
 * in loadPersons; refreshList sorts it with sortAndShowPersons and starts a flower-data load whose
 * callback attaches statistics off the main thread and re-sorts. sortMode drives the comparator,
 * each row's rank text and the title, while screens launched for a result report back through
 * onActivityResult by request code.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.NoteMenuPopup;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 我的好友列表
 */
@NBSInstrumented
public class MyFriendsFragment2 extends BaseSearchFragment
        implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ContactsExpandableAdapter.ItemActionListener {

    /**
     * Request codes handed to startActivityForResult or the launchers below and matched again in
     * onActivityResult; a code that has no branch there only reaches super.
     */
    private static final int REQUEST_VALIDATE_FRIEND = 65043;
    private static final int REQUEST_SEARCH_MEMBER = 65045;
    /**
     * Passed to openUserInfo in openPersonPage; an OK result with this code triggers
     * refreshFromServer.
     */
    private static int REQUEST_CHAT = 66;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    protected static final int          MODE_GROUP_ALL     = 3;
    public static final  int            REQUEST_PICK_PERSON = 65042;
    /**
     * Any result with this code closes the host activity with RESULT_OK, whatever its resultCode;
     * openPersonFlowers passes the literal 5, which equals this value.
     */
    public static final  int            REQUEST_CLOSE       = 5;
    public static final  int REQUEST_BUILD_GROUP = 999;
    public static final  int            MODE_FLOWER_RANK    = 1000;
    public static final  int            REQUEST_MOVE_PERSON = 1001;
    public static final  int            REQUEST_ADD_PERSON  = 1004;
    protected            FragmentActivity activity;
    public                      Button             leftButton;
    public                      Button             rightButton;
    public                      Button             rightButton2;
    public                      TextView           titleText;
    public                      CheckBox           selectAllBox;
    public static               int                DEFAULT_FLAG = 2046;
    protected                   ContactsPersonList personList;
    protected                   View               progressView;
    protected                   NoDataTipView      noDataTip;
    /**
     * Value of the CommonCodes.EXTRA_FROM argument; it picks the tap behaviour, the empty-list
     * tip, swipe support and which buttons show. It stays 0 when there are no arguments, and
     * initViews shows the bottom bar only for 0.
     */
    protected                   int                mode;
    protected                   LoaderManager      loaderManager;
    protected                   boolean            needRefresh  = false;
    private                     PersonGroup        personGroup;
    /**
     * People ticked in add-member mode; replaced by the "selectedItems" argument when one is
     * given, topped up from SelectedAttentionCache when still empty, and handed to the adapter in
     * onActivityCreated.
     */
    private                     ArrayList<ContactPersonInfo>
                                                   selectedPersons = new ArrayList<>();
    /**
     * Comes from the "list_person" argument and can be null when it is absent; people whose uid
     * appears here cannot be toggled in onChildClick and are skipped by select-all.
     */
    private                     ArrayList<ContactPersonInfo>
                                                   initialPersons = new ArrayList<>();

    /**
     * Flower statistics returned by FriendFlowerLoader; every access locks on the list itself
     * because attachFlowerData reads it from a background task while the load callback writes it
     * on the main thread.
     */
    private                     List<FriendFlowerData> personFlowers = new ArrayList<>();
    protected                   boolean            showAll      = false;
    /**
     * 0 orders by insert time, newest first; 1 groups by letter without sorting; 2 to 6 order by
     * one flower metric, highest first. It also indexes ContactsLabels.ORDER_LABELS_WITH_CAPITAL
     * in updateTitle.
     */
    protected                   int                sortMode     = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; updateTitle uses it to set
     * the title icon after a short delay.
     */
    private                     Handler            handler      = new Handler();
    protected                   View               searchHeaderView;
    private                     View               titleBarView;
    /**
     * Search keyword from the "kw" argument or from search(); while it is non-empty the list is
     * filtered locally by loadPersons instead of rebuilt by refreshList, and pull-to-refresh and
     * the title bar are turned off.
     */
    protected                   String             keyword10;
    /**
     * Created in onAttach as an ArrayList and refilled in place by loadPersons and refreshList;
     * the same object is what openAddMember casts to ArrayList and what loadFlowerRanks copies.
     */
    protected                   List<ContactPersonInfo>
                                                   persons;
    private                     ContactManager     contactsManager;
    private                     boolean            showBottom   = false;
    private                     View               bottomBar;
    private                     TextView           moveText;
    private                     TextView           deleteText;
    private                     View               bottomLine;
    private                     List<ContactsDepartmentInfo>
                                                   selectedDepts = new ArrayList<>();
    /**
     * Only used in FROM_SELECT_DEPT mode: select-all copies selectedDepts into this list, and its
     * size sets the done button's label and clickability.
     */
    private                     ArrayList<ContactsDepartmentInfo>
                                                   selectedMovePersons = new ArrayList<>();
    private                     boolean            isAddMember  = false;
    /**
     * From the "isShowAll" argument; when true the list comes from
     * ContactManager.getGroupMemberList instead of the members of personGroup.
     */
    private                     boolean            isShowAllPersons = false;
    private                     ContactInfoLoader  personSorter;
    /**
     * True only when not searching, not in FROM_SELECT_DEPT mode and without a searchCallback; it
     * decides whether refreshList adds or removes the search header.
     */
    private                     boolean            showHeader = false;
    protected                   FriendListAdapter2 personAdapter;
    /**
     * Set once "ranks" is picked from the add menu, which then offers only "add member";
     * sortAndShowPersons and the sort popup's dismiss listener clear it again when sortMode
     * returns to 0.
     */
    private                     boolean            sortPopupChecked = false;

    /**
     * Builds a friend-collection instance, so taps open a friend's collection; isShowAll lists
     * members of all groups instead of one personGroup.
     */
    public static MyFriendsFragment2 newInstance(boolean isShowAll) {
        MyFriendsFragment2 fragment = new MyFriendsFragment2();
        Bundle args = new Bundle();
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_FRIEND_COLLECTION);
        args.putBoolean("isShowAll", isShowAll);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries only the keyword, so mode reads 0 and the list is filtered locally from the start.
     */
    public static MyFriendsFragment2 newInstanceWithKeyword(String keyword) {
        MyFriendsFragment2 fragment = new MyFriendsFragment2();
        Bundle args = new Bundle();
        args.putString("kw", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads every argument before any view exists, because initViews and onActivityCreated branch
     * on the fields set here; with no arguments all flags keep their defaults and mode stays 0.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.loaderManager = getLoaderManager();
        contactsManager = ContactManager.getInstance(activity);
        persons = new ArrayList<>();
        personSorter = new ContactInfoLoader(activity);
        Bundle args = getArguments();
        if (args != null) {
            showBottom = args.getBoolean("isShowBottom", false);
            isShowAllPersons = args.getBoolean("isShowAll", false);
            ArrayList<ContactPersonInfo> argPersons = args.getParcelableArrayList("selectedItems");
            if (argPersons != null) {
                selectedPersons = argPersons;
            }
            // An empty or missing "selectedItems" argument falls back to the selection held in
            // SelectedAttentionCache.
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                ArrayList<ContactPersonInfo> cachePersons = SelectedAttentionCache.loadSelectedItemsCached(false);
                if (cachePersons != null) {
                    selectedPersons.addAll(cachePersons);
                }
            }
            // Writes the resolved selection back to the cache; onActivityResult reloads it from
            // there when the search screen returns without RESULT_OK.
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            mode = args.getInt(CommonCodes.EXTRA_FROM);
            personGroup = args.getParcelable("personGroup");
            isAddMember = args.getBoolean("isAddMember", false);
            keyword10 = args.getString("kw");
            // Stored into the same arguments bundle that onClick later passes as extras to the
            // search screen, so that screen receives the choice mode too.
            args.putBoolean("choiceModel", isAddMember);
            initialPersons = args.getParcelableArrayList("list_person");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; addHeaderIfNeeded adds it to the list later, and onClick
        // opens the member search when it is tapped.
        searchHeaderView = inflater.inflate(R.layout.search_bar_normal, null);
        View view = inflater.inflate(R.layout.activity_myfriends, null);
        initViews(view);
        return view;
    }

    /**
     * Configures the adapter from the state read in onAttach, then sets up refresh, the empty-list
     * tip, buttons and swipe mode, and calls loadData last; the adapter must exist before loading
     * because refreshList's callbacks notify it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        personAdapter = new FriendListAdapter2(getActivity());
        personAdapter.setItemActionListener(this);
        personAdapter.setChoiceModel(isAddMember);
        personAdapter.setCheckedPersons(initialPersons);
        personAdapter.setSelectedPersons(selectedPersons);
        personAdapter.setFrom(mode);
        personAdapter.setShowDepartments(false);
        personAdapter.setInfoLoader(personSorter);
        // When a keyword is present, rows show their operation area.
        if (!TextUtils.isEmpty(keyword10)) {
            personAdapter.setShowOperation(true);
        }
        personAdapter.setShowDesc(true);
        // Department-selection mode hides person checkboxes and gives the adapter the department
        // selection list instead.
        if (mode == CommonCodes.FROM_SELECT_DEPT) {
            personAdapter.setShowCheckBox(false);
            personAdapter.setSelectedDepts(selectedMovePersons);
        } else {
            personAdapter.setShowCheckBox(true);
        }
        personAdapter.setCheckable(showAll);
        personAdapter.setShowSectionHeader(false);
        // Only the normal, non-search screen supports pull-to-refresh, which reloads contacts from
        // the server through refreshFromServer.
        if (TextUtils.isEmpty(keyword10) && searchCallback == null) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFromServer();
                }
            });
            personList.enableRefresh();
            noDataTip.hideArrow();
            if (isAddMember ||
                    mode == CommonCodes.FROM_FRIEND_FLOWER ||
                    mode == CommonCodes.FROM_SELECT_DEPT) {
                noDataTip.setTipText(getString(R.string.has_no_data));
            } else {
                String text = getString(R.string.no_group_mage_and_create);
                String hightLightText = getString(R.string.no_group_mage_and_create_tag);
                // The clickable part is found by looking up the highlight string inside the full
                // tip text; a negative index means it is not there and the tip is shown as plain
                // text.
                int tagIndex = text.indexOf(hightLightText);
                if (tagIndex < 0) {
                    noDataTip.setTipText(text);
                    return;
                }
                SpannableString spString = new SpannableString(text);
                ForegroundColorSpan tagSpan = new ForegroundColorSpan(
                        getResources().getColor(R.color.color_cccccc));
                spString.setSpan(tagSpan, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tapping the highlighted words opens the add-member picker, the same action as
                // the menu entry.
                ClickableSpan linkSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        openAddMember();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.blue_0099ff));
                        ds.setUnderlineText(false);
                    }
                };
                // The link span covers exactly the highlight substring; for tagIndex 5 and a
                // highlight of 4 characters it spans characters 5 to 8, with the end index 9
                // exclusive.
                spString.setSpan(linkSpan, tagIndex, tagIndex + hightLightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataTip.tipView.setText(spString);
                // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
                noDataTip.tipView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            noDataTip.setTipText(getString(R.string.has_no_data));
            noDataTip.hideArrow();
            titleBarView.setVisibility(View.GONE);
        }
        searchHeaderView.setOnClickListener(this);
        // Outside add-member mode the right button becomes the add-menu button, and it is hidden
        // where adding makes no sense (read-only and flower modes).
        if (!isAddMember) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
            if (mode == CommonCodes.FROM_READ_ONLY || mode == CommonCodes.FROM_FRIEND_FLOWER) {
                rightButton.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(keyword10) &&
                mode != CommonCodes.FROM_SELECT_DEPT && searchCallback == null) {
            showHeader = true;
        }
        // Swipe actions are disabled in picking, collection, note and contact-pick modes, where a
        // tap is the only interaction.
        if (isAddMember ||
                mode == CommonCodes.FROM_FRIEND_COLLECTION ||
                mode == CommonCodes.FROM_FRIEND_NOTE ||
                mode == CommonCodes.FROM_PICK_CONTACT) {
            personList.setSwipeMode(SwipeExpandableListView.SWIPE_MODE_DISABLED);
        } else {
            personList.setSwipeMode(SwipeExpandableListView.SWIPE_MODE_ENABLED);
        }
        personList.setGroupByLetter(false);
        personList.setAdapter(personAdapter);
        personList.setOnChildClickListener(this);
        // Runs before loadData so the done button already shows the count of any preselected
        // people.
        updateSelectedCount();
        loadData();
    }

    /**
     * Binds the views and applies the flags read in onAttach (personGroup, isAddMember,
     * showBottom, mode, selectedPersons), so it must run after onAttach; onCreateView calls it.
     */
    public void initViews(View view) {
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        personList = (ContactsPersonList) view.findViewById(R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);
        progressView = view.findViewById(R.id.pbWait);
        noDataTip = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        if (personGroup != null) {
            titleText.setText(personGroup.getName());
        }
        progressView.setVisibility(View.GONE);
        titleBarView = view.findViewById(R.id.viewTitleBar);
        bottomBar = view.findViewById(R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.viewline);
        moveText = (TextView) view.findViewById(R.id.tvMove);
        if (isAddMember) {
            moveText.setText("添加");
        }
        bottomBar.setOnClickListener(this);
        deleteText = (TextView) view.findViewById(R.id.tvDel);

        // The bottom move/delete bar appears only when "isShowBottom" was passed and mode is 0,
        // and then it replaces the right button.
        if (showBottom && mode == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // In add-member mode the right button stays visible as the done button and the select-all
        // box starts in its "select all" state.
        if (isAddMember) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        if (isAddMember) {
            rightButton.setVisibility(View.VISIBLE);
        }
        if (isAddMember) {
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }
        // The title opens the sort menu only while a ranking sort is active; in sortMode 0 a tap
        // does nothing. Each return path calls the exit hook first, so the enter and exit calls
        // stay paired.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (sortMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showSortMenu(titleText);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The bottom bar's colours reflect whether anything is selected at creation time.
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarState(false);
        } else {
            setBottomBarState(true);
        }
    }


    /**
     * Changes colours only, not clickability; onClick checks the selection itself before acting on
     * a bottom-bar tap.
     */
    private void setBottomBarState(boolean isEnable) {
        if (isEnable) {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            moveText.setTextColor(getResources().getColor(R.color.white));
            deleteText.setTextColor(getResources().getColor(R.color.white));
            bottomLine.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveText.setTextColor(getResources().getColor(R.color.bg_blue));
            deleteText.setTextColor(getResources().getColor(R.color.bg_blue));
            bottomLine.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    /**
     * Redraws rows on return to the screen so selection and info changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches by view identity.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The search screen gets this fragment's own arguments bundle, with "isShowAll" forced to
        // false, so the bundle is changed in place.
        if (view == searchHeaderView) {
            Intent intent = new Intent(activity, SearchPersonGroupMemberActivity.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("isShowAll", false);
            if (isAddMember) {
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
            } else {
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
            }
        } else if (view == rightButton) {
            if (isAddMember) {
                finishWithSelection();
            } else {
                int[] menuItems = sortPopupChecked ? new int[]{R.string.myfriend_addmember} : new int[]{
                        R.string.myfriend_addmember,
                        R.string.myfriend_ranks
                };
                showAddMenu(rightButton, menuItems);
            }
        } else if (view == leftButton) {
            onBackPressed();
        } else if (view == selectAllBox) {
            toggleSelectAll();
        } else if (view == rightButton2) {
            onBackPressed();
        } else if (view == bottomBar) {
            // the bottom bar does nothing in add-member mode
            if (!isAddMember) {
                // With a selection, null tells onPersonSettingClick to move every selected person
                // rather than one.
                if (selectedPersons != null && selectedPersons.size() != 0) {
                    onPersonSettingClick(null);
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A click toggles the CheckBox before the listener runs, and setSelectAllState keeps it
     * checked while its label offers "select all", so an unchecked box here means the user just
     * asked to select everything.
     */
    private void toggleSelectAll() {
        if (mode == CommonCodes.FROM_SELECT_DEPT) {
            if (!selectAllBox.isChecked()) {
                selectedMovePersons.clear();
                selectedMovePersons.addAll(selectedDepts);
                setSelectAllState(false);
            } else {
                selectedMovePersons.clear();
                setSelectAllState(true);
            }
            updateDoneButton();
            personAdapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                // People already in initialPersons are matched by uid and never added; the others
                // are added only when contains, which relies on equals, finds no copy.
                if (initialPersons != null) {
                    for (int i = 0; i < persons.size(); i++) {
                        ContactPersonInfo p = persons.get(i);
                        boolean flag = false;
                        Iterator<ContactPersonInfo> iterator = initialPersons.iterator();
                        while (iterator.hasNext()) {
                            ContactPersonInfo p1 = iterator.next();
                            if (p.getUid().equals(p1.getUid())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            if (!selectedPersons.contains(p)) {
                                selectedPersons.add(p);
                            }
                        }

                    }
                } else {
                    for (int i = 0; i < persons.size(); i++) {
                        ContactPersonInfo p = persons.get(i);
                        if (!selectedPersons.contains(p)) {
                            selectedPersons.add(p);
                        }
                    }
                }
                setSelectAllState(false);
                setBottomBarState(true);
            } else {
                // Deselecting removes only people in the current list, so selections made outside
                // this list stay in selectedPersons.
                for (int i = 0; i < persons.size(); i++) {
                    ContactPersonInfo p = persons.get(i);
                    selectedPersons.remove(p);
                }
                setBottomBarState(false);
                setSelectAllState(true);
            }
            updateSelectedCount();
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a menu popup anchored to the top right of the screen, offset by 6 dp and 64 dp
     * converted to pixels, and registers it with DialogManager.
     */
    private void showAddMenu(View locate, int menuItems[]) {
        NoteMenuPopup menuPopup = new NoteMenuPopup();
        menuPopup.setMenuItems(menuItems);
        final PopupWindow popupWindow = menuPopup.createPopup(activity);
        menuPopup.setListener(new NoteMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int resId) {
                popupWindow.dismiss();
                if (resId == R.string.myfriend_addmember) {
                    openAddMember();
                } else if (resId == R.string.common_batch_edit) {

                } else if (resId == R.string.myfriend_ranks) {
                    // Picking "ranks" opens the sort menu under the title and marks the rank entry
                    // as used.
                    showSortMenu(titleText);
                    sortPopupChecked = true;
                }
            }
        });
        popupWindow.showAtLocation(locate, Gravity.TOP | Gravity.RIGHT,
                DensityUtils.dp2px(activity, 6.0F), DensityUtils.dp2px(activity, 64.0F));
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Opens ContactSelectFragment for REQUEST_ADD_PERSON in person-only choice mode with an empty
     * initial selection; an OK result clears the info cache and rebuilds the list.
     */
    protected void openAddMember() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonCodes.EXTRA_CHOICE_TYPE, CommonCodes.CHOICE_TYPE_PERSON);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        bundle.putParcelable("personGroup", personGroup);
        bundle.putInt("falg", 101);
        // The current members go to SelectedAttentionCache before launch; the cast holds because
        // onAttach creates persons as an ArrayList.
        SelectedAttentionCache.saveSelectedItems((ArrayList<ContactPersonInfo>) persons);
        FragmentLauncher.startFragmentForResult(this, ContactSelectFragment.class, bundle, REQUEST_ADD_PERSON);
    }


    /**
     * A keyword means a local filter; otherwise the list is rebuilt only while a network is
     * available. refreshList reads ContactManager's data and does not fetch from the server.
     * Offline, the refresh spinner is stopped and a toast is shown.
     */
    protected void loadData() {
        if (!TextUtils.isEmpty(keyword10)) {
            loadPersons();
        } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshList();
        } else {
            personList.onRefreshComplete();
            ToastUtils2.showText(activity, "亲，请检查你的网络连接…");
        }
    }

    /**
     * Rebuilds persons from the full member list or from personGroup's members, keeping only
     * people that match keyword10; unlike refreshList it does not sort or load flower data.
     */
    protected void loadPersons() {
        persons.clear();
        List<ContactPersonInfo> personInDepts;
        if (isShowAllPersons) {
            personInDepts = ContactManager.getGroupMemberList();
            // In add-member mode the deduplicated copy is written back into the same list object
            // that getGroupMemberList returned.
            if (isAddMember) {
                List<ContactPersonInfo> temp = removeDuplicates(personInDepts);
                personInDepts.clear();
                personInDepts.addAll(temp);
            }
        } else {
            personInDepts = contactsManager.getMembersOfGroup("" + personGroup.getId());
        }
        for (ContactPersonInfo person : personInDepts) {
            if (!matchesKeyword(person, keyword10)) continue;
            persons.add(person);
        }
        personList.setListPerson(persons);
        personList.refreshList();
        // The no-data tip shows when no person matches.
        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first occurrence of each person by equals. For each person of the input it scans a
     * working copy and removes every later equal entry, stepping j back after a removal. Example:
     * [A, B, A, A] loses the second A at index 2, then the next A, leaving [A, B]; an empty input
     * yields a new empty list.
     */
    private List<ContactPersonInfo> removeDuplicates(List<ContactPersonInfo> personInDepts) {
        List<ContactPersonInfo> deptPersons = new ArrayList<>();
        if (personInDepts.isEmpty()) return deptPersons;
        deptPersons.addAll(personInDepts);
        for (int i = 0; i < personInDepts.size(); i++) {
            ContactPersonInfo person = personInDepts.get(i);
            int count = 0;
            for (int j = 0; j < deptPersons.size(); j++) {
                ContactPersonInfo deptPerson = deptPersons.get(j);
                if (person.equals(deptPerson)) {
                    count++;
                }
                if (count == 2) {
                    deptPersons.remove(j--);
                    count--;
                }
            }
        }
        return deptPersons;
    }

    /**
     * Matches when any of name, full pinyin, short pinyin, phone or email contains the keyword,
     * checked in that order and case-sensitively; callers reach here only with a non-empty
     * keyword.
     */
    protected boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        if (containsKeyword(person.getName(), keyword)) return true;
        if (containsKeyword(person.getFullpinyin(), keyword)) return true;
        if (containsKeyword(person.getSimplepinyin(), keyword)) return true;
        if (containsKeyword(person.getPhone(), keyword)) return true;
        if (containsKeyword(person.getEmail(), keyword)) return true;
        return false;
    }

    /**
     * Spaces are removed from the field but not from the keyword, so the name "Li Ming" matches
     * "LiMing" but not "Li Ming"; empty or null fields never match.
     */
    private boolean containsKeyword(String text, String keyword) {
        if (TextUtils.isEmpty(text)) return false;
        if (text.replaceAll(" ", "").contains(keyword)) return true;
        return false;
    }

    /**
     * Handles pull-to-refresh and an OK return from a profile: with a keyword it only refilters
     * locally; otherwise, if online, it fetches contacts through ContactManager and rebuilds the
     * list when the fetch completes.
     */
    protected void refreshFromServer() {
        if (!TextUtils.isEmpty(keyword10)) {
            loadPersons();
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            personList.onRefreshComplete();
            ToastUtils2.showText(activity, "亲，请检查你的网络连接…");
        } else {
            contactsManager.fetchContacts(new TaskCallbackAdapter() {
                @Override
                public void onPreExecute() {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(Object result) {
                    // The callback can arrive after the activity has finished, so the views are
                    // left untouched then.
                    if (ActivityUtils.isFinished(activity)) {
                        return;
                    }
                    needRefresh = true;
                    personList.onRefreshComplete();
                    refreshList();
                }
            });
        }
    }

    /**
     * Refills persons in place from ContactManager, then sorts and shows them at once while
     * loadInfos fetches extra info in the background and redraws rows when it finishes. It then
     * starts the flower load and sets tip, header, select-all and title to match whether the list
     * is empty.
     */
    protected void refreshList() {
        persons.clear();
        if (isShowAllPersons) {
            persons.addAll(ContactManager.getGroupMemberList());
        } else {
            persons.addAll(contactsManager.getMembersOfGroup("" + personGroup.getId()));
        }
        personSorter.loadInfos(persons, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                personAdapter.notifyDataSetChanged();
            }
        });
        sortAndShowPersons(persons);
        // Subclasses can hook in here for collection and note modes; the default does nothing.
        if (mode == CommonCodes.FROM_FRIEND_COLLECTION ||
                mode == CommonCodes.FROM_FRIEND_NOTE) {
            onExtraContentLoaded();
        }
        loadFlowerData(persons);
        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            // With an empty list the search header is removed so only the tip remains.
            if (showHeader) {
                personList.removeHeaderView(searchHeaderView);
            }
            if (isAddMember) {
                selectAllBox.setVisibility(View.GONE);
            }
        } else {
            noDataTip.setVisibility(View.GONE);
            addHeaderIfNeeded();
            if (isAddMember) {
                selectAllBox.setVisibility(View.VISIBLE);
            }
        }
        progressView.setVisibility(View.GONE);
        updateTitle(false);
    }

    protected void onExtraContentLoaded() {}

    /**
     * Keeps the search header from being added again on repeated refreshes: it is added only while
     * the list reports fewer than two header views.
     */
    private void addHeaderIfNeeded() {
        if (showHeader && personList.getHeaderViewsCount() < 2) {
            personList.addHeaderView(searchHeaderView);
        }
    }

    /**
     * Requests flower data only for people who have none yet and does nothing when all have it.
     * The removal loop steps i back after each removal so the next element is not skipped; for
     * [A(has), B, C(has)] it leaves [B].
     */
    protected void loadFlowerData(List<ContactPersonInfo> persons) {
        List<ContactPersonInfo> personsNeedFlower = new ArrayList<>(persons);
        for (int i = 0; i < personsNeedFlower.size(); i++) {
            if (personsNeedFlower.get(i).getUserFlowerData() != null) {
                personsNeedFlower.remove(i);
                i--;
            }
        }
        if (personsNeedFlower.isEmpty()) return;

        // The previous statistics are cleared before the new request so attachFlowerData does not
        // match stale entries.
        synchronized (personFlowers) {
            personFlowers.clear();
        }
        FriendFlowerLoader loader = new FriendFlowerLoader(activity);
        loader.setUidsFromContacts(personsNeedFlower);
        loader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            // On success the records are appended under the lock and loadFlowerRanks attaches them
            // to people; a missing result, data or list leaves everything unchanged.
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(getActivity())) return;
                if (result != null) {
                    TDataList<FriendFlowerData> tlist = (TDataList<FriendFlowerData>) result;
                    if (tlist.getData() == null) return;
                    TList<FriendFlowerData> data = tlist.getData();
                    if (data.getList() == null) return;
                    synchronized (personFlowers) {
                        personFlowers.addAll(data.getList());
                    }
                    loadFlowerRanks();
                }
            }
        });
    }

    /**
     * In sortMode 0 the title is the group name plus a count, such as "Name(12)", or the bare name
     * for 0 people (only when a personGroup is set), and the arrow is applied 50 ms later through
     * handler. In ranking modes the title is the label for sortMode, with an up arrow while the
     * menu is open and a down arrow otherwise.
     */
    public void updateTitle(final boolean isUp) {
        if (sortMode == 0) {
            int personCount = persons.size();
            if (personGroup != null) {
                if (personCount <= 0) {
                    titleText.setText(personGroup.getName());
                } else {
                    titleText.setText(personGroup.getName() + "(" + personCount + ")");
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isUp) {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                    } else {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }, 50L);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 0.0F));
        } else {
            titleText.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortMode]);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 2.0F));
            if (isUp) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Does nothing in the two pick-members modes or with an empty selection; otherwise it finishes
     * the host with RESULT_OK and an intent without extras.
     */
    private void finishWithSelection() {
        if (mode == CommonCodes.FROM_PICK_MEMBERS ||
                mode == CommonCodes.FROM_PICK_GROUP_MEMBERS) {
            return;
        }
        if (selectedPersons.isEmpty()) return;
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * In add-member mode it finishes with result code 0, which is Activity.RESULT_CANCELED; it
     * returns true in both branches, so the back press counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (isAddMember) {
            Intent intent = new Intent();
            activity.setResult(0, intent);
            activity.finish();
        } else {
            activity.finish();
        }

        return true;
    }


    /**
     * Routes each returned result by request code and then always passes it on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                // Contact info may have changed, so the shared loader's cache is cleared before
                // the list is rebuilt.
                ContactInfoLoader.getInstance(activity).clearCache();
                refreshList();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                ContactInfoLoader.getInstance(activity).clearCache();
                refreshList();
            }
        } else if (requestCode == REQUEST_CLOSE) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        } else if (requestCode == REQUEST_MOVE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                needRefresh = true;
                refreshList();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            // A search result with data and RESULT_OK is forwarded to the host, which then
            // finishes; any other result with data reloads the selection the search screen left in
            // SelectedAttentionCache and redraws. A null intent is ignored.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    ArrayList<ContactPersonInfo> cachePersons = SelectedAttentionCache.loadSelectedItems();
                    if (cachePersons != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(cachePersons);
                        personList.refreshList();
                        SelectedAttentionCache.saveSelectedItems(selectedPersons);
                        updateSelectedCount();
                        personAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                refreshFromServer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Casts the tapped child to ContactPersonInfo and closes any swiped row; people already in
     * initialPersons (matched by uid) are ignored, yet the click is still reported as handled. The
     * bottom bar colours then follow the new selection.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListview, View view, int group, int child, long paramLong) {
        Object tempData = personList.getExpandableListAdapter().getChild(group, child);
        personList.closeItem();
        ContactPersonInfo personInfo = (ContactPersonInfo) tempData;
        if (initialPersons != null && initialPersons.size() > 0) {
            for (int i = 0; i < initialPersons.size(); i++) {
                ContactPersonInfo initialPerson = initialPersons.get(i);
                if (initialPerson.getUid().equals(personInfo.getUid())) {
                    return true;
                }
            }
        }
        onPersonItemSelected(personInfo, (FriendItemView) view);
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarState(false);
        } else {
            setBottomBarState(true);
        }
        return true;
    }

    /**
     * Shows the done label alone and disables the button when nothing is chosen; with 3 chosen it
     * shows the label followed by "(3)" and becomes clickable.
     */
    private void updateDoneButton() {
        int size = selectedMovePersons.size();
        if (size == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String str = getString(R.string.comment_done) + "(" + size + ")";
            rightButton.setText(str);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * Only add-member mode shows a count; it hands the number selected to setButtonState for the
     * right button.
     */
    private void updateSelectedCount() {
        if (selectedPersons == null || !isAddMember) return;
        int size = selectedPersons.size();
        setButtonState(rightButton, size);
    }


    /**
     * In add-member mode the row's checkbox is flipped directly and the person is added, or the
     * first equal entry is removed. Otherwise the tap opens something chosen by mode: a friend's
     * collection, their notes, a contact pick that finishes the host, their flowers, or their
     * profile.
     */
    private void onPersonItemSelected(ContactPersonInfo person, FriendItemView view) {
        if (isAddMember) {
            if (view.selectBox.isChecked()) {
                view.selectBox.setChecked(false);
                view.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo perInfo = selectedPersons.get(i);
                    if (person.equals(perInfo)) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                view.selectBox.setChecked(true);
                view.selectBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateSelectedCount();
        } else {
            if (mode == CommonCodes.FROM_FRIEND_COLLECTION) {
                // bit 8 of the rights marks the friend's collection as private
                if ((TextUtils.isEmpty(person.getRights()) ? 0 : Integer
                        .parseInt(person.getRights()) & 0x8) == 0x0) {
                    Bundle args = new Bundle();
                    args.putString("uid", person.getUid());
                    args.putString("name", person.getName());
                    CallbackRegistry.getResourceProvider().openResources(activity, args);
                } else {
                    ToastUtils2.showText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
                }
            } else if (mode == CommonCodes.FROM_FRIEND_NOTE) {
                // The notes screen is titled with the person's shown name and identified by their
                // puid.
                Bundle bundle = new Bundle();
                bundle.putString("title", person.getShowName() + "的笔记");
                bundle.putString("fpuid", person.getPuid());
                CallbackRegistry.getEditorDataProvider().openNotes(activity, bundle);
            } else if (mode == CommonCodes.FROM_PICK_CONTACT) {
                // The picked person is added to this fragment's own arguments bundle before it
                // goes to the picker callback, then the host finishes with RESULT_OK.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putParcelable("personInfo", person);
                CallbackRegistry.getContactPicker().onContactPicked(getContext(), args);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (mode == CommonCodes.FROM_FRIEND_FLOWER) {
                openPersonFlowers(person);
            } else {
                openPersonPage(person);
            }
        }
    }

    /**
     * Departments are hidden by setShowDepartments(false) in onActivityCreated; of the department
     * callbacks only onDeptClick does anything.
     */
    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo department) {
    }

    @Override
    public void onDeptCheckClick(DeptItemView item) {
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo department) {
        openFriendGroup(department);
    }

    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo department) {
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo department) {
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo department) {
    }

    /**
     * Converts the department to a FriendGroup (creator id as a string uid, id, name, user count)
     * and opens the group editor under REQUEST_BUILD_GROUP, a code that onActivityResult does not
     * branch on.
     */
    private void openFriendGroup(ContactsDepartmentInfo department) {
        personList.closeItem();

        Intent intent = new Intent(activity, BuildFriendsGroupActivity.class);
        FriendGroup friendGroup = new FriendGroup();
        friendGroup.setUid("" + department.getCreatorid());
        friendGroup.setId(department.getId());
        friendGroup.setName(department.getName());
        friendGroup.setCnt(department.getUsercount());
        intent.putExtra("friendGroup", friendGroup);
        startActivityForResult(intent, REQUEST_BUILD_GROUP);
    }

    @Override
    public void onPersonInvite(ContactPersonInfo personInfo) {
    }

    /**
     * Ignores isFriend: any friendship change removes the person from this group through
     * deletePersons, wrapped in a one-element list.
     */
    @Override
    public void onPersonFriendChanged(ContactPersonInfo personInfo, boolean isFriend) {
        List<ContactPersonInfo> persons = new ArrayList<>();
        persons.add(personInfo);
        deletePersons(persons);
    }

    /**
     * In collection and note modes a plain tap opens collection or notes, so the "more" action is
     * how the profile is reached there.
     */
    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {
        if (mode == CommonCodes.FROM_FRIEND_COLLECTION || mode == CommonCodes.FROM_FRIEND_NOTE) {
            openPersonPage(person);
        }
    }

    /**
     * The profile opens under REQUEST_CHAT, so an OK return refreshes contacts from the server.
     */
    private void openPersonPage(ContactPersonInfo person) {
        CallbackRegistry.getStringActivityLauncher().openUserInfo(
                activity, this, person.getUid(), null, REQUEST_CHAT);
    }

    /**
     * Needs the fragment's arguments, which are passed along; without them nothing opens.
     */
    private void openPersonFlowers(ContactPersonInfo person) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        CallbackRegistry.getAttachmentFactory().openFlowers(getActivity(), this, person, args, 5);
    }

    /**
     * Copies persons so the background loop never iterates the list that refreshList clears and
     * refills on the main thread; the person objects themselves are shared and get their flower
     * data set from the background thread. Once done, refreshPersonList re-sorts on the main
     * thread.
     */
    private void loadFlowerRanks() {
        if (persons == null) return;
        final List<ContactPersonInfo> persons = new ArrayList<>(this.persons);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (ContactPersonInfo contactPersonInfo : persons) {
                    if (contactPersonInfo.getUserFlowerData() == null) {
                        attachFlowerData(contactPersonInfo);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshPersonList();
            }
        }.execute();
    }

    /**
     * Searches a copy of personFlowers taken under the lock for the first record with the same
     * uid; with no match the person keeps null flower data, so the next loadFlowerData requests it
     * again.
     */
    private void attachFlowerData(ContactPersonInfo person) {
        ArrayList<FriendFlowerData> flowers;
        synchronized (personFlowers) {
            flowers = new ArrayList<>(personFlowers);
        }
        for (FriendFlowerData flowerData : flowers) {
            if (flowerData.getUid().equals(person.getUid())) {
                person.setUserFlowerData(flowerData.getCount());
                return;
            }
        }
    }

    /**
     * Re-sorts whatever list personList currently holds, which lets a sort change or new flower
     * data reorder rows without reloading from ContactManager.
     */
    private void refreshPersonList() {
        List<ContactPersonInfo> list_person = personList.getList_person();
        if (list_person != null) {
            sortAndShowPersons(list_person);
        }
    }

    /**
     * Mode 1 hands the list over for letter grouping without sorting it; an empty list in any
     * other mode hides the list view. Otherwise the list is sorted in place with the comparator
     * below, so the caller's list is reordered, and each row's rank text is rebuilt.
     */
    protected void sortAndShowPersons(List<ContactPersonInfo> persons) {
        if (sortMode == 1) {
            personList.setGroupByLetter(true);
            if (persons != null) {
                updateShowDescriptions(persons);
                personList.setListPerson(persons);
            }
        } else if (persons == null || persons.isEmpty()) {
            personList.setVisibility(View.GONE);
        } else {
            personList.setVisibility(View.VISIBLE);
            if (sortMode == 0) {
                // Back in insert-time order, the "ranks" entry returns to the add menu.
                sortPopupChecked = false;
            }
            personList.setGroupByLetter(false);
            Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                    // Insert time descending: an insert time of 200 against 100 returns -1, so 200
                    // comes first, and equal times return 0.
                    if (sortMode == 0) {
                        if (lhs.getInsertTime() == rhs.getInsertTime()) return 0;
                        return lhs.getInsertTime() >= rhs.getInsertTime() ? -1 : 1;
                    } else {
                        UserFlowerData lfd = lhs.getUserFlowerData();
                        UserFlowerData rfd = rhs.getUserFlowerData();
                        // People without flower data sort after those with it, and two people
                        // without data compare equal.
                        if (lfd == null) {
                            return rfd == null ? 0 : 1;
                        } else if (rfd == null) {
                            return -1;
                        }
                        if (sortMode == 2) {
                            // Mode 2 compares the long difference by sign only; modes 3 to 6
                            // return rhs minus lhs, so larger counts, views or reading time come
                            // first, and any other mode keeps the existing order.
                            long diff = (rfd.getMySpecialsSubCount() - lfd.getMySpecialsSubCount());
                            return diff == 0 ? 0 : diff > 0 ? 1 : -1;
                        } else if (sortMode == 3) {
                            return rfd.getPv() - lfd.getPv();
                        } else if (sortMode == 4) {
                            return rfd.getNote_topic_count() - lfd.getNote_topic_count();
                        } else if (sortMode == 5) {
                            return rfd.getSubCount() - lfd.getSubCount();
                        } else if (sortMode == 6) {
                            return rfd.getReadDuration() - lfd.getReadDuration();
                        } else {
                            return 0;
                        }
                    }
                }
            };
            // the comparator is not strictly consistent, so fall back to the legacy merge sort
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(persons, comparator);
            // Descriptions are built after sorting so each rank number matches the final position,
            // starting at 1.
            updateShowDescriptions(persons);
            personList.setListPerson(persons);
        }
    }

    private void updateShowDescriptions(List<ContactPersonInfo> persons) {
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            buildShowDesc(i + 1, person);
        }
    }

    /**
     * Modes 0 and 1 show no description. Ranking modes show the rank prefix and then the metric's
     * label and value, with 0 when a person has no flower data; for rank 3 in mode 5 with subCount
     * 42 the prefix is formatted with 3 and the text ends in 42. Mode 6 shows the reading time
     * through formatDuration.
     */
    private void buildShowDesc(int rank, ContactPersonInfo person) {
        if (sortMode == 0 || sortMode == 1) {
            person.setShowDesc(null);
            return;
        }
        String desc = String.format("第%d名，", rank);
        UserFlowerData fd = person.getUserFlowerData();
        if (sortMode == 2) {
            desc += "被收藏量:";
            desc += fd == null ? 0 : fd.getMySpecialsSubCount();
        } else if (sortMode == 3) {
            desc += getString(R.string.message_contacts);
            desc += fd == null ? 0 : fd.getPv();
        } else if (sortMode == 4) {
            desc += "笔记数:";
            desc += fd == null ? 0 : fd.getNote_topic_count();
        } else if (sortMode == 5) {
            desc += "收藏数:";
            desc += fd == null ? 0 : fd.getSubCount();
        } else if (sortMode == 6) {
            desc += "阅读时长:";
            desc += fd == null ? 0 : formatDuration(fd.getReadDuration());
        }
        person.setShowDesc(desc);
    }

    /**
     * Splits minutes into hours and remaining minutes: 135 gives "2小时15分钟", 120 gives "2小时" with
     * the zero minutes left out, 45 gives "45分钟" and 0 gives "0分钟".
     */
    private String formatDuration(int minutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;
        String text = "";
        if (hour > 0) {
            text += (hour) + "小时";
            if (minute > 0) {
                text += minute + "分钟";
            }
        } else {
            int leftMinute = minutes % 60;
            text = leftMinute + "分钟";
        }
        return text;
    }

    /**
     * Opens the sort popup below the anchor and sizes it to the screen space under it: a screen
     * 1920 pixels tall with the anchor's top at 100 and a height of 96 leaves 1724. The popup's
     * computed x offset is shifted 20 pixels left, and the title shows an up arrow while it is
     * open.
     */
    private void showSortMenu(View view) {
        UnitSortPopup sortPopup = new UnitSortPopup(sortMode);
        sortPopup.setListener(new UnitSortPopup.OnUnitSelectListener() {
            @Override
            public void onUnitSelected(int unitIndex) {
                // A choice re-sorts the current rows at once and resets the title arrow.
                setSortMode(unitIndex);
                updateTitle(false);
            }
        });
        int[] anchorPos = new int[2];
        view.getLocationInWindow(anchorPos);
        final int height = (anchorPos[1] + view.getHeight());
        int measuredHeight = DensityUtils.getScreenHeight(getContext()) - height;
        final PopupWindow window = sortPopup.createPopupWithHeight(activity, measuredHeight);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal a ranking mode keeps a down arrow; mode 0 clears the arrow and
                // re-offers "ranks" in the add menu.
                if (sortMode != 0) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    sortPopupChecked = false;
                }
            }
        });
        int[] offsets = sortPopup.computePosition(view, window.getContentView());
        offsets[0] -= 20;
        window.showAtLocation(view, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);
        updateTitle(true);
        DialogManager.getInstance().register(window);
    }

    /**
     * Tells the adapter the new mode first, so redrawn rows use it, then re-sorts the rows already
     * shown.
     */
    private void setSortMode(int selectedIndex) {
        sortMode = selectedIndex;
        if (personAdapter != null) {
            personAdapter.setSortMode(sortMode);
        }
        refreshPersonList();
    }

    protected void validateFriend(ContactPersonInfo person, boolean isValidated) {
        personList.closeItem();
        // Opens friend validation with the inverted flag; an OK result clears the info cache and
        // rebuilds the list.
        ValidateFriendActivity.start(activity, REQUEST_VALIDATE_FRIEND, person.getUid(), !isValidated);
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo person, boolean isValidated) {
        validateFriend(person, isValidated);
    }

    /**
     * The person argument is not used; the whole list is redrawn.
     */
    protected void refreshPersonItem(ContactPersonInfo person) {
        personList.refreshList();
    }

    /**
     * Checked means the box offers "select all" and unchecked means it offers "cancel all", the
     * reverse of what the box shows; toggleSelectAll depends on this pairing.
     */
    private void setSelectAllState(boolean isSelectAll) {
        if (isSelectAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    /**
     * A null person comes from the bottom bar and moves every selected person; otherwise just the
     * given one is moved. An OK result from the move screen rebuilds the list.
     */
    @Override
    public void onPersonSettingClick(ContactPersonInfo person) {
        personList.closeItem();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        if (person == null) {
            list.addAll(selectedPersons);
        } else {
            list.add(person);
        }
        intent.putParcelableArrayListExtra("list_person", list);
        intent.putExtra("personGroup", personGroup);
        startActivityForResult(intent, REQUEST_MOVE_PERSON);
    }

    /**
     * Asks ContactManager to remove the people from personGroup, showing progress while it runs. A
     * result code of 1 rebuilds the list; any other code shows the server's message, or a default
     * text when that message is empty. An empty input returns before any request.
     */
    private void deletePersons(List<ContactPersonInfo> persons) {
        personList.closeItem();
        if (persons.isEmpty()) {
            return;
        }
        contactsManager.confirmRemoveMembers(activity, "" + personGroup.getId(), persons, new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object result) {
                // The progress view and list are left alone when the activity finished while the
                // request ran.
                if (ActivityUtils.isFinished(activity)) return;
                progressView.setVisibility(View.GONE);
                TDataList<FriendGroup> friendsGroup = (TDataList<FriendGroup>) result;
                if (friendsGroup.getResult() == 1) {
                    personList.onRefreshComplete();
                    refreshList();
                } else {
                    String errorMsg = friendsGroup.getErrorMsg();
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，删除成员失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.showText(activity, errorMsg);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Releases the info loader before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        personSorter.release();
        super.onDestroy();
    }

    /**
     * 搜索方法
     */
    @Override
    public void search(String key) {
        // An empty key is ignored, so clearing the search box keeps the last filter shown; any
        // other key replaces keyword10 and refilters locally.
        if (TextUtils.isEmpty(key)) return;
        keyword10 = key;
        loadPersons();
    }

    /**
     * A refresh request from the host finishes with the current selection rather than reloading
     * data.
     */
    @Override
    public void refresh() {
        finishWithSelection();
    }
}

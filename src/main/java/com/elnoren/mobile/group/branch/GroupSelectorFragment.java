/*
 * Lets the user pick groups from a folder tree, browse into folders, filter groups by name and
 * hand the picks back. GroupManager fetches the tree, GroupAdapter draws the current folder's
 * children, and the picks live in selectedGroups. That list is copied to and from the
 * GroupBranchManager singleton when the search screen opens and closes. In mode 1 one tap
 * confirms; in mode 0 check boxes build a list that the right button confirms. When running inside
 * the search screen (from type 1) the fragment only writes its selection back and closes;
 * otherwise it delivers the groups to the GroupBranchManager listener or, for one forwardable
 * resource, checks topics and asks before launching the forward flow.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupForwardLauncher;
import com.elnoren.mobile.group.topic2.TopicPlaceholder;
import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class GroupSelectorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the selection mode: 0 means multi-select with a done button, 1 means a tap
     * on a group confirms right away; missing arguments leave it at 0.
     */
    public static final String SELECT_MODE_KEY = "selectMode";
    /**
     * Request code for the search screen; onActivityResult reloads the selection from
     * GroupBranchManager when it returns.
     */
    private static final int REQUEST_SEARCH = 35209;
    /**
     * Request code passed to GroupForwardLauncher; a RESULT_OK for it closes the host activity
     * with RESULT_OK.
     */
    private static final int REQUEST_FORWARD = 35210;
    /**
     * 最多能选的小组数
     */
    private static final int MAX_FOLDER_SELECTION = 30;

    private View toolbar;
    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private View loadingTransparent;
    private View reloadView;
    private View loadingView;
    private View searchBar;
    private TextView promptMessage;
    private ListView listView;
    private GroupAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place with either the
     * children of currentGroup or search hits, then the adapter is notified.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * Folder whose children are shown; its parent chain drives back navigation.
     */
    private Group currentGroup;
    private int selectMode;
    /**
     * First visible list position per folder, keyed by the id GroupNavigator parses from the
     * group, so going into a folder and back can restore the scroll.
     */
    private Map<Long, Integer> scrollPositions = new HashMap<>();
    /**
     * Groups picked so far; membership checks and removal go through List.contains and remove, so
     * they depend on Group equality.
     */
    private List<Group> selectedGroups = new ArrayList<>();
    /**
     * Trimmed search text set by setKeyword; the background scan compares against it to notice a
     * newer keyword.
     */
    private String keyword;
    /**
     * Origin from the "from" argument: 1 means running inside the search screen, 2 means a
     * forward; it also picks the title and the empty-state text.
     */
    private int fromType;
    /**
     * Created with the fragment, on the thread that builds it; search threads post their results
     * back through it.
     */
    private Handler handler = new Handler();
    /**
     * Flat list of every node, filled on the first search and reused by later ones.
     */
    private List<Group> allGroups = new ArrayList<>();
    /**
     * Keeps two scans from running at once; set before a scan starts and cleared on the handler
     * thread.
     */
    private boolean searching;
    private String title;
    private Resource resource;
    /**
     * Host activity kept from onAttach; used as the context in GroupManager callbacks, dialogs and
     * the history thread.
     */
    private Activity activity;
    /**
     * Caller's cap on selections, read from the maxSelectCount argument with Integer.MAX_VALUE
     * when the key is missing.
     */
    private int maxSelectCount;
    /**
     * Stores the caller's bundle as arguments; onCreateView reads mode, cap, origin, title and
     * resource from it.
     */
    public static GroupSelectorFragment newInstance(Bundle data) {
        GroupSelectorFragment groupSelectorFragment = new GroupSelectorFragment();
        groupSelectorFragment.setArguments(data);
        return groupSelectorFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Invoked by EventBus when a TopicPlaceholder event is posted, and closes the host activity.
     */
    @Subscribe
    public void completeForward(TopicPlaceholder holder) {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Optional observer told of the current selection each time the done button is refreshed in
     * mode 0.
     */
    private OnSelectionChangedListener selectionCallback;

    /**
     * Row taps: a non-folder group is picked (mode 1) or has its check box flipped (mode 0), while
     * a folder is opened with the scroll position of the folder being left saved.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Taps within 100 ms of the previous one are dropped; the instrumentation exit call
            // has to run on every return path.
            if (CommonUtils.isFastClick(100L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // getItemAtPosition accounts for the search-bar header, so the position maps to the
            // right group.
            Group group = (Group) parent.getItemAtPosition(position);
            if (group.getIsFolder() == 0) {
                // The caller's cap and the 30-group cap are both checked first; with
                // maxSelectCount 5 and five picked, a sixth tap only shows a toast.
                if (selectedGroups.size() >= maxSelectCount) {
                    ToastUtils2.showToast(getActivity(), "最多只能选择" + maxSelectCount + "个小组哦");
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (selectedGroups.size() >= MAX_FOLDER_SELECTION) {
                    ToastUtils2.showToast(getActivity(), "最多只能选择" + MAX_FOLDER_SELECTION + "个小组哦");
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Mode 1 adds the group and goes straight to confirmSelection without waiting for
                // the done button.
                if (selectMode == 1) {
                    selectedGroups.add(group);
                    adapter.notifyDataSetChanged();
                    updateDoneButton();
                    confirmSelection();
                } else {
                    // Mode 0 only flips the check box held in the row's view holder;
                    // selectedGroups itself changes in adapterListener.onSelectionChanged, not
                    // here.
                    GroupAdapter.ViewHolder viewHolder = (GroupAdapter.ViewHolder) view.getTag();
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                }
            } else {
                openGroup(group, false);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Callbacks the adapter uses to draw rows and report check-box changes; each row's checked
     * state is read from selectedGroups.
     */
    private GroupAdapter.GroupAdapterListener adapterListener = new GroupAdapter.GroupAdapterListener() {
        @Override
        public int getSelectMode() {
            return selectMode;
        }

        @Override
        public boolean isDisabled(Group group) {
            return false;
        }

        @Override
        public boolean isSelectable(Group group) {
            return false;
        }

        @Override
        public boolean isSelected(Group group) {
            return selectedGroups.contains(group);
        }

        @Override
        public void onSelectionChanged(Group group, boolean isSelected) {
            // A refused pick still calls notifyDataSetChanged so the row is redrawn from
            // isSelected, which is still false for that group.
            if (isSelected) {
                if (selectedGroups.size() >= maxSelectCount) {
                    ToastUtils2.showToast(getActivity(), "最多只能选择" + maxSelectCount + "个小组哦");
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (selectedGroups.size() >= MAX_FOLDER_SELECTION) {
                    ToastUtils2.showToast(getActivity(), "最多只能选择" + MAX_FOLDER_SELECTION + "个小组哦");
                    adapter.notifyDataSetChanged();
                    return;
                }
                selectedGroups.add(group);
            } else {
                selectedGroups.remove(group);
            }
            // Runs after every accepted add and every removal, refreshing the button label and
            // notifying selectionCallback.
            updateDoneButton();
        }

        @Override
        public void onGroupClick(Group group) {
            // Shows the group directly, without the save or clear of scroll positions that
            // openGroup does.
            showGroup(group);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration comes first so the unregister in onDestroy has a matching call even on the
        // early return below.
        EventBus.getDefault().register(this);
        // Without a logged-in account the screen closes and no view is created.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            getActivity().finish();
            return null;
        }
        Bundle data = getArguments();
        if (data != null) {
            selectMode = data.getInt(SELECT_MODE_KEY, 0);
            maxSelectCount = data.getInt("maxSelectCount", Integer.MAX_VALUE);
            fromType = data.getInt("from", 0);
            title = data.getString("title", null);
            resource = data.getParcelable("resource");
        }
        // Inside the search screen the selection made on the parent screen is loaded from
        // GroupBranchManager, where onClick stored it.
        if (isFromSearch()) {
            selectedGroups.addAll(GroupBranchManager.getInstance().getSelectedGroups());
        }
        // Provisional root; loadGroups replaces it after a successful fetch.
        currentGroup = GroupManager.getInstance(getActivity()).getFolderRoot();
        View root = inflater.inflate(R.layout.fragment_group_selector2, container, false);
        initViews(root);
        // The search variant loads no folder tree; its list is filled only through setKeyword.
        if (!isFromSearch()) {
            loadGroups();
        }
        return root;
    }

    private void initViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        if (isFromSearch()) {
            toolbar.setVisibility(View.GONE);
        }
        btnLeft = (Button) root.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        // An explicit title argument wins; otherwise from type 2 gets the forward title and any
        // other origin the default picker title.
        if (title != null) {
            tvTitle.setText(title);
        } else {
            if (fromType == 2) {
                tvTitle.setText("转发");
            } else {
                tvTitle.setText("选取小组");
            }
        }
        btnRight = (Button) root.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        // Runs after selectedGroups may have been filled above, so a carried-in selection shows
        // its count at once.
        updateDoneButton();
        listView = (ListView) root.findViewById(R.id.lv_group);
        if (!isFromSearch()) {
            // The search bar is a list header, which shifts adapter positions by one; its clicks
            // reach onClick.
            searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(this);
            listView.addHeaderView(searchBar);
        }

        adapter = new GroupAdapter(getActivity(), groups, GroupManager.getInstance(getActivity()));
        adapter.setGroupAdapterListener(adapterListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        loadingTransparent = root.findViewById(R.id.loading_transparent);
        loadingTransparent.setVisibility(View.GONE);
        reloadView = root.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        promptMessage = (TextView) root.findViewById(R.id.tv_prompt_message);
        // From type 0 shows the empty-folder tip, any other origin the no-result tip.
        if (fromType == 0) {
            promptMessage.setText(R.string.folder_empty_tip);
        } else {
            promptMessage.setText(R.string.find_group_nodata_tip);
        }
        promptMessage.setVisibility(View.GONE);
        loadingView = root.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
    }

    private boolean isFromSearch() {
        return fromType == 1;
    }

    /**
     * In mode 0 the button is disabled and grey with no picks, and enabled and blue with a count
     * otherwise; three picks show the done label followed by (3). Mode 1 hides the button because
     * a tap confirms directly.
     */
    private void updateDoneButton() {
        if (selectMode == 0) {
            if (selectedGroups.isEmpty()) {
                btnRight.setEnabled(false);
                btnRight.setText(getString(R.string.comment_done));
                btnRight.setTextColor(0XFF999999);
            } else {
                btnRight.setEnabled(true);
                btnRight.setText(getString(R.string.comment_done) + "(" + selectedGroups.size() + ")");
                btnRight.setTextColor(0XFF0099FF);
            }
            btnRight.setVisibility(View.VISIBLE);
            if (selectionCallback != null) {
                selectionCallback.onGroupsSelected(selectedGroups);
            }
        } else if (selectMode == 1) {
            btnRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int res = view.getId();
        if (res == R.id.btnLeft) {
            onBackPressed();
        } else if (res == R.id.btnRight) {
            confirmSelection();
        } else if (view.equals(searchBar)) {
            GroupBranchManager.getInstance().setSelectedGroups(selectedGroups);
            Intent intent = new Intent(getActivity(), GroupSelectorSearchActivity.class);
            Bundle data = getArguments();
            if (data == null) {
                data = new Bundle();
            }
            data.putInt("from", 1);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 转发
     */
    private void startForwardFolderList(Group group) {
        // Passes the group as a parcelable under the "group" key to the forward folder list
        // screen.
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(getContext(), FowordTopicFolderListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fetches the tree asynchronously. onStart shows a transparent loading overlay. onFinish
     * either opens the fresh root as a new navigation or shows a reload view whose tap repeats the
     * fetch.
     */
    private void loadGroups() {
        GroupManager.getInstance(getActivity()).fetchGroupList(getActivity(), new GroupManager.LoadCallback() {
            @Override
            public void onStart() {
                reloadView.setVisibility(View.GONE);
                loadingTransparent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(boolean success, String message) {
                loadingTransparent.setVisibility(View.GONE);
                if (success) {
                    currentGroup = GroupManager.getInstance(getActivity()).getFolderRoot();
                    openGroup(currentGroup, true);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view, this);
                            loadGroups();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a folder node with id "0", folder id 0 and an empty child list.
     */
    private Group createRootGroup() {
        Group root = new Group();
        root.setIsFolder(1);
        root.setId("0");
        root.setFolderId(0L);
        root.setName("根目录");
        root.setList(new ArrayList<Group>());
        return root;
    }

    /**
     * The save or clear applies to the folder being left, since currentGroup has not changed yet.
     * For example, root scrolled to row 8 and folder A tapped: root maps to 8 and A opens at 0.
     * Going back clears A's entry and root reopens at row 8.
     */
    private void openGroup(Group group, boolean isNewNavigation) {
        if (group == null) {
            return;
        }
        if (isNewNavigation) {
            clearScrollPosition();
        } else {
            saveScrollPosition();
        }

        showGroup(group);
    }

    private void showGroup(Group group) {
        int currentPosition = listView.getFirstVisiblePosition();
        currentGroup = group;
        // A folder without a child list gets an empty one, so groups.addAll never sees null.
        if (currentGroup.getList() == null) {
            currentGroup.setList(new ArrayList<Group>());
        }
        groups.clear();
        groups.addAll(currentGroup.getList());
        adapter.notifyDataSetChanged();
        if (groups.isEmpty()) {
            promptMessage.setVisibility(View.VISIBLE);
        } else {
            promptMessage.setVisibility(View.GONE);
        }

        // The target folder's saved row, or 0 if none, is applied by resetting the adapter before
        // setSelection; this is skipped when the list already starts at that row.
        int restorePosition = getSavedScrollPosition();
        if (restorePosition != currentPosition) {
            listView.setAdapter(adapter);
            listView.setSelection(restorePosition);
        }
    }

    /**
     * Keyed by the folder currently shown, so it must run before currentGroup is replaced.
     */
    private void saveScrollPosition() {
        if (scrollPositions == null || currentGroup == null || listView == null) {
            return;
        }
        scrollPositions.put(GroupNavigator.parseGroupId(currentGroup), listView.getFirstVisiblePosition());
    }

    private void clearScrollPosition() {
        if (scrollPositions == null || currentGroup == null) {
            return;
        }
        scrollPositions.remove(GroupNavigator.parseGroupId(currentGroup));
    }

    /**
     * A folder with no saved entry opens at the top.
     */
    private int getSavedScrollPosition() {
        if (scrollPositions == null || currentGroup == null) {
            return 0;
        }
        Integer savedPosition = scrollPositions.get(GroupNavigator.parseGroupId(currentGroup));
        return savedPosition == null ? 0 : savedPosition;
    }

    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Back goes up one folder while a parent exists, else closes the activity; false is returned
     * either way.
     */
    @Override
    public boolean onBackPressed() {
        if (hasParentGroup()) {
            goToParentGroup();
        } else {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from search, the selection edited there replaces the local one and the shared copy
        // is cleared. RESULT_OK means the user confirmed inside search, so this screen confirms
        // too; any other result only redraws the rows and the button.
        if (requestCode == REQUEST_SEARCH) {
            selectedGroups.clear();
            selectedGroups.addAll(GroupBranchManager.getInstance().getSelectedGroups());
            GroupBranchManager.getInstance().clear();
            if (resultCode == Activity.RESULT_OK) {
                confirmSelection();
            } else {
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    private boolean hasParentGroup() {
        return currentGroup != null && currentGroup.getParent() != null;
    }

    private void goToParentGroup() {
        openGroup(currentGroup.getParent(), true);
    }

    private void confirmSelection() {
        finishSelection(true);
    }

    /**
     * Inside the search screen it writes the selection back for the parent and closes, recording
     * the keyword only when confirming. Otherwise a forward of exactly one group, with a valid
     * resource and an add-data-folder flag of 1 on the group, goes through the topic check; every
     * other case returns the groups directly.
     */
    public void finishSelection(boolean hasSelectGroup) {
        if (isFromSearch()) {
            GroupBranchManager.getInstance().setSelectedGroups(selectedGroups);
            if (hasSelectGroup) {
                recordSearchHistory();
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
            return;
        }
        if (fromType == 2 && selectedGroups.size() == 1 && resource != null  && ForwardHelper.getInstance().isValidResource(resource) && selectedGroups.get(0).getGroupAuth().getAddDataFolder() == 1) {
            checkForwardPermission();
        } else {
            returnSelectedGroups();
        }
    }

    /**
     * Shows a loading view while the chosen group's topics are checked. A true result asks for
     * confirmation, while a false result or an empty reply returns the groups as they are.
     */
    private void checkForwardPermission() {
        GroupManager.getInstance(activity).checkTopics(selectedGroups.get(0), new GroupManager.GroupCheckCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    showConfirmDialog();
                } else {
                    returnSelectedGroups();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty(String message) {
                returnSelectedGroups();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Skipped for an empty keyword; a background thread bumps the count and time of an existing
     * type-2 record for the keyword, or inserts one with count 1.
     */
    private void recordSearchHistory() {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryDatabase db = HistoryDatabase.getInstance(activity.getApplicationContext());
                SearchRecord searchRecord = db.findByKeyword(2, keyword);
                if (searchRecord != null) {
                    searchRecord.setCount(searchRecord.getCount() + 1);
                    searchRecord.setSearchTime(System.currentTimeMillis());
                    db.updateRecord(searchRecord);
                } else {
                    searchRecord = new SearchRecord();
                    searchRecord.setCount(1);
                    searchRecord.setSearchTime(System.currentTimeMillis());
                    searchRecord.setKeyword(keyword);
                    searchRecord.setType(2);
                    db.insertRecord(searchRecord);
                }
            }
        }).start();
    }

    /**
     * The popup is anchored to the title view; confirm launches the forward, cancel returns the
     * groups, and clear empties the selection.
     */
    private void showConfirmDialog() {
        PopupDialog dialog = new PopupDialog(tvTitle, activity);
        dialog.setDialogListener(new PopupDialog.DialogListener() {
            @Override
            public void onConfirm() {
                forwardSelectedGroup();
            }

            @Override
            public void onCancel() {
                returnSelectedGroups();
            }

            @Override
            public void onClear() {
                selectedGroups.clear();
            }
        });
        dialog.show();
    }

    /**
     * Acts only with exactly one group; a missing resource shows an error toast instead of
     * launching.
     */
    private void forwardSelectedGroup() {
        if (selectedGroups.size() == 1) {
            Group group = selectedGroups.get(0);
            if (resource == null) {
                ToastUtils2.showToast(activity, "数据源出错!");
            } else {
                GroupForwardLauncher.launch(activity, group, resource, REQUEST_FORWARD);
            }
        }
    }

    /**
     * Hands a copy of the selection to the GroupBranchManager listener, skipping the call when
     * nothing is picked, and then closes the activity.
     */
    private void returnSelectedGroups() {
        GroupBranchManager.GroupSelectListener listener = GroupBranchManager.getInstance().getListener();
        if (listener != null) {
            List<Group> groups = new ArrayList<>();
            groups.addAll(selectedGroups);
            if (!groups.isEmpty()) {
                listener.onSelected(groups);
            }
        }
        getActivity().finish();
    }

    /**
     * Stores the trimmed keyword, then starts a search unless the fragment is finishing.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword.trim();
        if (isFinishing()) {
            return;
        }
        searchGroups();
    }

    /**
     * Scans non-folder groups for names containing the query, ignoring case; query "ab" matches a
     * group named "Lab Team". A keyword that changes during the scan restarts it, and one that
     * changes after the scan triggers a fresh scan once results are posted.
     */
    private void searchGroups() {
        if (searching) {
            return;
        }

        searching = true;
        final String query = keyword;

        // A blank query empties the list and clears the flag; no scan is started for it.
        if (StringUtils.isBlank(query)) {
            groups.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }

        // The application context is taken here on the main thread for the worker to use.
        final Context appContext = getActivity().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The node cache is filled on the worker thread, only when it is still empty.
                if (allGroups.isEmpty()) {
                    allGroups.addAll(GroupManager.getInstance(appContext).getAllNodes());
                }
                final List<Group> searchResult = new ArrayList<>();
                for (Group group : allGroups) {
                    if (group.getIsFolder() == 1) {
                        continue;
                    }
                    // The keyword changed while searching: restart with the new one
                    if (!StringUtils.isEqual(query, keyword)) {
                        // The flag is cleared and the scan restarted back on the handler thread,
                        // and this scan returns without posting results.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                searching = false;
                                searchGroups();
                            }
                        });
                        return;
                    }

                    if (group.getName().toUpperCase().contains(query.toUpperCase())) {
                        searchResult.add(group);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searching = false;
                        // Results that arrive after the fragment started finishing are dropped.
                        if (isFinishing()) {
                            return;
                        }
                        promptMessage.setVisibility(View.GONE);
                        groups.clear();
                        groups.addAll(searchResult);
                        adapter.notifyDataSetChanged();

                        // The keyword changed after the scan finished, so another scan runs; the
                        // posted results stay on screen until it completes.
                        if (!StringUtils.isEqual(query, keyword)) {
                            searchGroups();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Lets the host observe selection changes; only the mode-0 branch of updateDoneButton calls
     * it.
     */
    public void setSelectionCallback(OnSelectionChangedListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public interface OnSelectionChangedListener {
        void onGroupsSelected(List<Group> selectedGroups);
    }
}

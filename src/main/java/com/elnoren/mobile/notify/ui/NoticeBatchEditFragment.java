/*
 * Lets the user batch-edit a list that mixes notice folders and notices: select items, delete them
 * on the server, move notices to another folder, and drag folders into a new order and save it.
 * listData holds the visible items and is shared with the adapter. selectedFolders and
 * selectedNotices hold the current selection and are handed to the adapter, so every change to
 * them is followed by notifyDataSetChanged. Server calls go through JsonTask and only touch local
 * data, the database and the title bar after a result of 1. The "isRefreshed" preference starts at
 * 1 on attach and is set to 2 once items are selected, deleted or reordered.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.model.FoldersHolder;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.elnoren.mobile.notify.db.ListNoticeDao;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知与文件夹批量编辑（删除、移动、排序）
 */
@NBSInstrumented
public class NoticeBatchEditFragment extends BaseFragment implements View.OnClickListener,DragSortListView.DropListener {
    /**
     * Request code for MoveNoticeFolderActivity; onActivityResult only acts on this code with
     * RESULT_OK.
     */
    public static final int REQUEST_MOVE_NOTICE = 10;
    public boolean showRightButton = true;



    public String pageTitle;

    protected String title;
    public int sourceType;

    public List<Folders> folders;
    public MessageSpeciesManager unreadManager;

    protected DragSortListView listView;

    protected LinearLayout editBar;


    protected BaseAdapter adapter;
    protected LoaderManager loaderManager;
    protected static final int DEFAULT_REQUEST_CODE = 88;


    public String courseId;
    public String courseName;
    public ArrayList<Clazz> clazzList;
    public String tag;
    protected TitleBarView titleBar;

    public String sortMode = "2";
    public String listMode = "2";
    protected static int pageSize = 20;
    protected NoDataTipView emptyTipView;
    /**
     * Mixed list of Folders and NoticeInfo, replaced by the "mListData" argument in onAttach;
     * indices here are what drop() and saveOrder() work on.
     */
    protected List<Parcelable> listData = new ArrayList<Parcelable>();
    protected View loadingView;
    protected View reloadView;

    protected TextView deleteButton;
    protected TextView moveButton;
    private ListNoticeDao noticeDao;
    private FoldersDao folderDao;
    private View footerView;
    private TextView loadingText;
    private String keyword;
    private NoticeBatchEditingHeader batchHeader;
    /**
     * Read from the arguments with a default of 0; onCreateNoticeFolder only inserts new folders
     * when it is 0, and it is passed on to the move screen.
     */
    private int folderId;

    /**
     * Comma-joined folder uuids built by deleteSelected and read later by the confirm dialog's
     * callback, which is why they are fields rather than locals.
     */
    private String selectedFolderIds;//文件夹id
    private String selectedNoticeIds;//通知id
    /**
     * Set when a notice is toggled or a delete succeeds, so drop() keeps "isRefreshed" at 2 even
     * when the folder order ends up unchanged.
     */
    private boolean changedOutsideDrop;

    /**
     * Reads the launch arguments, creates the DAO and unread-count helpers, and registers for
     * EventBus events; the matching unregister is in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        unreadManager = new MessageSpeciesManager(activity);
        loaderManager = getLoaderManager();
        folderDao = FoldersDao.getInstance(activity);
        noticeDao = ListNoticeDao.getInstance(activity);

        Bundle bundle = getArguments();
        if (bundle != null){
            keyword = bundle.getString("kw");
            courseId = bundle.getString("courseId", "");
            courseName = bundle.getString("courseName");
            clazzList = (ArrayList<Clazz>) bundle.getSerializable("clazzList");
            tag = bundle.getString("tag");
            showRightButton = bundle.getBoolean("showRightBtn", true);
            listData = bundle.getParcelableArrayList("mListData");
            folderId = bundle.getInt("folderId");
            sourceType = bundle.getInt(CommonCodes.EXTRA_FROM,0);
        }
        // Marks the list as not yet changed; later steps raise this to 2 when the user modifies
        // something.
        PreferenceUtils.putInt(getContext(), "isRefreshed", 1);
        EventBus.getDefault().register(this);
    }

    /**
     * Each time the fragment resumes, the root view takes focus so its key listener receives the
     * back key, which is routed to confirmExit instead of closing directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A view only gets key events while it holds focus, so focusable-in-touch-mode plus
        // requestFocus are needed before the listener can catch BACK.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmExit();
                        return true;
                    }
                }
                return false;
            }
        });
        // Relies on onActivityCreated having already created the adapter, which happens before the
        // first resume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId() so a subclass can supply its own layout with the
        // same view ids.
        View v = inflater.inflate(getLayoutId(), null);
        footerView = inflater.inflate(R.layout.listview_footer_common, null);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        loadingText.setText(R.string.listview_loading);

        initViews(v);
        return v;
    }

    protected void initViews(View view) {
        titleBar = ViewFinder.findView(view, R.id.viewTitleBar);
        listView = ViewFinder.findView(view, R.id.listView);
        loadingView = ViewFinder.findView(view, R.id.viewLoading);
        reloadView = ViewFinder.findView(view, R.id.viewReload);
        emptyTipView = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);

        editBar = ViewFinder.findView(view, R.id.ll_edit);
        deleteButton = ViewFinder.findView(view, R.id.tv_delete);
        moveButton = ViewFinder.findView(view, R.id.tv_move);
    }

    /**
     * Unregisters from EventBus to balance the register in onAttach, so no events reach a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up the title bar as OK / select-all / title, wires the click listeners, builds the
     * header and adapter, and enables folder dragging.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.rightTextView.setText(getResources().getString(R.string.ok));
        titleBar.leftCheckBox.setText(getResources().getString(R.string.bookCollections_SelectAll));
        titleBar.leftCheckBox.setTextColor(Color.parseColor("#0099ff"));
        titleBar.titleView.setText(getResources().getString(R.string.pcenter_notes_my_reorder));
        titleBar.titleView.setCompoundDrawables(null,null,null,null);

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftCheckBox.setVisibility(View.VISIBLE);

        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightButton2.setVisibility(View.GONE);

        titleBar.leftButton.setOnClickListener(this);
        titleBar.leftCheckBox.setOnClickListener(this);
        titleBar.rightTextView.setOnClickListener(this);

        if (clazzList == null) {
            emptyTipView.setTipText("暂无数据");
        }

        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // setOnClickListener makes a View clickable, so disabling the buttons has to come after
        // the listeners are attached; updateBottomButtons enables them once something is selected.
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
        // The header must exist before initSelectionState, which shows or hides it.
        batchHeader = new NoticeBatchEditingHeader(getContext());
        initSelectionState();
        // Added before setAdapter; older Android versions require headers to be added before the
        // adapter is set.
        listView.addHeaderView(batchHeader);

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);//可拖拽
        listView.setDropListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // getItemAtPosition accounts for the header; the header was added without data, so
                // tapping it gives null and is ignored here.
                Object tag = parent.getItemAtPosition(position);
                if (tag == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                if (tag instanceof Folders) {
                    Folders folders = (Folders) tag;
                    toggleFolderSelection(folders);
                } else if (tag instanceof NoticeInfo) {
                    NoticeInfo cardItem = (NoticeInfo) tag;
                    if(selectedNotices.contains(cardItem)){//如果有选中的
                        selectedNotices.remove(cardItem);//移除点击的通知
                    }else{//如果未选中的
                        selectedNotices.add(cardItem);//点击的通知添加到列表
                    }

                    // 切换选中状态后也要更新底部按钮状态
                    updateBottomButtons();

                    //全选 半选
                    if (selectedNotices.size() + selectedFolders.size() == listData.size()) { //全选状态
                        // Example: with 3 folders and 2 notices, selecting the fifth item makes
                        // 0+5 or 3+2 equal listData.size() of 5, so the box switches to the
                        // cancel-select-all label.
                        updateSelectAllState(false);
                    } else {
                        updateSelectAllState(true);
                    }
                    // Unlike a folder toggle, a notice toggle also records the change so a later
                    // drop() does not reset the flag to 1.
                    PreferenceUtils.putInt(getContext(), "isRefreshed", 2);
                    changedOutsideDrop = true;
                    adapter.notifyDataSetChanged();
                }

                NBSActionInstrumentation.onItemClickExit();

            }
        });

        // Starts checked with the select-all label, which matches an empty selection.
        updateSelectAllState(true);
    }


    private List<Folders> selectedFolders = new ArrayList<>();
    private List<NoticeInfo> selectedNotices = new ArrayList<>();
    private NoticeInfo tempNotice;
    private Folders tempFolder;
    /**
     * Toggles every item into the selection lists only to see whether any folder ends up selected,
     * shows the batch header in that case, then clears both lists so editing starts with nothing
     * selected. A folder that appears twice toggles in and back out.
     */
    private void initSelectionState() {

        for (int i = 0; i < listData.size(); i++) {
            Object item = listData.get(i);
            if(item instanceof Folders){
                tempFolder = (Folders) item;
                if(selectedFolders.contains(tempFolder)){
                    selectedFolders.remove(tempFolder);
                }else{
                    selectedFolders.add(tempFolder);
                }
            } else if(item instanceof NoticeInfo){
                tempNotice = (NoticeInfo) item;
                if(selectedNotices.contains(tempNotice)){
                    selectedNotices.remove(tempNotice);
                }else{
                    selectedNotices.add(tempNotice);
                }
            }
        }

        if (selectedFolders.isEmpty() && selectedFolders.size() == 0) {
            batchHeader.hide();
        } else {
            batchHeader.show();
        }
        selectedFolders.clear();
        selectedNotices.clear();
    }
    /**
     * true shows a checked box with the select-all label, meaning "not everything is selected";
     * false shows an unchecked box with the cancel label once all items are selected.
     */
    private void updateSelectAllState(boolean isSelectAll) {
        if (isSelectAll) {
            titleBar.leftCheckBox.setChecked(true);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.leftCheckBox.setChecked(false);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }


    /**
     * Adds or removes one folder from the selection, then refreshes the bottom buttons, the
     * select-all label and the list, using the same all-selected test as the notice branch.
     */
    private void toggleFolderSelection(Folders clickedFolder) {

        if(selectedFolders.contains(clickedFolder)){
            selectedFolders.remove(clickedFolder);
        }else
            selectedFolders.add(clickedFolder);

        // 切换选中状态后也要更新底部按钮状态
        updateBottomButtons();

        //全选 半选
        if (selectedNotices.size() + selectedFolders.size() == listData.size()) { //全选状态
            updateSelectAllState(false);
        } else {
            updateSelectAllState(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Three states: nothing selected, so both buttons are grey and disabled; any folder selected,
     * so only delete is enabled because folders cannot be moved even if notices are also selected;
     * otherwise only notices are selected, so both are enabled.
     */
    private void updateBottomButtons() {
        boolean hasSelectedFolders = !selectedFolders.isEmpty();
        boolean hasSelectedNotices = !selectedNotices.isEmpty();

        // 文件夹不能移动
        // 1.当选择文件夹是移动不可点；删除可点
        // 2.当选择了通知是左右都可点
        // 初始化状态：均不可点；
        if (!hasSelectedFolders && !hasSelectedNotices) {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
        } else if (hasSelectedFolders) {
            moveButton.setClickable(false);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setTextColor(Color.parseColor("#ffffff"));
            //此时为浅灰色
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setBackgroundColor(Color.parseColor("#ff3b30"));
        } else {
            // 有选中通知时：移动和删除都可点
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            //文字颜色，背景色-亮显
            moveButton.setTextColor(Color.parseColor("#ffffff"));
            deleteButton.setTextColor(Color.parseColor("#ffffff"));
            moveButton.setBackgroundColor(Color.parseColor("#3e9cfa"));
            deleteButton.setBackgroundColor(Color.parseColor("#ff3b30"));
        }
    }

    /**
     * Builds the adapter in choice mode over listData and the two selection lists; those lists are
     * never reassigned afterwards, only cleared and refilled in place.
     */
    protected BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(getActivity(), listData);
        adapter.setFolders(selectedFolders);
        adapter.setNotices(selectedNotices);
        adapter.setChoiceModel(true);
        return adapter;
    }


    /**
     * Dispatches by comparing the clicked view to each known control; the NBS enter/exit calls
     * bracket every branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == titleBar.leftCheckBox) {
            toggleSelectAll();
        } else if(v == titleBar.rightTextView) {
            saveOrder(false);
        } else if(v == titleBar.leftButton){
            confirmExit();
        } else if (v == deleteButton) {
            deleteSelected();
        } else if (v == moveButton) {
            moveSelected();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * The OK button is hidden whenever no unsaved order change remains, so a hidden button means
     * the fragment can close at once; otherwise the user picks between discarding and saving, and
     * saving closes only after the server accepts.
     */
    private void confirmExit() {
        if (titleBar.rightTextView.getVisibility() == View.GONE) {
            getActivity().finish();
        } else {
            new ConfirmDialog(getActivity())
                    .setMessage(getString(R.string.pcenter_folder_save))
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.course_edit_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveOrder(true);
                        }
                    }).show();
        }
    }
    /**
     * Gives each folder order = listData.size() - index, so earlier items get larger values.
     * Example: 5 items with folders at indices 0 and 2 get orders 5 and 3. The uuid/order pairs
     * are split by top == 1 into {"top":[...],"default":[...]} and sent as one JSON string.
     */
    private void saveOrder(boolean isBack) {
        //对文件夹重新排序
        JSONArray topFolderData = new JSONArray();
        JSONArray unTopFolderData = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < listData.size(); i++) {
            Object item = listData.get(i);
            if (item instanceof Folders) {
                Folders folder = (Folders) item;
                // Orders are written into the Folders objects before the request, so
                // hasOrderConflict compares against these values from now on, whether or not the
                // upload succeeds.
                folder.setOrder(listData.size() - i);
                try {
                    if (folder.getTop() == 1) {
                        JSONObject topJsonObject = new JSONObject();
                        topJsonObject.put("uuid", folder.getUuid());
                        topJsonObject.put("order", folder.getOrder());
                        topFolderData.put(topJsonObject);
                    } else {
                        JSONObject unTopJsonObject = new JSONObject();
                        unTopJsonObject.put("uuid", folder.getUuid());
                        unTopJsonObject.put("order", folder.getOrder());
                        unTopFolderData.put(unTopJsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            jsonObject.put("top", topFolderData);
            jsonObject.put("default", unTopFolderData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submitFolderOrder(NBSJSONObjectInstrumentation.toString(jsonObject), isBack);

    }
    /**
     * Sends the folder order only with a network and a complete account; on result 1 it hides the
     * OK button so confirmExit will close without asking, and finishes when called from the exit
     * dialog.
     */
    private void submitFolderOrder(String topData, final boolean isBack) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
        } else if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
        } else {
            String url = ApiUrls.sortNoticeFolders(getActivity(), topData);
            JsonTask jsonTask = new JsonTask<>(getActivity(), url, Folders.class, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    TData<Folders> result_01 = (TData<Folders>) result;
                    if (result_01.getResult() == 1) {
                        titleBar.rightTextView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        if (isBack) {
                            getActivity().finish();
                        }
                    } else {
                        ToastUtils2.showToast(getActivity(), result_01.getErrorMsg());
                    }
                }
            });
            jsonTask.execute(new String[0]);
        }
    }
    /**
     * Builds comma-joined ids from the selection, with folder uuids and notice ids and the
     * trailing comma trimmed (e.g. "a,b"), then deletes directly when the only item is a single
     * empty folder, or asks first otherwise.
     */
    public void deleteSelected() {
        if (selectedFolders == null && selectedNotices == null){
            return;
        } else if (CommonUtils.isFastClick(300)){
            return;
        }

        // Reset so ids from an earlier delete are not sent when one of the lists is now empty.
        selectedFolderIds = null;
        selectedNoticeIds = null;
        //先将选中消息id转化为String，后期传给请求参数
        if (selectedFolders != null && selectedFolders.size() != 0){
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<selectedFolders.size();i++){
                sb.append(selectedFolders.get(i).getUuid());
                sb.append(",");
            }
            if (sb.length()>0){
                sb.deleteCharAt(sb.length()-1);
            }
            selectedFolderIds = sb.toString();
        }
        if (selectedNotices != null && selectedNotices.size() != 0){
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<selectedNotices.size();i++){
                sb.append(selectedNotices.get(i).getId());
                sb.append(",");
            }
            if (sb.length()>0){
                sb.deleteCharAt(sb.length()-1);
            }
            selectedNoticeIds = sb.toString();
        }

        // The no-confirm shortcut needs exactly one folder, no notices, and a notice count of 0 on
        // that folder.
        if (selectedFolders != null && (selectedNotices == null || selectedNotices.isEmpty()) && selectedFolders.size() == 1 && selectedFolders.get(0).getNoticeCount() == 0) {
            deleteItems(selectedFolderIds, selectedNoticeIds);
        } else {
            new ConfirmDialog(getActivity())
                    .setMessage(getString(selectedFolders.size() == 0 ? R.string.history_file_delete_dialog :
                            R.string.pcenter_folder_delete))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItems(selectedFolderIds, selectedNoticeIds);
                        }
                    })
                    .show();
        }
    }
    /**
     * Calls the delete API with both id strings; on result 1 it removes each selected folder and
     * notice from listData and the local database, lowers the unread total by each deleted
     * folder's noReadCount, clears the selection and marks the list as changed.
     */
    private void deleteItems(String selectedFolderIds, String selectedNoticeIds) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
        } else if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
        } else {
            String url = ApiUrls.deleteNoticeFolders(getActivity(), selectedFolderIds,selectedNoticeIds);
            JsonTask jsonTask = new JsonTask<>(getActivity(), url, Folders.class, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    TData<Folders> result_01 = (TData<Folders>) result;
                    if (result_01.getResult() == 1) {
                        if (listData == null) {
                            return;
                        }
                        //删除文件夹
                        for (Folders folder : selectedFolders) {
                            // Each match removes one element and breaks at once, so the len
                            // captured at loop start and the shifted indices are never used after
                            // a removal; items are matched by getId(), not by equals.
                            for (int i = 0, len = listData.size(); i < len; i++) {
                                Parcelable item = listData.get(i);
                                if (item instanceof Folders) {
                                    Folders folder1 = (Folders) item;
                                    if (folder.getId() == folder1.getId()) {
                                        listData.remove(i);
                                        folderDao.deleteById("" + folder.getId());
                                        unreadManager.decrementNoRead(3, folder.getNoReadCount());
                                        break;
                                    }
                                }
                            }
                        }
                        //删除通知
                        for (NoticeInfo card : selectedNotices) {
                            for (int i = 0, len = listData.size(); i < len; i++) {
                                Parcelable item = listData.get(i);
                                if (item instanceof NoticeInfo) {
                                    NoticeInfo card1 = (NoticeInfo) item;
                                    if (card.getId() == card1.getId()) {
                                        listData.remove(i);
                                        //删除数据库
                                        noticeDao.deleteNotice("" + card.getId());
                                        break;
                                    }
                                }
                            }
                        }

                        // Selection is cleared only after the removal loops, which iterate over
                        // these lists.
                        selectedFolders.clear();
                        selectedNotices.clear();
                        // Both lists were just cleared, so this hides the select-all checkbox.
                        if(selectedNotices.isEmpty() && selectedNotices.size() == 0) {
                            titleBar.leftCheckBox.setVisibility(View.GONE);
                        }else {
                            titleBar.leftCheckBox.setVisibility(View.VISIBLE);
                        }
                        updateBottomButtons();
                        adapter.notifyDataSetChanged();
                        ToastUtils2.showToast(getActivity(), result_01.getMsg());
                        PreferenceUtils.putInt(getContext(), "isRefreshed", 2);
                        changedOutsideDrop = true;
                    } else {
                        ToastUtils2.showToast(getActivity(), result_01.getErrorMsg());
                    }
                }
            });
            jsonTask.execute(new String[0]);
        }
    }
    /**
     * Opens the folder picker for the selected notices, passing their ids, how many there are, how
     * many are unread (getIsread() == 0) and the full listData. The id string keeps its trailing
     * comma, e.g. ids 7 and 9 give "7,9,".
     */
    public void moveSelected() {
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        //先将选中消息id转化为String，后期传给请求参数
        if (selectedNotices != null && !selectedNotices.isEmpty()){
            StringBuffer sb = new StringBuffer();
            int eum = 0;//未读消息数量
            for (int i=0;i<selectedNotices.size();i++){
                sb.append(selectedNotices.get(i).getId());
                sb.append(",");
                if (selectedNotices.get(i).getIsread() == 0){
                    eum++;
                }
            }
            String selectedNoticeIds = sb.toString();
            int moveNoticeNumber = selectedNotices.size();
            Intent intent = new Intent(getActivity(), MoveNoticeFolderActivity.class);
            intent.putExtra("folderId", folderId);
            intent.putExtra("noticeId", selectedNoticeIds);
            intent.putExtra("moveNoticeNumber",moveNoticeNumber);//移动的通知条数
            intent.putExtra("eum",eum);//未读消息总条数
            // The cast holds because listData is created as an ArrayList or taken from
            // getParcelableArrayList.
            intent.putParcelableArrayListExtra("mListData",(ArrayList<? extends Parcelable>) listData);
            startActivityForResult(intent, REQUEST_MOVE_NOTICE);
        }
    }

    /**
     * CompoundButton flips its checked state before the click listener runs, so an unchecked box
     * here means it showed select-all before the tap: everything in listData is selected.
     * Otherwise the selection is emptied.
     */
    private void toggleSelectAll() {
        if (!titleBar.leftCheckBox.isChecked()) {
            selectedFolders.clear();
            selectedNotices.clear();

            for (Object item : listData) {
                if (item instanceof NoticeInfo) {
                    NoticeInfo card = (NoticeInfo) item;
                    selectedNotices.add(card);
                } else if (item instanceof Folders) {
                    Folders folder = (Folders) item;
                    selectedFolders.add(folder);
                }
            }
            updateSelectAllState(false);
        } else {
            selectedFolders.clear();
            selectedNotices.clear();
            updateSelectAllState(true);
        }
        updateBottomButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * After a successful move, the moved notices are removed from listData by id, the target
     * folder's unread count is copied from the returned "folder" extra, and the notice selection
     * is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_MOVE_NOTICE && resultCode == Activity.RESULT_OK){
            // Folders are not cleared here because the move button is only enabled when no folder
            // is selected.
            for (NoticeInfo notice: selectedNotices){
                for (int i = 0, len = listData.size(); i < len; i++) {
                    Parcelable item = listData.get(i);
                    if (item instanceof NoticeInfo) {
                        NoticeInfo notice1 = (NoticeInfo) item;
                        if (notice.getId() == notice1.getId()) {
                            listData.remove(i);
                            break;
                        }
                    }
                }
            }
            // The returned folder is matched to the listed one by getId(), and only its
            // noReadCount is updated.
            Folders folder = data.getParcelableExtra("folder");
            if (folder != null){
                for (int i = 0; i < listData.size(); i++) {
                    Parcelable item = listData.get(i);
                    if (item instanceof Folders) {
                        Folders folder1 = (Folders) item;
                        if (folder.getId() == folder1.getId()) {
                            folder1.setNoReadCount(folder.getNoReadCount());
                            break;
                        }
                    }
                }
            }
            selectedNotices.clear();
            if(selectedNotices.isEmpty() && selectedNotices.size() == 0) {
                titleBar.leftCheckBox.setVisibility(View.GONE);
            }else {
                titleBar.leftCheckBox.setVisibility(View.VISIBLE);
            }
            updateBottomButtons();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * DragSortListView callback for a finished drag. Only a folder dropped onto a folder of the
     * same top group is applied. Moving a notice, dropping onto a notice, or mixing pinned (top 1)
     * and unpinned (top 0) folders shows a toast and leaves listData unchanged.
     */
    @Override
    public void drop(int from, int to) {

        if (from == to) {
            return;
        }

        // Both indices are read before the move so the type checks see the items at the original
        // positions.
        Parcelable fromItem = listData.get(from);
        Parcelable toItem = listData.get(to);
        if (fromItem instanceof NoticeInfo) {
            ToastUtils2.showToast(getActivity(), "通知不可手动排序哦");
            return;
        }
        if (toItem instanceof NoticeInfo) {
            ToastUtils2.showToast(getActivity(), "文件夹不可与通知混排哦");
            return;
        }
        if (fromItem instanceof Folders && toItem instanceof Folders) {
            Folders folder1 = (Folders) fromItem;
            Folders folder2 = (Folders) toItem;
            // For top values 0 and 1 this rejects exactly when the two folders' top values differ.
            if ((folder1.getTop() == 0 && folder1.getTop() != folder2.getTop()) ||
                    (folder1.getTop() == 1 && folder1.getTop() != folder2.getTop()) ) {
                ToastUtils2.showToast(getActivity(), "置顶文件夹不可与未置顶文件夹混排哦");
                return;
            }
        }

        titleBar.rightTextView.setTextColor(Color.parseColor("#0099ff"));//恢复默认颜色
        titleBar.rightTextView.setVisibility(View.VISIBLE);
        titleBar.rightTextView.setClickable(true);
        // Remove-then-insert at to shifts the items in between by one. Example: [A,B,C] with
        // from=0 and to=2 gives [B,C,A].
        listData.remove(from);
        listData.add(to, fromItem);
        // When the new sequence still matches the stored order values (for example, after dragging
        // an item back), no save is offered. isRefreshed is also reset to 1 unless items were
        // selected or deleted.
        if (hasOrderConflict()) {
            PreferenceUtils.putInt(getContext(), "isRefreshed", 2);
            titleBar.rightTextView.setTextColor(Color.parseColor("#0099ff"));
            titleBar.rightTextView.setVisibility(View.VISIBLE);
            titleBar.rightTextView.setClickable(true);
        }else{
            PreferenceUtils.putInt(getContext(), "isRefreshed", changedOutsideDrop ? 2 : 1);
            titleBar.rightTextView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }
    // 同一置顶分组内出现order递增即说明顺序已被调整
    private boolean hasOrderConflict() {
        // Walks the folders in list order and returns true as soon as an order value is larger
        // than the one before it in the same top group. Because saveOrder assigns descending
        // values, this means the list no longer matches the stored order. Example: orders 5,4,3
        // dragged to 3,5,4 hit 3<5 and return true; dragging back to 5,4,3 returns false. A change
        // of top value restarts the comparison, and notices are skipped.
        int pre_top = 1;
        int pre_order = -1;

        for (int i = 0; i < listData.size(); i++) {
            Parcelable item = listData.get(i);

            if (item instanceof Folders) {
                Folders folder = (Folders) item;
                if(pre_top!=folder.getTop()){
                    pre_top=folder.getTop();
                    pre_order=folder.getOrder();
                }else if(pre_order == -1){
                    pre_order = folder.getOrder();
                }
                else {
                    int order = folder.getOrder();
                    if(pre_order<order ){
                        return true;
                    } else{
                        pre_order=order;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles a newly created folder posted on EventBus, only in the top-level list (folderId 0).
     * It is inserted before the first unpinned folder or the first notice, whichever comes first,
     * so pinned folders stay ahead of it.
     */
    @Subscribe
    public void onCreateNoticeFolder(FoldersHolder foldersHolder){
        if (folderId != 0){
            return;
        }
        Folders folders = foldersHolder.getFolders();
        // contains() relies on Folders.equals, so a folder already shown is not added twice.
        if(listData.contains(folders)) {
            return;
        }

        // When the list is empty or holds only pinned folders, no position is found and nothing is
        // added.
        for (int i = 0; i < listData.size(); i++) {
            Parcelable item = listData.get(i);
            if (item instanceof Folders) {
                if( ((Folders) item).getTop() == 0) {
                    listData.add(i, folders);
                    break;
                }
            } else if (item instanceof NoticeInfo) {
                listData.add(i, folders);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }




    /**
     * Default layout for onCreateView; it must provide every view id that initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_noticefolder_batchedit;
    }
}

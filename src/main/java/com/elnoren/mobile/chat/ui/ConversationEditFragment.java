/*
 * Batch-edit screen for the conversation list: it loads conversations on a single-thread executor,
 * lets the user tick rows, and deletes, moves or reorders them. Row clicks, adapter checkbox
 * callbacks and the select-all button all change the shared selected list. refreshAdapter then
 * recomputes the action buttons and the select-all label from that list. Loads are serialized
 * through the loading flag and MSG_REFRESH messages on the handler, so an overlapping request is
 * postponed instead of run alongside. Drop destinations are clamped to the pinned rows counted in
 * topCount, and a drag shows the confirm button that saves the new pinned order.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.LoadPersonFinishedEvent;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.chat.widget.LoadSortListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.gartetor.to.TData;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConversationEditFragment extends BaseFragment implements BaseConversationAdapter.ConversationSelectListener,
        DragSortListView.DropListener {
    /**
     * The only message the handler acts on; pending messages of this kind are removed before a new
     * one is sent, so at most one refresh waits in the queue.
     */
    private static final int MSG_REFRESH = 1;
    /**
     * Request code for the move-to-folder screen; onActivityResult clears the selection only when
     * that screen returns RESULT_OK for this code.
     */
    private static final int REQUEST_MOVE_FOLDER = 9;
    protected FragmentActivity activity;
    protected ConversationFolderManager folderManager;

    private TitleBarView titleBar;
    private LoadSortListView conversationList;
    private ConversationCheckAdapter adapter;
    protected List<ConversationInfo> conversations;
    /**
     * Selected rows, shared by reference with the adapter through setSelectedConversations, so
     * changes here show on the next refresh; it is an ArrayList because moveSelected passes it as
     * a parcelable array list extra.
     */
    private ArrayList<ConversationInfo> selected;
    private View divider;

    private Handler handler;
    protected ConversationManager conversationManager;
    private TextView deleteButton;
    private TextView moveButton;
    /**
     * One worker thread, so load and delete tasks run one after another and never in parallel; it
     * is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private View loadingView;

    protected boolean checkable = true; // 列表元素是否可以选择
    private boolean loading = false; // 是否正在加载列表的数据
    private NoticeBatchEditingHeader header;

    private boolean allSelected = false; // 是否全部选中
    /**
     * Number of rows with getTop() >= 0, recomputed on each load; drop clamps destinations to the
     * first topCount positions.
     */
    private int topCount = 0;

    /**
     * Creates the lists, adapter and managers before any view exists, so everything is ready when
     * onActivityCreated starts the first load.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = getActivity();
        conversations = new ArrayList<>();
        selected = new ArrayList<>();
        adapter = new ConversationCheckAdapter(activity, conversations);
        conversationManager = ConversationManager.getInstance(activity);
        folderManager = ConversationFolderManager.getInstance(activity);

        adapter.setSelectedConversations(selected);

        // Built here on the main thread, so its messages and the runnables posted from the delete
        // task run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        loadConversations();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_list_edit, null);
        findViews(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        titleBar = (TitleBarView) rootView.findViewById(R.id.v_title_bar);
        conversationList = (LoadSortListView) rootView.findViewById(R.id.v_load_list);
        deleteButton = (TextView) rootView.findViewById(R.id.tvDelete);
        moveButton = (TextView) rootView.findViewById(R.id.tvMove);
        divider = rootView.findViewById(R.id.viewDivider);
        loadingView = rootView.findViewById(R.id.viewLoading);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before setAdapter because older ListView versions reject header
        // views added after an adapter is set; it starts hidden and is shown by a load that finds
        // pinned rows.
        header = new NoticeBatchEditingHeader(getContext());
        conversationList.getListView().addHeaderView(header);
        header.hide();
        conversationList.setEmptyTip(false, null);
        titleBar.titleView.setText(getString(R.string.common_batch_edit));

        adapter.setShowCheckBox(checkable);

        titleBar.leftView.setVisibility(View.VISIBLE);
        titleBar.leftView2.setVisibility(View.VISIBLE);
        titleBar.leftView2.setText(getString(R.string.public_select_all));
        titleBar.leftView2.setTextColor(0xFF0099FF);
        conversationList.getListView().setAdapter(adapter);
        setListeners();

        // Starts the first load; the loadConversations call from onResume that follows finds
        // loading already true and is pushed back by 500 ms.
        reload();

        titleBar.rightView.setText(R.string.ok_button);

        adapter.setOnItemSelectListener(this);

        updateButtons();

        conversationList.getListView().setDropListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    /**
     * allSelected is true only for a non-empty list whose selection has the same size, so an empty
     * list always shows the select-all label.
     */
    private void updateSelectAllState() {
        if (conversations.size() > 0 && conversations.size() == selected.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        updateSelectAllText();
    }

    private void updateSelectAllText() {
        if (allSelected) {
            titleBar.leftView2.setText(getString(R.string.public_cancel_select_all));
        } else {
            titleBar.leftView2.setText(getString(R.string.public_select_all));
        }
    }

    private void onConversationClick(ConversationInfo conversationInfo) {
        toggleSelection(conversationInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so person-load events are not delivered
        // while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void setListeners() {
        conversationList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header row shifting positions by one; the
                // header itself yields null, which is skipped.
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    onConversationClick(item);
                }
            }
        });

        titleBar.leftView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and rebuilds the selection from scratch, either every current
                // conversation or none; refreshAdapter then recomputes allSelected from the sizes.
                allSelected = !allSelected;
                selected.clear();
                if (allSelected) {
                    selected.addAll(conversations);
                }
                refreshAdapter();
            }
        });

        titleBar.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 500 ms of the previous one are ignored, so the order is not saved
                // twice.
                if (CommonUtils.isFastClick(v, 500L)) {
                    return;
                }
                saveTopOrder();
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelected();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void moveSelected() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        // The current folder is passed as "0"; a RESULT_OK return clears the selection in
        // onActivityResult.
        intent.putParcelableArrayListExtra("listConversation", selected);
        intent.putExtra("curFolderId", "0");
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private void confirmDelete() {
        new ConfirmDialog(activity).setMessage("\u771f\u7684\u8981\u5220\u9664\u5417?")
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The live `selected` list is passed in; deleted chat rows are dropped
                        // from it on the UI thread once the delete finishes.
                        deleteConversations(ConversationEditFragment.this.selected);
                    }
                })
                .show();
    }

    /**
     * Copies the list twice: pending goes to removeConversations, which strips the chat rows it
     * deletes, while requested keeps the original. Example: with [chatA, folderF], pending ends as
     * [folderF], requested.removeAll(pending) leaves [chatA], and only chatA is removed from the
     * passed list, so folders stay selected until the remote delete succeeds.
     */
    public void deleteConversations(final List<ConversationInfo> conversations) {
        final List<ConversationInfo> pending = new ArrayList<>(conversations);
        final List<ConversationInfo> requested = new ArrayList<>(conversations);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background delete starts.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return deleteInBackground(params);
            }

            protected Boolean deleteInBackground(Void... params) {
                return removeConversations(pending);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                requested.removeAll(pending);
                conversations.removeAll(requested);
                onDeleteResult(isSuccess);
            }

            // true means no folders were sent to the server, so the spinner is hidden here; with
            // folders the remote callback hides it. A reload follows in both cases.
            protected void onDeleteResult(Boolean isSuccess) {
                if (isSuccess) {
                    loadingView.setVisibility(View.GONE);
                    refreshAdapter();
                }
                loadConversations();
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Deletes chat rows locally and batches folder ids into one server request; rows of other
     * types are left untouched. Each deleted chat is removed from the passed list, and i is
     * stepped back so the next item is not skipped. Returns true when no folder was found, false
     * when a remote delete was posted.
     */
    public boolean removeConversations(final List<ConversationInfo> conversations) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo conversation = conversations.get(i);
            if (conversation.getType() == ConversationInfo.TYPE_CHAT_SINGLE
                    || conversation.getType() == ConversationInfo.TYPE_CHAT_GOURP
                    || conversation.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                ChatManager.deleteChatConversation(getContext(), conversation.getId());
                conversations.remove(i);
                i--;
            } else if (conversation.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                // 文件夹在服务端删除
                builder.append(conversation.getId());
                // Each folder id is followed by a comma, giving for example "12,34," for two
                // folders.
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            // This method runs inside the background task, so the remote call is posted to the
            // handler to start it on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    folderManager.deleteRemote(builder.toString(), new TaskCallbackAdapter() {
                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // The result may arrive after the activity is gone; then no views are
                            // touched.
                            if (ActivityUtils.isActivityInvalid(activity)) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            TData from = (TData) result;
                            // A result of 1 clears the selection and reloads; otherwise the
                            // server's error text, or a generic message when it is empty, is shown
                            // and the selection is kept.
                            if (from.getResult() != 1) {
                                String text = from.getErrorMsg();
                                text = TextUtils.isEmpty(text) ? getString(R.string.message_unknown_error) : text;
                                ToastUtils2.show(activity, text);
                            } else {
                                selected.clear();
                                loadConversations();
                                refreshAdapter();
                            }
                        }
                    });
                }
            });
            return false;
        }
        return true;
    }

    @Subscribe
    public void onLoadPersonFinished(LoadPersonFinishedEvent event) {
        // Collapses a burst of events into one queued refresh.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    private void reload() {
        loadConversations();
    }

    public void loadConversations() {
        // While a load is running, no second task is started: one refresh is scheduled 500 ms
        // later, replacing any already queued, and it repeats this same check when it fires.
        if (loading) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500L);
            return;
        }
        AsyncTask<Void, Integer, List<ConversationInfo>> loadTask =
                new AsyncTask<Void, Integer, List<ConversationInfo>>() {
                    @Override
                    protected void onPreExecute() {
                        // onPreExecute runs synchronously inside executeOnExecutor on the calling
                        // thread, so a call made right after already sees loading as true.
                        loading = true;
                    }

                    @Override
                    protected List<ConversationInfo> doInBackground(Void... params) {
                        return loadInBackground(params);
                    }

                    protected List<ConversationInfo> loadInBackground(Void... params) {
                        List<ConversationInfo> conversations =
                                Collections.synchronizedList(new ArrayList<ConversationInfo>());
                        collectConversations(conversations, null);
                        // then the chats, as the conversation list loads them
                        conversationManager.setLoadTask(this);
                        conversationManager.loadConversations(conversations, null);
                        // 去掉第一个类型为 3 的会话
                        for (int i = 0; i < conversations.size(); i++) {
                            ConversationInfo conversationInfo = conversations.get(i);
                            if (conversationInfo.getType() == ConversationInfo.TYPE_NOTICE) {
                                conversations.remove(i);
                                break;
                            }
                        }
                        conversationManager.applyFilter(conversations, (String) null);
                        conversationManager.sortConversations(conversations);
                        //根据置顶初始化顶部悬浮框状态
                        int topCount = 0;
                        // topCount is counted on the sorted list, and drop treats the first
                        // topCount positions as the pinned range.
                        for (int i = 0; i < conversations.size(); i++) {
                            ConversationInfo conversation = conversations.get(i);
                            if (conversation.getTop() >= 0) {
                                topCount++;
                            }
                        }
                        // Written on the worker thread and read on the main thread by onLoadResult
                        // and drop after the task finishes.
                        ConversationEditFragment.this.topCount = topCount;
                        return conversations;
                    }

                    @Override
                    protected void onPostExecute(List<ConversationInfo> result) {
                        onLoadResult(result);
                    }

                    protected void onLoadResult(List<ConversationInfo> result) {
                        // Cleared before the activity check, so a load that finishes after the
                        // screen closes does not block later loads.
                        loading = false;
                        if (ActivityUtils.isActivityInvalid(getActivity())) {
                            return;
                        }
                        // Refilled in place because the adapter holds this same list object.
                        conversations.clear();
                        conversations.addAll(result);
                        if (conversations.size() > 0) {
                            titleBar.leftView2.setVisibility(View.VISIBLE);
                        } else {
                            allSelected = false;
                            titleBar.leftView2.setVisibility(View.GONE);
                        }
                        conversationList.updateEmptyState(adapter);
                        updateSelectAllState();
                        // With no pinned rows both the save button and the header are hidden;
                        // otherwise the header is shown and the save button keeps its current
                        // visibility.
                        if (topCount == 0) {
                            setSaveVisible(true);
                            header.hide();
                        } else {
                            header.show();
                        }
                    }
                };
        // After onDestroy shuts the executor down, the task is dropped instead of submitted, since
        // a shut-down executor rejects new work.
        if (!executor.isShutdown()) {
            loadTask.executeOnExecutor(executor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            selected.clear();
            refreshAdapter();
        }
    }

    /**
     * Compares ids rather than references, so an entry still matches a row that is a different
     * object with the same id; a match is removed, otherwise the row is appended.
     */
    private void toggleSelection(ConversationInfo conversation) {
        boolean selectedFlag = false;
        for (int j = 0; j < selected.size(); j++) {
            ConversationInfo cInfo = selected.get(j);
            if (cInfo.getId().equals(conversation.getId())) {
                selectedFlag = true;
                selected.remove(j);
                break;
            }
        }
        if (!selectedFlag) {
            selected.add(conversation);
        }
        refreshAdapter();
    }

    public void refreshAdapter() {
        conversationList.updateEmptyState(adapter);
        updateButtons();
        updateSelectAllState();
    }

    /**
     * Passing true to the setters greys a button and makes it unclickable, and false makes it
     * active. Example: a folder alone greys move and keeps delete active; chats alone make both
     * active; a chat plus a row of another type activates move and greys delete.
     */
    public void updateButtons() {
        if (selected.isEmpty()) {
            setMoveButtonState(true);
            setDeleteButtonState(true);
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(Color.parseColor("#cccccc"));
        } else {
            boolean isIncludeFolder = false;
            boolean isIncludeChat = false;
            boolean isIncludeOther = false;
            for (int i = 0; i < selected.size(); i++) {
                ConversationInfo conversationInfo = selected.get(i);
                if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                    isIncludeFolder = true;
                } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE
                        || conversationInfo.getType() == ConversationInfo.TYPE_CHAT_SINGLE
                        || conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                    isIncludeChat = true;
                } else {
                    isIncludeOther = true;
                }

                // Once all three kinds have been seen, further rows cannot change the outcome.
                if (isIncludeChat && isIncludeFolder && isIncludeOther) {
                    break;
                }
            }

            divider.setVisibility(View.GONE);
            // Any folder in the selection greys move, whatever else is selected.
            if (isIncludeFolder) {
                setMoveButtonState(true);
            } else if (isIncludeChat || isIncludeOther) {
                setMoveButtonState(false);
            }

            if ((isIncludeFolder || isIncludeChat) && !isIncludeOther) {
                setDeleteButtonState(false);
            } else {
                setDeleteButtonState(true);
            }
        }
    }

    /**
     * true applies the grey style and blocks clicks; false applies the blue style and allows
     * clicks.
     */
    private void setMoveButtonState(boolean enable) {
        if (!enable) {
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            moveButton.setTextColor(Color.WHITE);
            moveButton.setClickable(true);
        } else {
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setClickable(false);
        }
    }

    private void setDeleteButtonState(boolean enable) {
        if (!enable) {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setClickable(false);
        }
    }

    /**
     * The edit screen ignores the open, pin, delete, move, read, long-click and avatar callbacks;
     * only onSelectConversation acts.
     */
    @Override
    public void onOpenFolder(ConversationFolder conversation) {
    }

    @Override
    public void onOpenConversation(ConversationInfo conversation) {
    }

    @Override
    public void onToggleTop(ConversationInfo conversation, boolean top) {
    }

    @Override
    public void onDeleteConversation(ConversationInfo conversation) {
    }

    @Override
    public void onMoveConversation(ConversationInfo conversationInfo) {
    }

    @Override
    public void onMarkRead(ConversationInfo conversationInfo) {
    }

    @Override
    public void onLongClickConversation(ConversationInfo conversationInfo) {
    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onSelectConversation(ConversationInfo conversation) {
        toggleSelection(conversation);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones; later loadConversations
        // calls check isShutdown.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * The only caller passes a null filter, so every non-null entry is added after folder data is
     * applied; an empty species list returns before applyFolders runs.
     */
    private void collectConversations(List<ConversationInfo> conversations, String filter) {
        List<ConversationInfo> list = conversationManager.getMessageSpeciesList();
        if (list.isEmpty()) {
            return;
        }
        folderManager.applyFolders(list, true);
        for (ConversationInfo conversation : list) {
            addIfMatches(conversations, conversation, filter);
        }
    }

    private void addIfMatches(List<ConversationInfo> conversations, ConversationInfo conversation, String filter) {
        if (conversation == null) {
            return;
        }
        if (matchesTitle(conversation, filter)) {
            conversations.add(conversation);
        }
    }

    /**
     * An empty or null keyword matches every row; otherwise the title must be non-null and contain
     * the keyword.
     */
    private boolean matchesTitle(ConversationInfo conversation, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (conversation.getTitle() == null) {
                return false;
            } else if (!conversation.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: with topCount 3, a drop at position 5 lands at index 2, the last pinned slot. The
     * row moves within the shared list, the adapter redraws and the save button appears.
     */
    @Override
    public void drop(int from, int to) {
        // 只能在置顶会话范围内拖动
        if (to >= topCount) {
            to = topCount - 1;
        }
        ConversationInfo conversation = conversations.remove(from);
        conversations.add(to, conversation);
        adapter.notifyDataSetChanged();
        setSaveVisible(false);
    }

    /**
     * The parameter means hide: true hides the save button, false shows it.
     */
    private void setSaveVisible(boolean hide) {
        titleBar.rightView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Collects the pinned rows in their current order, as changed by drop, and passes them to
     * reorderTops; the save button is hidden again afterwards.
     */
    private void saveTopOrder() {
        List<ConversationInfo> topConversations = new ArrayList<>();
        for (ConversationInfo conversation : conversations) {
            if (conversation.getTop() >= 0) {
                topConversations.add(conversation);
            }
        }
        ConversationTopManager
                .getInstance(getContext())
                .reorderTops(topConversations);
        ToastUtils2.show(getContext(), R.string.save_success);
        setSaveVisible(true);
    }
}

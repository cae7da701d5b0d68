/*
 * Shows a topic-folder tree loaded through the shared TopicFolderManager and acts on the folder
 * the user taps. There are three modes, read from the arguments: normal moves a topic into the
 * tapped folder, move mode moves the argument folder under it, and select mode hands the tapped
 * folder back to the caller as the activity result. onCreateView checks the arguments and starts
 * an asynchronous load, and loadCallback then shows the loaded root. FolderActionHandler answers
 * the adapter's questions and drives navigation and the operations, and operationCallback notifies
 * the manager's listeners and finishes. Two pieces of state are shared by all of these:
 * currentFolder, the folder whose children are listed, and folders, the list backing the adapter.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicFolderListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 普通模式
     */
    public static final int MODE_NORMAL = 0;

    /**
     * 移动文件夹模式
     */
    public static final int MODE_MOVE = 1;

    /**
     * 选择文件夹模式
     */
    public static final int MODE_SELECT = 2;

    /**
     * 操作模式键值
     */
    public static final String KEY_OPTION = "option";

    /**
     * 目标文件夹
     */
    public static final String KEY_FOLDER = "folder";

    /**
     * 被移动的文件夹列表
     */
    public static final String KEY_MOVED_FOLDER_LIST = "movedFolderList";


    /**
     * Process-wide singleton; each load or operation replaces its single stored callback, and
     * onDestroy clears them.
     */
    private TopicFolderManager folderManager;

    private Activity activity;

    private TopicFolderAdapter2 adapter;

    private RecyclerView folderListView;

    /**
     * Used by isRestricted and passed to the notify calls; falls back to a fresh root when the
     * "mfolder" argument is missing.
     */
    private TopicFolder rootFolder;
    /**
     * Folder whose children are listed; showFolder replaces it, and back navigation walks its
     * parentFolder links.
     */
    private TopicFolder currentFolder;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and must never be
     * reassigned.
     */
    private List<TopicFolder> folders = new ArrayList<>();
    /**
     * Only read in select mode, where parseArguments guarantees it is non-null and non-empty.
     */
    private ArrayList<TopicFolder> movedFolders;

    private CourseGroupClassItem courseGroupClassItem;
    /**
     * In move mode this is the folder being moved, not the destination; the tapped folder is the
     * destination.
     */
    private TopicFolder targetFolder;
    private Group group;
    private Topic topic;

    private View loadingView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private TextView emptyTagView;

    /**
     * Matched in onActivityResult to pick up the folder created by TopicCreateFolderActivity.
     */
    private static final int REQUEST_CREATE_FOLDER = 240;

    /**
     * 操作模式
     */
    private int mode = MODE_NORMAL;

    // ------------------------ FRAGMENT STARTS --------------------------
    public static TopicFolderListFragment newInstance(Bundle args) {
        // The bundle must carry the keys read by parseArguments; openFolderList and
        // openFolderListForResult in TopicFolderManager build such bundles.
        TopicFolderListFragment fragment = new TopicFolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the application context, toasts and setResult, which are still needed when
        // callbacks arrive later.
        this.activity = activity;
        folderManager = TopicFolderManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // Arguments are checked before any view is set up, so a failed check finishes the host and
        // returns no view.
        if (!parseArguments()) { // 解析失败，则关闭Activity
            getActivity().finish();
            return null;
        }

        initViews(contentView);

        // Started only after initViews, because the load callbacks touch loadingView and
        // rightButton.
        loadFolders();

        return contentView;
    }
    // -------------------------- FRAGMENT ENDS ---------------------------

    private void loadFolders() {
        // The application context is passed on so the background thread holds no reference to the
        // activity; the class id comes from GroupIdUtil and courseGroupClassItem.
        folderManager.loadFolders(
                activity.getApplicationContext(),
                group, GroupIdUtil.buildGroupId(courseGroupClassItem, 1),
                loadCallback);
    }

    /**
     * 解析参数
     *
     * @return 如果解析失败，则返回false
     */
    private boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        topic = bundle.getParcelable("topic"); // 当前操作的话题
        group = bundle.getParcelable("group"); // 班级群信息
        rootFolder = bundle.getParcelable("mfolder"); // 根文件夹信息
        movedFolders = bundle.getParcelableArrayList(KEY_MOVED_FOLDER_LIST); // 被移动的文件夹列表
        courseGroupClassItem = bundle.getParcelable("courseGroupClassInfo"); // 课程信息
        targetFolder = bundle.getParcelable(KEY_FOLDER);
        // A missing key yields MODE_NORMAL, which then requires a topic.
        mode = bundle.getInt(KEY_OPTION, MODE_NORMAL); // 获取操作模式

        if (rootFolder == null) { // 如果根文件夹信息为空，则创建默认
            rootFolder = folderManager.createRootFolder();
        }

        if (group == null) { // 如果班级群信息为空，则返回解析失败
            return false;
        }

        // Each mode has its own required argument: move needs targetFolder, normal needs topic,
        // and select needs a non-empty movedFolders.
        if (mode == TopicFolderListFragment.MODE_MOVE && targetFolder == null) {
            return false;
        }

        if (mode == TopicFolderListFragment.MODE_NORMAL && topic == null) { // 如果是默认模式，并且有TOPIC信息为空，则返回解析失败
            return false;
        }

        if (isSelectMode()) { // 如果是选择模式
            if (movedFolders == null || movedFolders.isEmpty()) { // 如果被移动的文件夹列表为空或空列表，则返回解析失败
                return false;
            }

            if (rootFolder == null) { // 如果是选择模式，但是根文件夹为空，则返回解析失败
                return false;
            }
        }

        // A placeholder root lets canGoBack and startCreateFolder work before the network tree
        // arrives; onLoaded then replaces it.
        currentFolder = folderManager.createRootFolder(); // 创建根文件夹

        return true;
    }


    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 初始化视图
     *
     * @param contentView
     */
    private void initViews(View contentView) {
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);

        titleView = contentView.findViewById(R.id.tvTitle);
        folderListView = contentView.findViewById(R.id.rvTopicFolderList);
        loadingView = contentView.findViewById(R.id.loadView);

        // The adapter reads the fragment's folders list directly, which is how showFolder's
        // in-place edits reach the screen.
        adapter = new TopicFolderAdapter2(folders);
        adapter.setListener(new FolderActionHandler());
        folderListView.setLayoutManager(new LinearLayoutManager(activity));
        folderListView.setAdapter(adapter);

        setTitle(getString(R.string.common_move_to));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);

        // The cast assumes the button sits in a RelativeLayout; 15dp is converted to pixels for
        // the right margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (rightButton.getLayoutParams());
        params.setMargins(0, 0, DensityUtils.dp2px(getContext(), 15.0F), 0);

        // Kept hidden until onLoaded, so no folder can be created under the placeholder root
        // before the real tree is known.
        rightButton.setVisibility(View.GONE);

        emptyTagView = contentView.findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    /**
     * 是否为选择模式
     *
     * @return
     */
    private boolean isSelectMode() {
        return MODE_SELECT == mode;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // onBackPressed either climbs one level or finishes the activity.
        if (id == R.id.btnLeft) { // 左键返回
            onBackPressed();
        } else if (id == R.id.btnRight) { // 新建目录
            startCreateFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void startCreateFolder() {
        // The new folder's parent is currentFolder; the created folder comes back through
        // onActivityResult under REQUEST_CREATE_FOLDER.
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);

        Bundle bundle = new Bundle();//组装需要传递的参数
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        bundle.putInt("rootFolderId", currentFolder.getId());//新建目录的父id
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * 返回选择的文件夹信息
     * @param folder
     */
    private void returnSelectedFolder(TopicFolder folder) {
        // Detaches the folder from its parent and children before it goes into the result intent,
        // so only this folder's own fields are sent.
        folder.setParentFolder(null);
        folder.setFolders(null);

        Intent data = new Intent();
        data.putExtra("selectFolder", folder);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * 判断文件夹是否在被移动的文件夹列表中
     * @param folder
     * @return
     */
    private boolean isMovedFolder(TopicFolder folder) {
        // Matches by id rather than by reference, because the moved folders arrive as separate
        // instances parcelled from another screen.
        for (TopicFolder f : movedFolders) {
            if (folder.getId() == f.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示文件夹的内容
     *
     * @param folder
     */
    private void showFolder(TopicFolder folder) {
        // The rows are a header row followed by the direct children. At the root, the header is a
        // fresh root node, added only when the root has children; elsewhere it is the current
        // folder itself. Example: a root with children A and B gives [root', A, B]; entering A
        // with child C gives [A, C]. An empty root lists nothing and shows the create-folder tip
        // instead.
        currentFolder = folder;
        List<TopicFolder> list = currentFolder.getFolders();
        if (list == null) {
            list = new ArrayList<>();
        }

        folders.clear();

        if (currentFolder.getId() == TopicFolderManager.ROOT_FOLDER_ID) { // 如果为根目录
            // 如果根目录下没有文件夹，显示创建文件夹提示
            if (list.isEmpty()) {
                // Stores the empty list so that onActivityResult can later insert a new folder
                // into currentFolder.getFolders().
                currentFolder.setFolders(list);
                showCreateFolderTip();
            } else {
                folders.add(folderManager.createRootFolder()); // 添加根文件夹节点
            }
        } else {
            folders.add(currentFolder);
        }

        // The tip is only hidden here; an empty folder leaves its visibility as it was.
        if (!list.isEmpty()) {
            emptyTagView.setVisibility(View.GONE);
        }

        folders.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void showCreateFolderTip() {
        String tipText = getString(R.string.topiclist_createfolder);
        String tag = getString(R.string.topiclist_createfolder_tag);
        // The clickable span covers just the tag text inside the tip, starting where the tag is
        // found.
        int start = tipText.indexOf(tag);
        SpannableString spannableText = new SpannableString(tipText);
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                startCreateFolder();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        }, start, start + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTagView.setText(spannableText);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTagView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the manager's callbacks stops late network results from reaching this destroyed
        // fragment.
        folderManager.release();
    }

    @Override
    public boolean canGoBack() {
        // True only at the top level, where back should leave the screen rather than climb.
        return currentFolder.getId() == TopicFolderManager.ROOT_FOLDER_ID;
    }

    @Override
    public boolean onBackPressed() {
        if (!canGoBack()) {
            // Relies on the parentFolder links set by bindParentFolders, or by onActivityResult
            // for newly created folders.
            showFolder(currentFolder.getParentFolder());
            return true;
        } else {
            getActivity().finish();
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle bundle = data.getExtras();
            // Only a folderType of 1 carries a folder to insert; any other result is ignored.
            int type = bundle.getInt("folderType");
            if (type == 1) {
                TopicFolder folder = bundle.getParcelable("topicFolder");
                if (folder != null) {
                    folder.setCircleId(Integer.parseInt(group.getId()));
                    folder.setParentFolder(currentFolder);
                    folder.setPid(currentFolder.getId());
                    // Inserted at index 0 so the new folder is listed directly after the header
                    // row; both listener groups are then told that currentFolder changed.
                    currentFolder.getFolders().add(0, folder);
                    showFolder(currentFolder);
                    TopicFolderManager.getInstance().notifyFolderChanged(currentFolder);
                    TopicFolderManager.getInstance().notifyTopicFolderChanged(currentFolder);
                }
            }
        }
    }

    private class FolderActionHandler implements TopicFolderAdapter2.FolderActionListener {
        @Override
        public void onFolderClick(TopicFolder folder) {
            if (mode == TopicFolderListFragment.MODE_MOVE) {
                // The tapped folder is the destination and the field targetFolder is the folder
                // being moved, which matches moveFolder's parameter order.
                folderManager.moveFolder(activity,
                        AccountManager.getInstance().getCurrentAccount(),
                        folder,
                        targetFolder,
                        group, operationCallback);
            } else if (isSelectMode()) {
                returnSelectedFolder(folder);
            } else {
                folderManager.moveTopic(activity,
                        AccountManager.getInstance().getCurrentAccount(),
                        folder,
                        topic,
                        operationCallback);
            }
        }

        @Override
        public boolean canEnter(TopicFolder folder) {
            // A folder can be entered only when it has at least one child.
            return folder.getFolders() != null
                    && !folder.getFolders().isEmpty();
        }

        @Override
        public void onEnterClick(TopicFolder folder) {
            showFolder(folder);
        }

        @Override
        public boolean isRestricted(TopicFolder folder) {
            // Compares ids because the loaded tree and the rootFolder argument are separate
            // instances.
            return rootFolder.getId() == folder.getId();
        }

        @Override
        public boolean isHidden(TopicFolder folder) {
            if (folder == null) {
                return false;
            }

            // Move mode hides the folder being moved, select mode hides every folder in
            // movedFolders, and normal mode hides nothing.
            if (MODE_MOVE == mode) {
                if (targetFolder.getId() == folder.getId()) {
                    return true;
                }
            } else if (isSelectMode()) {
                return isMovedFolder(folder);
            }

            return false;
        }

        @Override
        public boolean isPinned(TopicFolder folder) {
            // True for the header row. At the top level the fresh root node shares ROOT_FOLDER_ID
            // with currentFolder, so it counts as well.
            if (currentFolder.getId() == folder.getId())
                return true;
            return false;
        }
    }

    private TopicFolderManager.FolderLoadCallback loadCallback = new TopicFolderManager.FolderLoadCallback() {
        @Override
        public void onLoadStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaded(TopicFolder folder) {
            // The load may finish after the fragment has been detached; the isAdded check skips
            // touching views in that case.
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                showFolder(folder);
                // The create button appears only once the real tree is shown.
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(TopicFolder folder, String msg) {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                // On failure the placeholder root stays and the create button remains hidden.
                ToastUtils2.showText(activity, msg);
            }
        }
    };

    /**
     * 文件夹操作的的回调接口
     */
    private TopicFolderManager.FolderOperationCallback operationCallback = new TopicFolderManager.FolderOperationCallback() {
        @Override
        public void onOperationStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onOperationSuccess(TopicFolder targetFolder, String msg) {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, msg);

                // The parameter targetFolder here is the destination and shadows the field;
                // TopicFolderListFragment.this.targetFolder is the folder that was moved.
                // Listeners are notified before the activity finishes.
                if (mode == TopicFolderListFragment.MODE_MOVE) { // 文件夹移动模式
                    folderManager.notifyFolderMoved(rootFolder, targetFolder, TopicFolderListFragment.this.targetFolder);
                    getActivity().finish();
                } else { // 话题移动
                    folderManager.notifyTopicMoved(rootFolder, targetFolder, topic);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onOperationError(String msg) {
            // The screen stays open after an error so the user can choose again.
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, msg);
            }
        }


    };
}

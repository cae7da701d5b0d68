/*
 * Screen that lets the user browse a group's topic folder tree and pick one folder as a target.
 * onCreateView reads the group from the arguments, builds the views and asks TopicFolderManager to
 * load folders. folderCallback passes the loaded tree to showFolder, which refills the shared
 * folders list with a pinned head entry followed by the children. Entering a folder moves down the
 * tree, and back moves up through parent links. Picking a folder hands it, with the group, to
 * GroupBranchManager's folder-select listener and closes the host activity. A folder made in
 * TopicCreateFolderActivity is inserted at the top of the current folder when its result returns.
 */
package com.elnoren.mobile.group.forward;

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
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.topic.GroupIdUtil;
import com.elnoren.mobile.group.topic.TopicFolderAdapter2;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicFolderMoveFragment extends BaseFragment implements View.OnClickListener {

    public static final String FOLDER = "folder";
    public static final String OPTION = "option";
    public static final String MOVED_FOLDER_LIST = "movedFolderList";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    /**
     * Request code that onActivityResult matches to recognise a create-folder result.
     */
    private final static int REQUEST_CREATE_FOLDER = 0xf0;

    private RecyclerView folderList;
    private TextView emptyTextView;
    private View loadView;

    private TopicFolderAdapter2 folderAdapter;
    /**
     * The adapter is built on this list, so showFolder clears and refills it in place rather than
     * replacing it; otherwise the adapter would keep showing the old list.
     */
    private List<TopicFolder> folders = new ArrayList<>();
    private TopicFolderManager topicManager;

    private Activity activity;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    /**
     * Null until the first folder is shown; canGoBack treats null as the root.
     */
    private TopicFolder currentFolder;
    private Group group;
    private CourseGroupClassItem classItem;
    /**
     * Read from MOVED_FOLDER_LIST; containsFolder compares against it.
     */
    private ArrayList<TopicFolder> movedFolders;

    public static TopicFolderMoveFragment newInstance(Bundle bundle) {
        TopicFolderMoveFragment fragment = new TopicFolderMoveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so topicManager is already set when loadFolders uses
        // it.
        this.activity = activity;
        this.topicManager = TopicFolderManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topicfolder_list, null);

        // Without a group argument the host activity is finished and no view is returned.
        if (!parseArguments()) {
            getActivity().finish();
            return null;
        }

        initViews(contentView);
        loadFolders();
        return contentView;
    }

    private void loadFolders() {
        // Results come back through folderCallback, not as a return value.
        topicManager.loadFolders(activity.getApplicationContext(), group, GroupIdUtil.buildGroupId(classItem, 1), folderCallback);
    }

    private boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        group = bundle.getParcelable("group");
        movedFolders = bundle.getParcelableArrayList(MOVED_FOLDER_LIST);
        // Only the group is required; movedFolders may be null if the bundle lacks it.
        return group != null;
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void initViews(View contentView) {
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        folderList = (RecyclerView) contentView.findViewById(R.id.rvTopicFolderList);
        loadView = contentView.findViewById(R.id.loadView);


        folderAdapter = new TopicFolderAdapter2(folders);
        folderAdapter.setListener(new FolderAdapterListener());
        folderList.setLayoutManager(new LinearLayoutManager(activity));
        folderList.setAdapter(folderAdapter);

        setTitle(getString(R.string.menu_group_list_transfer_to));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        ((RelativeLayout.LayoutParams) rightButton.getLayoutParams()).setMargins(0, 0, DensityUtils.dp2px(getContext(), 15), 0);
        // The create-folder button is styled but starts hidden.
        rightButton.setVisibility(View.GONE);

        emptyTextView = (TextView) contentView.findViewById(R.id.tvEmptyTag);
        emptyTextView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The NBS enter and exit calls bracket the whole handler, so every branch must fall
        // through to the exit call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            openCreateFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads currentFolder's id as the new folder's root, so a folder must already be shown; the
     * result returns under REQUEST_CREATE_FOLDER.
     */
    private void openCreateFolder() {
        Intent createTopicFolderIntent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 0xef21);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        bundle.putInt("rootFolderId", currentFolder.getId());
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        createTopicFolderIntent.putExtras(bundle);
        startActivityForResult(createTopicFolderIntent, REQUEST_CREATE_FOLDER);
    }


    /**
     * Parent and child links are cleared on the passed object itself, so the tree it came from
     * loses those links as well.
     */
    private void selectFolder(TopicFolder folder) {
        folder.setParentFolder(null);
        folder.setFolders(null);

        Intent intent = new Intent();
        intent.putExtra("selectFolder", folder);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private boolean containsFolder(TopicFolder targetFolder) {
        // Folders match by id, not by reference.
        for (TopicFolder tmpFolder : movedFolders) {
            if (targetFolder.getId() == tmpFolder.getId()) {
                return true;
            }
        }
        return false;
    }


    private TopicFolderManager.FolderLoadCallback folderCallback = new TopicFolderManager.FolderLoadCallback() {
        @Override
        public void onLoadStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaded(TopicFolder topicFolder) {
            // Results that arrive after the fragment is detached are dropped; onLoadStart has no
            // such check.
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                showFolder(topicFolder);
            }
        }

        @Override
        public void onLoadFailed(TopicFolder topicFolder, String s) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, s);
            }
        }
    };

    private class FolderAdapterListener implements TopicFolderAdapter2.FolderActionListener {

        @Override
        public void onFolderClick(TopicFolder targetFolder) {
            // The selection goes to the listener registered on GroupBranchManager, which must be
            // set before a folder is tapped, and then the host activity closes.
            GroupBranchManager.getInstance().getFolderSelectListener().onFolderSelected(group, targetFolder);
            getActivity().finish();
        }

        @Override
        public boolean canEnter(TopicFolder topicFolder) {
            // Only folders with at least one child can be entered.
            return topicFolder.getFolders() != null && !topicFolder.getFolders().isEmpty();
        }

        @Override
        public void onEnterClick(TopicFolder targetFolder) {
            showFolder(targetFolder);
        }

        @Override
        public boolean isPinned(TopicFolder folder) {
            // The head entry, which is the folder being viewed, is the pinned one, matched by id.
            return currentFolder.getId() == folder.getId();
        }

        @Override
        public boolean isRestricted(TopicFolder folder) {
            return false;
        }

        @Override
        public boolean isHidden(TopicFolder folder) {
            return false;
        }

    }

    /**
     * Follows the same pattern for folder operations: the spinner shows on start, and the server
     * message is toasted on success or error while attached.
     */
    private TopicFolderManager.FolderOperationCallback folderActionCallback = new TopicFolderManager.FolderOperationCallback() {

        @Override
        public void onOperationSuccess(TopicFolder topicFolder, String s) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, s);
            }
        }

        @Override
        public void onOperationError(String s) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, s);
            }
        }

        @Override
        public void onOperationStart() {
            loadView.setVisibility(View.VISIBLE);
        }
    };


    /**
     * The head is a fresh root from createRootFolder when the id is 0, otherwise the folder
     * itself, followed by its children. For example, root with children [A, B] shows [root, A, B],
     * and folder 5 with no children shows only [folder 5].
     */
    private void showFolder(TopicFolder topicFolder) {
        currentFolder = topicFolder;
        List<TopicFolder> folderStorage = topicFolder.getFolders();
        if (folderStorage == null) {
            folderStorage = new ArrayList<>();
        }
        folders.clear();
        if (currentFolder.getId() == 0) {
            TopicFolder folder = topicManager.createRootFolder();
            folders.add(folder);
            if (folderStorage.isEmpty()) {
                // An empty root gets a real list stored, so onActivityResult can later add a new
                // folder to it.
                currentFolder.setFolders(folderStorage);
            }
        } else {
            folders.add(currentFolder);
        }
        if (!folderStorage.isEmpty()) {
            // Only hides the empty-state text; with no children its visibility is left unchanged.
            emptyTextView.setVisibility(View.GONE);
        }
        folders.addAll(folderStorage);
        folderAdapter.notifyDataSetChanged();
    }

    private void showCreateFolderTip() {
        String tipMsg = getString(R.string.topiclist_createfolder);
        String tag = getString(R.string.topiclist_createfolder_tag);

        // The tag must occur inside the tip text, because its index marks the start of the
        // clickable span.
        int pos = tipMsg.indexOf(tag);
        SpannableString spannableString = new SpannableString(tipMsg);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                openCreateFolder();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn blue without an underline.
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        }, pos, pos + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTextView.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        topicManager.release();
    }

    @Override
    public boolean canGoBack() {
        // Back leaves the screen at the root, id 0, or before any folder is shown; deeper levels
        // step up to the parent.
        return currentFolder == null || currentFolder.getId() == 0;
    }

    @Override
    public boolean onBackPressed() {
        if (!canGoBack()) {
            // Depends on the current folder's parent link being set.
            showFolder(currentFolder.getParentFolder());
            return true;
        } else {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and non-null data are checked; resultCode is not.
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle bundle = data.getExtras();
            int folderType = bundle.getInt("folderType");
            // Only folderType 1 results are added to the tree.
            if (folderType == 1) {
                TopicFolder tmpFolder = bundle.getParcelable("topicFolder");
                if (tmpFolder != null) {
                    // The group id string is parsed as an int, which throws NumberFormatException
                    // if it is not numeric.
                    tmpFolder.setCircleId(Integer.parseInt(group.getId()));
                    tmpFolder.setParentFolder(currentFolder);
                    tmpFolder.setPid(currentFolder.getId());
                    // Inserting at index 0 puts the new folder first after the head. This needs
                    // the current folder's child list to be non-null, which showFolder guarantees
                    // for an empty root.
                    currentFolder.getFolders().add(0, tmpFolder);
                    showFolder(currentFolder);

                    // TopicFolderManager's listeners are told about the changed folder through
                    // both notify methods.
                    TopicFolderManager.getInstance().notifyFolderChanged(currentFolder);
                    TopicFolderManager.getInstance().notifyTopicFolderChanged(currentFolder);
                }
            }
        }
    }
}

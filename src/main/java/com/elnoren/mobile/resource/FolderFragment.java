/*
 * Shows one level of a cached resource folder tree kept by the ResourceManager2 singleton, listing
 * its children with pinned items first and letting the user open, create, edit, move, delete, pin
 * and forward them. Listeners are registered in onAttach and removed in onDestroy, and every
 * refresh, load or change callback ends by rebuilding subjectList from the tree through loadFolder
 * or by editing it in place. On start, a folder whose children are already cached is shown at
 * once; otherwise a local refresh runs, onRefreshFinished shows it, and a server fetch may follow.
 * Opening a subfolder starts a new container activity that hosts another FolderFragment, so each
 * level is a separate instance.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.ui.FolderSubjectCreator;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资源文件夹
 */
@NBSInstrumented
public class FolderFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResSubjectAdapter.ItemActionListener {

    /**
     * Values for the "toolBar" argument read in bindViews; only TOOLBAR_HIDE hides the toolbar,
     * and any other value or a missing key shows it.
     */
    public final static int TOOLBAR_SHOW = 1;
    public final static int TOOLBAR_HIDE = 2;

    /**
     * Compared with the "from" argument in setTitleByFrom to choose the title text.
     */
    public static final String FROM_PROTOCOL = "protocol";
    /**
     * Request codes for startActivityForResult; the edit code is one above the create code so
     * onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_CREATE_FOLDER = 36960;
    private static final int REQUEST_EDIT_FOLDER = REQUEST_CREATE_FOLDER + 1;
    /**
     * Values sent as the "operation" extra to SubjectListEditorActivity: OPERATION_EDIT for batch
     * editing and OPERATION_MOVE for moving one item.
     */
    public static final int OPERATION_EDIT = 0;
    public static final int OPERATION_MOVE = 1;
    public static final int OPERATION_DELETE = 2;

    private Button leftButton;
    private TextView titleView;
    private TextView messageTipView;
    /**
     * The same right button opens the create menu at the root and forwards the folder inside a
     * subfolder, as chosen in onClick.
     */
    private Button rightButton;
    private Button rightButton2;

    /**
     * Captured in onAttach and used for popups, dialogs and activity launches made from callbacks.
     */
    private Activity hostActivity;
    private ResourceOpener resourceOpener = new ResourceOpener();
    private SearchBar searchBar;
    private SwipeListView listView;
    private View waitView;
    private View reloadView;
    private ResSubjectAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so code changes it in place and then calls
     * notifyDataSetChanged rather than replacing it.
     */
    private List<Resource> subjectList = new ArrayList<>();

    /**
     * One popup instance is reused across showCreateMenu calls; items and listener are set again
     * each time.
     */
    private ActionPopup popupMenu = new ActionPopup();
    /**
     * Holds the "from" argument: "protocol" changes the title and "search" stops the server reload
     * after a local refresh.
     */
    private String fromSource = "";
    /**
     * Created in onCreateView and used to persist a renamed folder in onActivityResult.
     */
    private SubjectResourceDao resourceDao;

    private int currentMode;
    private String currentFolderKey = "";
    /**
     * The node of the cached tree being shown; null until resolved, in which case loadFolder falls
     * back to the cached root.
     */
    private Resource currentFolder;

    private static String cachedFolderKey;

    /**
     * Creates the fragment with no arguments, so it shows the root folder with the toolbar visible
     * and the default title.
     */
    public static FolderFragment newInstance() {
        return new FolderFragment();
    }

    /**
     * Listeners are added here, before any view exists, so the refresh and load callbacks check
     * waitView for null before touching views.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        ResourceManager2.getInstance().addRefreshListener(cacheListener);
        ResourceManager2.getInstance().addLoadListener(loadListener);
        ResourceManager2.getInstance().addChangeListener(removeListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the fragment returns a detached root for the
        // framework to add.
        View rootView = inflater.inflate(R.layout.activity_res_suject, null);
        resourceDao = new SubjectResourceDao(getActivity());
        // The "folderKey" argument is looked up in the cache with cataid "100000017"; if no key is
        // given or nothing is found, currentFolder stays null and the root is shown.
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
            String key = getArguments().getString("folderKey");
            if (!StringUtils.isEmpty(key))
                currentFolder = ResourceManager2.getInstance().findResource("100000017", key);
            if (currentFolder != null) currentFolderKey = currentFolder.getKey();
        }
        bindViews(rootView);
        // With an incomplete account the tip and the right button are hidden when the view is
        // created.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            messageTipView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A folder whose children are already cached is shown at once; an empty or unresolved one
        // goes through a local refresh, and onRefreshFinished then calls loadFolder with the same
        // currentFolder.
        if (currentFolder != null && currentFolder.getSubResource() != null &&
                !currentFolder.getSubResource().isEmpty()) {
            loadFolder(currentFolder);
        } else {
            loadRootFolder();
        }
    }

    /**
     * Looks up and configures the toolbar, list and status views; fromSource and currentFolder
     * must already be set, since the title and the header choice read them.
     */
    private void bindViews(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        // Sets the title from the launch source; refreshTitle later replaces it with the folder
        // name inside a subfolder.
        setTitleByFrom();

        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton2.setOnClickListener(this);
        rightButton2.setVisibility(View.VISIBLE);

        // 右边的按钮在根目录是创建菜单，在文件夹中是转发
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        listView = (SwipeListView) rootView.findViewById(R.id.lv_subject);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setRefreshEnabled(false);
        listView.setOnItemClickListener(this);
        // Header rows added with addHeaderView carry null data, so a long press on them returns
        // false and only real items open the batch editor.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Resource res = (Resource) parent.getAdapter().getItem(position);
                if (res == null) return false;
                openBatchEditor();
                return true;
            }
        });
        // Header views are added before setAdapter, which older ListView versions require.
        setupHeader();
        adapter = new ResSubjectAdapter(getActivity(), subjectList);
        adapter.setItemActionListener(this);
        listView.setAdapter(adapter);

        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // Without an arguments bundle, for example via newInstance(), the toolbar is shown.
        if (getArguments() != null && getArguments().getInt("toolBar", TOOLBAR_SHOW) == TOOLBAR_HIDE) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        messageTipView = (TextView) rootView.findViewById(R.id.tv_message_tip);
        messageTipView.setVisibility(View.GONE);
    }

    /**
     * Adds the search bar header for every folder and the market label only at the root;
     * isRootFolder is checked once, at view creation.
     */
    private void setupHeader() {
        // 顶部搜索栏
        searchBar = new SearchBar(getActivity());
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);
        if (isRootFolder()) {
            // 专辑市场
            LabelHeader labelHeader = new LabelHeader(getContext());
            labelHeader.setIcon(R.drawable.ic_resource_bookmark);
            labelHeader.hideIcon();
            labelHeader.setLabel(getString(R.string.subscrip_res_center));
            // An opaque ARGB colour for the label text.
            labelHeader.setLabelTextColor(0xFF0099FF);
            labelHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openSubjectMarket();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(labelHeader);
        }
    }

    /**
     * Opens the batch editor for the shown folder; it dereferences currentFolder, so the folder
     * must have been resolved by loadFolder first.
     */
    private void openBatchEditor() {
        Intent intent = new Intent(getActivity(), SubjectListEditorActivity.class);
        intent.putExtra("operation", OPERATION_EDIT);
        intent.putExtra("folderKey", currentFolder.getKey());
        startActivity(intent);
    }

    /**
     * Builds web viewer parameters for the market page; the URL includes the current account's
     * fid, so a current account is needed.
     */
    private void openSubjectMarket() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        String market = ApiUrls.buildCircleMarketUrl("专题市场", AccountManager.getInstance().getCurrentAccount().getFid());
        params.setUrl(market);
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Dispatches by view id; the search bar is compared by its runtime id because it is created in
     * code, not inflated from the layout.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight2) {
            showCreateMenu(rightButton2);
        } else if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.btnRight) {
            if (isRootFolder()) showCreateMenu(rightButton);
            else forwardFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), ResSubjectSearchActivity.class);
        startActivity(intent);
    }

    /**
     * A folder counts as root when none is resolved, when it has no parent, or when its folder
     * info has cfid -1; for example a fragment started with no folderKey has a null currentFolder
     * and is root.
     */
    private boolean isRootFolder() {
        return currentFolder == null || currentFolder.getParent() == null ||
                (ResourceUtils.getFolderInfo(currentFolder).getCfid() == -1L);
    }

    /**
     * Builds the menu labels on each call; the folder-subject entry appears only when a folder is
     * resolved and its cfid is not -1. At the root the popup uses its default placement, elsewhere
     * a middle background with 10dp and 64dp offsets.
     */
    private void showCreateMenu(View anchor) {
        final List<String> actions = new ArrayList<>();
        actions.add(getString(R.string.create_resource));
        actions.add(getString(R.string.common_batch_edit));
        if (currentFolder != null
                && ResourceUtils.getFolderInfo(currentFolder).getCfid() != -1L)
            actions.add(getString(R.string.create_folder_subject));
        actions.add(getString(R.string.create_folder));

        popupMenu.setItems(getActivity(), actions);
        if (isRootFolder()) {
            popupMenu.show(anchor, Gravity.TOP | Gravity.RIGHT);
        } else {
            popupMenu.setBackgroundResource(hostActivity, R.drawable.bg_popup_mid);
            popupMenu.show(anchor, Gravity.TOP | Gravity.RIGHT,
                    DensityUtils.dp2px(hostActivity, 10.0f),
                    DensityUtils.dp2px(hostActivity, 64.0f));
        }
        // The selected item comes back as its label, so the actions are matched by comparing
        // localized strings, and the labels must stay distinct.
        popupMenu.setOnItemSelectedListener(new ActionPopup.OnItemSelectedListener() {
            @Override
            public void onSelected(String action) {
                popupMenu.dismiss();
                if (StringUtils.isEqual(action, getString(R.string.create_folder))) {
                    createFolder();
                } else if (StringUtils.isEqual(action, getString(R.string.create_resource))) {
                    createResource();
                } else if (StringUtils.isEqual(action, getString(R.string.common_batch_edit))) {
                    openBatchEditor();
                } else if (StringUtils.isEqual(action, getString(R.string.create_folder_subject))) {
                    FolderInfo folderInfo = ResourceUtils2.toFolderInfo(currentFolder);
                    FolderSubjectCreator.start(hostActivity, folderInfo);
                }
            }
        });
    }

    /**
     * Does nothing until a folder is resolved; the current folder's cfid is passed as the new
     * folder's parent, and the result arrives in onActivityResult under REQUEST_CREATE_FOLDER.
     */
    private void createFolder() {
        if (currentFolder == null) return;
        long cfid = ResourceUtils.getFolderInfo(currentFolder).getCfid();
        SubjectFolderCreatorActivity.startForCreate(getActivity(), cfid, REQUEST_CREATE_FOLDER);
    }

    /**
     * The parent id comes from the shown folder while the id and name come from the edited one;
     * the open swipe row is closed once the editor starts.
     */
    private void editFolder(Resource folder) {
        long cfid = ResourceUtils.getFolderInfo(currentFolder).getCfid();
        Intent intent = new Intent(getActivity(), SubjectFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(folder).getFolderName());
        intent.putExtra("parentFolderId", cfid);
        intent.putExtra("operation", SubjectFolderCreatorActivity.OPERATION_EDIT);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        listView.closeOpenedItems();
    }

    /**
     * The folder id is sent as a string and only when a folder is resolved; no result is expected
     * back.
     */
    private void createResource() {
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        if (currentFolder != null) {
            intent.putExtra("folderId", "" + ResourceUtils.getFolderInfo(currentFolder).getCfid());
        }
        hostActivity.startActivity(intent);
    }

    /**
     * Fast repeated clicks are dropped, and each early return still calls onItemClickExit so the
     * instrumentation enter and exit calls stay paired.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // getItemAtPosition accounts for header rows, which yield null and are ignored.
        Resource item = (Resource) parent.getItemAtPosition(position);
        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Items with cataid "100000017" open as folders; all others go to the resource opener.
        if (StringUtils.isEqual(item.getCataid(), "100000017")) {
            openFolder(item);
            MobclickAgent.onEvent(getContext(), "openFolder");
        } else {
            resourceOpener.openResource(getContext(), this, item);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    // 打开文件夹
    private void openFolder(Resource folder) {
        // Each folder level runs in its own container activity with its own fragment, so the back
        // button returns to the parent level.
        Intent intent = new Intent(getActivity(), SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", FolderFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("folderKey", folder.getKey());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Re-resolves the folder by cataid and key so that a tree rebuilt by a refresh yields its
     * current node, falling back to the cached root. Two passes put pinned children first while
     * keeping the order within each group; for example [A(0), B(1), C(0), D(1)] becomes [B, D, A,
     * C].
     */
    private void loadFolder(Resource folder) {
        if (folder != null) {
            currentFolder = ResourceManager2.getInstance().findResource(folder.getCataid(), folder.getKey());
        }
        if (currentFolder == null) {
            currentFolder = ResourceManager2.getInstance().getCachedRoot();
        }
        subjectList.clear();
        // 将置顶文件浮在前面显示
        ArrayList<Resource> topsignList = new ArrayList<>();
        // Both passes iterate the cached children directly, so currentFolder must be non-null and
        // its child list non-null at this point.
        for (Resource r : currentFolder.getSubResource()) {
            if (r.getTopsign() == 1) {
                topsignList.add(r);
            }
        }
        for (Resource r : currentFolder.getSubResource()) {
            if (r.getTopsign() != 1) {
                topsignList.add(r);
            }
        }
        // subjectList holds the same Resource objects as the tree, so later in-place edits to them
        // show up in both.
        subjectList.addAll(topsignList);
        adapter.notifyDataSetChanged();
        refreshTitle();
        // The empty-list message differs between the root and a subfolder; a non-empty list hides
        // it.
        if (currentFolder.getParent() == null) {
            if (subjectList.isEmpty()) {
                messageTipView.setText(R.string.subject_no_data);
                messageTipView.setVisibility(View.VISIBLE);
            } else {
                messageTipView.setVisibility(View.GONE);
            }
        } else {
            if (subjectList.isEmpty()) {
                messageTipView.setText(R.string.subjectfolder_no_data);
                messageTipView.setVisibility(View.VISIBLE);
            } else {
                messageTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Root: title from the launch source, an add icon on the right button and the menu button
     * hidden. Subfolder: the folder name as title, a share icon and the menu button shown.
     */
    private void refreshTitle() {
        if (currentFolder == null || currentFolder.getParent() == null) {
            setTitleByFrom();
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton2.setVisibility(View.GONE);
        } else {
            titleView.setText(ResourceUtils.getFolderInfo(currentFolder).getFolderName());
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton2.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleByFrom() {
        if (StringUtils.isEqual(fromSource, FROM_PROTOCOL)) {
            titleView.setText(R.string.createsubject);
        } else {
            titleView.setText(R.string.mine_createsubject);
        }
    }

    /**
     * Results arrive through cacheListener, whose onRefreshFinished shows the folder and may start
     * a server fetch.
     */
    private void loadRootFolder() {
        ResourceManager2.getInstance().refreshFromLocal(getActivity(), true);
    }

    /**
     * Results arrive through loadListener, which redraws on success or offers a reload view on
     * error.
     */
    private void reloadFromServer() {
        ResourceManager2.getInstance().fetchFromServer(getActivity());
    }

    /**
     * Only folder items are edited here; other cataids are ignored.
     */
    @Override
    public void onEdit(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            editFolder(resource);
        }
    }

    /**
     * Set by onMove just before resourceProvider is installed; the provider reads it when the
     * editor asks.
     */
    private Resource movingResource;
    /**
     * Lets the move editor fetch the single resource being moved and the root of the tree that
     * contains the shown folder.
     */
    private ResourceManager2.ResourceProvider resourceProvider = new ResourceManager2.ResourceProvider() {
        @Override
        public List<Resource> getResources() {
            List<Resource> resources = new ArrayList<>();
            resources.add(movingResource);
            return resources;
        }

        @Override
        public Resource getRootResource() {
            return ResourceManager2.findRoot(currentFolder);
        }
    };

    /**
     * Installs the provider on the shared singleton before launching the editor in move mode, so
     * the editor finds the resource; the outcome returns through removeListener.onResourceMoved.
     */
    @Override
    public void onMove(Resource resource) {
        movingResource = resource;
        ResourceManager2.getInstance().setResourceProvider(resourceProvider);
        Intent i = new Intent(getActivity(), SubjectListEditorActivity.class);
        i.putExtra("operation", OPERATION_MOVE);
        i.putExtra("moveMethod", 1);
        startActivity(i);
        listView.closeOpenedItems();
    }

    /**
     * Picks one of three messages: non-folder item, folder with children, or empty folder.
     * Confirming starts deleteResource, while cancelling closes the swiped row and dismisses the
     * dialog.
     */
    @Override
    public void onDelete(final Resource resource) {
        String message;
        if (StringUtils.isEqual(resource.getCataid(), "100000017") == false) {
            message = getString(R.string.subject_delete_tip);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000017") == true
                && resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            message = getString(R.string.comment_delete_folder_nonempty_message);
        } else {
            message = getString(R.string.comment_delete_folder_empty_message);
        }
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                FolderFragment.this.listView.closeOpenedItems();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                deleteResource(resource);
            }
        });
        dialog.show();
    }

    /**
     * A topsign of 0 goes to renameResource and 1 to updateResource, both reporting through
     * deleteListener; any other value does nothing.
     */
    @Override
    public void onToggleTop(Resource resource) {
        if (resource.getTopsign() == 0) {
            ResourceManager2.getInstance().renameResource(hostActivity, currentFolder, resource, deleteListener);
        } else if (resource.getTopsign() == 1) {
            ResourceManager2.getInstance().updateResource(hostActivity, currentFolder, resource, deleteListener);
        }
    }

    /**
     * For a folder with children, shows a notice dialog and returns false; every other resource
     * returns true.
     */
    private boolean canDeleteResource(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000017") == true
                && resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage("文件夹中存在内容不允许删除");
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Runs the request through loadResourceDetail; status 1 deletes the local row for the current
     * account's uid, notifies the change and syncs the per-account manager. Any other status
     * re-enables the button, hides the spinner and shows the server message.
     */
    private void deleteResource(final Resource resource) {
        ResourceManager2.getInstance().loadResourceDetail(getActivity(), resource, new ResourceManager2.OperationCallback() {
            @Override
            public void onRequestStarted(Resource resource) {
                rightButton.setEnabled(false);
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestFinished(Resource resource, Result result) {
                // Stops here if the fragment is finishing, so no views or dialogs are touched
                // after the request returns late.
                if (isFinishing()) return;
                if (result.getStatus() == 1) {
                    SubjectResourceDao resourceDao = SubjectResourceDao.getInstance(getActivity());
                    resourceDao.deleteOne(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey());
                    // This notification reaches removeListener.onResourceChanged, which removes
                    // the item from the tree and from subjectList and resets the spinner and
                    // button.
                    ResourceManager2.getInstance().notifyResourceChanged(resource);
                    // 提交更新后的文件夹到资源管理器
                    syncDeletedFolder(resource);
                } else {
                    rightButton.setEnabled(true);
                    waitView.setVisibility(View.GONE);
                    ToastUtils2.showText(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the one resource in a list and passes a null callback, so no result of this call is
     * handled here.
     */
    private void syncDeletedFolder(Resource resource) {
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);

        ResourceManager.getInstanceForAccount(getContext()).
                deleteResources(hostActivity, resources, null);
    }

    /**
     * Copies selected fields into a new Resource; parent and child links are not set, so only this
     * folder's own data is forwarded.
     */
    private void forwardFolder() {
        Resource resource = new Resource();
        resource.setCataid(currentFolder.getCataid());
        resource.setKey(currentFolder.getKey());
        resource.setContent(currentFolder.getContent());
        resource.setCataName(currentFolder.getCataName());
        resource.setTopsign(currentFolder.getTopsign());
        resource.setOwner(currentFolder.getOwner());
        resource.setUnitId(currentFolder.getUnitId());
        resource.setCfid(currentFolder.getCfid());
        resource.setId(currentFolder.getId());
        resource.setOrder(currentFolder.getOrder());

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(37);
        sourceData.setResource(resource);

        // The owner is attached as the user only when the uid is non-empty.
        Account user = new Account();
        user.setUid(resource.getOwner());
        if (!StringUtils.isEmpty(user.getUid())) sourceData.setUser(user);

        ForwardHelper2.forward(getContext(), sourceData);
    }

    /**
     * A created folder only triggers a task-state notification. An edited folder has its new name
     * written into its folder info and content JSON in subjectList and in currentFolder's
     * children; only the second loop persists it through resourceDao.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                TaskStateNotifier.getInstance().notifyChanged();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TaskStateNotifier.getInstance().notifyChanged();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                // Matching is by cataid and key, and only the first match is changed.
                for (Resource resource : subjectList) {
                    if (StringUtils.isEqual(resource.getCataid(), "100000017") &&
                            StringUtils.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) resource.getContents();
                        folderInfo.setFolderName(folderName);
                        resource.setContent(GsonProvider.getGson().toJson(folderInfo));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                // Because subjectList holds the same objects as currentFolder's children, this
                // loop usually reaches the object already changed above and re-applies the same
                // name.
                for (Resource resource : currentFolder.getSubResource()) {
                    if (StringUtils.isEqual(resource.getCataid(), "100000017") &&
                            StringUtils.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) resource.getContents();
                        folderInfo.setFolderName(folderName);
                        resource.setContent(GsonProvider.getGson().toJson(folderInfo));
                        resourceDao.updateResource(resource);
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mirrors onAttach so the singleton no longer calls into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        ResourceManager2.getInstance().removeRefreshListener(cacheListener);
        ResourceManager2.getInstance().removeLoadListener(loadListener);
        ResourceManager2.getInstance().removeChangeListener(removeListener);
        super.onDestroy();
    }

    // 资源操作的处理结果回调
    private ResourceManager2.ResourceChangeListener removeListener = new ResourceManager2.ResourceChangeListener() {
        // Finds the node anywhere under the tree root, removes the first child of its parent with
        // the same cataid and key, then removes the first match from subjectList; the list is
        // still cleaned when the tree lookup fails.
        private void removeFromCache(Resource res) {
            List<Resource> children = null;
            Resource root = ResourceManager2.findRoot(currentFolder);
            Resource subject = ResourceManager2.findResourceIn(root, res.getCataid(), res.getKey());
            if (subject != null) {
                children = subject.getParent().getSubResource();
                for (Iterator<Resource> it = children.iterator(); it.hasNext(); ) {
                    Resource item = it.next();
                    if (StringUtils.isEqual(res.getCataid(), item.getCataid()) &&
                            StringUtils.isEqual(res.getKey(), item.getKey())) {
                        it.remove();
                        break;
                    }
                }
            }
            for (Iterator<Resource> it = subjectList.iterator(); it.hasNext(); ) {
                Resource item = it.next();
                if (StringUtils.isEqual(res.getCataid(), item.getCataid()) &&
                        StringUtils.isEqual(res.getKey(), item.getKey())) {
                    it.remove();
                    break;
                }
            }
        }

        // Closes the open row before removing the item so no swiped view stays tied to a deleted
        // row; the button and spinner reset matches the request start in deleteResource.
        @Override
        public void onResourceChanged(final Resource res) {
            TaskStateNotifier.getInstance().notifyChanged();
            listView.closeOpenedItems();
            removeFromCache(res);
            adapter.notifyDataSetChanged();
            rightButton.setEnabled(true);
            waitView.setVisibility(View.GONE);
        }

        // 在缓存树中把资源移到目标文件夹下，找不到资源时返回 false
        private boolean moveToCache(Resource subject, Resource targetFolder) {
            Resource root = ResourceManager2.findRoot(currentFolder);
            Resource targetResource = null;
            Resource removedResource = ResourceManager2.findResourceIn(root, subject.getCataid(), subject.getKey());
            if (removedResource != null) {
                List<Resource> resources = removedResource.getParent().getSubResource();
                for (Iterator<Resource> it = resources.iterator(); it.hasNext(); ) {
                    Resource r = it.next();
                    if (StringUtils.isEqual(subject.getCataid(), r.getCataid()) &&
                            StringUtils.isEqual(subject.getKey(), r.getKey())) {
                        it.remove();
                        targetResource = r;
                        break;
                    }
                }
            }
            if (targetResource == null) return false;
            targetResource.setCfid(subject.getCfid());
            targetResource.setOrder(subject.getOrder());
            Resource targetParent = ResourceManager2.findResourceIn(root, targetFolder.getCataid(), targetFolder.getKey());
            if (targetParent != null) {
                targetResource.setParent(targetParent);
                targetParent.getSubResource().add(0, targetResource);
            }
            return true;
        }

        @Override
        public void onResourceMoved(Resource targetFolder, final Resource res) {
            TaskStateNotifier.getInstance().notifyChanged();
            if (!moveToCache(res, targetFolder)) return;
            Resource root = ResourceManager2.findRoot(currentFolder);
            Resource targetResource = ResourceManager2.findResourceIn(root, currentFolder.getCataid(), currentFolder.getKey());
            if (targetResource == null) targetResource = root;
            loadFolder(targetResource);

        }

        @Override
        public void onResourceRenamed(Resource res) {
            TaskStateNotifier.getInstance().notifyChanged();
            listView.closeOpenedItems();
            ResourceManager2.getInstance().fetchFromServer(hostActivity);
            rightButton.setEnabled(true);
            waitView.setVisibility(View.GONE);
        }

        @Override
        public void onResourcesDeleted(List<Resource> resources) {
            subjectList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourcesMoved(Resource targetFolder, List<Resource> resources) {
            subjectList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefreshed() {
            subjectList.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Drives the spinner for local refreshes; on finish it shows the folder, then fetches from the
     * server when a local copy existed, unless the fragment was opened from search.
     */
    private ResourceManager2.RefreshListener cacheListener = new ResourceManager2.RefreshListener() {

        @Override
        public void onRefreshStart() {
            if (isFinishing() || waitView == null) return;
            waitView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRefreshFinished(boolean hasLocalCopy) {
            if (isFinishing() || waitView == null) return;
            waitView.setVisibility(View.GONE);
            loadFolder(currentFolder);

            // For example, fromSource "search" with a local copy skips the fetch, and any other
            // source with no local copy also skips it.
            if (!StringUtils.isEqual(fromSource, "search") && hasLocalCopy) {
                reloadFromServer();
            }
        }
    };

    /**
     * Handles server loads: the spinner appears only when the list is empty, so existing content
     * is not hidden, and on error the reload view appears only when nothing is shown, while the
     * error toast appears every time.
     */
    private ResourceManager2.LoadListener loadListener = new ResourceManager2.LoadListener() {
        @Override
        public void onLoadStart() {
            if (isFinishing() || waitView == null) return;
            reloadView.setVisibility(View.GONE);
            if (subjectList.isEmpty()) {
                waitView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadSuccess(String source) {
            if (isFinishing() || waitView == null) return;
            waitView.setVisibility(View.GONE);

            loadFolder(currentFolder);
        }

        @Override
        public void onLoadError(String error) {
            if (isFinishing() || waitView == null) return;
            waitView.setVisibility(View.GONE);
            if (subjectList.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        reloadFromServer();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
            ToastUtils2.showText(getActivity(), error);
        }
    };

    /**
     * Used by onToggleTop; status 1 saves the resource and notifies a rename, which leads to a
     * server refetch in onResourceRenamed. Any other status re-enables the button and shows the
     * server message.
     */
    private ResourceManager2.OperationCallback deleteListener = new ResourceManager2.OperationCallback() {
        @Override
        public void onRequestStarted(Resource resource) {
            rightButton.setEnabled(false);
            waitView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestFinished(Resource resource, Result result) {
            if (result.getStatus() == 1) {
                SubjectResourceDao resourceDao = SubjectResourceDao.getInstance(getActivity());
                resourceDao.updateResource(resource);
                ResourceManager2.getInstance().notifyResourceRenamed(resource);
            } else {
                rightButton.setEnabled(true);
                waitView.setVisibility(View.GONE);
                ToastUtils2.showText(getActivity(), result.getMessage());
            }
            // Hides the spinner after either outcome.
            waitView.setVisibility(View.GONE);
        }
    };

    /**
     * Starts the root folder screen with no launch source, so fromSource is null and the default
     * title is used.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Hosts this fragment in a swipe-back container by class name, passing the toolbar flag and
     * launch source as arguments; no folderKey is passed, so the root folder is shown.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", FolderFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", TOOLBAR_SHOW);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

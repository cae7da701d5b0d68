/*
 * Shows one level of the folder tree held by ResourceManager so the user can pick a destination.
 * The arguments give this level's folderKey (null for the top level), a placeholderFolderKey and
 * the list of held resources, and isMoveBlocked uses the last two to grey out and refuse targets.
 * loadFolders rebuilds the shared folders list that the adapter reads, both when the view starts
 * and when ResourceManager reports that a refresh ended, through an observer added in
 * onActivityCreated and removed in onDestroy. Tapping a row hands it to
 * ResourceFolderChooser.deliverResult and finishes the activity. The next view on a row pushes a
 * new instance for that subfolder with the same placeholder and held list.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooserFragment extends ChildFragment {

    /**
     * Argument keys. openSubFolder writes all three, so each nested level keeps the same
     * placeholder and held list.
     */
    public static final String FOLDER_KEY = "folderKey";
    public static final String PLACEHOLDER_FOLDER_KEY = "placeholderFolderKey";
    public static final String HOLD_RESOURCE_LIST = "holdResourceList";
    private SwipeBackLayout swipeBackLayout;
    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TextView newFolderHint;
    private ListFooter footer;
    private FolderChooserAdapter adapter;
    /**
     * The list the adapter reads. loadFolders clears and refills it in place rather than replacing
     * it, because the adapter keeps this exact reference.
     */
    private List<Resource> folders = new ArrayList<>();
    private String folderKey;
    private String placeholderFolderKey;
    private ArrayList<Resource> holdResources;
    /**
     * The folder whose children are listed. loadFolders looks it up again in the root tree on each
     * load and falls back to the root.
     */
    private Resource currentResource;

    public static FolderChooserFragment newInstance(Bundle args) {
        FolderChooserFragment fragment = new FolderChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // holdResources is made non-null here so that the loops in isSelectable and isMoveBlocked
        // can iterate over it directly.
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderKey = bundle.getString(FOLDER_KEY);
            placeholderFolderKey = bundle.getString(PLACEHOLDER_FOLDER_KEY);
            holdResources = bundle.getParcelableArrayList(HOLD_RESOURCE_LIST);
        }
        if (holdResources == null) {
            holdResources = new ArrayList<>();
        }
        View fragmentView = inflater.inflate(R.layout.fragment_resource_folder_chooser, container, false);
        initViews(fragmentView);
        // Wraps the inflated view so that a swipe-back gesture acts like the back key.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        fragmentView = swipeBackLayout.wrap(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is added before any load, so a refresh started just below still reports
        // back through refreshListener, whose onEnd reloads the list.
        ResourceManager.getInstanceForAccount(getContext()).addObserver(refreshListener);
        if (folderKey == null) {
            currentResource = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
            // At the top level with no children yet a refresh is requested, and the first
            // loadFolders may show an empty list until that refresh ends.
            if (currentResource.getSubResource() == null || currentResource.getSubResource().isEmpty()) {
                ResourceManager.getInstanceForAccount(getContext()).refreshResources(getContext());
            }
        } else {
            // Below the top level the folder is looked up by key among resources with cataid
            // "100000017"; if it is not found, loadFolders falls back to the root.
            currentResource = ResourceManager.getInstanceForAccount(getContext()).findInRoot("100000017", folderKey);
        }
        loadFolders(currentResource);
    }

    private void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);

        recyclerView = rootView.findViewById(R.id.rv_folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        footer = new ListFooter(getActivity());
        // Load-more starts off; updateLoadMore turns it on only when the list is longer than what
        // is visible.
        footer.setLoadEnable(false);
        recyclerView.addFooterView(footer);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMore();
            }
        });
        adapter = new FolderChooserAdapter(getContext(), folders);
        adapter.setListener(folderChooserListener);
        recyclerView.setAdapter(adapter);

        newFolderHint = rootView.findViewById(R.id.tv_new_folder);
        newFolderHint.setVisibility(View.GONE);
        // The hint is seven characters long, and both spans cover indexes 2 up to 7, the tail of
        // the text, so only that part is blue and tappable. Tapping it opens the folder editor for
        // the current folder, the same as the toolbar's right action.
        String hint = "请先创建文件夹";
        SpannableString ss = new SpannableString(hint);
        ForegroundColorSpan span = new ForegroundColorSpan(0xff0099ff);
        ss.setSpan(span, 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ResourceFolderEditorActivity.start(getContext(), currentResource.getKey());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        newFolderHint.setMovementMethod(LinkMovementMethod.getInstance());
        newFolderHint.setText(ss);

    }

    private void updateLoadMore() {
        // Acts only when the footer reports status 2. For example, with 10 items and rows 0 to 5
        // visible, 9 > 5, so load-more is enabled and its hint shown; when every item fits,
        // load-more stays off.
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 1 > lastVisibleItemPosition - firstVisibleItemPosition) {
                footer.setLoadEnable(true);
                footer.showLoadMoreHint();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private void updateTitle() {
        // The top level uses a fixed string; deeper levels show the current folder's name, read by
        // casting its contents to FolderInfo.
        if (isRootFolder()) {
            toolbar.setTitle(R.string.sub_addSub);
        } else {
            toolbar.setTitle(((FolderInfo) currentResource.getContents()).getFolderName());
        }
    }

    private boolean isRootFolder() {
        // Depends only on the argument and not on currentResource, so a level whose key was not
        // found and fell back to the root still counts as nested and gets no root row.
        return folderKey == null;
    }
    
    /**
     * Decides whether res is refused as a destination. With no placeholder and nothing held, every
     * target is allowed. Otherwise a target is refused when it matches a held resource by both
     * cataid and key, when there is no placeholder and the target's key is empty, or when its key
     * equals the placeholder. The adapter greys these rows, and the item click shows a toast
     * instead of delivering them.
     */
    private boolean isMoveBlocked(Resource res) {
        // 没有占位文件夹且没有待移动的资源时，不限制移动
        if (StringUtils.isEmpty(placeholderFolderKey) &&
                (holdResources == null || holdResources.isEmpty())) {
            return false;
        }
        boolean found = false;
        // 不能移动到待移动的资源自身
        for (Resource hr : holdResources) {
            if (StringUtils.isEqual(hr.getCataid(), res.getCataid()) &&
                    StringUtils.isEqual(hr.getKey(), res.getKey())) {
                found = true;
            }
        }
        // 没有占位文件夹时禁止选择根目录，有占位文件夹时禁止选择该文件夹
        if (found || (StringUtils.isEmpty(placeholderFolderKey) && StringUtils.isEmpty(res.getKey()))
                || (placeholderFolderKey != null
                && StringUtils.isEqual(res.getKey(), placeholderFolderKey))) {
            return true;
        }
        return false;
    }

    /**
     * 加载文件夹
     * @param res 要查找的资源，根据此资源重新在根结构中找到对应的资源
     */
    private void loadFolders(Resource res) {
        // Looking the resource up again by cataid and key replaces a possibly stale reference with
        // the node in the current tree, so after a refresh the new children are shown.
        if (res != null) {
            currentResource = ResourceManager.getInstanceForAccount(getContext()).findInRoot(res.getCataid(), res.getKey());
        }
        if (currentResource == null) {
            currentResource = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
        }
        updateTitle();
        // A missing child list is replaced by an empty one stored on the resource, so the loop
        // below and later reads always get a list.
        if (currentResource.getSubResource() == null) {
            currentResource.setSubResource(new ArrayList<Resource>());
        }
        List<Resource> list = new ArrayList<>();
        // Only direct children with cataid "100000017" are listed, then sorted by topsign with the
        // highest first.
        for (Resource r : currentResource.getSubResource()) {
            if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                list.add(r);
            }
        }
        Collections.sort(list, topSignComparator);
        if (isRootFolder()) {
            // At the top level the resource from createRootResource is inserted after sorting, so
            // it stays first whatever the other rows' topsign.
            list.add(0, ResourceManager.createRootResource());
        }
        // A single row is the create-folder case. If that row has cataid "100000017" and is not
        // blocked, it is shown normally; otherwise the list is emptied and only the hint appears.
        // For example, at the top level with no child folders the list holds just the root entry,
        // and if isMoveBlocked refuses it the user sees only the hint.
        if (list.size() == 1) {
            Resource rootResource = list.get(0);
            if (StringUtils.isEqual(rootResource.getCataid(), "100000017")) {
                if (!isMoveBlocked(rootResource)) {
                    newFolderHint.setVisibility(View.GONE);
                } else {
                    newFolderHint.setVisibility(View.VISIBLE);
                    list.clear();
                }
            } else {
                newFolderHint.setVisibility(View.VISIBLE);
                list.clear();
            }
        } else {
            newFolderHint.setVisibility(View.GONE);
        }
        // Filled in place and then notified, because the adapter holds this same list.
        folders.clear();
        folders.addAll(list);
        adapter.notifyDataSetChanged();

        // Clearing the temporary list does not affect folders, which holds its own copies of the
        // references.
        list.clear();
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            // The left action acts as back; the right action opens the folder editor with the
            // current folder's key.
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                ResourceFolderEditorActivity.start(getContext(), currentResource.getKey());
            }
        }
    };

    private ResourceManager.ChangeObserver refreshListener = new ResourceManager.ChangeObserver() {
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
            // Skipped once the host is finishing; otherwise the current level is reloaded from the
            // refreshed tree.
            if (isFinishing()) {
                return;
            }
            loadFolders(currentResource);
        }
    };


    private Comparator<Resource> topSignComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource r1, Resource r2) {
            return compareTopSign(r1, r2);
        }

        public int compareTopSign(Resource r1, Resource r2) {
            // A larger topsign sorts first. With topsign 1 as r1 and 5 as r2 this returns 4, so
            // the resource with 5 comes first.
            return r2.getTopsign() - r1.getTopsign();
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Rapid repeated taps are ignored, so a result is not delivered twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            final Resource res = adapter.getItem(position);
            if (isMoveBlocked(res)) {
                ToastUtils2.showText(getContext(), "不能移动到此目录");
            } else {
                // Finishing the activity ends the whole chooser, not just this level.
                ResourceFolderChooser.deliverResult(res);
                getActivity().finish();
            }
        }
    };

    private FolderChooserAdapter.OnFolderActionListener folderChooserListener = new FolderChooserAdapter.OnFolderActionListener() {
        @Override
        public boolean isSelectable(Resource res) {
            boolean isFolderRes = false;
            if (res.getSubResource() != null && !res.getSubResource().isEmpty()) {
                for (Resource r : res.getSubResource()) {
                    if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                        isFolderRes = true;
                        break;
                    }
                }
            }
            if (isFolderRes) {
                // 待移动的资源自身不允许进入
                for (Resource hr : holdResources) {
                    if (StringUtils.isEqual(hr.getCataid(), res.getCataid()) &&
                            StringUtils.isEqual(hr.getKey(), res.getKey())) {
                        isFolderRes = false;
                    }
                }
            }
            return isFolderRes;
        }

        @Override
        public void openSubFolder(Resource resource) {
            // The nested level gets the same placeholder and held list, so its blocking rules
            // match this level's, and it is pushed onto the parent hub.
            Bundle bundle = new Bundle();
            bundle.putString(FOLDER_KEY, resource.getKey());
            bundle.putString(PLACEHOLDER_FOLDER_KEY, placeholderFolderKey);
            bundle.putParcelableArrayList(HOLD_RESOURCE_LIST, holdResources);
            FolderChooserFragment fragment = FolderChooserFragment.newInstance(bundle);
            getParentHub().addFragment(fragment);
        }

        @Override
        public boolean isMoveBlocked(Resource resource) {
            return FolderChooserFragment.this.isMoveBlocked(resource);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with addObserver in onActivityCreated; otherwise the manager would keep a
        // reference to refreshListener and, through it, to this fragment.
        ResourceManager.getInstanceForAccount(getContext()).removeObserver(refreshListener);
        super.onDestroy();
    }
}

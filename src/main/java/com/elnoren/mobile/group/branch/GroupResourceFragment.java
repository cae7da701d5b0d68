/*
 * Shows the resources inside one folder of a group's cloud storage, taken from the "group" and
 * "folder" arguments. onCreateView reads those, builds the list and starts a DataLoader keyed by
 * the folder's cfid. On the loader's background thread, the completion listener parses the result
 * into Resource objects and filters some app entries. The main-thread callbacks then replace the
 * shown list or offer a reload. Clicking a folder opens a resource screen one level deeper,
 * clicking anything else hands it to ResourceOpener, and collect or remove actions show an overlay
 * until they finish.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.CollectionActions;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 圈子资料, 展示某一级文件夹内的资料列表。
 */
public class GroupResourceFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View loadingView, reloadView;
    private TextView emptyView;

    private ResourceAdapter adapter;
    /**
     * The adapter holds this same list, so the list is cleared and refilled in place rather than
     * replaced.
     */
    private List<Resource> resources = new ArrayList<>();

    private Group group;
    private Resource folder;
    private ResourceOpener resourceLauncher = new ResourceOpener();

    public static GroupResourceFragment newInstance(Bundle args) {
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            group = bundle.getParcelable("group");
            folder = bundle.getParcelable("folder");
        }
        View rootView = inflater.inflate(R.layout.fragment_group_resource_list, container, false);
        initViews(rootView);
        // Runs after initViews because loadResources toggles the loading and reload views.
        loadResources();
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_resource);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        adapter = new ResourceAdapter(getActivity(), resources);
        adapter.setListener(new ResourceAdapter.ResourceAdapterListener() {
            @Override
            public void onItemClick(Resource resource) {
                // The same cataid is given to the root folder by
                // GroupNavigator.createRootFolderResource.
                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    // folder
                    GroupNavigator.openGroupResource(getActivity(), group, resource, 1, 64172);
                } else {
                    // resource
                    resourceLauncher.openResource(getContext(), GroupResourceFragment.this, resource);
                }
            }

            @Override
            public void onCollect(Resource resource) {
                new CollectionActions().collectResource(getActivity(), resource, new CollectionActions.CollectCallback() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinished(int status, String msg) {
                        // The status is not checked: the overlay hides, the rows redraw and the
                        // message shows whether or not the action succeeded.
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(getActivity(), msg);
                    }
                });
            }

            @Override
            public void onRemove(Resource resource) {
                new CollectionActions().confirmRemove(getActivity(), resource, new CollectionActions.CollectCallback() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinished(int status, String msg) {
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(getActivity(), msg);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.loading_transparent);
        reloadView = rootView.findViewById(R.id.reload);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        emptyView.setText(getString(R.string.topiclist_resoure_nothing));
    }

    /**
     * The loader id is the folder's cfid cast to int, so the root folder (cfid -1) uses id -1 and
     * each folder level has its own loader.
     */
    public void loadResources() {
        Bundle args = new Bundle();
        String apiUrl;
        // The root folder uses cloudRecsUrl with a trailing 0, and other folders use
        // cloudRecsDefaultUrl; both are passed 1, the group id and the cfid.
        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1L) {
            apiUrl = ApiUrls.cloudRecsUrl(1, group.getId(), ResourceUtils.getFolderInfo(folder).getCfid(), 0);
        } else {
            apiUrl = ApiUrls.cloudRecsDefaultUrl(1, group.getId(), ResourceUtils.getFolderInfo(folder).getCfid());
        }
        args.putString("apiUrl", apiUrl);
        // Destroying the loader first makes initLoader create a new one and fetch again, instead
        // of reusing a finished loader with the same id; this matters when reload calls this
        // method again.
        getLoaderManager().destroyLoader((int) ResourceUtils.getFolderInfo(folder).getCfid());
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Clears the retry handler left by an earlier failure until a new result arrives.
        reloadView.setOnClickListener(null);
        getLoaderManager().initLoader((int) ResourceUtils.getFolderInfo(folder).getCfid(),
                args, new ResourceLoaderCallbacks());
    }

    private final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Loader loader = null;
            // Returns null for any id other than the current folder's.
            if (id == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadResult(loader, (Result) o);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed once its result arrives, so the next loadResources starts
            // fresh and no old result is delivered again.
            getLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            // A result for another id only hides the overlay and is otherwise ignored.
            if (id == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                onResultLoaded(result);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * 没有添加资料文件夹权限时, 过滤掉 100000001 类型中等级大于 900 的资料
     */
    private final DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Runs on the loader's background thread before onLoadFinished, so the list that gets
            // shown is already filtered.
            if (loaderId == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                DataParser.parseArray(getActivity(), result, Resource.class);
                if (!canAddDataFolder(group) && result.getStatus() == 1) {
                    List<Resource> res = (List<Resource>) result.getData();
                    Iterator<Resource> it = res.iterator();
                    while (it.hasNext()) {
                        Resource r = it.next();
                        if (StringUtils.isEqual(r.getCataid(), "100000001")) {
                            AppInfo appInfo = (AppInfo) r.getContents();
                            int level = appInfo.getLevel();
                            // The test is strictly greater: level 901 is removed and level 900
                            // stays.
                            if (900 < level) {
                                it.remove();
                            }
                            // Each kept entry of this type has its contents cleared; entries of
                            // other types keep theirs.
                            r.setContents(null);
                        }
                    }
                }
            }
        }
    };

    /**
     * 添加根节点管理权限
     */
    private boolean canAddDataFolder(Group group) {
        // False when the group or its auth is null; only an addDataFolder value of exactly 1
        // grants the permission.
        return group != null && group.getGroupAuth() != null && (group.getGroupAuth().getAddDataFolder() == 1);
    }

    /**
     * 加载资源列表回调
     */
    private void onResultLoaded(Result result) {
        // On status 1 the list is replaced, and null or empty data leaves it empty and shows the
        // empty text. Any other status keeps the old rows and shows the reload view.
        if (result.getStatus() == 1) {
            resources.clear();
            if (!CollectionUtils.isEmpty((Collection<?>) result.getData())) {
                resources.addAll((Collection) result.getData());
            }
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isEmpty(resources)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Retrying calls loadResources, which hides the reload view and restarts the
                    // loader.
                    loadResources();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public Resource getFolder() {
        return folder;
    }

    /**
     * Does nothing if the first row is already visible. Otherwise, when the last visible position
     * is beyond 10, the list jumps to 10 before animating to 0, so the smooth scroll covers at
     * most about ten rows; for example, a last visible position of 40 jumps to 10 and then scrolls
     * up.
     */
    public void scrollToTop() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = lm.findLastVisibleItemPosition();
        int firstPosition = lm.findFirstVisibleItemPosition();
        if (firstPosition == 0) {
            return;
        }
        if (lastPosition > 10) {
            recyclerView.scrollToPosition(10);
        }
        recyclerView.smoothScrollToPosition(0);
    }
}

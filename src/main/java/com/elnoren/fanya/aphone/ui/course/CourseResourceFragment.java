/*
 * Shows a paged list of one course's resources under a folder, fetched through a single loader
 * whose request URL is built from courseId, rootId, searchKey and pageIndex. loadData, reloadData
 * and search each tear down and re-create that loader. The result goes to
 * ResourceLoaderCallbacks.deliverResult, which calls handleResult to add the page to the resources
 * list shared with the adapter, then updates the load-more footer from loadedCount and refreshes
 * the empty view. Scrolling drives paging: checkLoadMore raises pageIndex and loads again when the
 * last page was full and the list sits at its bottom. Taps are routed by item type and catalog id
 * to a folder screen, a web app, a cloud file or a generic opener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

@SuppressWarnings("ALL")
@NBSInstrumented
public class CourseResourceFragment extends BaseFragment {

    private static final String logTag = "w";
    /**
     * A page with exactly this many items means more may follow. A shorter page ends paging in
     * deliverResult and checkLoadMore.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * One ID serves every request. Each new request destroys the previous loader under this ID
     * before starting.
     */
    private static final int LOADER_ID = 0;
    /**
     * Taken from the "_from_" field of the latest successful response and appended to app URLs by
     * buildAppUrl. It stays null until a response sets it.
     */
    private String fromParam;
    private TextView emptyView;
    /**
     * One-based page number sent in the request. reloadData and search reset it to 1, and
     * checkLoadMore increments it.
     */
    private int pageIndex = 1;
    private String courseId;
    private String searchKey;
    private String rootId;
    private SwipeRecyclerView resourceList;
    /**
     * The adapter receives this same list in its constructor, so it is only cleared and appended
     * in place, each time followed by notifyDataSetChanged.
     */
    private List<Resource> resources = new ArrayList<>();
    private List<Resource> resultList = new ArrayList<>();
    private CourseResourceDataAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    /**
     * Set when a page load starts and cleared in deliverResult, so scrolling cannot start a second
     * page request while one is pending.
     */
    private boolean loadingMore;
    /**
     * Set by reloadData. It makes handleResult clear the list before adding page 1, and makes
     * deliverResult notify the host activity.
     */
    private boolean refreshing;
    /**
     * Item count of the last delivered page. The background completion callback zeroes it, and
     * handleResult sets it only for a non-empty page.
     */
    private int loadedCount;
    /**
     * Together with searchInRoot, chooses the empty-view text and the search-bar visibility in
     * updateEmptyState.
     */
    private boolean searchMode;
    private boolean searchInRoot = true;

    /**
     * Arguments go into a Bundle so they survive re-creation of the fragment. The title is stored
     * as the search key, so it is sent as the search term of the request.
     */
    public static CourseResourceFragment newInstance(String courseId, String rootId, String title, int pageIndex) {
        CourseResourceFragment fragment = new CourseResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageIndex", pageIndex);
        bundle.putString("courseId", courseId);
        bundle.putString("searchKey", title);
        bundle.putString("rootId", rootId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // If the arguments lack this key, getInt yields 0 rather than the field's initial 1.
            pageIndex = arguments.getInt("pageIndex");
            courseId = arguments.getString("courseId");
            searchKey = arguments.getString("searchKey");
            rootId = arguments.getString("rootId");
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.student_course_data_resource_fragment, container, false);
        // Views must exist before loadData, because deliverResult touches the adapter, footer,
        // empty view and search bar.
        initViews(v);
        loadData();
        return v;
    }

    private StiffSearchBar searchBar;

    private void initViews(View v) {
        resourceList = v.findViewById(R.id.resourceList);
        emptyView = v.findViewById(R.id.noDataTv);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // The footer starts hidden. checkLoadMore shows it only once the list is longer than the
        // screen.
        loadMoreFooter.hideFooter();
        searchBar = new StiffSearchBar(getContext());
        // The search bar is added as a header but stays hidden until updateEmptyState finds items
        // outside search mode.
        resourceList.addHeaderView(searchBar);
        searchBar.hide();
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        resourceList.setOnItemClickListener(itemClickListener);

        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        resourceList.setAdapter(adapter);

        // Adapter clicks open the related page. Every checked query answers false, so no item ever
        // shows as selected.
        adapter.setListener(new CourseResourceDataAdapter.SelectionListener() {
            @Override
            public void onResourceClick(Resource resource) {
                openRelatedPage(resource);
            }

            @Override
            public void onResourceChecked(boolean checked, Resource resource) {

            }

            @Override
            public boolean isResourceChecked(Resource resource) {
                return false;
            }
        });

        // Every scroll-state change re-evaluates footer visibility and paging.
        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        // Tapping the bar opens a separate search screen for the same course and root folder
        // instead of filtering this list. The click instrumentation calls bracket the handler.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Intent intent = new Intent(getContext(), ResourceDataSearchActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("isTeacher", false);
                intent.putExtra("rootId", rootId);
                intent.putExtra("searchType", 30);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private ResourceOpener resourceClickHandler = new ResourceOpener();
    /**
     * Routing order: a folder view type wins first, then the two catalog-id checks, and anything
     * else goes to ResourceOpener. Position i indexes resources directly.
     */
    private com.yanzhenjie.recyclerview.OnItemClickListener itemClickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            Resource objSelect = resources.get(i);
            if (adapter.getItemViewType(i) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                // The folder's cfid becomes the rootId of the child list screen.
                openFolder(courseId,
                        String.valueOf(ResourceUtils.getFolderInfo(objSelect).getCfid()),
                        ResourceUtils.getFolderInfo(objSelect).getFolderName());
            } else if (StringUtils.isEqual(objSelect.getCataid(), "100000001")) {
                openAppResource(objSelect);
            } else if (StringUtils.isEqual(objSelect.getCataid(), "100000019")) {
                // The cloud file opens only when the contents are a YunPan. Other contents make
                // the tap do nothing.
                Object o = objSelect.getContents();
                if (o instanceof YunPan) {
                    YunPan yunPan = (YunPan) o;
                    openCloudFile(objSelect, yunPan);
                }
            } else {
                resourceClickHandler.openResource(getContext(), CourseResourceFragment.this, objSelect);
            }
        }
    };


    /**
     * Does nothing when the key is empty. The page title comes from the app name or the RSS
     * channel name, and is left unset when that name is empty.
     */
    private void openRelatedPage(Resource objSelect) {
        if (StringUtils.isEmpty(objSelect.getKey())) {
            return;
        }
        String resourceId = objSelect.getKey();
        String name = "";
        if (objSelect.getContents() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) objSelect.getContents();
            // When the app's catalog id is "100000001" and the key is longer than five characters,
            // the key is taken from its sixth character onward before building the related page URL.
            if (StringUtils.isEqual(appInfo.getCataId(), "100000001") && resourceId.length() > 5) {
                resourceId = resourceId.substring(5);
            }
            name = appInfo.getName();
        } else if (objSelect.getContents() instanceof RssChannelInfo) {
            name = ((RssChannelInfo) objSelect.getContents()).getChannel();

        }
        String url = String.format("http://market.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceId,
                objSelect.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        // This is the same value that openAppResource uses to pick WebAppCommonViewer.
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils.isEmpty(name)) {
            params.setTitle(name);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Converts the YunPan entry to a cloud-disk file, renames it with the resource's data name,
     * and passes the resource's download flag along.
     */
    private void openCloudFile(Resource objSelect, YunPan yunPan) {
        Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        CloudDiskFile1 cloudFile = CloudDiskFileUtils.toCloudDiskFile(yunPan);
        cloudFile.setName(objSelect.getDataName());
        bundle.putParcelable("cloudFile", cloudFile);
        bundle.putInt("forbidDownload", objSelect.getForbidDownload());
        bundle.putInt("canStartClass", 1);  // 是否允许开课
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The cast assumes AppInfo contents, which the item click routing reaches only for the
     * matching catalog id. Example: useClientTool 0 with cataId "100000005" becomes 2 and opens
     * WebAppCommonViewer, while useClientTool 1 opens WebAppViewerActivity whatever the cataId.
     */
    private void openAppResource(Resource objSelect) {
        AppInfo appInfo = (AppInfo) objSelect.getContents();

        int useClientTool = appInfo.getUseClientTool();
        if (useClientTool == 0
                && (Objects.equals(appInfo.getCataId(), "100000001")
                || Objects.equals(appInfo.getCataId(), "100000006")
                || Objects.equals(appInfo.getCataId(), "100000005"))) {
            useClientTool = 2;
        }
        Intent intent;
        if (useClientTool == 2) {
            intent = new Intent(getContext(), WebAppCommonViewer.class);
        } else {
            intent = new Intent(getContext(), WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setReferer(objSelect.getReferer());
        params.setUseClientTool(useClientTool);
        params.setUrl(buildAppUrl(appInfo));
        params.setTitle(appInfo.getName());
        params.setShowCloseBtnOnForwardPage(1);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * A blank fromParam returns the URL unchanged. Example with fromParam "x": "a/b" becomes
     * "a/b?_from_=x", and "a/b?c=1" becomes "a/b?c=1&_from_=x".
     */
    private String buildAppUrl(AppInfo appInfo) {
        String urlStr = appInfo.getUrl();
        if (StringUtils.isBlank(fromParam)) {
            return urlStr;
        }

        if (urlStr.contains("?")) {
            urlStr += "&_from_=" + fromParam;
        } else {
            urlStr += "?_from_=" + fromParam;
        }

        return urlStr;
    }

    private void openFolder(String courseId, String cfid, String title) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        intent.putExtra("rootId", cfid);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        // LoaderManager.initLoader reuses an existing loader with the same ID and ignores new
        // arguments, so destroying it first is what makes the new URL take effect.
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_ID, bundle, new ResourceLoaderCallbacks());
    }

    @SuppressWarnings("unchecked")
    public void reloadData() {
        // Calls are ignored while a refresh is pending. Resetting pageIndex and setting refreshing
        // makes the result replace the list rather than extend it.
        if (refreshing) return;
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        refreshing = true;
        loadMoreFooter.hideFooter();
        pageIndex = 1;
        bundle.putString("apiUrl", FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_ID, bundle, new ResourceLoaderCallbacks());
    }

    @SuppressWarnings("unchecked")
    public void search(String rootId, String courseId, String searchKey) {
        this.rootId = rootId;
        this.courseId = courseId;
        this.searchKey = searchKey;
        this.pageIndex = 1;
        resources.clear();
        adapter.notifyDataSetChanged();
        searchMode = true;
        searchInRoot = false;
        loadMoreFooter.hideFooter();
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_ID, bundle, new ResourceLoaderCallbacks());
    }

    /**
     * Only sets the flag. Nothing reloads, and the flag takes effect at the next updateEmptyState.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isResourcesEmpty() {
        return CollectionUtils.isEmpty(resources);
    }


    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Loading more is driven by the scroll listener instead.
        }
    };

    /**
     * While the footer is hidden, it is shown only if the adapter count minus one exceeds the
     * visible span (last minus first position). Example: 25 items with 0..9 visible gives 24 > 9,
     * so it shows. 5 items with 0..4 visible gives 4 > 4, false, so it hides.
     */
    private void checkLoadMore() {
        if (!loadMoreFooter.isFooterShown()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int visibleCount = lastItemPosition - firstItemPosition;
            int recyclerViewCount = resourceList.getAdapter().getItemCount();
            if (recyclerViewCount - 1 > visibleCount && lastItemPosition != -1) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        } else {
            // Once the footer is shown, the next page is requested only when the last page was
            // full, no load is pending and the list is at its bottom. pageIndex rises before
            // loadData so the URL carries the next page.
            if (loadedCount == PAGE_SIZE && !loadingMore && isScrolledToBottom(resourceList)) {
                loadingMore = true;
                pageIndex++;
                loadMoreFooter.showLoading();
                loadData();
            }
        }
    }

    /**
     * Extent plus offset reaching the range means the bottom of the viewport has reached the end
     * of the content. A null view gives false.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * Runs on the loader's background thread. It zeroes loadedCount and parses the raw response
     * into the Result, whose data handleResult later reads as a List of Resource. Blank raw data
     * skips parsing, and parse errors are logged rather than thrown.
     */
    private DataLoader.OnCompleteListener dataCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                try {
                    loadedCount = 0;
                    if (!StringUtils.isBlank(result.getRawData())) {
                        DataParser.parseArray(getActivity(), result, Resource.class);
                    }
                } catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                }
            }
        }
    };

    private class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult((Loader<Result>) loader, (Result) data);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Returns null for any ID other than LOADER_ID.
            DataLoader dataLoader = null;
            if (id == LOADER_ID) {
                dataLoader = new DataLoader(getActivity(), args);
                dataLoader.setOnCompleteListener(dataCompleteListener);
            }
            return dataLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Destroying the loader on delivery means the next initLoader with this ID always
            // starts a fresh request.
            getLoaderManager().destroyLoader(loader.getId());
            handleResult(result);
            // Example: a page of 20 reports that more may follow, while a page of 7 reports the
            // end.
            if (loadedCount < PAGE_SIZE) {
                loadMoreFooter.loadFinish(false, false);
                resourceList.loadMoreFinish(false, false);
            } else if (loadedCount == PAGE_SIZE) {
                loadMoreFooter.loadFinish(false, true);
                resourceList.loadMoreFinish(false, true);
            }
            // Cleared on every delivery, whether it succeeded or failed, so a later scroll can try
            // again.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            // Only a StudentCourseActivity host is told the refresh finished, but the flag is
            // cleared for any host.
            if (refreshing) {
                if (getActivity() instanceof StudentCourseActivity) {
                    ((StudentCourseActivity) getActivity()).onRefreshComplete();
                }
                refreshing = false;
            }
            updateEmptyState();
        }
    }

    /**
     * The no-result text is used in search mode when not searching in the root or when hosted by
     * the search screen. Otherwise a blank rootId picks the no-upload message and a non-blank one
     * picks the no-share tip.
     */
    private void updateEmptyState() {
        FragmentActivity activity = getActivity();
        if (searchMode && (!searchInRoot || activity instanceof ResourceDataSearchActivity)) {
            emptyView.setText(com.gartetor.R.string.common_no_search_result);
        } else {
            if (StringUtils.isBlank(rootId)) {
                emptyView.setText(getString(R.string.no_upload_material));
            } else {
                emptyView.setText(R.string.no_share_file_tip);
            }
        }
        // With items, the search bar is shown only outside search mode. With none, the empty view
        // is shown, and a non-root search also keeps the list visible with the bar hidden.
        if (adapter.getItemCount()  >= 1) {
            if (searchMode) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
            resourceList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {
            if (searchMode && !searchInRoot) {
                resourceList.setVisibility(View.VISIBLE);
                searchBar.hide();
            }

            emptyView.setVisibility(View.VISIBLE);

        }
        // After each delivery the listener is told whether resources ended up empty.
        if (searchStateListener != null) {
            searchStateListener.onEmptyStateChanged(CollectionUtils.isEmpty(resources));
        }
    }


    private void handleResult(Result result) {
        // The clear comes before the status check, so a refresh that returns a non-success status
        // also leaves the list empty.
        if (refreshing) {
            resources.clear();
        }
        switch (result.getStatus()) {
            // Only status 1 adds data. Any other status leaves the list as it was apart from the
            // refresh clear.
            case 1:
                Result<List<Resource>> newResult
                        = (Result<List<Resource>>) result;
                try {
                    // optString gives an empty string when the field is absent, which buildAppUrl
                    // treats as blank. If JSON parsing throws, the previous fromParam is kept.
                    fromParam = NBSJSONObjectInstrumentation.init(result.getRawData()).optString("_from_");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultList = newResult.getData();
                // A null or empty page adds nothing and leaves loadedCount at the zero set in the
                // background, which ends paging.
                if (!CollectionUtils.isEmpty(resultList)) {
                    loadedCount = resultList.size();
                    resources.addAll(resultList);
                }
                break;
            default:
                break;
        }
    }

    private SearchStateListener searchStateListener;

    public void setSearchStateListener(SearchStateListener searchStateListener) {
        this.searchStateListener = searchStateListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Removes and re-adds the search bar so it ends up at the header position again. The removal
     * runs only when any header exists.
     */
    private void updateSearchHeader() {
        if (resourceList.getHeaderCount() > 0) {
            resourceList.removeHeaderView(searchBar);
        }
        if (searchBar != null) {
            resourceList.addHeaderView(searchBar);
        }
    }

    private void removeSearchHeader() {
        if (resourceList.getHeaderCount() > 0) {
            resourceList.removeHeaderView(searchBar);
        }
    }

    /**
     * Receives true when the resource list is empty after a load.
     */
    public interface SearchStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }
}

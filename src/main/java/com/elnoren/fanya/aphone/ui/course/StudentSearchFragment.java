/*
 * Reuses the class roster screen for keyword search: it hides the title bar, adds no search bar or
 * group chat headers, and replaces roster loading with a paged search Loader under its own id.
 * loadArguments reads only clazz, finishing the activity when it is missing, so nothing loads
 * until search is called with a keyword. Each response is parsed on the loader's background thread
 * by this class's own parseMembers and applied on the main thread by its own onMembersLoaded,
 * which are separate from the parent's private methods of the same names. Both write to the
 * inherited members list, adapter, footer, progress bar and message tip.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.json.JSONObject;

public class StudentSearchFragment extends StudentClassFragment {

    /**
     * One above the parent's member loader id, so search and roster loaders never share an id.
     */
    private static final int LOADER_ID_SEARCH = 64258;

    private int searchPageIndex = 0;
    private int searchPageSize = 20;

    /**
     * Overriding this stops the parent from starting the teacher and roster requests.
     */
    @Override
    protected void loadArguments() {
        titleBar.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("class");
        if (clazz == null) {
            getActivity().finish();
        }
        String keyword = bundle.getString("keyword");
    }

    /**
     * Adds no headers, so groupChatLabel stays null and the parent's resume refresh skips it.
     */
    @Override
    protected void initSearchBar() {
        //do nothing
    }

    /**
     * Each new search resets to page 1 and empties the list right away; an empty keyword leaves
     * the list empty and makes no request.
     */
    public void search(String keyword) {
        searchPageIndex = 0;
        members.clear();
        adapter.notifyDataSetChanged();
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        loadSearch(keyword);
    }

    private void loadSearch(String keyword) {
        // Destroyed first for the same reason as in the parent: initLoader would otherwise reuse
        // the old loader and ignore the new URL; searchPageIndex 0 gives page 1.
        getLoaderManager().destroyLoader(LOADER_ID_SEARCH);
        final int page = searchPageIndex < 1 ? 1 : searchPageIndex + 1;
        final String apiUrl;
        apiUrl = FanyaUrls.getSearchMembersUrl(clazz.id,
                clazz.course.id,
                keyword,
                -1L, page,
                searchPageSize);
        final Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", apiUrl);
        if (page == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        getLoaderManager().initLoader(LOADER_ID_SEARCH, loaderArgs, new SearchLoaderCallbacks());
    }

    /**
     * Runs on the loader's background thread; same {result, data, msg} envelope as the roster, but
     * "data" is read as ListData<StudentClassMember>, and null data becomes an empty ListData.
     */
    private void parseMembers(Result result) {
        String response = result.getRawData();
        if (StringUtils.isEmpty(response)) {
            return;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(response);
            int status = root.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                final String data = root.optString("data");
                ParameterizedType type = DataParser.type(ListData.class, StudentClassMember.class);
                final Gson gson = GsonProvider.getGson();
                result.setData((ListData<StudentClassMember>) gson.fromJson(data, type));

                if (result.getData() == null) {
                    result.setData(new ListData<StudentClassMember>());
                }
            } else {
                result.setMessage(root.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /**
     * Page 1 replaces the list and later pages append, with no type-1 entry at the head as the
     * roster adds; an empty result shows the no-results tip, otherwise the tip is hidden and
     * flowers are requested for all members shown.
     */
    private void onMembersLoaded(Result result) {
        if (result.getStatus() == 1) {
            final ListData<StudentClassMember> result1 = (ListData<StudentClassMember>) result.getData();
            searchPageIndex = result1.getPage();
            List<StudentClassMember> memberList = result1.getList();
            if (searchPageIndex <= 1) {
                this.members.clear();
            }
            members.addAll(memberList);
            adapter.notifyDataSetChanged();
            if (searchPageIndex < result1.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.showLoadComplete();
            }
            if (members.isEmpty()) {
                messageTip.setText(R.string.common_no_search_result);
                messageTip.setVisibility(View.VISIBLE);
            } else {
                messageTip.setVisibility(View.GONE);
                loadFlowers(1);
            }
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
        progressBar.setVisibility(View.GONE);
    }

    // Loaders
    private class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @NonNull
        @Override
        public Loader onCreateLoader(int loaderId, @Nullable Bundle args) {
            DataLoader loader = null;
            if (loaderId == LOADER_ID_SEARCH) {
                loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(searchCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        /**
         * Destroys the search loader after delivery so the next loadSearch starts a new request.
         */
        public void handleLoadResult(@NonNull Loader<Result> loader, Result data) {
            final int loaderId = loader.getId();
            getLoaderManager().destroyLoader(loaderId);
            if (loaderId == LOADER_ID_SEARCH) {
                onMembersLoaded(data);
            }
        }
    }

    /**
     * Assigned when the fragment is constructed, before any search loader exists, and links the
     * background completion to this class's parseMembers.
     */
    private DataLoader.OnCompleteListener searchCompleteListener =
            new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    if (id == LOADER_ID_SEARCH) {
                        parseMembers(result);
                    }
                }
            };
}

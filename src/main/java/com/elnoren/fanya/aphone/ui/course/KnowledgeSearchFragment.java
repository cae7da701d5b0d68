/*
 * Searches the current course's knowledge points by keyword and lets the user pick one as the
 * activity's result. searchKnowledge builds a signed search URL and starts a DataLoader.
 * KnowledgeSearchCompleteListener parses the JSON reply into SearchKnowledge ids, and
 * matchKnowledge maps those ids to Knowledge objects from the course's chapter list.
 * SearchLoaderCallbacks then refills knowledgeList and refreshes the adapter and empty tip.
 * Tapping a result returns it in the extra "knowledge" with RESULT_OK and finishes the activity.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.SearchKnowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DigestUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchFragment extends BaseFragment {

    /**
     * One loader id serves every search, and the previous loader is destroyed before each new one.
     */
    private static final int LOADER_ID = 0x4980;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEARCH = 1;

    /**
     * Passed to KnowledgeAdapter at creation, then cleared and refilled in place rather than
     * replaced.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    private int fromType; //进入该页面的意图标志
    private RecyclerView recyclerView;
    private TextView emptyTip;

    private KnowledgeAdapter knowledgeAdapter;

    private Course course;

    private View loadingView;

    public KnowledgeSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the "from" key is absent.
            fromType = bundle.getInt("from");
        }
        course = CourseClazzHolder.course;
        // Finishing does not stop this method: the view is still inflated, and searchKnowledge
        // returns early because course stays null.
        if (course == null) {
            getActivity().finish();
        }
        View view = inflater.inflate(R.layout.teacher_knowledge_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.lv_knowledge);
        emptyTip = (TextView) contentView.findViewById(R.id.tv_empty_list_tip);
        loadingView = contentView.findViewById(com.gartetor.R.id.loading);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        knowledgeAdapter = new KnowledgeAdapter(getActivity(), knowledgeList);
        recyclerView.setAdapter(knowledgeAdapter);
        // The chosen Knowledge travels back as an intent extra, so it must be Parcelable or
        // Serializable for putExtra to accept it.
        knowledgeAdapter.setClickListener(new KnowledgeAdapter.OnKnowledgeClickListener() {
            @Override
            public void onKnowledgeClick(Knowledge knowledge) {
                Intent intent = new Intent();
                intent.putExtra("knowledge", knowledge);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

    }

    public void searchKnowledge(String keyword) {
        // An empty keyword or a missing course is ignored without showing the loading view.
        if (StringUtil.isEmpty(keyword)) {
            return;
        }

        if (course == null) {
            return;
        }

        try {
            loadingView.setVisibility(View.VISIBLE);
            // Destroying first makes initLoader create a fresh loader with the new args.
            // initLoader alone would reuse an existing loader with this id and its old URL.
            getLoaderManager().destroyLoader(LOADER_ID);

            // The query carries the URL-encoded keyword, but the signature string uses the raw
            // keyword.
            String encodeKeyword = URLEncoder.encode(keyword, "utf-8");
            long ts = System.currentTimeMillis();
            // The signature changes daily. It digests the literal "Course", the raw keyword,
            // today's date as yyyy-MM-dd in the device's default time zone, and a fixed suffix.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(ts);
            String enc = "Course" + keyword + today + "YOUR_SEARCH_SALT";

            String enc_f = DigestUtil.digest(enc);
            Bundle args = new Bundle();
            String url = FanyaUrls.getSearchKnowledgeUrl(course.id, encodeKeyword, 0, 10, 100, "Course", enc_f, 0);
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_ID, args, new SearchLoaderCallbacks(keyword));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each search gets its own callbacks holding its keyword, so setKeyword receives the keyword
     * that produced the results shown.
     */
    private class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private String keyword;

        public SearchLoaderCallbacks(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new KnowledgeSearchCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            onSearchFinished(loader, result);
        }

        public void onSearchFinished(Loader<Result> loader, Result result) {
            // Destroyed once handled, so the next search always starts a new loader.
            getLoaderManager().destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);

            // 结束加载
            if (result != null) {
                int status = result.getStatus();
                // Status 1 is set by KnowledgeSearchCompleteListener when the reply's flag is
                // true. Any other status shows the reply's msg as a toast.
                if (status == 1) {
                    // The data is the list built by matchKnowledge, and it replaces the previous
                    // results instead of adding to them.
                    List<Knowledge> list = (List<Knowledge>) result.getData();
                    knowledgeList.clear();
                    knowledgeList.addAll(list);
                    refreshEmptyState();
                } else {
                    ToastUtil.showText(getActivity(), result.getMessage());
                }
            }
        }

        private void refreshEmptyState() {
            if (knowledgeList.isEmpty()) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
            }
            knowledgeAdapter.notifyDataSetChanged();
            knowledgeAdapter.setKeyword(keyword);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }


    @NBSInstrumented
    private class KnowledgeSearchCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // An empty raw body returns without setting status, data or message.
            String rawData = result.getRawData();
            if (StringUtil.isEmpty(rawData)) {
                return;
            }

            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
                // optBoolean gives false for a missing key, so a reply without "flag" is treated
                // as a failure.
                boolean flag = jsonObject.optBoolean("flag");
                String msg = jsonObject.optString("msg");
                List<SearchKnowledge> list = new ArrayList<>();
                if (flag) {
                    result.setStatus(1);
                    // optJSONArray returns null when "data" is missing, which leaves an empty match list.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (null != jsonArray) {
                        Gson gson = GsonProvider.getGson();
                        Type type = new TypeToken<List<SearchKnowledge>>() {
                        }.getType();
                        // Gson turns the array into a List<SearchKnowledge> through the
                        // instrumentation wrappers; a null or empty list adds nothing.
                        List<SearchKnowledge> temp = (List<SearchKnowledge>) (!(gson instanceof Gson) ? gson.fromJson(!(jsonArray instanceof JSONArray) ? jsonArray.toString() : NBSJSONArrayInstrumentation.toString(jsonArray), type) : NBSGsonInstrumentation.fromJson(gson, !(jsonArray instanceof JSONArray) ? jsonArray.toString() : NBSJSONArrayInstrumentation.toString(jsonArray), type));
                        if (temp != null && !temp.isEmpty()) {
                            list.addAll(temp);
                        }
                    }
                    // Matching happens here, before delivery, so only Knowledge objects from the
                    // course reach the UI.
                    List<Knowledge> match = matchKnowledge(list);
                    result.setData(match);
                } else {
                    result.setStatus(0);
                }
                // msg is stored for both outcomes, but the callbacks show it only on failure.
                result.setMessage(msg);
            } catch (JSONException e) {
                // Malformed JSON is logged, and the result keeps whatever status and data it had.
                e.printStackTrace();
            }

        }
    }


    /**
     * Keeps the search order and looks each id up in course.chapterList with StringUtil.isEqual.
     * Ids with no chapter are dropped, and a chapter matched by several results appears once per
     * match. Example: results [b, x, a] over chapters [a, b] give [b, a]. Without a course, the
     * list comes back empty.
     */
    private List<Knowledge> matchKnowledge(List<SearchKnowledge> searchKnowledges) {
        List<Knowledge> list = new ArrayList<>();
        if (course == null) {
            return list;
        }
        for (SearchKnowledge sk : searchKnowledges) {
            for (Knowledge k : course.chapterList) {
                if (StringUtil.isEqual(sk.getId(), k.id)) {
                    list.add(k);
                }
            }
        }
        return list;
    }


}

/*
 * Filters a list of class items handed in through the fragment arguments by a keyword, shows the
 * matches in a RecyclerView with the keyword coloured, and returns the tapped item to the host
 * activity. newInstance stores the arguments, and onCreateView copies the "classInfos" list into
 * classItems before it builds the views. search(key) records the keyword and scans classItems on a
 * new thread. The matches are then posted back to the UI thread, where they replace
 * searchClassItems and refresh the adapter. Binding reads the same keyword to colour each name,
 * and a tap puts the item in a RESULT_OK intent under "selectClass" and finishes the activity.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加班级搜索结果Fragment
 */

public class ClassSearchFragment extends BaseFragment {

    /**
     * Full, unfiltered list. It is filled once in loadArguments and is only read afterwards,
     * including from the search thread.
     */
    private List<BaseTopChooseClassItem> classItems = new ArrayList<>();
    /**
     * Rows the adapter shows. Each search replaces the whole list on the UI thread rather than
     * changing it in place. It starts empty, so no rows appear before the first search.
     */
    private List<BaseTopChooseClassItem> searchClassItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private ClassSearchAdapter adapter;
    /**
     * Read by bindItem for highlighting. It is set before filtering starts, so rows bound after
     * the refresh use the new keyword.
     */
    private String keyword;
    private View progressView;
    private View emptyView;

    /**
     * The arguments should carry a parcelable ArrayList under "classInfos". Without any arguments,
     * onCreateView returns no view.
     */
    public static ClassSearchFragment newInstance(Bundle arguments) {
        ClassSearchFragment classSearchFragment = new ClassSearchFragment();
        classSearchFragment.setArguments(arguments);
        return classSearchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_group_class_search, null);
        // Loading runs after inflation. When it fails, null is returned and initViews is skipped,
        // so the view fields stay unset.
        if (!loadArguments()) return null;
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.rvClassList);
        progressView = root.findViewById(R.id.mAdaptermAdapter);
        emptyView = root.findViewById(R.id.tvEmptyMEssage);
        // Both the empty message and the progress view start hidden; filterClasses shows them as
        // needed.
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassSearchAdapter();
        recyclerView.setAdapter(adapter);
    }

    private boolean loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return false;
        List<BaseTopChooseClassItem> arguSearchClassItems = arguments.getParcelableArrayList("classInfos");
        // A missing list is treated as empty, so every later search ends with the empty message.
        arguSearchClassItems = arguSearchClassItems == null ? new ArrayList<>() : arguSearchClassItems;
        classItems.addAll(arguSearchClassItems);
        return true;
    }

    /**
     * 搜索分类
     */
    public void search(String key) {
        keyword = key;
        filterClasses(key);
    }

    private void filterClasses(String key) {
        // An empty key returns here, so the previous results and empty-view state stay on screen.
        if (StringUtils.isEmpty(key)) return;
        progressView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The matches are collected in a new list on the worker thread. The post below
                // swaps it into searchClassItems and tells the adapter.
                final List<BaseTopChooseClassItem> results = new ArrayList<>();
                for (BaseTopChooseClassItem bean : classItems) {
                    if (bean == null) continue;
                    String targetStr = bean.getbName();
                    if (StringUtils.isEmpty(targetStr)) continue;
                    // This test is case-sensitive and keeps spaces, while the highlighting ignores
                    // case and spaces. For example, the key "math" does not select "Math 1".
                    if (targetStr.contains(key)) {
                        results.add(bean);
                    }
                }
                // post runs the block on the UI thread, which view and adapter updates require.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchClassItems = results;
                        if (searchClassItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        progressView.setVisibility(View.GONE);
                        // A full refresh is needed because the backing list object was swapped.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * The adapter is declared without a holder type, so onBindViewHolder casts. The cast holds
     * because createHolder only ever makes ClassItemHolder.
     */
    private class ClassSearchAdapter extends RecyclerView.Adapter {

        public ClassSearchAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ClassItemHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return searchClassItems.size();
        }

        @NonNull
        public ClassItemHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_group_class_search, null);
            return new ClassItemHolder(itemView);
        }

        public void bindItem(@NonNull ClassItemHolder holder, int position) {
            final BaseTopChooseClassItem item = searchClassItems.get(position);
            // A null item or an empty name returns before the text or the click listener is set.
            if (item == null) return;
            if (StringUtils.isEmpty(item.getbName())) {
                return;
            }
            SpannableString ss = new SpannableString(item.getbName());
            // The name is passed first and the keyword second, matching highlightMatches'
            // parameter order.
            highlightMatches(item.getbName(), keyword, ss);
            holder.nameView.setText(ss);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent data = new Intent();
                    // The item goes into the intent as a Parcelable, the same type it arrived as
                    // in the arguments.
                    data.putExtra("selectClass", item);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * The first argument is the text being displayed and the second is the text to colour inside
     * it. The span length uses matchText without its spaces, as the matching does.
     */
    private void highlightMatches(String key, String matchText, SpannableString spannableString) {
        // Null text becomes "", so no match is found and nothing is coloured.
        if (key == null) {
            key = "";
        }
        if (StringUtils.isBlank(matchText)) {
            return;
        }
        List<Integer> positions = new ArrayList<>();
        findMatchPositions(key, matchText, 0, positions);
        for (Integer position : positions) {
            // Example: name "Class 3B", keyword "3 b". The stripped keyword "3b" is found in upper
            // case at 6, so the span covers 6 to 8, which is "3B".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), position, position + matchText.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The content and search text are upper-cased and spaces are stripped from the search text.
     * Each call searches from startIndex, adds the hit, and recurses from hit + 1, so overlapping
     * hits count. For example, "AAA" with "aa" gives 0 and 1. The recursion stops when nothing is
     * found or the hit is the last character. The same list is filled and returned.
     */
    private static List<Integer> findMatchPositions(String cellContent, String searchText, int startIndex, List<Integer> list) {
        String rawStr = searchText.replaceAll(" ", "");
        searchText = rawStr.toUpperCase();
        String upperContent = cellContent.toUpperCase();
        int matchPosition = upperContent.indexOf(searchText, startIndex);
        if (matchPosition >= 0) {
            list.add(matchPosition);
        }
        if (matchPosition < 0 || matchPosition == cellContent.length() - 1) {
            return list;
        }
        // The already upper-cased content is passed on; upper-casing it again does not change it.
        return findMatchPositions(upperContent, searchText, matchPosition + 1, list);
    }

    /**
     * Caches the name text and the row root; the whole root takes the click.
     */
    private class ClassItemHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private View rootView;

        public ClassItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            rootView = itemView.findViewById(R.id.llRootView);
        }
    }

}

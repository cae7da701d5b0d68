/*
 * Shows a list of classes passed in through the fragment arguments, filters it by a keyword on a
 * background thread, and returns the tapped class to the hosting activity as its result.
 * onCreateView copies the "classInfos" list into allClasses before binding views. search stores
 * the keyword and starts a filter run, which builds a fresh list off the main thread and posts it
 * back to replace filteredClasses. The adapter reads filteredClasses for its count and rows, and
 * uses the stored keyword to color every case-insensitive occurrence in each title.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.gartetor.util.StringUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClassSearchFragment extends BaseFragment {
    /**
     * Full unfiltered set, filled once by readArguments and only read after that, including by the
     * filter thread.
     */
    private List<ClazzItem> allClasses = new ArrayList<>();
    /**
     * Starts empty, so no rows show until a non-empty search finishes. Each filter run replaces
     * the whole reference on the main thread rather than changing the list in place.
     */
    private List<ClazzItem> filteredClasses = new ArrayList<>();

    private ClassSearchAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private View emptyView;

    /**
     * Last key given to search, read at bind time for highlighting. It is stored even when empty,
     * though filtering is then skipped.
     */
    private String keyword;

    public static ClassSearchFragment newInstance(Bundle args) {
        ClassSearchFragment fragment = new ClassSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_class_window_search, null);
        // Without arguments no view is returned, so bindViews never runs and loadingView stays
        // null; a later search with a non-empty key would reach that null field.
        if (!readArguments()) {
            return null;
        }
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rvClassList);
        loadingView = view.findViewById(R.id.mAdaptermAdapter);
        emptyView = view.findViewById(R.id.tvEmptyMEssage);
        // Both views start hidden. filterClasses shows loadingView during a run and sets emptyView
        // from the result size.
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassSearchAdapter();
        recyclerView.setOnItemClickListener(new com.yanzhenjie.recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes filteredClasses, the same list getItemCount reports, so it
                // matches the tapped row.
                ClazzItem clazzItem = filteredClasses.get(position);
                Intent data = new Intent();
                data.putExtra("selectClass", clazzItem);
                // The chosen item goes back as the "selectClass" extra with RESULT_OK, and the
                // activity finishes right away.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // A missing "classInfos" entry counts as an empty list, so the view still appears but
        // every search finds nothing.
        ArrayList<ClazzItem> classList = args.getParcelableArrayList("classInfos");
        if (classList == null) {
            classList = new ArrayList<>();
        }
        allClasses.addAll(classList);
        return true;
    }

    public void search(String key) {
        keyword = key;
        filterClasses(key);
    }

    private void filterClasses(final String keyword) {
        // A null or empty key returns before touching any view, leaving the previous results and
        // empty message as they were.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This fills a new list off the main thread. Only the posted block below swaps it
                // into filteredClasses and notifies the adapter.
                final List<ClazzItem> results = new ArrayList<>();
                for (ClazzItem cls : allClasses) {
                    if (cls == null) {
                        continue;
                    }
                    String title = cls.getTitle();
                    // Filtering is a case-sensitive contains on the raw key, while highlighting
                    // ignores case and spaces. For example, key "Math" keeps "Math 101" but drops
                    // "math 101".
                    if (!StringUtils.isEmpty(title) && title.contains(keyword)) {
                        results.add(cls);
                    }
                }

                // Posting to the RecyclerView moves the swap onto the main thread, where the views
                // and adapter may be changed.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        filteredClasses = results;
                        if (filteredClasses.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Raw adapter type: onCreateViewHolder always returns a ClassSearchViewHolder, which keeps the
     * cast in onBindViewHolder valid.
     */
    private class ClassSearchAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindClassViewHolder((ClassSearchViewHolder) holder, position);
        }

        @Override
        public @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createClassViewHolder(parent, viewType);
        }

        public @NonNull
        ClassSearchViewHolder createClassViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_class, null);
            return new ClassSearchViewHolder(root);
        }

        public void bindClassViewHolder(@NonNull ClassSearchViewHolder holder, int position) {
            ClazzItem cls = filteredClasses.get(position);
            // filterClasses already drops null items and empty titles, so this guard does not
            // trigger for filtered results.
            if (cls == null || StringUtils.isEmpty(cls.getTitle())) {
                return;
            }
            SpannableString str = new SpannableString(cls.getTitle());
            // highlightMatches adds color spans directly to str before the text is set.
            highlightMatches(cls.getTitle(), keyword, str);
            holder.titleView.setText(str);
            holder.subtitleView.setText(cls.getSubtitle());
        }

        @Override
        public int getItemCount() {
            return filteredClasses.size();
        }
    }

    private class ClassSearchViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        public ClassSearchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    private void highlightMatches(String content, String match, SpannableString str) {

        // A null title becomes empty so findMatchIndexes can upper-case it; no index is then
        // found.
        if (content == null) {
            content = "";
        }

        if (StringUtils.isBlank(match)) {
            return;
        }

        // Index lists come from the upper-cased content with spaces removed from match, and each
        // span covers match without its spaces.
        List<Integer> matchs = findMatchIndexes(content, match, 0, new ArrayList<Integer>());
        for (int index : matchs) {
            int color = Color.parseColor("#FF0099FF");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // The span length is the key with its spaces removed. For example, key "a b" on title
            // "xAB" searches "AB" in "XAB", finds index 1, and colors the range 1 to 3, covering
            // "AB".
            str.setSpan(colorSpan, index, index + match.replaceAll(" ", "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Recursively collects every start index of the space-free, upper-cased match within the
     * upper-cased content, appending to and returning the given list. Each call resumes one past
     * the last hit, so overlapping hits count: "AA" in "AAA" gives 0, then 1, then no hit from
     * index 2, returning [0, 1]. Recursion also stops when a hit lands on the last character.
     */
    private static List<Integer> findMatchIndexes(String content, String match, int start, List<Integer> indexes) {
        match = match.replaceAll(" ", "").toUpperCase();
        content = content.toUpperCase();
        int index = content.indexOf(match, start);
        if (index >= 0) {
            indexes.add(index);
        }
        if (index >= 0 && index != content.length() - 1) {
            return findMatchIndexes(content, match, index + 1, indexes);
        } else {
            return indexes;
        }
    }
}

/*
 * A fragment that shows the ranked pictures in a gallery with a page counter and two arrows, all
 * built in code. showRanking always records the list in the static pageList. Only when the view
 * exists does it also copy the list into the gallery's adapter and reset the counter and arrows to
 * the first item. onCreateView replays pageList, so a ranking given before the view exists still
 * appears. currentPosition, counterText and the arrows are package-visible for the selection and
 * click listeners, which receive this fragment.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ranking of the best-libraries page (the name is the one its listeners give it): the ranked pictures in a
 * gallery with a page counter and arrows (GalleryItemSelectedListener); a tap on the selected picture opens it
 * full screen (GalleryItemClickListener). pageList is the ranking the page was last given.
 */
public class BookDownloadHelper extends Fragment {

    /**
     * Static, so the last ranking outlives this instance and a new instance starts showing it.
     */
    static List<Map<String, BestLibsInfo>> pageList = new ArrayList<>();

    int currentPosition;
    TextView counterText;
    View leftArrow;
    View rightArrow;
    private Gallery gallery;
    /**
     * The adapter's own copy of pageList; showRanking clears and refills it in place because the
     * adapter holds this instance.
     */
    private final ArrayList<Map<String, BestLibsInfo>> shown = new ArrayList<>();
    private BestLibsGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        gallery = new Gallery(getActivity());
        adapter = new BestLibsGridAdapter(getActivity(), shown);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        gallery.setOnItemClickListener(new GalleryItemClickListener(this));
        root.addView(gallery);
        counterText = new TextView(getActivity());
        root.addView(counterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        leftArrow = arrow(root, R.drawable.best_libs_arrow_left, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightArrow = arrow(root, R.drawable.best_libs_arrow_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        showRanking(pageList);
        return root;
    }

    private View arrow(FrameLayout root, int drawable, int gravity) {
        ImageView arrow = new ImageView(getActivity());
        arrow.setImageResource(drawable);
        // Both arrows start hidden; showRanking decides which ones to show.
        arrow.setVisibility(View.INVISIBLE);
        root.addView(arrow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return arrow;
    }

    /** Shows a new ranking from its first picture. */
    void showRanking(List<Map<String, BestLibsInfo>> ranking) {
        pageList = ranking != null ? ranking : new ArrayList<Map<String, BestLibsInfo>>();
        // Before onCreateView the adapter and views do not exist; the list is only stored and is
        // shown once the view is created.
        if (adapter == null) {
            return;
        }
        shown.clear();
        shown.addAll(pageList);
        adapter.notifyDataSetChanged();
        currentPosition = 0;
        // The counter starts at 1 of the size, e.g. "1/5" for five items, and is blank for an
        // empty ranking.
        counterText.setText(pageList.isEmpty() ? "" : "1/" + pageList.size());
        // At the first item there is nothing to the left. The right arrow shows only when there is
        // a second item: hidden for one item, shown for two.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(pageList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        gallery.setSelection(0);
    }
}

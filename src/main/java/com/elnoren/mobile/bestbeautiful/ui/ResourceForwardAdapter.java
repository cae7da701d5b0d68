/*
 * A fragment that shows a ViewPager with one ResourceViewHolder page per item of the static
 * pageList, under a layer holding a page counter and two arrows. The pager's adapter makes each
 * page on demand from its index, and each page reads its item from pageList, so the list must be
 * set before this fragment is shown. The starting position comes from the arguments. When it is in
 * range, the pager jumps there without animation and PageChangeListener is also called directly,
 * so the counter and arrows match the opening page without waiting for a swipe.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The full-screen pictures of a best-libraries list (the name is the one its listeners give it): one page per
 * item of pageList (ResourceViewHolder), opened at the "position" argument, with a page counter and arrows kept
 * in step by PageChangeListener; touches on the counter layer go on to the pager (TouchForwardListener).
 */
public class ResourceForwardAdapter extends Fragment {

    static final String ARG_POSITION = "position";
    /**
     * Size name put in place of "{type}" in the picture URL and also given to the cache path, so
     * both name the same size.
     */
    private static final String IMAGE_TYPE = "big";

    /**
     * Static, so it must be filled before this fragment is created; every page reads its item from
     * here.
     */
    static List<Map<String, BestLibsInfo>> pageList = new ArrayList<>();

    /**
     * These fields are package-visible for PageChangeListener and TouchForwardListener, which
     * receive this fragment.
     */
    int selectedIndex;
    TextView counterText;
    View leftArrow;
    View rightArrow;
    View pageView;
    View touchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ViewPager pager = new ViewPager(getActivity());
        pager.setId(R.id.viewPager);
        // FragmentStatePagerAdapter keeps only pages near the current one and saves the state of
        // the others, so any page may be rebuilt from its index later.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ResourceViewHolder page = new ResourceViewHolder();
                Bundle args = new Bundle();
                args.putInt(ARG_POSITION, position);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                // Read live from pageList, so the page count follows whatever list is set there.
                return pageList.size();
            }
        });
        // pageView and touchView both name the same pager.
        pageView = pager;
        touchView = pager;
        root.addView(pager);
        // The layer lies over the pager and gets touches first; TouchForwardListener passes them
        // on so that swiping still reaches the pager.
        FrameLayout layer = new FrameLayout(getActivity());
        counterText = new TextView(getActivity());
        layer.addView(counterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        leftArrow = arrow(layer, R.drawable.best_libs_arrow_left, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightArrow = arrow(layer, R.drawable.best_libs_arrow_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layer.setOnTouchListener(new TouchForwardListener(this));
        root.addView(layer);
        PageChangeListener pageListener = new PageChangeListener(this);
        pager.addOnPageChangeListener(pageListener);
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
        // An out-of-range position, e.g. 5 for a three-item list or any position for an empty
        // list, leaves the pager at its first page with no direct listener call.
        if (position >= 0 && position < pageList.size()) {
            pager.setCurrentItem(position, false);
            pageListener.onPageSelected(position);
        }
        return root;
    }

    private View arrow(FrameLayout layer, int drawable, int gravity) {
        ImageView arrow = new ImageView(getActivity());
        arrow.setImageResource(drawable);
        layer.addView(arrow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return arrow;
    }

    /** One page: the item's picture, or its text when it has none. */
    public static class ResourceViewHolder extends Fragment {

        int position;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Read on each creation, so a page rebuilt by the pager finds the same item again.
            position = getArguments().getInt(ARG_POSITION);
            // The list may be shorter than the index, or empty; such a page is a blank view.
            if (position < 0 || position >= pageList.size()) {
                return new View(getActivity());
            }
            BestLibsInfo info = pageList.get(position).get(PosterLoader.KEY_INFO);
            // An item without a picture URL shows its text instead.
            if (StringUtils.isEmpty(info.getImageUrl())) {
                TextView text = new TextView(getActivity());
                text.setText(info.getContent());
                return text;
            }
            ImageView picture = new ImageView(getActivity());
            // The default picture stays whenever no bitmap comes back below.
            picture.setImageResource(R.drawable.best_libs_default);
            // A URL containing "{type}" asks for the "big" size; a URL without it is used
            // unchanged.
            String imageUrl = info.getImageUrl().replace("{type}", IMAGE_TYPE);
            // The bitmap is looked up by the path CachePaths builds from the URL and the size
            // name.
            Bitmap bitmap = ImageLoader2.getInstance().getBitmap(CachePaths.getPrefixedImagePath(imageUrl, IMAGE_TYPE));
            if (bitmap != null) {
                picture.setImageBitmap(bitmap);
            }
            return picture;
        }
    }
}

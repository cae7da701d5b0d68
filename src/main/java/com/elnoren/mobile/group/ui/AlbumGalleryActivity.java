/*
 * Shows the images passed in "selectedBmp" full screen in a pager, starting at "position", one
 * ImagePreviewFragment per page, and returns the same list when the user goes back. Items in the
 * extra that are not ImageItem are dropped, and with none left the screen closes at once. The
 * adapter reads the images list for every page it builds.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.gartetor.common.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the chosen images ("selectedBmp") from "position", one ImagePreviewFragment per
 * page. Leaving hands the selection back under "selectedBmp" with RESULT_OK.
 */
public class AlbumGalleryActivity extends KeyboardAwareActivity {

    private ArrayList<ImageItem> images = new ArrayList<>();
    private int currentPosition;
    private String currentPath;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as any Serializable and filtered item by item, so a wrong type or a
        // missing extra gives an empty list instead of a cast failure.
        Serializable extra = getIntent().getSerializableExtra("selectedBmp");
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof ImageItem) {
                    images.add((ImageItem) item);
                }
            }
        }
        if (images.isEmpty()) {
            finish();
            return;
        }
        // Clamps the start page into range: with 3 images a "position" of 7 becomes 2 and -1
        // becomes 0.
        currentPosition = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), images.size() - 1));
        ViewPager pager = new ViewPager(this);
        // The pager needs an id so FragmentStatePagerAdapter can attach and restore its page
        // fragments.
        pager.setId(R.id.viewPager);
        setContentView(pager);
        pager.setAdapter(new PreviewAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(currentPosition);
    }

    /**
     * Called by the page that shows an image.
     */
    public void onImageShown(String path, int offset) {
        currentPath = path;
        currentPosition = offset;
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The list goes back as it came in; nothing on this screen removes images from it.
        data.putExtra("selectedBmp", images);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private class PreviewAdapter extends FragmentStatePagerAdapter {

        PreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own image, its index and the total count as arguments, which the
            // state adapter keeps when it rebuilds a page.
            Bundle args = new Bundle();
            args.putParcelable(ImagePreviewFragment.KEY_IMAGE_ITEM, images.get(position));
            args.putInt(ImagePreviewFragment.KEY_OFFSET, position);
            args.putInt(ImagePreviewFragment.KEY_TOTAL_COUNT, images.size());
            return ImagePreviewFragment.newInstance6(args);
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}

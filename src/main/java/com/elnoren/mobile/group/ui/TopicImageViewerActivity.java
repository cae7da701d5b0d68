/*
 * Static starters turn a list of urls or TopicImages into a TopicImage list and put it in the
 * intent, together with the start index and the original-image flag. onCreate reads them back,
 * clamps the index and shows a ViewPager. Its adapter builds one fragment per image from the
 * shared images list. An empty or missing list closes the screen at once.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows images full screen, one TopicImageViewerFragment per page, starting at the given index.
 * Callers pass image urls or TopicImages; canCheckOriginal lets a page load the original image.
 */
public class TopicImageViewerActivity extends KeyboardAwareActivity {

    /**
     * Intent extra keys written by createIntent and read back in onCreate.
     */
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_CAN_CHECK_ORIGINAL = "canCheckOriginal";

    /**
     * Set once in onCreate and read by the pager adapter for every page and for the page count.
     */
    private ArrayList<TopicImage> images;

    /**
     * The images as TopicImages: a String becomes a TopicImage of that url, a TopicImage is kept,
     * anything else is skipped.
     */
    static ArrayList<TopicImage> toTopicImages(List<?> items) {
        ArrayList<TopicImage> list = new ArrayList<>();
        if (items == null) {
            return list;
        }
        for (Object item : items) {
            if (item instanceof TopicImage) {
                list.add((TopicImage) item);
            } else if (item instanceof String) {
                // A bare url serves as both the full image and the thumbnail.
                TopicImage image = new TopicImage();
                image.setImgUrl((String) item);
                image.setLitimg((String) item);
                list.add(image);
            }
        }
        return list;
    }

    public static Intent createIntent(Context context, List<?> images, int index, boolean canCheckOriginal) {
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        // The list is always non-null here. A null or all-skipped input gives an empty list, which
        // onCreate then closes on.
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, toTopicImages(images));
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_CAN_CHECK_ORIGINAL, canCheckOriginal);
        return intent;
    }

    public static void start(Context context, List<?> images, int index) {
        start(context, images, index, false);
    }

    public static void start(Context context, List<?> images, int index, boolean canCheckOriginal) {
        Intent intent = createIntent(context, images, index, canCheckOriginal);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added for application or service contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start.
     */
    public static void launch(Context context, List<?> images, int index, boolean canCheckOriginal) {
        start(context, images, index, canCheckOriginal);
    }

    /**
     * Same as start.
     */
    public static void startImageViewer(Context context, List<?> images, int index, boolean canCheckOriginal) {
        start(context, images, index, canCheckOriginal);
    }

    /**
     * Same as start.
     */
    public static void startPreview(Context context, List<?> images, int index, boolean canCheckOriginal) {
        start(context, images, index, canCheckOriginal);
    }

    public static void startForResult(Fragment fragment, List<?> images, int index, boolean canCheckOriginal, int requestCode) {
        // Builds the intent from the fragment's context, and the result comes back to the
        // fragment's onActivityResult with requestCode.
        fragment.startActivityForResult(createIntent(fragment.getContext(), images, index, canCheckOriginal), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        final boolean canCheckOriginal = getIntent().getBooleanExtra(EXTRA_CAN_CHECK_ORIGINAL, false);
        // The index is clamped into the list: with 3 images, an index of 7 becomes 2 and -1
        // becomes 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), images.size() - 1));
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.viewPager);
        setContentView(pager);
        // canCheckOriginal is read once and given to the adapter, so every page gets the same
        // flag.
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), canCheckOriginal));
        pager.setCurrentItem(index);
    }

    /**
     * A state pager adapter keeps only nearby pages as fragments and saves the state of the
     * others, so a long image list does not hold every fragment at once.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final boolean canCheckOriginal;

        ImagePagerAdapter(FragmentManager fm, boolean canCheckOriginal) {
            super(fm);
            this.canCheckOriginal = canCheckOriginal;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Each page gets its image, its position and the total count. ARG_CAN_CLICK_CLOSE is
            // set to true for every page.
            args.putParcelable(TopicImageViewerFragment.ARG_IMAGE_ITEM, images.get(position));
            args.putInt(TopicImageViewerFragment.ARG_OFFSET, position);
            args.putInt(TopicImageViewerFragment.ARG_TOTAL_COUNT, images.size());
            args.putBoolean(TopicImageViewerFragment.ARG_CAN_CHECK_ORI_IMG, canCheckOriginal);
            args.putBoolean(TopicImageViewerFragment.ARG_CAN_CLICK_CLOSE, true);
            return TopicImageViewerFragment.newInstance(args);
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}

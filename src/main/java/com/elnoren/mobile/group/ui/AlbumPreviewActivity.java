/*
 * Full-screen preview of album images with a check box and a confirm button underneath. The pages
 * come from "showImgList" and then, when asked, from the media store rows of one folder, while
 * selectedImages starts from the "selectedBmp" extra and is matched to pages by file path. Each
 * change of page or check goes through updateCheckBox, which redraws the box and the counter on
 * the button. Every exit goes through finishWith, so a RESULT_OK result is set even on back.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.gartetor.common.ImageItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through an album's images from "position" so the user can check or uncheck them (up to
 * "imgChooseMax"). The images come in "showImgList", or, for large folders ("isLoadImgsFromDB"),
 * are read from the media store by "imgFolderId". The result holds the selection under
 * "selectedImages" and "backType": 0 when the user goes back to keep choosing, 1 when confirmed.
 */
public class AlbumPreviewActivity extends KeyboardAwareActivity {

    /**
     * Pages of the pager in display order; media store rows are appended after any passed list.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * The current selection; whether an image is in it is decided by image path, not by object
     * identity.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Selection limit, 9 when "imgChooseMax" is absent.
     */
    private int maxCount;
    private ViewPager pager;
    private CheckBox checkBox;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("imgChooseMax", 9);
        addItems(images, intent.getSerializableExtra("showImgList"));
        if (intent.getBooleanExtra("isLoadImgsFromDB", false)) {
            loadBucket(intent.getStringExtra("imgFolderId"));
        }
        addItems(selectedImages, intent.getSerializableExtra("selectedBmp"));
        // With nothing to show, the screen returns at once with backType 0 and the selection it
        // was given.
        if (images.isEmpty()) {
            finishWith(0);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(this);
        bar.addView(checkBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(this);
        bar.addView(okButton);
        root.addView(bar);
        setContentView(root);

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCheckBox();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckClicked();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing checked takes the image on screen as the single choice.
                if (selectedImages.isEmpty()) {
                    selectedImages.add(images.get(pager.getCurrentItem()));
                }
                finishWith(1);
            }
        });
        // The start page is clamped into range, so a "position" past the end opens the last image.
        pager.setCurrentItem(Math.max(0, Math.min(intent.getIntExtra("position", 0), images.size() - 1)));
        // Called directly so the box and counter are right for the first page even when no page
        // change is reported.
        updateCheckBox();
    }

    @SuppressWarnings("unchecked")
    private static void addItems(List<ImageItem> target, Serializable extra) {
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof ImageItem) {
                    target.add((ImageItem) item);
                }
            }
        }
    }

    /**
     * Reads the folder's images newest first by modification date; each row's id and file path
     * become one ImageItem.
     */
    private void loadBucket(String bucketId) {
        if (bucketId == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The resolver can return null, in which case only the passed list is shown.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setImageId(cursor.getString(0));
                item.setImagePath(cursor.getString(1));
                images.add(item);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    /**
     * Gives the position in selectedImages of the image with the same path, or -1; a selected item
     * with a null path never matches.
     */
    private int indexOfSelected(ImageItem item) {
        for (int i = 0; i < selectedImages.size(); i++) {
            String path = selectedImages.get(i).getImagePath();
            if (path != null && path.equals(item.getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap on an unchecked image while maxCount are already selected adds nothing; updateCheckBox
     * then sets the box back to unchecked, undoing the toggle the CheckBox made by itself on
     * click.
     */
    private void onCheckClicked() {
        ImageItem item = images.get(pager.getCurrentItem());
        int index = indexOfSelected(item);
        if (index >= 0) {
            selectedImages.remove(index);
        } else if (selectedImages.size() < maxCount) {
            selectedImages.add(item);
        }
        updateCheckBox();
    }

    private void updateCheckBox() {
        checkBox.setChecked(indexOfSelected(images.get(pager.getCurrentItem())) >= 0);
        // Example: with 2 of 9 selected the label reads OK(2/9); with none it is plain OK.
        okButton.setText(getString(android.R.string.ok) + (selectedImages.isEmpty() ? ""
                : "(" + selectedImages.size() + "/" + maxCount + ")"));
    }

    /**
     * The result code is RESULT_OK for both kinds of exit, so the caller must read backType to
     * tell them apart.
     */
    private void finishWith(int backType) {
        Intent data = new Intent();
        data.putExtra("backType", backType);
        data.putExtra("selectedImages", selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(0);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are plain views and the view itself is the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that view from the
            // container.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = images.get(position).getImagePath();
            if (path != null) {
                // Loads the file straight into the view; an image without a path shows as an empty
                // page.
                imageView.setImageURI(Uri.fromFile(new File(path)));
            }
            container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Reads the image list and the start position from the intent, then builds a bar with a back label
 * and a position counter above a ViewPager. ImagePagerAdapter creates one
 * SubsamplingScaleImageView per page on demand: a URL goes through Glide's download into
 * DownloadedImageTarget, which sets the file path once it is ready, and an existing local path is
 * set at once. The page listener keeps the counter in step with the pager.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through images (extra "images": their URLs or local paths) from the one at "current",
 * each shown zoomable; a URL is downloaded to a file first (DownloadedImageTarget), so large
 * images are tiled. The back button closes the viewer.
 */
public class ViewImageActivity extends Activity {

    /**
     * Never null after onCreate: a missing extra becomes an empty list, which gives zero pages and
     * a blank counter.
     */
    ArrayList<String> images;
    int current;
    ViewPager pager;
    TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            images = new ArrayList<>();
        }
        // Defaults to 0; an out-of-range value is ignored when the pager is positioned.
        current = getIntent().getIntExtra("current", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView back = new TextView(this);
        back.setText(R.string.back);
        back.setOnClickListener(new BackClickListener(this));
        bar.addView(back);
        indexView = new TextView(this);
        bar.addView(indexView);
        root.addView(bar);
        pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // An index outside the list is ignored and the pager stays on the first page, e.g. current
        // 5 with 3 images shows page 1; false jumps to the page without a scroll animation.
        if (current >= 0 && current < images.size()) {
            pager.setCurrentItem(current, false);
        }
        // Sets the counter for the starting page, which onPageSelected does not cover when the
        // pager stays at 0; with 3 images and current 1 it reads "2/3".
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions are 0-based, so the counter adds 1; an empty list shows an empty string
        // instead of "1/0".
        indexView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so each view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(ViewImageActivity.this);
            String image = images.get(position);
            if (image != null && (image.startsWith("http://") || image.startsWith("https://"))) {
                // The view is added to the container before the download finishes;
                // DownloadedImageTarget sets its image later.
                Glide.with(ViewImageActivity.this).load(image).downloadOnly(new DownloadedImageTarget(ViewImageActivity.this, imageView));
            } else if (image != null && new File(image).exists()) {
                imageView.setImage(ImageSource.uri(image));
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page's view; if the page comes back, instantiateItem creates and loads a
            // new one.
            container.removeView((View) object);
        }
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final ViewImageActivity activity;

        BackClickListener(ViewImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler so the click is timed; keep them first and
            // last.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Closes the image viewer.
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Glide target that receives the downloaded image as a File and hands its path to the subsampling
     * view, so large images are tiled instead of decoded whole.
     */
    static class DownloadedImageTarget extends SimpleTarget<File> {
        final ViewImageActivity activity;
        final SubsamplingScaleImageView imageView;

        DownloadedImageTarget(ViewImageActivity activity, SubsamplingScaleImageView subsamplingScaleImageView) {
            this.activity = activity;
            this.imageView = subsamplingScaleImageView;
        }

        @Override
        public void onResourceReady(@NonNull File resource, @Nullable GlideAnimation<? super File> glideAnimation) {
            // Uses the file path rather than a bitmap.
            this.imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
        }
    }
}

/*
 * Shared editor screen for replies, where a subclass supplies the content, the send check and the
 * sending. onCreateView binds the layout and wires the text watcher, the send button, the image
 * tip and the blank-area click, and only then calls initViews so a subclass finds every field set.
 * imageItems is the one list of attached images: the album result adds to it, a tap on a thumbnail
 * removes from it, and refreshViews redraws the grid and counter and asks updateSendButton again.
 * close marks the fragment closed before it finishes the activity.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a reply editor page: a text field, a grid of picked images (at most maxImageCount, added
 * through AlbumActivity; a tap on a picked image takes it out again), a send button and a loading
 * cover. A subclass sets up its content in initViews, shows whether sending is possible in
 * updateSendButton and sends in onSend; back, or a tap on the blank area around the editor, calls
 * onBack.
 */
public abstract class BaseReplyFragment extends BaseFragment {
    /**
     * Request code for the album screen, matched in onActivityResult.
     */
    protected static final int REQUEST_ALBUM = 65509;

    /**
     * Host activity kept from onAttach, which runs before onCreateView; used for views, system
     * services and finishing.
     */
    protected Activity activity;
    protected View headerView;
    protected AtToInBlueEditText replyEditText;
    protected Button sendButton;
    protected View loadingView;
    protected View imageTipView;
    protected TextView imageCountView;
    protected ImageAdapter imageAdapter;
    /**
     * Attached images in display order; the album result handler never lets it grow past
     * maxImageCount.
     */
    protected List<ImageItem> imageItems = new ArrayList<ImageItem>();
    /**
     * Copy of imageItems.size() taken in refreshViews; it lags behind the list until that runs.
     */
    protected int imageCount;
    protected int maxImageCount = 9;
    /**
     * Set by close so late callbacks can tell through isClosed that the page is going away.
     */
    private boolean closed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_base_reply, container, false);
        headerView = contentView.findViewById(R.id.viewTitleBar);
        replyEditText = (AtToInBlueEditText) contentView.findViewById(R.id.etReplyText);
        sendButton = (Button) contentView.findViewById(R.id.btnSubmit);
        loadingView = contentView.findViewById(R.id.viewLoading);
        imageTipView = contentView.findViewById(R.id.tvTip);
        imageCountView = (TextView) contentView.findViewById(R.id.tvImageCount);
        GridView imageGrid = (GridView) contentView.findViewById(R.id.gv_images);
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        // The loading cover starts hidden.
        loadingView.setVisibility(View.GONE);

        // The root is the blank area around the editor, so a tap outside the content leaves the
        // same way as back.
        contentView.findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        imageTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        // Runs last so a subclass can use every view and the adapter set above.
        initViews(contentView);
        return contentView;
    }

    protected abstract void initViews(View contentView);

    /**
     * Called whenever the text or the picked images change.
     */
    protected abstract void updateSendButton();

    protected abstract void onSend();

    protected void onBack() {
        close();
    }

    @Override
    public boolean onBackPressed() {
        onBack();
        return true;
    }

    /**
     * Shows the picked images and their count ("3/9") and updates the send button.
     */
    protected void refreshViews() {
        imageCount = imageItems.size();
        imageCountView.setText(imageCount + "/" + maxImageCount);
        imageAdapter.refresh();
        updateSendButton();
    }

    /**
     * The album offers only as many images as are still free.
     */
    protected void openAlbum() {
        // Example: with 9 allowed and 3 attached the album may pick 6; with 9 attached the call
        // does nothing.
        if (imageItems.size() >= maxImageCount) {
            return;
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("canChooseOriginalImg", 0);
        intent.putExtra(ImageAlbumFragment.IMG_MAX_SIZE_KEY, maxImageCount - imageItems.size());
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes leave the images unchanged.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            if (list != null) {
                for (ImageItem item : list) {
                    // Items beyond the free slots are skipped one by one rather than the whole
                    // pick being rejected, so the list stops at maxImageCount.
                    if (imageItems.size() < maxImageCount) {
                        imageItems.add(item);
                    }
                }
                refreshViews();
            }
        }
    }

    /**
     * Hides the keyboard and finishes the host activity; loader results arriving later see
     * isClosed() and are dropped.
     */
    public void close() {
        // Set first so isClosed is already true while the activity finishes.
        closed = true;
        if (replyEditText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the edit field's window token to close the keyboard before the activity goes.
            imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        }
        activity.finish();
    }

    public boolean isClosed() {
        return closed || isFinishing();
    }

    /**
     * The picked images, then an add cell while fewer than maxImageCount are picked.
     */
    public class ImageAdapter extends BaseAdapter {

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With 3 of 9 attached there are 4 cells, the last being the add cell; with 9 of 9
            // there are 9 and no add cell.
            return imageItems.size() < maxImageCount ? imageItems.size() + 1 : imageItems.size();
        }

        @Override
        public Object getItem(int position) {
            // null marks the add cell at the end.
            return position < imageItems.size() ? imageItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; new ones are 72dp squares cropped to fill.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = DensityUtils.dp2px(activity, 72);
                imageView = new ImageView(activity);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final ImageItem item = (ImageItem) getItem(position);
            if (item == null) {
                imageView.setImageResource(R.drawable.ic_menu_add);
            } else {
                // An image from the server carries its url as path; a picked one is a local file.
                String path = item.getImagePath();
                ActivityUtils.loadImage(activity, item.isFromServer() ? path : "file://" + path, imageView, R.drawable.ic_default_image);
            }
            // The listener is set on every bind because a recycled cell may now show a different
            // item or the add cell.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        openAlbum();
                    } else {
                        // Removing by object takes out this exact item; refreshViews then recounts
                        // and brings back the add cell if the grid had been full.
                        imageItems.remove(item);
                        refreshViews();
                    }
                }
            });
            return imageView;
        }
    }
}

/*
 * Every public bind method ends in bind. bind clears the old children and collects up to six
 * tiles, images first and then attachments. It then lays them out in rows of three equal squares.
 * Tile size comes from the screen width, not the view's measured width, so binding works before
 * layout. Image tiles load their picture through ActivityUtils with a default drawable, and
 * attachment tiles show the attachment title as centred text of up to three lines.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The thumbnail strip of a feed, topic or note row: images three to a row, at most two rows
 * (the "more" flag the callers pass says the item has more images than fit), followed by a tile
 * for each attachment shown with the images. Clicks go to the row itself.
 */
public class ShareDynamicItemImageLayout extends LinearLayout {

    /**
     * COLUMNS times MAX_ROWS gives the cap of six tiles.
     */
    private static final int COLUMNS = 3;
    private static final int MAX_ROWS = 2;

    private boolean choiceModel;

    public ShareDynamicItemImageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ShareDynamicItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * In choice mode (a row that can be checked) the strip takes no touches of its own.
     */
    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
        // Turning clickability off in choice mode lets touches pass to the parent row.
        setClickable(!choiceModel);
    }

    public void setTopicImageList(List<? extends TopicImage> images) {
        // Computes the more flag itself: seven images give true, six or fewer give false.
        bind(images, null, images != null && images.size() > COLUMNS * MAX_ROWS);
    }

    public void setImageList(List<? extends TopicImage> images, boolean more) {
        bind(images, null, more);
    }

    public void bindTopicImages(List<? extends TopicImage> images, boolean more) {
        bind(images, null, more);
    }

    public void bindTopicImagesAndAttachments(List<? extends TopicImage> images, List<Attachment> attachments, boolean more) {
        bind(images, attachments, more);
    }

    public void bindAttachmentList(List<? extends TopicImage> images, List<Attachment> attachments, boolean more) {
        bind(images, attachments, more);
    }

    public void bindImagesAndAttachment(List<? extends TopicImage> images, Attachment attachment, boolean more) {
        // Wraps the single attachment in a one-element list; null adds no attachment tile.
        bind(images, attachment == null ? null : Collections.singletonList(attachment), more);
    }

    private void bind(List<? extends TopicImage> images, List<Attachment> attachments, boolean more) {
        // Clearing first makes rebinding a recycled row replace its old tiles instead of adding to
        // them.
        removeAllViews();
        List<Object> tiles = new ArrayList<>();
        int maxTiles = COLUMNS * MAX_ROWS;
        if (images != null) {
            for (TopicImage image : images) {
                // Attachments only fill the slots images leave: 5 images and 3 attachments show
                // all 5 images and 1 attachment.
                if (tiles.size() >= maxTiles) {
                    break;
                }
                tiles.add(image);
            }
        }
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (tiles.size() >= maxTiles) {
                    break;
                }
                tiles.add(attachment);
            }
        }
        int gap = DensityUtils.dp2px(getContext(), 5);
        // Example with a 1080px screen at density 3: gap = 15, width = 1080 - 90 = 990, size =
        // (990 - 30) / 3 = 320px. Integer division drops any remainder.
        int width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 30);
        int size = (width - gap * (COLUMNS - 1)) / COLUMNS;
        LinearLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            // A new row starts at tiles 0, 3, and so on, so row is never null when a tile is
            // added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top gap.
                if (i > 0) {
                    rowParams.topMargin = gap;
                }
                addView(row, rowParams);
            }
            LayoutParams params = new LayoutParams(size, size);
            // Only the second and third tiles of a row get a left gap, so the outer edges carry no
            // margin.
            if (i % COLUMNS > 0) {
                params.leftMargin = gap;
            }
            Object tile = tiles.get(i);
            if (tile instanceof TopicImage) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(imageView, params);
                String url = urlOf((TopicImage) tile);
                // With no usable url the ImageView stays empty, with no default drawable.
                if (!TextUtils.isEmpty(url)) {
                    ActivityUtils.loadImage(getContext(), url, imageView, R.drawable.bg_img_default, R.drawable.bg_img_default, size, size);
                }
            } else {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(3);
                textView.setText(((Attachment) tile).getTitle());
                row.addView(textView, params);
            }
        }
    }

    /**
     * Tries getLitimg, then getImgUrl, then getLocalPath; the last may still be empty or null,
     * which the caller checks.
     */
    private static String urlOf(TopicImage image) {
        if (!TextUtils.isEmpty(image.getLitimg())) {
            return image.getLitimg();
        }
        if (!TextUtils.isEmpty(image.getImgUrl())) {
            return image.getImgUrl();
        }
        return image.getLocalPath();
    }
}

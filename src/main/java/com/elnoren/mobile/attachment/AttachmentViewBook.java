/*
 * Shows a book attachment as a card with a cover, a title, optional content text and, when
 * editable, a remove button. bindData binds only attachments of TYPE_BOOK with a book payload;
 * anything else resets the listeners. buildCoverUrl rewrites the cover URL to request an image
 * 68dp wide, with a height scaled by the rw and rh parameters in the URL. Card taps are debounced
 * with CommonUtils.isFastClick before they reach callback.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttBook;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewBook extends AttachmentView {
    private CircleImageView coverView;
    private TextView titleView;             //名字
    private TextView contentView;
    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout, so initViews finds its children.
        inflate(getContext(), R.layout.attachment_view_book, this);
        initViews();
    }

    private void initViews() {
        coverView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        removeView = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.rlContainer);
    }

    @Override
    public void bindData() {
        // Only type 39 with a book payload is bound.
        if (attachment == null
                || attachment.getAttachmentType() != Attachment.TYPE_BOOK
                || attachment.getAtt_book() == null) {
            resetView();
            return;
        }
        AttBook attBook = attachment.getAtt_book();
        // The default header drawable shows while the cover loads and stays if the load fails.
        ActivityUtils.loadImage(getContext(), buildCoverUrl(attBook.getBookCoverUrl()), coverView, R.drawable.bg_img_default_att_header);

        titleView.setText(attBook.getBookTitle());

        String bookContent = attBook.getBookContent();
        // Empty content hides the text view; otherwise the text is set and the view is shown.
        if (StringUtils.isEmpty(bookContent)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(bookContent);
            contentView.setVisibility(VISIBLE);
        }

        // 是否可删除
        if (status == STATUS_EDITABLE) {
            // In the editable case the tap notifies the remove listeners. The other branch only
            // hides the button and leaves any listener it already had.
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }
        // Runs after the button's visibility is set, because the margin depends on it.
        setRightMargin(removeView, containerView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A tap that isFastClick reports as too quick returns early, but still calls
                // onClickEventExit so each enter has a matching exit.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // There is no null check here, so callback must be non-null whenever a tap
                // arrives.
                callback.onOperation(attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private String buildCoverUrl(String bookCoverUrl) {
        // 对url进行处理
        if (!StringUtils.isEmpty(bookCoverUrl)) {
            int sizePx = DensityUtils.dpToPx(getContext(), 68);
            int rw = 0, rh = 0;
            try {
                // A value that fails to parse leaves that dimension at 0 (a value parsed earlier
                // stays), and the height then falls back to sizePx, giving a square.
                String string_rw = NetworkUtils.getUrlParam(bookCoverUrl, "rw");
                if (!StringUtils.isEmpty(string_rw)) {
                    rw = Integer.parseInt(string_rw);
                }
                String string_rh = NetworkUtils.getUrlParam(bookCoverUrl, "rh");
                if (!StringUtils.isEmpty(string_rh)) {
                    rh = Integer.parseInt(string_rh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int height;
            if (rw != 0 && rh != 0) {
                // The arithmetic is on ints. With rw=600, rh=800 and sizePx=204, 800*204/600 =
                // 272; the division truncates before Math.round receives the value.
                height = Math.round(rh * sizePx / rw);
            } else {
                height = sizePx;
            }
            // The width is sizePx and the height is the computed value; the final argument 1 is
            // passed as given.
            bookCoverUrl = ActivityUtils.buildImageUrl(bookCoverUrl,
                    sizePx, height, 1);
        }
        return bookCoverUrl;
    }
}

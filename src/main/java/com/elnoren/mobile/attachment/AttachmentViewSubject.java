/*
 * Displays subject, newspaper, RSS and periodical attachments in one of two layouts. A subject
 * whose category is 0 gets a subject card with logo, title and description; any other category
 * gets a chapter card whose source line says where the chapter comes from. The constructor
 * installs callback2 as the callback: it sends ordinary taps to defaultCallback and source taps to
 * AttachmentOpener.openSubject. On every call, bindData validates the type, picks the layout,
 * sizes logo URLs through resizeImageUrl, and binds the remove icon and click listeners.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttSubject;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewSubject extends AttachmentView {

    /**
     * Extends the plain operation callback with a second event, fired when the chapter's source
     * line is tapped.
     */
    public interface SubjectCallback extends OperationCallback {
        void onSubjectOpen(Attachment attachment);
    }

    private LinearLayout subjectLayout;
    private CircleImageView subjectIconView;
    private TextView subjectTitleView;
    private TextView subjectAuthorView;

    private LinearLayout chapterLayout;
    private CircleImageView chapterIconView;
    private TextView chapterTitleView;
    private TextView chapterSourceView;

    private ImageView removeView;
    /**
     * Default callback installed by the constructor. Card taps go to defaultCallback, and
     * source-line taps open the subject with this view's context.
     */
    private SubjectCallback callback2 = new SubjectCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            defaultCallback.onOperation(attachment);
        }

        @Override
        public void onSubjectOpen(Attachment attachment) {
            AttachmentOpener.openSubject(getContext(), attachment);
        }
    };

    public AttachmentViewSubject(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_subject, this, true);
        // Assigned right after inflation so a callback exists before the first bindData, even if
        // the caller never supplies one.
        callback = callback2;
        subjectLayout = (LinearLayout) findViewById(R.id.subject);
        subjectIconView = (CircleImageView) findViewById(R.id.iv_subject_icon);
        subjectTitleView = (TextView) findViewById(R.id.tv_subject_title);
        subjectAuthorView = (TextView) findViewById(R.id.tv_subject_author);
        chapterLayout = (LinearLayout) findViewById(R.id.chapter);
        chapterIconView = (CircleImageView) findViewById(R.id.iv_chapter_icon);
        chapterTitleView = (TextView) findViewById(R.id.tv_chapter_title);
        chapterSourceView = (TextView) findViewById(R.id.tv_chapter_source);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void setOperationCallback(OperationCallback callback) {
        super.setOperationCallback(callback);
    }

    private void bindClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps flagged by CommonUtils.isFastClick are dropped before reaching the
                // callback.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });

        chapterSourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a SubjectCallback receives source taps. They are ignored when the callback
                // implements only OperationCallback or when this view is not clickable.
                if (isClickable() && callback instanceof SubjectCallback) {
                    ((SubjectCallback) callback).onSubjectOpen(attachment);
                }
            }
        });
    }

    @Override
    public void bindData() {
        // A null attachment yields type 0; the null check below resets the view whatever 0
        // matches.
        int attachmentType = attachment != null ? attachment.getAttachmentType() : 0;
        boolean isValidType = attachmentType == Attachment.TYPE_SUBJECT;
        isValidType = isValidType || attachmentType == Attachment.TYPE_NEWSPAPER;
        isValidType = isValidType || attachmentType == Attachment.TYPE_RSS;
        isValidType = isValidType || attachmentType == Attachment.TYPE_PERIODICAL;

        // Any of these resets the card: no attachment, no subject data, or a type outside the four
        // accepted ones.
        if (attachment == null || attachment.getAtt_subject() == null || !isValidType) {
            resetView();
            return;
        }
        AttSubject subject = attachment.getAtt_subject();
        // Category 0 selects the subject layout; every other value, negatives included, selects
        // the chapter layout.
        if (subject.getCategory() == 0) {
            subjectLayout.setVisibility(View.VISIBLE);
            chapterLayout.setVisibility(View.GONE);
            // An empty logo hides the icon; otherwise the sized URL is loaded, with
            // R.drawable.ic_default_image passed as the default image.
            if (StringUtils.isEmpty(subject.getSubjectLogo())) {
                subjectIconView.setVisibility(View.GONE);
            } else {
                ActivityUtils.loadImage(getContext(), resizeImageUrl(subject.getSubjectLogo()),
                        subjectIconView, R.drawable.ic_default_image);
                subjectIconView.setVisibility(View.VISIBLE);
            }
            subjectTitleView.setText(subject.getSubjectTitle());
            subjectAuthorView.setText(subject.getSubjectDescription());
        } else {
            subjectLayout.setVisibility(View.GONE);
            chapterLayout.setVisibility(View.VISIBLE);
            chapterTitleView.setText(subject.getChapterTitle());
            if (StringUtils.isEmpty(subject.getChapterLogo())) {
                chapterIconView.setVisibility(View.GONE);
            } else {
                ActivityUtils.loadImage(getContext(), resizeImageUrl(subject.getChapterLogo()),
                        chapterIconView, R.drawable.ic_default_image);
                chapterIconView.setVisibility(View.VISIBLE);
            }
            String from = "来自-";
            String fromType = "";
            // The source text prefers the subject title in book-title brackets, so a title T gives
            // the prefix followed by 《T》. Without a title it falls back to a bracketed label for
            // the attachment type.
            if (!StringUtils.isEmpty(subject.getSubjectTitle())) {
                fromType = "《" + subject.getSubjectTitle() + "》";
            } else {
                if (attachment.getAttachmentType() == Attachment.TYPE_SUBJECT) {
                    fromType = "[专题]";
                } else if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL) {
                    fromType = "[期刊]";
                } else if (attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER) {
                    fromType = "[报纸]";
                } else if (attachment.getAttachmentType() == Attachment.TYPE_RSS) {
                    fromType = "[网络阅读]";
                }
            }
            from += fromType;
            // The first three characters, the prefix including its dash, are gray and everything
            // from index 3 on is blue. This depends on the prefix staying exactly three characters
            // long.
            SpannableString chapterSource = new SpannableString(from);
            chapterSource.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chapterSource.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chapterSourceView.setText(chapterSource);
        }
        // Unlike the other cards, setRightMargin runs here only when status is 1, and against
        // whichever of the two layouts is visible.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRemove();
                }
            });
            if (subjectLayout.getVisibility() == VISIBLE) {
                setRightMargin(removeView, subjectLayout);
            }
            if (chapterLayout.getVisibility() == VISIBLE) {
                setRightMargin(removeView, chapterLayout);
            }
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        // Rebound on every bind; both listeners read the attachment and callback fields at click
        // time.
        bindClickListeners();
    }

    /**
     * Returns the logo unchanged when it is empty. Otherwise it asks
     * ActivityUtils.getSizedImageUrl for a 68dp-wide version whose height keeps the aspect ratio
     * given by the URL's rw and rh parameters.
     */
    private String resizeImageUrl(String logo) {
        if (!StringUtils.isEmpty(logo)) {
            int w = DensityUtils.dip2px(getContext(), 68);
            int targetHeight = 0;
            int h;
            int width = 0;
            try {
                String rw = NetworkUtils.getUrlParameter(logo, "rw");
                // If parsing rw throws, width stays 0; if parsing rh throws, h is set to 0. Either
                // way the size falls back to a square.
                width = StringUtils.isEmpty(rw) ? 0 : Integer.parseInt(rw);
                String rh = NetworkUtils.getUrlParameter(logo, "rh");
                h = StringUtils.isEmpty(rh) ? 0 : Integer.parseInt(rh);
            } catch (Exception e){
                e.printStackTrace();
                h = 0;
            }
            if (width != 0 && h != 0) {
                // h * w is divided as integers before Math.round sees it. For example, rw=200,
                // rh=100 and w=136 px give 100 * 136 / 200 = 68.
                targetHeight = Math.round(h * w / width);
            } else {
                // Missing or zero dimensions give a square target of w by w.
                targetHeight = w;
            }
            logo = ActivityUtils.getSizedImageUrl(logo, w, targetHeight, 1);
        }
        return logo;
    }
}

/*
 * Renders a group topic attachment: an optional image, a title, content and a line naming the
 * group the topic came from. bindData builds a sized URL for the topic's first image and sets the
 * texts. It then styles title and content by which of them ended up visible, and binds the remove
 * icon and a card tap that goes to defaultCallback. setTitleAndContentText puts in fixed titles
 * for image-only and fully empty topics. resetView also clears the group line's listeners.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttTopic;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 话题附件样式
 *
 */
public class AttachmentViewTopic extends AttachmentView {


    private TextView tagView;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView groupView;
    private ViewGroup containerView;
    private View removeView;
    /**
     * Max lines as read from the layout, kept so bindData can restore them after an earlier bind
     * cut the title to one line.
     */
    private int titleMaxLines;

    public AttachmentViewTopic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_topic, this, true);
        tagView = (TextView) findViewById(R.id.tv_tag);
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // Captured before any bind changes the title's max lines.
        titleMaxLines = titleView.getMaxLines();
        contentView = (TextView) findViewById(R.id.tvContent);
        groupView = (TextView) findViewById(R.id.tvGroup);
        removeView = findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public void resetView() {
        super.resetView();
        // Clears the group line's click and long-click listeners on top of the base reset.
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }

    @Override
    public void bindData() {
        // Resets unless this is a topic-type attachment that carries topic data.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_TOPIC
                || attachment.getAtt_topic() == null) {
            resetView();
            return;
        }

        AttTopic topic = attachment.getAtt_topic();
        // Built before the texts are set; setTitleAndContentText computes the same URL again for
        // its own check.
        String imageUrl = buildImageUrl(topic);
        setTitleAndContentText(topic);

        // 填充图片
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            // With both title and content showing, the title is cut to one line and the content is
            // drawn small and gray beneath it.
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            if (StringUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                ActivityUtils.loadImage(getContext(), imageUrl, imageView,
                        R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Otherwise the title gets its layout max lines back, so a view reused from a two-text
            // bind does not stay at one line.
            titleView.setMaxLines(titleMaxLines);
            if (StringUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                ActivityUtils.loadImage(getContext(), imageUrl, imageView,
                        R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }

            // Content alone is promoted to 15sp dark text as the card's main line. In every other
            // case, such as title only, it keeps the small gray style even while hidden.
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(15);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        bindRemoveButton();
        // Runs after bindRemoveButton so the margin is applied with the icon's visibility for this
        // bind.
        setRightMargin(removeView, containerView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to defaultCallback, so the callback field is not consulted for
                // card taps here.
                defaultCallback.onOperation(attachment);
            }
        });
    }

    /**
     * Status 1 shows the icon and binds notifyRemove; other values hide it and clear its listener.
     */
    private void bindRemoveButton() {
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRemove();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
    }

    /**
     * 设置标题和内容文本
     *
     */
    private void setTitleAndContentText(AttTopic detail) {
        if (StringUtils.isEmpty(detail.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(detail.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        if (StringUtils.isEmpty(detail.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(detail.getContent());
            contentView.setVisibility(VISIBLE);
        }

        // 纯图片自动添加 “图片”
        if (detail.getImages() != null && !detail.getImages().isEmpty()
                && StringUtils.isEmpty(detail.getTitle())
                && StringUtils.isEmpty(detail.getContent())) {
            // Applies when the topic has at least one image but an empty title and content; the
            // title is made visible with a fixed label so the card has text.
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }

        String from = "来自-";
        // The topic must carry a group, whose name follows the three-character prefix. The spans
        // below colour the prefix gray and the rest blue.
        String fromType = detail.getAtt_group().getName();
        from += fromType;
        SpannableString fromSource = new SpannableString(from);
        fromSource.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fromSource.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(fromSource);
        // This checks whether the current topic has an image. The else branch hides the tag, and
        // the fallback branch shows it.
        if (titleView.getVisibility() == GONE && contentView.getVisibility() == GONE && StringUtils.isEmpty(buildImageUrl(detail))) {
            // Only reachable for a topic with no title, no content and no images, because a
            // non-empty image list already made the title visible above. A fixed label and the tag
            // view are then shown.
            titleView.setText("话题");
            titleView.setVisibility(VISIBLE);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the topic has no images, and the first URL untouched when it is empty.
     * Otherwise it returns that URL rewritten to a 50dp-wide size that keeps the rw/rh aspect
     * ratio.
     */
    private String buildImageUrl(AttTopic detail) {
        String url = null;
        int w = DensityUtils.dip2px(getContext(), 50);
        int targetHeight;
        if (detail.getImages() != null && !detail.getImages().isEmpty()) {
            List<String> topicImages = detail.getImages();
            url = topicImages.get(0);
            if (!StringUtils.isEmpty(url)) {
                int width;
                int h;
                try {
                    String rw = NetworkUtils.getUrlParameter(url, "rw");
                    width = StringUtils.isEmpty(rw) ? 0 : Integer.parseInt(rw);
                    String rh = NetworkUtils.getUrlParameter(url, "rh");
                    h = StringUtils.isEmpty(rh) ? 0 : Integer.parseInt(rh);
                } catch (Exception e) {
                    // Any parsing failure resets both dimensions, which leads to the square
                    // fallback below.
                    width = 0;
                    h = 0;
                    e.printStackTrace();
                }

                if (width != 0 && h != 0) {
                    // Integer division happens before Math.round. With w=100, rw=400 and rh=300
                    // the height is 300 * 100 / 400 = 75.
                    targetHeight = Math.round(h * w / width);
                } else {
                    targetHeight = w;
                }
                // In a URL containing "origin", every occurrence is replaced by the size token,
                // e.g. "100_75Q50". Failing that, a URL containing "star3" has its first
                // digits_digits size token replaced. Any other URL is returned without a size.
                if (url.contains("origin")) {
                    url = url.replace("origin", w + "_" + targetHeight + "Q50");
                } else if (url.contains("star3")) {
                    Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                    url = pattern.matcher(url).replaceFirst(w + "_" + targetHeight + "Q50");
                }
            }
        }
        return url;
    }
}

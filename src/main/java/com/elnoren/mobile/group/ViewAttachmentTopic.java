/*
 * Renders a topic attachment as a compact card with an optional thumbnail, title, content excerpt,
 * a two-colour "from group" line and a fallback tag. init inflates the layout once and caches the
 * child views, the layout's image size and the title line limit, so setAttachment can be called
 * again on a reused view and restore those defaults first. setAttachment chooses visibility, text
 * size and colour from which of title, content and image are present. It rewrites the image URL to
 * ask for a card-sized thumbnail and installs or clears click handlers. refreshColors reapplies
 * night-mode colours.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewAttachmentTopic extends ViewAttachment {

    private LayoutInflater inflater;

    protected Context context;
    protected ImageLoader2 imageLoader;

    private TextView tagView;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView groupView;
    private View containerView;

    /**
     * Thumbnail URL of the current bind, rewritten to the card size; the callback posted by
     * setAttachment reads this field when it runs.
     */
    private String imageUrl;
    /**
     * These hold the line limit and image size from the layout, captured once so each bind can
     * restore them after an earlier bind changed them.
     */
    private int titleMaxLines;
    private int imageWidth;
    private int imageHeight;

    public ViewAttachmentTopic(Context context) {
        super(context);
        imageLoader = ImageLoader2.getInstance();
        init(context);
    }

    public ViewAttachmentTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = ImageLoader2.getInstance();
        init(context);
    }

    public View getRlcontainer() {
        return containerView;
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, then added with full width and wrapped height, so the layout
        // root's own params are not used.
        this.rootView = this.inflater.inflate(R.layout.view_attachment_topic, (ViewGroup) null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(this.rootView, params);
        this.bindViews(this.rootView);
    }


    private void bindViews(View view) {
        this.tagView = (TextView) view.findViewById(R.id.tv_tag);
        this.imageView = (ImageView) view.findViewById(R.id.ivImage);
        // These are the raw layout-param values of the image view, which may be pixel sizes or the
        // match/wrap constants.
        this.imageWidth = imageView.getLayoutParams().width;
        this.imageHeight = imageView.getLayoutParams().height;
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.titleMaxLines = titleView.getMaxLines();
        this.contentView = (TextView) view.findViewById(R.id.tvContent);
        this.groupView = (TextView) view.findViewById(R.id.tvGroup);
        this.containerView = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean clickable) {
        // Anything other than a topic attachment with topic data hides the card and drops every
        // listener, so a recycled view shows nothing stale.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_TOPIC || attachment.getAtt_topic() == null) {
            rootView.setVisibility(GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
            return;
        }
        final AttTopic topic = attachment.getAtt_topic();
        rootView.setVisibility(VISIBLE);
        // Target thumbnail width in pixels, 68dp converted for the screen density; the height
        // defaults to the same value, giving a square.
        int size = DensityUtils.dp2px(context, 68.0f);
        // Cleared on each bind so an earlier topic's image is not reused when this topic has none.
        imageUrl = null;
        if (topic.getImages() != null && !topic.getImages().isEmpty()) {
            imageUrl = topic.getImages().get(0);
            if (!StringUtils.isEmpty(imageUrl)) {
                //处理图片大小尺寸间距
                int imageW = 0;
                int imageH = 0;
                try {
                    // The source pixel size is read from the rw and rh URL parameters; a missing
                    // or non-numeric value leaves that side at 0, and the thumbnail stays square.
                    String rw = NetworkUtils.getUrlParam(imageUrl, "rw");
                    if (!StringUtils.isEmpty(rw)) {
                        imageW = Integer.parseInt(rw);
                    }

                    String rh = NetworkUtils.getUrlParam(imageUrl, "rh");
                    if (!StringUtils.isEmpty(rh)) {
                        imageH = Integer.parseInt(rh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int imageHeightW = size;
                // Height keeps the source aspect ratio using integer arithmetic: with size 136, rw
                // 400 and rh 300, 300*136 is 40800, and dividing by 400 gives 102 before
                // Math.round sees it.
                if (!(imageW == 0 || imageH == 0)) {
                    imageHeightW = Math.round(imageH * size / imageW);
                }

                // In the first URL form a literal segment is replaced by "widthxheightQ50" text
                // such as "136_102Q50". The second form replaces the first token made of two
                // multi-digit numbers joined by an underscore, together with any trailing
                // characters from the listed classes.
                if (imageUrl.contains("origin")) {
                    imageUrl = imageUrl.replace("origin", size + "_" + imageHeightW + "Q50");
                } else if (imageUrl.contains("star3")) {
                    Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                    Matcher m = p.matcher(imageUrl);
                    imageUrl = m.replaceFirst(size + "_" + imageHeightW + "Q50");
                }
            }
        }

        //如果有文字信息，则显示
        if (StringUtils.isEmpty(topic.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(topic.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        if (StringUtils.isEmpty(topic.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(topic.getContent());
            contentView.setVisibility(VISIBLE);
        }

        // An image-only topic still gets a title line, so the card is not blank beside the
        // thumbnail.
        if (topic.getImages() != null && !topic.getImages().isEmpty() && StringUtils.isEmpty(topic.getTitle()) && StringUtils.isEmpty(topic.getContent())) {
            StringBuilder builder = new StringBuilder();
            builder.append("图片");
            titleView.setText(builder.toString());
            titleView.setVisibility(VISIBLE);
        }


        String groupName;

        //插入分组名称
        groupName = "来自-" + topic.getAtt_group().getName();

        SpannableString spannable = new SpannableString(groupName);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF999999"));
        // The first three characters, the "来自-" prefix, are grey; the rest, the group name, is
        // blue.
        spannable.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#FF0099ff"));
        spannable.setSpan(span2, 3, groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(spannable);

        // The "话题" placeholder is used only when title, content and image are all empty. The tag
        // view is visible only in that case.
        if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.GONE && StringUtils.isEmpty(imageUrl)) {
            titleView.setText("话题");
            titleView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // Restores the layout's image size, undoing any 60dp enlargement left by a previous bind.
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;
        imageView.setLayoutParams(imageParams);
        // With both title and content present, the title is cut to one line and the content
        // becomes small grey text.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12f);
            contentView.setTextColor(Color.parseColor("#999999"));
            // Line count is known only after layout, so the image decision waits until the content
            // view has been laid out. Content of exactly two lines enlarges the thumbnail to 60dp
            // square.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        //内容为两行时，图片放大为60x60
                        if (contentView.getLineCount() == 2) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = DensityUtils.dp2px(context, 60f);
                            params.height = DensityUtils.dp2px(context, 60f);
                            imageView.setLayoutParams(params);
                        }
                        ActivityUtils.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // In every other case the title gets back the layout's line limit.
            titleView.setMaxLines(titleMaxLines);
            if (StringUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                ActivityUtils.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }

            // Content without a title is the main text and gets larger dark type; in the remaining
            // cases the content view is hidden and takes the small grey style.
            if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(14f);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12f);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // When not clickable, the listeners from an earlier bind are cleared.
        if (clickable) {
            // A click opens the topic body screen for this topic and its group, with 2 as the last
            // argument.
            this.rootView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    context.startActivity(TopicBodyFragment.createIntent(
                            context, topic.getAtt_group(), topic, 2));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // A long press always consumes the event, even when no long-click listener is
                    // set.
                    if (ViewAttachmentTopic.this.longClickListener != null) {
                        ViewAttachmentTopic.this.longClickListener.onLongClick();
                    }

                    return true;
                }
            });
        } else {
            this.rootView.setOnClickListener(null);
            this.rootView.setOnLongClickListener(null);
        }

    }

    /**
     * Applies night-mode background and text colours. setAttachment also sets the content colour,
     * so whichever of the two runs last decides it.
     */
    public void refreshColors() {
        int background = NightModeHelper.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff);
        containerView.setBackgroundResource(background);
        titleView.setTextColor(NightModeHelper.getColor(context, R.color.textcolor_black));
        contentView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor2));
    }
}

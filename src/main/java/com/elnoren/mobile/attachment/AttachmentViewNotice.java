/*
 * Renders a notice attachment as a card. It shows a type icon chosen from the notice's tag and
 * source type, a title and text with fallbacks, and a sender line styled in two colors. init
 * inflates the layout and binds the child views. bindData then checks the attachment type, calls
 * setData, and wires the card click to the callback. setData also handles the remove icon and
 * margin, and resizeImageUrl rewrites an image URL to a 50 dp thumbnail size.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentViewNotice extends AttachmentView {
    private LayoutInflater inflater;
    private Context context;
    private ImageView image;
    private TextView title;
    private TextView content;
    private TextView group;
    private TextView tag;
    private RelativeLayout noticeLayout;
    private ImageView removeIcon;

    public AttachmentViewNotice(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the topic layout into this view and sets a 70 dp minimum height. bindViews must run
     * after inflation, because the lookups search the inflated tree.
     */
    protected void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflate(getContext(), R.layout.attachment_view_topic, this);
        setMinimumHeight(DensityUtils.dp2px(this.context, 70));
        bindViews(this);
    }

    /**
     * The first four children are looked up from root, the last three from this view. init passes
     * this, so both searches cover the same tree.
     */
    protected void bindViews(View root) {
        image = (ImageView) root.findViewById(R.id.ivImage);
        title = (TextView) root.findViewById(R.id.tvTitle);
        content = (TextView) root.findViewById(R.id.tvContent);
        group = (TextView) root.findViewById(R.id.tvGroup);
        tag = (TextView) findViewById(R.id.tv_tag);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void resetView() {
        super.resetView();
        // The null check lets resetView run without failing when group has not been bound.
        if (group != null) {
            group.setOnClickListener(null);
            group.setOnLongClickListener(null);
        }
    }

    @Override
    public void bindData() {
        // A missing attachment, a non-notice type or a null notice resets the view, and no click
        // listener is set.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_NOTICE || attachment.getAtt_notice() == null) {
            resetView();
            return;
        }
        setData(attachment.getAtt_notice());
        bindItemClick();
    }


    private void bindItemClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Maps the tag "topicDiscuss" to the discussion title constant and "homework" to "作业". Any
     * other tag, including null, falls back to "通知".
     */
    public String getTypeLabel(NoticeInfo noticeInfo) {
        if ("topicDiscuss".equals(noticeInfo.getTag())) {
            return TopicDiscussionActivity.TOPIC_DISCUSS_TITLE;
        } else if ("homework".equals(noticeInfo.getTag())) {
            return "作业";
        }
        return "通知";
    }

    protected void setData(NoticeInfo nInfo) {
        if (nInfo.getImgs() != null && !nInfo.getImgs().isEmpty()) {
            String imgUrl = nInfo.getImgs().get(0).getImgUrl();
            resizeImageUrl(imgUrl);
        }
        // The image is always shown. The tag is checked before the source type, so a homework
        // notice with source type 4000 still gets the homework icon.
        image.setVisibility(VISIBLE);
        if ("topicDiscuss".equals(nInfo.getTag())) {
            image.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(nInfo.getTag())) {
            image.setImageResource(R.drawable.ic_homework);
        } else if (nInfo.getSourceType()==1000) {
            image.setImageResource(R.drawable.icon_att_letter);
        } else if (nInfo.getSourceType() == 4000
                || nInfo.getSourceType() == 4001
                || nInfo.getSourceType() == 4002) {
            image.setImageResource(R.drawable.icon_att_approval);
        } else {
            image.setImageResource(R.drawable.icon_att_notice);
        }

        if (!StringUtils.isEmpty(nInfo.getTitle())) {
            title.setText(nInfo.getTitle());
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
        if (!StringUtils.isEmpty(nInfo.getContent())) {
            content.setText(nInfo.getContent());
            content.setVisibility(VISIBLE);
        } else {
            content.setVisibility(GONE);
        }
        //当无标题无内容只有图片时展示“图片”两个字
        if(nInfo.getImgs()!=null && !nInfo.getImgs().isEmpty() && StringUtils.isEmpty(nInfo.getTitle()) && StringUtils.isEmpty(nInfo.getContent())){
            title.setText("图片");
            title.setVisibility(VISIBLE);
        }
        group.setVisibility(VISIBLE);
        // The prefix is 5 characters long, so the first span colors indices 0 to 5 and the second
        // colors the name up to the end. Changing the prefix means changing the 5. A null name is
        // appended as the text "null".
        String text = "发件人: " + nInfo.getCreaterName();
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        group.setText(styledText);

        // The image was made visible above, so in this method the else branch runs and hides the
        // tag. The first branch would put the getTypeLabel text in the title.
        if (image.getVisibility() == GONE && title.getVisibility() == GONE && content.getVisibility() == GONE) {
            title.setText(getTypeLabel(nInfo));
            title.setVisibility(VISIBLE);
        } else {
            tag.setVisibility(GONE);
        }
        // With both title and text showing, each is capped at one line, and the text uses the
        // small grey style.
        if (title.getVisibility() == VISIBLE && content.getVisibility() == VISIBLE) {
            title.setMaxLines(1);
            content.setMaxLines(1);
            content.setTextSize(12);
            content.setTextColor(Color.parseColor("#999999"));
        } else {
            // Otherwise both limits are lifted, so a view bound earlier with both fields does not
            // keep the one-line cap.
            title.setMaxLines(Integer.MAX_VALUE);
            content.setMaxLines(Integer.MAX_VALUE);
            // Text without a title uses the larger, darker style; a title alone leaves the text at
            // the small style.
            if (title.getVisibility() == GONE && content.getVisibility() == VISIBLE) {
                content.setTextSize(15);
                content.setTextColor(Color.parseColor("#333333"));
            } else {
                content.setTextSize(12);
                content.setTextColor(Color.parseColor("#999999"));
            }
        }
        // When status is 1, the remove icon is shown and calls notifyRemove. Any other status
        // hides it and clears the listener.
        if (status == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            this.removeIcon.setVisibility(GONE);
            this.removeIcon.setOnClickListener(null);
        }
        setRightMargin(this.removeIcon, noticeLayout);
    }

    // 将图片地址换成 50dp 宽的缩略图尺寸
    private String resizeImageUrl(String imgUrl) {
        // The target width is 50 dp in pixels; for example, 150 on a density-3 screen.
        int size = DensityUtils.dp2px(context,50);
        // An empty or null URL is returned as it is.
        if(!StringUtils.isEmpty(imgUrl)){
            int rw = 0;
            int rh = 0;
            // Parses rw and then rh. An exception leaves any value not yet read at 0, which leads
            // to a square height.
            try{
                String rwStr = NetworkUtils.getUrlParam(imgUrl,"rw");
                if(!StringUtils.isEmpty(rwStr)){
                    rw = Integer.parseInt(rwStr);
                }
                String rhStr = NetworkUtils.getUrlParam(imgUrl,"rh");
                if(!StringUtils.isEmpty(rhStr)){
                    rh = Integer.parseInt(rhStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            int height;
            // The height follows the source aspect ratio. With rw 1000, rh 500 and size 150, the
            // height is 500*150/1000 = 75.
            if(rw!=0 && rh!=0){
                height =  Math.round(rh * size / rw);
            }else{
                height = size;
            }
            // "origin" is replaced everywhere with a token such as "150_75Q50". For "star3" URLs,
            // only the first size token like "640_480fQ50" is swapped. Any other URL comes back
            // unchanged.
            if (imgUrl.contains("origin")) {
                imgUrl = imgUrl.replace("origin", size+"_" + height + "Q50");
            } else if (imgUrl.contains("star3")) {
                String modePattern = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                Pattern p = Pattern.compile(modePattern);
                Matcher m = p.matcher(imgUrl);
                imgUrl = m.replaceFirst(size+"_" + height + "Q50");
            }
        }

        return imgUrl;
    }
}

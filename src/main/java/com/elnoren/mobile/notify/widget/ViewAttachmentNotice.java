/*
 * Renders a notice attachment as a compact card inside the base attachment view. The constructors
 * call initLayout, which inflates the card and caches its child views. setAttachment then either
 * collapses the card or fills it through setData. In context mode it also wires a tap that opens
 * the notice body screen and a long press that is passed to the attachment listener. setData picks
 * an icon and a label from the notice tag, hides an empty title or content, writes a source line,
 * and then sets line limits and text size from which text views ended up visible.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewAttachmentNotice extends ViewAttachment {

    protected Context context;
    protected TextView contentView, titleView;
    protected View rlContainer;
    private TextView groupView;
    private TextView tagView;
    /**
     * Line limits read from the layout in bindViews. setData narrows both views to one line for
     * some notices, so these saved values let a reused card go back to the layout's limits for the
     * next notice.
     */
    private int titleMaxLines, contentMaxLines;

    public View getRlcontainer() {
        return rlContainer;
    }

    protected ImageView iconView;

    protected LayoutInflater inflater;

    public ViewAttachmentNotice(Context context) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * Runs from both constructors. An override replaces this inflation and must still set context,
     * inflater and attachmentView and call bindViews, because every other method uses those
     * fields.
     */
    protected void initLayout(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent ignores the XML root's layout attributes, so the params
        // built below decide the card's size.
        attachmentView = inflater.inflate(R.layout.view_attachment_topic, null);
        attachmentView.setMinimumHeight(DensityUtils.dpToPx(context, 70));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(attachmentView, params);
        bindViews(attachmentView);
    }

    protected void bindViews(View v) {
        iconView = (ImageView) v.findViewById(R.id.ivImage);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        contentView = (TextView) v.findViewById(R.id.tvContent);
        groupView = (TextView) v.findViewById(R.id.tvGroup);
        tagView = (TextView) findViewById(R.id.tv_tag);
        // These must be read before the first setData, which overwrites the views' max lines.
        titleMaxLines = titleView.getMaxLines();
        contentMaxLines = contentView.getMaxLines();
        rlContainer = v.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(final Attachment att, boolean isContextMode) {
        // Anything that is not a notice attachment carrying notice data collapses the card and
        // drops its listeners, so a recycled view does not open the previous notice.
        if (att == null || att.getAttachmentType() != Attachment.TYPE_NOTICE || att.getAtt_notice() == null) {
            attachmentView.setVisibility(View.GONE);
            attachmentView.setOnClickListener(null);
            attachmentView.setOnLongClickListener(null);
            if (groupView != null) {
                groupView.setOnClickListener(null);
                groupView.setOnLongClickListener(null);
            }
            return;
        }

        attachmentView.setVisibility(View.VISIBLE);
        final NoticeInfo notice = att.getAtt_notice();
        setData(notice);

        // Tap and long-press handlers are attached only in context mode.
        if (isContextMode) {
            attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
                    intent.putExtra("noticeId", notice.getId());
                    // Compares with the literal first, so a null tag falls through and sends no
                    // EXTRA_FROM code.
                    if ("topicDiscuss".equals(notice.getTag())) {
                        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_25);
                    } else if ("homework".equals(notice.getTag())) {
                        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_24);
                        // clazzId is added only when the card is hosted by CourseChatActivity. In
                        // any other host the homework intent goes without it.
                        if (getContext() instanceof CourseChatActivity) {
                            CourseChatActivity courseChatActivity = (CourseChatActivity) getContext();
                            intent.putExtra("clazzId", courseChatActivity.currentClazz.classid);
                        }
                    }

                    // Set on every tap, whatever the tag.
                    intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_21);

                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (attachmentListener != null)
                        attachmentListener.onAttachmentLongClick();
                    // Returns true even when no listener is set, so the long press is consumed and
                    // no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Resolves each skin resource for the current mode at call time, so it must be called again
     * after the mode changes.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        contentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * Maps "topicDiscuss" to TopicDiscussionActivity.TYPE_NAME and "homework" to a fixed homework
     * label. Any other tag, including null, gets the general notice label.
     */
    public String getTypeLabel(NoticeInfo notice) {
        return "topicDiscuss".equals(notice.getTag()) ? TopicDiscussionActivity.TYPE_NAME : "homework".equals(notice.getTag()) ? "作业" : "通知";
    }

    protected void setData(NoticeInfo notice) {
        String imgUrl = "";
        // Only the first image is used, and its URL is run through resizeImageUrl.
        if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
            TopicImage ti = notice.getImgs().get(0);
            imgUrl = ti.getImgUrl();
            resizeImageUrl(imgUrl);
        }
        iconView.setVisibility(View.VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }
        // Empty text hides the view, so the card collapses around whatever is left.
        if (StringUtils.isEmpty(notice.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(notice.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(notice.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(notice.getContent());
            contentView.setVisibility(View.VISIBLE);
        }
        // When images exist but there is no title and no content, the title shows a fixed image
        // placeholder, so the card does not go blank.
        if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
            if (StringUtils.isEmpty(notice.getTitle()) && StringUtils.isEmpty(notice.getContent())) {
                titleView.setText("图片");
                titleView.setVisibility(View.VISIBLE);
            }
        }
        groupView.setVisibility(View.VISIBLE);
        // The prefix is three characters, which is why the first span ends at index 3. For a
        // general notice the label is five characters, so the first color covers 0 to 3 and the
        // second covers 3 to 5.
        String typeLabel = "来自-" + getTypeLabel(notice);
        SpannableString typeLabelSS = new SpannableString(typeLabel);
        typeLabelSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeLabelSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, typeLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(typeLabelSS);

        // The type label is used as a fallback title only when the icon, title and content are all
        // hidden. Otherwise tagView is hidden.
        if (iconView.getVisibility() == View.GONE && titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.GONE) {
            titleView.setText(getTypeLabel(notice));
            titleView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // There are three cases. With both title and content visible, each is cut to one line and
        // the content uses the smaller style. With only content visible, the content is unlimited
        // at 14sp. In every other case, the saved line limits are restored with the 12sp style.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        } else if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(titleMaxLines);
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setTextSize(14);
            contentView.setTextColor(Color.parseColor("#333333"));
        } else {
            titleView.setMaxLines(titleMaxLines);
            contentView.setMaxLines(contentMaxLines);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        }
    }

    // Rewrites the image URL to request a thumbnail scaled to the icon width.
    private String resizeImageUrl(String imgUrl) {
        int maxWidth = DensityUtils.dpToPx(context, 68);
        if (!StringUtils.isEmpty(imgUrl)) {
            // The height defaults to maxWidth, which gives a square thumbnail unless both the rw
            // and rh parameters parse.
            int height = maxWidth;
            int witdh = 0;
            int heightOri = 0;
            try {
                String strW = NetworkUtils.getUrlParameter(imgUrl, "rw");
                if (!StringUtils.isEmpty(strW)) {
                    witdh = Integer.parseInt(strW);
                }
                String strH = NetworkUtils.getUrlParameter(imgUrl, "rh");
                if (!StringUtils.isEmpty(strH)) {
                    heightOri = Integer.parseInt(strH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (witdh != 0 && heightOri != 0) {
                // Suppose maxWidth is 136 px on a device where 68 dp is 136 px, with rw=400 and
                // rh=300. Then 300*136/400 gives 102, and the size token becomes "136_102Q50".
                height = Math.round(heightOri * maxWidth / witdh);
            }
            if (imgUrl.contains("origin")) {
                // String.replace rewrites every occurrence of the word, not just the first.
                imgUrl = imgUrl.replace("origin", maxWidth + "_" + height + "Q50");
            } else if (imgUrl.contains("star3")) {
                Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                Matcher m = p.matcher(imgUrl);

                // Only the first matching size token is rewritten. With no match, replaceFirst
                // returns the URL unchanged.
                imgUrl = m.replaceFirst(maxWidth + "_" + height + "Q50");
            }
        }
        return imgUrl;
    }
}

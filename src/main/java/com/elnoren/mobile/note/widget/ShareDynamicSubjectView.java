/*
 * Fills a share card from a DynamicDataInfo, switching the layout on the item's type. Type 3 shows
 * the avatar, getMagname as the creator line, and the title and summary; every other type shows
 * getResTitle as the creator line and hides title and summary. Whether the image list is present
 * sets the text line limits. titleType, set through setTitle_type, adjusts the tag label, so it
 * must be set before setDynamicRecommendInfo to affect that call.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.util.HighlightUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ShareDynamicSubjectView extends LinearLayout {

    private Context context;
    private View container;
    private TextView recommendView;
    private CircleImageView avatarView;
    private ShareDynamicItemImageLayout imageLayout;
    private View topView;
    private TextView creatorView;
    private TextView titleView;
    private TextView contentView;

    private DynamicDataInfo dynamicInfo;

    /**
     * Empty by default, which matches neither "1" nor "12", so the tag keeps its default text.
     */
    private String titleType = "";

    public ShareDynamicSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(
                R.layout.item_share_dynamic_subject_new, this);
        container = findViewById(R.id.container);
        avatarView = (CircleImageView) findViewById(R.id.ga_avatar);
        topView = findViewById(R.id.ll_top);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        recommendView = (TextView) findViewById(R.id.tvRecommend);
        titleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        imageLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
    }

    public void setDynamicRecommendInfo(DynamicDataInfo dynamicInfo) {
        int type = dynamicInfo.getType();
        this.dynamicInfo = dynamicInfo;
        DynamicSubject data = dynamicInfo.getData();
        // The tag text is reset on each bind, but its visibility is changed only by the titleType
        // branches below, so otherwise it keeps its prior visibility.
        recommendView.setText("推荐");
        // Only type 3 loads an image into the avatar, so every other type hides the view.
        if (type != 3) {
            avatarView.setVisibility(GONE);
        }else{
            avatarView.setVisibility(VISIBLE);
        }
        List<TopicImage> imgs = data.getImgs();
        if (imgs != null && !imgs.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            // More than six images asks for two rows: 7 images give true, 6 give false.
            boolean twoLineImages = imgs.size() > 6;
            imageLayout.setImageList(imgs, twoLineImages);
            // With images present, the text gets fewer lines (title 2, content 3) than without
            // them (3 and 5).
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        } else {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }
        if (type == 3) {
            creatorView.setText(data.getMagname());
        } else {
            creatorView.setText(data.getResTitle());
        }
        creatorView.setVisibility(VISIBLE);
        if (type == 3) {
            // The avatar image is loaded only for type 3, the only type that shows the view.
            loadAvatar(data.getResLogo());
        }

        String summary = data.getSummary();
        if (type == 3) {
            // For type 3, getResTitle is the title; for other types the same field served as the
            // creator line above.
            String title = data.getResTitle();
            if (StringUtils.isEmpty(title)) {//无标题，不显示
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
                HighlightUtil.setText(titleView, title);
            }
        } else {
            titleView.setVisibility(GONE);
        }
        if (type == 3) {
            if (TextUtils.isEmpty(summary)) {//无内容，不显示
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                HighlightUtil.setText(contentView, summary);
            }
        } else {
            contentView.setVisibility(GONE);
        }

        // Both conditions are needed: titleType "1" together with isActivity 1 shows the tag with
        // the activity label, and any other isActivity leaves the tag as set above.
        if (StringUtils.isEqual(titleType, "1")) {//显示活动
            if (dynamicInfo.getIsActivity() == 1) {//是活动
                recommendView.setVisibility(VISIBLE);
                recommendView.setText("活动");
            }
        }

        // Title type "12" hides the tag outright.
        if (StringUtils.isEqual(titleType, "12")) {
            recommendView.setVisibility(GONE);
        }

    }

    /**
     * Read only during setDynamicRecommendInfo, so a change shows on the next bind.
     */
    public void setTitle_type(String titleType) {
        this.titleType = titleType;
    }

    /**
     * The image goes into avatarView, with icon_user_head_portrait passed as its default drawable.
     */
    private void loadAvatar(String litimg) {
        ActivityUtils.loadImage(getContext(), litimg, avatarView, R.drawable.icon_user_head_portrait);
    }

}

/*
 * Shows a group attachment as a row with avatar, fixed label, group name, creator name and an
 * optional remove button. The constructor inflates the layout and caches its children. bindData
 * runs only when the attachment and its AttGroupInfo payload are present, and otherwise resets the
 * view. The style field can override the avatar shape, and status 1 reveals the remove button. A
 * row tap forwards the attachment to the inherited callback only if that callback is non-null when
 * the tap happens.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Desc: 小组附件
 */
public class AttachmentViewGroup extends AttachmentView {

    private ViewGroup container;
    private GroupAvatar avatar; // 小组icon
    private TextView groupLabel; // 小组label
    private TextView nameView; // 小组名称
    private ImageView removeButton; // 删除按钮
    private TextView authorView; // 创建人

    public AttachmentViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the children are added to this view and can be looked up at
        // once below.
        LayoutInflater.from(context).inflate(
                R.layout.attachment_view_group, this, true);
        container = (ViewGroup) findViewById(R.id.group);
        avatar = (GroupAvatar) findViewById(R.id.iv_group_icon);
        groupLabel = (TextView) findViewById(R.id.tv_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        authorView = (TextView) findViewById(R.id.tvAuthor);
    }

    @Override
    public void bindData() {
        // Only the attachment and its group payload are checked here, with no check of the
        // attachment type.
        if(null != attachment && null != attachment.getAtt_group()) {
            AttGroupInfo groupInfo = attachment.getAtt_group();
            List<String> path = groupInfo.getGroupLogo();
            // A null logo list gives the default drawable, and the avatar's shape and visibility
            // are left as they were. A logo list sets shape code 4 and makes the avatar visible.
            if (path == null) {
                avatar.setImageResource(R.drawable.ic_group_head_item);
            } else {
                avatar.setImage(path);
                avatar.setShape(4);
                avatar.setVisibility(View.VISIBLE);
            }
            // This runs after both logo branches, so with style 1 the shape becomes -1 even when a
            // logo set 4 just above. AttachmentViewLayout always sets style 0, so rows it hosts
            // keep the branch result.
            if(style == 1) {
                avatar.setShape(-1);
            }
            // The name is tested with isBlank, while the creator below is tested with isEmpty.
            // Each view is hidden when its test fails, so a recycled view never shows text from a
            // previous group.
            if(StringUtils.isBlank(groupInfo.getGroupName())){
                nameView.setVisibility(View.GONE);
            }else {
                nameView.setText(groupInfo.getGroupName());
                nameView.setVisibility(View.VISIBLE);
            }
            if(!StringUtils.isEmpty(groupInfo.getCreatorName())){
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(((groupInfo.getCreatorName())));
            } else {
                authorView.setVisibility(View.GONE);
            }

            // The label is set on every bind rather than only once in the layout XML.
            groupLabel.setText("小组");

            if (status == 1){
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        notifyRemove();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }

            setRightMargin(removeButton, container);
            // The row listener is installed last, after the remove button and margins are settled.
            setupClickListener();
        } else {
            resetView();
        }
    }

    /**
     * A fresh listener replaces any earlier one on each bind. callback is read at tap time, so it
     * can be assigned after binding.
     */
    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (null != callback) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

}

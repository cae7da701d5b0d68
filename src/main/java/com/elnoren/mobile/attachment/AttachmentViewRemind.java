/*
 * Renders a reminder attachment showing its text and formatted happen time. init inflates the
 * reminder layout as a separate root, adds it to this view and binds the children from it.
 * bindData shows or hides that root depending on whether the attachment is a valid reminder, wires
 * the remove icon by status, and forwards card clicks to the callback. applyTheme is a separate
 * public call that recolors the container and texts from night-mode skin resources.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttRemind;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentViewRemind extends AttachmentView {
    private View root;
    private View mainContent;
    private LayoutInflater inflater;
    private Context context;
    private ImageView icon;
    private View rlcontainer;
    private TextView title;
    private TextView time;
    private TextView showTimeTag;
    private ImageView removeIcon;

    public AttachmentViewRemind(@NonNull Context context){
        this(context,null);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void bindData() {
        // On a mismatch, only the inflated root is hidden and its long-click cleared. Listeners
        // set on this view by an earlier binding are left untouched.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_REMIND || attachment.getAtt_remind() == null) {
            root.setVisibility(GONE);
            root.setOnLongClickListener(null);
            return;
        }
        root.setVisibility(VISIBLE);
        AttRemind mInfo = attachment.getAtt_remind();
        formatTime(mInfo);
        time.setText(formatTime(mInfo));
        title.setText(mInfo.getRemindContent());
        // When status is 1, the remove icon is shown and calls notifyRemove. Otherwise it is
        // hidden and its listener cleared.
        if(status == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(GONE);
            removeIcon.setOnClickListener(null);
        }
        bindItemClick();
    }

    private void bindItemClick() {
        // Each bind installs a fresh listener that passes the current attachment to the callback,
        // when one is set.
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

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent does not apply the layout root's own layout params, so the
        // root is added with explicit full-width, wrap-content params.
        root = inflater.inflate(R.layout.attachment_remind, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(root,params);
        bindViews(root);
        // Must come after bindViews, because mainContent is only assigned there.
        mainContent.setMinimumHeight(DensityUtils.dp2px(this.context, 70));
    }

    private void bindViews(View root) {
        mainContent = root.findViewById(R.id.vMainContent);
        icon = (ImageView) root.findViewById(R.id.ivImage);
        title = (TextView) root.findViewById(R.id.tvTitle);
        time = (TextView) root.findViewById(R.id.tvTime);
        rlcontainer = root.findViewById(R.id.rlcontainer);
        showTimeTag = (TextView) root.findViewById(R.id.tvShowTimeTag);
        // The remove icon is looked up through this view rather than root. It is found because
        // root has already been added as a child.
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * bindData does not call this, so callers must invoke it themselves to apply the skin colors
     * and background.
     */
    public void applyTheme() {
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        title.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        time.setTextColor(NightModeHelper.getSkinColor(context,R.color.CommentTextColor2));
        showTimeTag.setTextColor(NightModeHelper.getSkinColor(context,R.color.CommentTextColor2));
    }

    /**
     * Date reads happenTime as milliseconds since the epoch. A new formatter is built on each call
     * and formats in the default locale and time zone.
     */
    private String formatTime(AttRemind remind) {
        long happenTime = remind.getHappenTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        return dateFormat.format(new Date(happenTime));
    }
}

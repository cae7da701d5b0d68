/*
 * Shows a forwarded user card attachment with avatar and name, and optionally opens that user's
 * profile on tap. Each constructor inflates the layout once into rootView and caches its child
 * views. bindAttachment hides the card for anything that is not a personal-info attachment with
 * user data. Otherwise it fills the card and, when enablePlay is set, installs click and
 * long-click handlers. Long clicks go to the longClickListener inherited from ViewAttachment.
 * applyTheme re-reads the border background and title colour from NightModeHelper so the card
 * follows the current skin.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

public class ViewAttachmentUserInfo extends ViewAttachment {

    private RoundedImageView avatar;
    private TextView title;
    private ImageView tag;
    private View container;
    private Context context;

    /**
     * Exposes the bordered container, the same view whose background applyTheme changes.
     */
    public View getRlcontainer() {
        return container;
    }

    public ViewAttachmentUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ViewAttachmentUserInfo(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Each call inflates and adds another copy of the layout; the constructors call it exactly
     * once.
     */
    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_attachment_userinfo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        avatar = (RoundedImageView) rootView.findViewById(R.id.ivImage);
        title = (TextView) rootView.findViewById(R.id.tvTitle);
        tag = (ImageView) rootView.findViewById(R.id.ivTag);
        container = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean enablePlay) {
        // only user-info attachments (type 20) are shown here
        if (attachment == null || attachment.getAtt_user() == null || attachment.getAttachmentType() != Attachment.TYPE_PERSONAL_INFO) {
            // Listeners are cleared as well as the view being hidden, so a view once bound to a
            // user card stops reacting after it is rebound.
            rootView.setVisibility(GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }
        final UserForwordInfo info = attachment.getAtt_user();
        rootView.setVisibility(VISIBLE);
        String pic = info.getPic();
        String nameS = info.getName();

        // Without a picture, the placeholder is set but visibility is left as it was; with one,
        // the image loads with the same placeholder as fallback.
        if (pic == null) {
            avatar.setImageResource(R.drawable.ic_group_head_item);
        } else {
            ActivityUtils.loadImage(getContext(), pic, avatar, R.drawable.ic_group_head_item);
            avatar.setVisibility(VISIBLE);
        }
        if (nameS == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(nameS);
            title.setVisibility(View.VISIBLE);
        }
        if (enablePlay) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either id is enough to open the profile; only when both are empty does the
                    // tap show a toast instead.
                    if (StringUtils.isEmpty(info.getUid()) && StringUtils.isEmpty(info.getPuid())) {
                        ToastUtils2.showLongToast(context, "");
                    } else {
                        LoginInfoLauncher.start(context, info.getUid(), info.getPuid());
                    }
                }
            });
            rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick();
                    }
                    // Returning true consumes the long press, so the click handler does not also
                    // run.
                    return true;
                }
            });
        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        title.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}

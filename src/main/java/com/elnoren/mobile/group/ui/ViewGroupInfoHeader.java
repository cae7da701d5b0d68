/*
 * Builds the header of a group-details screen. It inflates one layout and binds its child views
 * once, then setData fills them from a Group and uses the group's permission object to decide
 * which rows are editable or shown. Taps on rows go to one GroupInfoHeaderListener set by the
 * host, while the creator row and the avatar start activities directly. The unread-message DAO is
 * looked up for the current account in every constructor, so a current account must exist before
 * the view is built. setData may be called again: each call reassigns listeners, and refreshAvatar
 * and getDelMem read what the latest call saved.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.UnreadMessageDao;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewGroupInfoHeader extends RelativeLayout {

    private Context context;
    private View headerView;
    /**
     * Set to the measured height once, after the first layout pass.
     */
    private int headerHeight;

    private RelativeLayout groupNameLayout;
    private TextView groupNameView;
    private RelativeLayout creatorLayout;
    private TextView creatorView;
    private TextView createTimeView;
    private TextView topicCountView;
    private TextView membersView;
    private View avatarLayout;
    private GroupHead avatarView;
    private TextView authMethodView;
    private RelativeLayout qrCodeLayout;
    private TextView qrCodeLabel;
    private ImageView inviteButton;
    private ImageView deleteButton;
    private RelativeLayout privateLayout;
    private Switch privateSwitch;
    private RelativeLayout groupStateLayout;
    private TextView groupStateView;
    private RelativeLayout adminLayout;
    private Switch redHintSwitch;

    /**
     * Scoped to the uid of the account that was current when this view was constructed, and used
     * to read and write the per-group reminder flag.
     */
    private UnreadMessageDao groupDao;

    private Group group;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Copied from the group's permission object in setData. If a later group has no permission
     * object, the previous value stays, which is 0 before any such group.
     */
    private int delMem;

    private GroupInfoHeaderListener listener;

    public ViewGroupInfoHeader(Context context) {
        super(context);
        groupDao = UnreadMessageDao.getInstance(context,
                AccountManager.getInstance().getCurrentAccount().getUid());
        init(context);
    }

    public ViewGroupInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        groupDao = UnreadMessageDao.getInstance(context,
                AccountManager.getInstance().getCurrentAccount().getUid());
        init(context);
    }

    public ViewGroupInfoHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        groupDao = UnreadMessageDao.getInstance(context,
                AccountManager.getInstance().getCurrentAccount().getUid());
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with no parent, so the layout's own root parameters are not applied. The
        // full-width, wrap-height parameters below are used instead.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_group_info_header,
                null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        bindViews(headerView);
        // Records the height once and then removes itself, so later layout passes do not run it
        // again.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    private void bindViews(View headerView) {
        groupNameLayout = (RelativeLayout) headerView.findViewById(R.id.rlGroupName);
        groupNameView = (TextView) headerView.findViewById(R.id.tvGroupName);
        creatorLayout = (RelativeLayout) headerView.findViewById(R.id.rlGroupCreater);
        creatorView = (TextView) headerView.findViewById(R.id.tvGroupCreater);
        createTimeView = (TextView) headerView.findViewById(R.id.tvCreateTime);
        topicCountView = (TextView) headerView.findViewById(R.id.tvTopicCount);
        membersView = (TextView) headerView.findViewById(R.id.tvGroupMembers);
        avatarLayout = headerView.findViewById(R.id.rlGroupAvatar);
        avatarView = (GroupHead) headerView.findViewById(R.id.ivGroupAvatar);
        qrCodeLayout = (RelativeLayout) headerView.findViewById(R.id.rlGroupQRCode);
        qrCodeLabel = (TextView) headerView.findViewById(R.id.tvLabGroupQRCode);
        redHintSwitch = (Switch) headerView.findViewById(R.id.cbRedHint);
        authMethodView = (TextView) headerView.findViewById(R.id.tvAuthenticationMethod);
        inviteButton = (ImageView) headerView.findViewById(R.id.btnInvit);
        // Stays hidden until setData finds that the group allows adding members.
        inviteButton.setVisibility(View.GONE);
        deleteButton = (ImageView) headerView.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        privateLayout = (RelativeLayout) headerView.findViewById(R.id.rlPrivate);
        privateSwitch = (Switch) headerView.findViewById(R.id.cbPrivate);
        groupStateLayout = (RelativeLayout) headerView.findViewById(R.id.rlGroupState);
        // Nothing in this class makes this row visible again, so text written to groupStateView in
        // setData is not shown unless other code changes it.
        groupStateLayout.setVisibility(View.GONE);
        groupStateView = (TextView) headerView.findViewById(R.id.tvGroupState);
        adminLayout = (RelativeLayout) headerView.findViewById(R.id.rlAdmin);
    }

    public void setData(final Group group) {
        // A null group is ignored, and the previous group's display and listeners stay in place.
        if (group == null) {
            return;
        }
        this.group = group;
        // A modifyName value of 1 makes the name row editable: it gets an arrow, a name click, an
        // avatar click and the join-method label. The else branch clears only the name click, so
        // an avatar listener and a label from an earlier call remain.
        if (group.getGroupAuth() != null && group.getGroupAuth().getModifyName() == 1) {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_group_info_right_arrow),
                    null);
            groupNameView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 6.0F));
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNameClick(group);
                    }
                }
            });
            avatarLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick();
                    }
                }
            });
            // An isCheck value of 1 shows that joining needs verification. Any other value shows
            // that anyone may join.
            if (this.group.getIsCheck() == 1) {
                authMethodView.setText("需要身份验证");
            } else {
                authMethodView.setText("允许任何人加入");
            }
        } else {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            // 0 dp converts to 0 px, which removes the gap left by an editable state set earlier.
            groupNameView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 0.0F));
            groupNameLayout.setOnClickListener(null);
        }
        // A failure while setting the name is logged, so the rest of the header still binds.
        try {
            groupNameView.setText(group.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row is hidden but still gets a listener. A creator id of "1024" would open user info
        // for uid 1024. An empty id does nothing, and a non-numeric id throws
        // NumberFormatException, which is caught and logged.
        creatorLayout.setVisibility(GONE);
        creatorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(group.getCreaterId()))
                    return;
                try {
                    openUserInfo(Integer.parseInt(group.getCreaterId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The value is read as epoch milliseconds. It is formatted like 2020-01-31 in the default
        // locale and time zone. A value of zero or less leaves the previous text.
        if (group.getCreateTime() > 0) {
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(group
                    .getCreateTime()));
            createTimeView.setText(date);
        }

        creatorView.setText(group.getCreateRealName());
        // A count of 12 is shown as "12个".
        topicCountView.setText(group.getTopic_Count() + "个");
        // A count of 5 is shown as "(5人)". A negative count leaves the previous text unchanged.
        if (group.getMem_count() >= 0) {
            membersView.setText("(" + group.getMem_count() + "人)");
        }
        // With no logo, the head is built from the group's photo list. Otherwise the logo's
        // thumbnail URL is loaded.
        if (group.getLogo_img() == null) {
            avatarView.setPhotoList(group.getPhotoList());
        } else {
            avatarView.setUrl(group.getLogo_img().getLitimg());
        }
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens only for groups with a logo. The thumbnail URL is passed under
                // "imageUrl" inside the "args" bundle.
                if (group.getLogo_img() == null) {
                    return;
                }
                Intent intent = new Intent(context, UserAvatarViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", group.getLogo_img().getLitimg());
                intent.putExtra("args", bundle);
                context.startActivity(intent);
            }
        });
        boolean isRemind = groupDao.isRemindEnabled(group.getBbsid());
        // The listener is removed before setChecked so that setting the stored state does not
        // write back to the DAO. It is attached again afterwards.
        redHintSwitch.setOnCheckedChangeListener(null);
        redHintSwitch.setChecked(isRemind);
        redHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChanged) {
                // Stores the negation of the switch's new checked state for this group's bbsid.
                groupDao.updateRemind(group.getBbsid(), !isChanged);
            }
        });
        // Without a permission object, both values stay 0, so the invite button and the privacy
        // row are hidden.
        int addMem = 0;
        int modifyExpose = 0;// 状态默认值
        if (group.getGroupAuth() != null) {
            addMem = group.getGroupAuth().getAddMem();
            delMem = group.getGroupAuth().getDelMem();
            modifyExpose = group.getGroupAuth().getModifyExpose();
        }

        if (addMem == 1) {
            inviteButton.setVisibility(View.VISIBLE);
            inviteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onInviteClick();
                    }
                }
            });
        } else {
            inviteButton.setVisibility(View.GONE);
        }

        // The listener is cleared first so that setChecked below does not notify the host. When
        // modifyExpose is not 1, the listener stays cleared.
        privateSwitch.setOnCheckedChangeListener(null);
        // 可修改状态
        if (modifyExpose == 1) {
            privateLayout.setVisibility(View.VISIBLE);
            // An isShow value of 1 checks the switch. Toggling it reports 1 for checked and 0 for
            // unchecked.
            privateSwitch.setChecked(this.group.getIsShow() == 1);
            privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    listener.onPrivateChanged(isChecked ? 1 : 0);
                }
            });
        } else {
            privateLayout.setVisibility(View.GONE);
            groupStateView.setText(group.getIspublicName());
        }
        // 显示二维码
        if (group.getGroupAuth() == null || group.getGroupAuth().getShowBarcode() != 1) {
            // The QR row is shown only when a permission object exists and its showBarcode value
            // is exactly 1.
            qrCodeLayout.setVisibility(View.GONE);
        } else {
            qrCodeLayout.setVisibility(View.VISIBLE);
            qrCodeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQrCodeClick();
                    }
                }
            });
            qrCodeLabel.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_group_info_right_arrow),
                    null);
        }
    }

    /**
     * Redraws the avatar from the group passed to the last setData call, for use after that
     * group's logo or photo list has changed. Before any setData call, it does nothing.
     */
    public void refreshAvatar() {
        if (this.group == null) {
            return;
        }
        if (group.getLogo_img() == null) {
            avatarView.setPhotoList(group.getPhotoList());
        } else {
            avatarView.setUrl(group.getLogo_img().getLitimg());
        }
    }

    /**
     * Shows the given bitmap directly without any URL lookup. A later setData or refreshAvatar
     * call replaces it.
     */
    public void setGroupAvatar(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * Rows check for a null listener before calling it, except the privacy switch, which expects a
     * listener to be set.
     */
    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.listener = listener;
    }

    public interface GroupInfoHeaderListener {
        public void onAvatarClick();

        public void onPrivateChanged(int isShow);

        public void onNameClick(Group group);

        public void onInviteClick();

        public void onDeleteClick();

        public void onQrCodeClick();

        public void onTopicsClick();

        public void onMembersClick();
    }

    /**
     * Returns the member-removal permission saved by setData.
     */
    public int getDelMem() {
        return delMem;
    }

    /**
     * 隐藏删除用户按钮，参数不影响结果
     * 
     * @param visiable 未使用
     */
    public void setBtnDeleteVisiable(boolean visiable) {
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * 设置添加用户按钮是否可点击
     * 
     * @param enable 是否可点击
     */
    public void setBtnInvitEnableState(boolean enable) {
        // Changes both whether the button reacts to taps and its icon, so the disabled look
        // matches the disabled state.
        if (true == enable) {
            inviteButton.setClickable(true);
            inviteButton.setImageResource(R.drawable.ic_group_invite);
        } else {
            inviteButton.setClickable(false);
            inviteButton.setImageResource(R.drawable.ic_group_invite_disable);
        }
    }

    /**
     * The uid is sent as a string extra, so 1024 becomes "1024".
     */
    protected void openUserInfo(int uid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }
}

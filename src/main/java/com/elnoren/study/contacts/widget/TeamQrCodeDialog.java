/*
 * Shows a user's invite code, and a QR image rendered from the invite URL, in a dialog with share,
 * scan-instructions and user-info actions. The constructor inflates the layout and wires the
 * handlers that do not depend on a profile, so the views exist before setProfile is called.
 * setProfile stores the profile and runs refreshContent. refreshContent fills the code text and
 * renders the QR bitmap. Only when the URL is present does it call bindActions, which attaches the
 * share button, scan hint and copy-on-long-press handlers. The share and copy handlers read the
 * profile field when tapped, so a later setProfile call changes what they act on.
 */
package com.elnoren.study.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class TeamQrCodeDialog extends Dialog {

    private UserProfile profile;
    private TextView inviteCodeView;
    private ImageView qrImageView;
    private CircleProgressBar progressBar;
    private Context context;
    private TextView userInfoView;
    private OnUserInfoClickListener userInfoListener;

    public TeamQrCodeDialog(Context context) {
        // Uses the customer_dialog style. initViews runs here, so findViewById works from the
        // moment the dialog is built.
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        super.setContentView(R.layout.dialog_team_qrcode_view);
        inviteCodeView = (TextView) findViewById(R.id.tvInvitCode);
        qrImageView = (ImageView) findViewById(R.id.ivQRCode);
        progressBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        userInfoView = (TextView) findViewById(R.id.tvShowUserInfo);
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (userInfoListener != null) {
                    userInfoListener.onUserInfoClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This share icon is wired once at construction and skips sharing while no profile is set.
        // btnShare, by contrast, is wired only after a successful refresh.
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (profile != null) {
                    shareProfile();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * This is called only after a successful QR refresh. The long-press handler checks the
     * profile itself, since it may be cleared after the handler is attached.
     */
    private void bindActions() {
        Button shareBtn = (Button) findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                shareProfile();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView hintView = (TextView) findViewById(R.id.tvScanHint);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openScanInstructions();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The profile may have been cleared by a later setProfile(null).
                if (profile == null) {
                    return false;
                }
                StringUtils.copyToClipboard(context, profile.getInviteCode());
                ToastUtils2.showMessage(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    /**
     * Passing null, or a profile without an invite URL, shows a failure toast. Any code text and
     * QR image from an earlier profile stay on screen.
     */
    public void setProfile(UserProfile profile) {
        this.profile = profile;
        refreshContent();
    }

    private void refreshContent() {
        // The code text is updated only when the code is non-empty, whether or not the URL branch
        // below succeeds.
        if (this.profile != null &&
                !StringUtils.isEmpty(profile.getInviteCode())) {
            inviteCodeView.setText(profile.getInviteCode());
        }

        if (this.profile != null &&
                !StringUtils.isEmpty(profile.getInviteCodeUrl())) {

            progressBar.setVisibility(View.VISIBLE);

            // The QR is rendered synchronously as a 182dp square converted to pixels, so the
            // progress bar is shown and hidden within this same call.
            Bitmap bitmap = QrCodeUtils.createSquareQr(profile.getInviteCodeUrl(),
                    DensityUtils.dp2px(getContext(), 182));
            // A null bitmap leaves the previous image in place, and the actions are still bound
            // below.
            if (bitmap != null) {
                qrImageView.setImageBitmap(bitmap);
            }
            // Each successful refresh calls this again. setOnClickListener and
            // setOnLongClickListener replace the earlier handlers rather than adding to them.
            bindActions();
            progressBar.setVisibility(View.GONE);
        } else {
            ToastUtils2.showToast(getContext(), "邀请码获取失败了");
        }
    }

    private void openScanInstructions() {
        Intent instructionsIntent = new Intent(context, GroupScanInstructionsActivity.class);
        context.startActivity(instructionsIntent);
    }

    private void shareProfile() {
        if (profile == null) {
            return;
        }
        // Sharing is delegated to the attachment factory from CallbackRegistry, using the stored
        // context and the current profile.
        CallbackRegistry.getAttachmentFactory().shareUserProfile(context, profile);
    }

    public void setUserInfoVisible(boolean visible) {
        if (visible) {
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the view out of layout, so the space it occupied is released, unlike
            // INVISIBLE.
            userInfoView.setVisibility(View.GONE);
        }
    }

    public void setUserInfoListener(OnUserInfoClickListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    public interface OnUserInfoClickListener {
        void onUserInfoClick();
    }
}

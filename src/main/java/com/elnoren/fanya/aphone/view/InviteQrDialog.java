/*
 * Shows a class invite in a dialog: the invite code as text plus a QR image, either downloaded
 * from a URL on a background thread or drawn locally from a text. Callers construct it, call
 * setClazz before show, then call one of the two show...QrCode methods and any optional setters.
 * show reports the class id and current user's uid to ScreenCastController2, and dismiss sends it
 * a matching request with the same value 2. Clicks on the class name and forward icon go to an
 * optional InviteQrListener, the scan hint opens an instructions activity, and a long press copies
 * the invite code.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

public class InviteQrDialog extends Dialog {

    /**
     * Context passed to the constructor; used for the clipboard, toasts, starting activities and
     * the ScreenCastController2 calls, while image loading uses getContext().
     */
    private Context context;
    /**
     * Set by setClazz; show reads its id, so it must be non-null by the time show is called.
     */
    private Clazz clazz;
    private TextView inviteCodeView;
    private ImageView qrImageView;
    private CircleProgressBar loadingBar;
    private TextView userInfoView;
    private View classNameLayout;
    private TextView classNameView;
    private TextView courseNameView;
    private View forwardView;

    public InviteQrDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        super.setContentView(R.layout.dialog_qrcode_view);
        inviteCodeView = (TextView) findViewById(R.id.tvInvitCode);
        qrImageView = (ImageView) findViewById(R.id.ivQRCode);
        loadingBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        userInfoView = (TextView) findViewById(R.id.tvShowUserInfo);
        classNameLayout = findViewById(R.id.rl_class_name);
        classNameView = (TextView) findViewById(R.id.tv_class_name);
        // Passes the label's current text, which stays unchanged when setClazz got a null class or
        // a blank name.
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClassNameClick(classNameView.getText().toString());
                }
            }
        });
        courseNameView = (TextView) findViewById(R.id.tvCourseName);
        // Hidden until setCourseName receives a non-blank name.
        courseNameView.setVisibility(View.GONE);
        forwardView = findViewById(R.id.ivForward);
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForwardClick();
                }
            }
        });
        bindListeners();
    }

    private void bindListeners() {
        Button shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareQrCode();
            }
        });
        findViewById(R.id.tvScanHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanInstructions();
            }
        });

        // 长按邀请码，复制到粘贴版
        this.inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Trim drops the two leading spaces the show methods put before the code, so only
                // the code itself is copied; returning true consumes the long press.
                StringUtils.copyToClipboard(context, inviteCodeView.getText().toString().trim());
                ToastUtils2.showText(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    /**
     * 设置课程名称
     */
    public void setCourseName(String courseName) {
        // A blank name is ignored, so the view keeps its earlier text and visibility.
        if (StringUtils.isBlank(courseName)) {
            return;
        }
        courseNameView.setText(courseName);
        courseNameView.setVisibility(View.VISIBLE);
    }

    public void setClazz(Clazz clazz) {
        // The field is stored even when null or nameless; only the label update is skipped.
        this.clazz = clazz;
        if (clazz == null) {
            return;
        }
        String className = clazz.name;
        if (StringUtils.isBlank(className)) {
            return;
        }
        classNameView.setText(className);
    }

    /**
     * 展示服务器生成的二维码
     */
    public void showRemoteQrCode(String inviteCode, final String qrUrl) {
        if (!StringUtils.isEmpty(inviteCode)) {
            // Two leading spaces pad the code in the label; an empty code leaves the earlier text
            // in place.
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils.isEmpty(qrUrl)) {
            ToastUtils2.showMessage(getContext(), "邀请码获取失败了");
        } else {
            // 远程生成二维码
            loadingBar.setVisibility(View.VISIBLE);
            // The download runs off the UI thread, and results come back through qrImageView.post
            // so views are touched only on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    // Skips the download when ActivityUtils reports the context as finishing.
                    if (ActivityUtils.isFinishing(getContext())) {
                        return;
                    }
                    try {
                        final byte[] bs = NetworkUtils.downloadBytes(qrUrl);
                        qrImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                // Loads the raw bytes with both Glide caches off, so each call
                                // decodes the freshly downloaded image instead of a cached one.
                                Glide.with(getContext())
                                        .load(bs)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(qrImageView);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any download failure, hides the loading bar and shows the same toast
                        // as for an empty URL.
                        qrImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                ToastUtils2.showMessage(getContext(), "邀请码获取失败了");
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 使用本地algo生成二维码
     */
    public void showLocalQrCode(String inviteCode, String qrText) {
        // Unlike showRemoteQrCode, everything here runs synchronously on the calling thread; the
        // QR side is 182 dp converted to pixels for the screen.
        if (!StringUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils.isEmpty(qrText)) {
            ToastUtils2.showMessage(getContext(), "邀请码获取失败了");
        } else {
            // The loading bar is shown while the code is generated, and a null bitmap leaves the
            // previous image in place.
            loadingBar.setVisibility(View.VISIBLE);

            // 本地生成二维码
            Bitmap qrBitmap = QrCodeUtils.createSquareQr(qrText, DensityUtils.dp2px(getContext(), 182f));
            if (qrBitmap != null) {
                qrImageView.setImageBitmap(qrBitmap);
            }
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Needs a non-null clazz and a current account; the request is issued before the dialog
        // appears.
        ScreenCastController2.getInstance().loadPageDataAsync(context, ApiUrls.buildClassInviteCodeUrl(clazz.id, AccountManager.getInstance().getCurrentAccount().getUid()), 2);
        super.show();
    }

    @Override
    public void dismiss() {
        // Uses the same value 2 as show, and runs before the dialog is removed.
        ScreenCastController2.getInstance().sendOptRequest(context, 2);
        super.dismiss();
    }

    private void shareQrCode() {

    }

    private void openScanInstructions() {
        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        context.startActivity(intent);
    }

    public void setUserInfoVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden text takes no layout space.
        if (visible) {
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            userInfoView.setVisibility(View.GONE);
        }
    }

    public interface InviteQrListener {

        void onForwardClick();

        void onClassNameClick(String className);
    }

    /**
     * Null until setListener; while null, class name and forward clicks do nothing.
     */
    private InviteQrListener listener;

    public void setListener(InviteQrListener listener) {
        this.listener = listener;
    }
}

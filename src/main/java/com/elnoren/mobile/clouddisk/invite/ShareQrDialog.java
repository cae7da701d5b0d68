/*
 * Dialog that shows a course name, a class invite code and a QR code drawn from given content. The
 * constructor inflates the layout, keeps the view references and hides the class-name row and the
 * forward icon. The caller then fills the views through showInfo. A long press on the invite code
 * copies it to the clipboard and shows a hint.
 */
package com.elnoren.mobile.clouddisk.invite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

public class ShareQrDialog extends Dialog {

    private Context context;
    private TextView userInfoView;
    private View classNameContainer;
    private TextView classNameView;
    private TextView courseNameView;
    private View forwardView;
    private TextView inviteCodeView;
    private ImageView qrCodeView;
    private CircleProgressBar loadingView;
    private Clazz clazz;

    public ShareQrDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        // Views are looked up during construction, so showInfo can be called right after the
        // constructor, even before show.
        initViews();
    }

    /**
     * setContentView must run before any findViewById, or every lookup returns null. bindListeners
     * runs last because the long-press listener reads inviteCodeView.
     */
    private void initViews() {
        super.setContentView(R.layout.dialog_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.pbLoading);
        userInfoView = findViewById(R.id.tvShowUserInfo);
        classNameContainer = findViewById(R.id.rl_class_name);
        classNameView = findViewById(R.id.tv_class_name);
        classNameContainer.setVisibility(View.GONE);
        courseNameView = findViewById(R.id.tvCourseName);
        forwardView = findViewById(R.id.ivForward);
        forwardView.setVisibility(View.GONE);
        bindListeners();
    }

    private void bindListeners() {
        ((Button)findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        ((TextView)findViewById(R.id.tvScanHint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanHintClick();
            }
        });
        // The copied text is the view's current text, including the two leading spaces that
        // showInfo prepends. Returning true consumes the long press.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringUtils.copyToClipboard(context, inviteCodeView.getText().toString());
                ToastUtils2.showHint(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    /**
     * An empty course name hides its row, and an empty invite code leaves the previous text
     * unchanged. The QR square is 182 dp converted to pixels, for example 364 px at density 2. A
     * null bitmap keeps the old image, and empty content only shows a toast.
     */
    public void showInfo(String courseName, String inviteCode, String content) {
        if (!StringUtils.isEmpty(courseName)) {
            courseNameView.setText(courseName);
            courseNameView.setVisibility(View.VISIBLE);
        } else {
            courseNameView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }

        if (!StringUtils.isEmpty(content)) {
            int size = DensityUtils.dp2px(getContext(), 182);
            Bitmap bitmap = QrCodeUtils.createSquareQr(content, size);
            if (bitmap != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
        } else {
            ToastUtils2.showToast(getContext(),"邀请码获取失败了");
        }
    }

    //点击二维码页底部分享按钮
    private void onShareClick() {

    }

    //点击扫一扫二维码
    private void onScanHintClick() {

    }

    public void setLoadingVisible(boolean flag) {

    }
}

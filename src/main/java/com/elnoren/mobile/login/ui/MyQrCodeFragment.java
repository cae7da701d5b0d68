/*
 * Shows the current account's avatar, nickname, school name and a QR code built from its uid, with
 * a close button that finishes the host activity. onCreateView first checks for an incomplete
 * account; in that case it cancels the login, sends a back press to the activity and returns no
 * view. The activity reference is captured in onAttach, which runs before onCreateView, so
 * showQrCode and the close handler can rely on it.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MyQrCodeFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView titleView;
    private GroupHead avatarView;
    private TextView groupNameView;
    private CircleProgressBar progressBar;
    private ImageView qrImage;
    private TextView schoolNameView;
    private Button closeButton;
    private TextView tipView;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An incomplete account gets no QR screen: the login is cancelled and the activity handles
        // a back press.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            activity.onBackPressed();
            // Returning null gives the fragment no view, so initViews and the account reads below
            // never run for an incomplete account.
            return null;
        }
        View view = inflater.inflate(R.layout.view_group_qrcode, container, false);
        initViews(view);
        // Runs after initViews, which must have found qrImage and progressBar first.
        showQrCode(AccountManager.getInstance().getCurrentAccount().getUid());
        return view;
    }

    private void showQrCode(String userId) {
        // The code is rendered 146 dp wide, converted to pixels for the current screen density.
        Bitmap bitmap = QrCodeUtils.createUserInfoQr(userId, DensityUtils.dp2px(activity, 146.0F));
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
        // The spinner is hidden whether or not a bitmap was produced; on failure the image view
        // keeps its layout default.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }


    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("我的二维码");
        avatarView = (GroupHead) view.findViewById(R.id.ivGroupAvatar);
        groupNameView = (TextView) view.findViewById(R.id.tvGroupName);
        closeButton = (Button) view.findViewById(R.id.btnLeft);
        progressBar = (CircleProgressBar) view.findViewById(R.id.pbLoading);
        qrImage = (ImageView) view.findViewById(R.id.ivQRCode);
        schoolNameView = (TextView) view.findViewById(R.id.tvUnitName);
        tipView = (TextView) view.findViewById(R.id.tip_text);


        // Avatar, nickname and school name all come from the same current account that supplies
        // the QR uid.
        avatarView.setUrl(AccountManager.getInstance().getCurrentAccount().getPic());

        groupNameView.setText(AccountManager.getInstance().getCurrentAccount().getNick());
        schoolNameView.setText(AccountManager.getInstance().getCurrentAccount().getSchoolname());
        schoolNameView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.hint_scan_user_qrcode);

        closeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Closing finishes the whole host activity, not just this fragment.
        if (view.equals(closeButton)) {
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();

    }
}

package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils2;

/**
 * The signed-in user's profile, opened from the "me" tab with the loaded UserProfile in the
 * "qrcodeinfo" extra: avatar, name, nickname, unit, department, phone and email, and a row that
 * shows the user's QR code (MyQrCodeFragment). Tapping the avatar offers to take, pick or view the
 * picture (AvatarPickerFragment); a new avatar is uploaded and the screen's result becomes
 * RESULT_OK.
 */
public class PersonProfileActivity extends BaseActivity {

    public static final String EXTRA_PROFILE = "qrcodeinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("profile");
        if (fragment == null) {
            fragment = new ProfileFragment();
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "profile").commit();
        }
    }

    /**
     * The profile rows over the avatar picker, which needs the view's R.id.rootView to show its
     * options.
     */
    public static class ProfileFragment extends AvatarPickerFragment {

        private ImageView avatarView;
        private TextView messageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            UserProfile profile = getArguments() != null ? (UserProfile) getArguments().getParcelable(EXTRA_PROFILE) : null;
            Account account = AccountManager.getInstance().getCurrentAccount();
            LinearLayout root = new LinearLayout(activity);
            root.setId(R.id.rootView);
            root.setOrientation(LinearLayout.VERTICAL);

            TextView back = new TextView(activity);
            back.setText(R.string.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            root.addView(back);

            avatarView = new ImageView(activity);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                }
            });
            root.addView(avatarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView = new TextView(activity);
            messageView.setVisibility(View.GONE);
            root.addView(messageView);

            if (profile != null) {
                addRow(root, profile.getName());
                addRow(root, profile.getNick());
                addRow(root, profile.getSchoolname());
                addRow(root, profile.getDept());
                addRow(root, profile.getPhone());
                addRow(root, profile.getEmail());
            } else if (account != null) {
                addRow(root, account.getName());
                addRow(root, account.getNick());
                addRow(root, account.getSchoolname());
            }

            TextView qrCodeRow = new TextView(activity);
            qrCodeRow.setText(R.string.hint_scan_user_qrcode);
            qrCodeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.launchFragment(activity, new Intent(activity, MyQrCodeFragment.class));
                }
            });
            root.addView(qrCodeRow);
            showAvatar(profile != null && !StringUtils3.isEmpty(profile.getPic()) ? profile.getPic()
                    : account != null ? account.getPic() : null);
            return root;
        }

        private void addRow(LinearLayout root, String value) {
            if (StringUtils3.isEmpty(value)) {
                return;
            }
            TextView row = new TextView(activity);
            row.setText(value);
            root.addView(row);
        }

        private void showAvatar(String url) {
            if (!StringUtils3.isEmpty(url)) {
                Glide.with(this).load(url).into(avatarView);
            }
        }

        @Override
        protected void onUploadProgress(int progress) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(progress + "%");
        }

        @Override
        protected void showMessage(String message, boolean success) {
            messageView.setVisibility(View.GONE);
            ToastUtils2.showToast(activity, message);
            if (success) {
                activity.setResult(Activity.RESULT_OK);
                // The account takes the new picture right after this message, so it is read later.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAvatar(AccountManager.getInstance().getCurrentAccount().getPic());
                    }
                });
            }
        }
    }
}

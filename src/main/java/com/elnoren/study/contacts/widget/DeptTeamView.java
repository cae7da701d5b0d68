/*
 * Builds the group info header: it inflates its own layout, shows the group name, member count and
 * QR code section, and forwards taps. setCreateDeptData stores the group and sets the QR section
 * from its config; until it runs, QR switch taps and name taps do nothing. A switch tap calls the
 * open or the close invite-code endpoint through JsonTask, choosing by qrCodeShown. On the reply
 * it sets qrCodeShown, the switch and the section together; on failure it keeps the old state and
 * shows a toast. Name and add-member taps go to the GroupInfoHeaderListener when one is set.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 群聊群信息-群信息头部View
 */
public class DeptTeamView extends LinearLayout implements View.OnClickListener {

    public RelativeLayout groupNameLayout; // 群名称
    public RelativeLayout addMemberLayout; // 添加群成员
    public RelativeLayout groupMemberLayout; // 成员列表

    /**
     * When null, name and add-member taps are ignored.
     */
    private GroupInfoHeaderListener headerListener;
    public LinearLayout qrCodeDetailLayout; // 二维码
    public SwitchButton qrCodeSwitch;//群二维码开关
    public ImageView qrCodeImage;
    public TextView groupNameView; // 群名称
    public TextView memberLabelView; // 群成员数量
    public TextView inviteCodeView; // 群邀请码
    public TextView qrCodeIntroView;
    public TextView qrCodeInstructionsView;

    private CreateDeptData deptData;
    /**
     * The constructor's context, used for dp conversion, network tasks and toasts.
     */
    public Context context;
    /**
     * The last known QR state; a switch tap closes the code when this is true and opens it when
     * false.
     */
    private boolean qrCodeShown = false;

    public DeptTeamView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DeptTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        // Inflated with this view as root, so the layout's views become children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_team_info_header, this);
        qrCodeDetailLayout = (LinearLayout)findViewById(R.id.vgGroupQRCodeDetail);
        groupNameView = (TextView)findViewById(R.id.tvLabGroupName);
        groupNameLayout = (RelativeLayout)findViewById(R.id.rlGroupName);
        // Only the name row, the add-member row and the QR switch get this view as click listener.
        groupNameLayout.setOnClickListener(this);
        addMemberLayout = (RelativeLayout)findViewById(R.id.rlAddMember);
        addMemberLayout.setOnClickListener(this);
        memberLabelView = (TextView)findViewById(R.id.tvMemberLable);
        groupMemberLayout = (RelativeLayout)findViewById(R.id.rlGroupMember);
        qrCodeSwitch = (SwitchButton)findViewById(R.id.cbGroupQRCode);
        inviteCodeView = (TextView)findViewById(R.id.tvInviteCode);
        qrCodeSwitch.setOnClickListener(this);
        qrCodeImage = (ImageView) findViewById(R.id.ivGroupQRCode);
        qrCodeIntroView = (TextView) findViewById(R.id.tvQRCodeIntro);
        qrCodeInstructionsView = (TextView) findViewById(R.id.tvQRCodeInstructions);
    }
 // 设置成员数量
    public void setTvMemberLableText(String numStr) {
        // Example: numStr "12" gives the member label, ":", "12" and the people label joined with
        // no spaces.
        memberLabelView.setText((getResources().getString(R.string.pcenter_contents_member) + ":" + numStr) + getResources().getString(R.string.pcenter_contents_people));
    }

    //设置群名字
    public void setTvLabGroupNameText(String groupName) {
        groupNameView.setText(groupName);
    }

    public void setIsShowText(boolean isConfession) {
        if (isConfession) {

            groupMemberLayout.setVisibility(VISIBLE);
        } else {

            groupMemberLayout.setVisibility(GONE);
        }
    }

    public void setCreateDeptData(CreateDeptData dept) {
        deptData = dept;
        // The config must be non-null; it is dereferenced without a check.
        CreateDeptData.Deptconfig deptconfig = dept.getDeptconfig();
        setTvLabGroupNameText(dept.getName());
        if (deptconfig.getShowqrcode() == 1) {
            qrCodeShown = true;
            qrCodeSwitch.setChecked(true);
            qrCodeDetailLayout.setVisibility(VISIBLE);
        } else {
            qrCodeShown = false;
            qrCodeSwitch.setChecked(false);
            qrCodeDetailLayout.setVisibility(GONE);
        }
        // Runs for both states, so the code and image are loaded even while the section is hidden.
        showQrCodeInfo(deptconfig);
    }

    private void showQrCodeInfo(CreateDeptData.Deptconfig deptconfig) {
        inviteCodeView.setText(deptconfig.getIncode());
        // A white drawable is set before loadImage runs.
        qrCodeImage.setImageDrawable(new ColorDrawable(0xFFFFFFFF));
        String url = deptconfig.getConfig().getCode2url();
        int imgSize = DensityUtils.dp2px(context, 202.0F);
        if (!TextUtils.isEmpty(url)) {
            // Every "origin" in the URL is replaced by the size in pixels: at density 2.0, 202 dp
            // gives 404, so "origin" becomes "404_404". An empty URL is passed on unchanged.
            url = url.replace("origin", imgSize + "_" + imgSize);
        }
        ActivityUtils.loadImage(getContext(), url, qrCodeImage);
        SpannableString ss = new SpannableString("使用示例客户端首页右上角的扫一扫");
        // Colours five characters, from index 2 up to but not including 7, in opaque blue.
        ss.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrCodeIntroView.setText(ss);
        formatExpireTime(deptconfig.getExpiretime());
    }

    public void formatExpireTime(long time) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ft.format(new Date(time));
    }

    private void openQrCode() {
        if (deptData == null) {
            return;
        }
        // The dept id is turned into a string by concatenation with "".
        String url = ApiUrls.createDeptInviteCodeUrl(deptData.getDeptconfig().getDeptid() + "");
        new JsonTask<CreateDeptData.Deptconfig>(context, url, CreateDeptData.Deptconfig.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                @SuppressWarnings("unchecked")
                TData<CreateDeptData.Deptconfig> data = (TData<CreateDeptData.Deptconfig>) o;
                // Result 1 means success; the returned config then fills the section.
                if (data.getResult() == 1) {
                    qrCodeShown = true;
                    qrCodeSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(VISIBLE);
                    showQrCodeInfo(data.getData());
                } else {
                    qrCodeShown = false;
                    qrCodeSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(GONE);
                    String error = data.getErrorMsg();
                    if (TextUtils.isEmpty(error)) {
                        error = "开启群二维码失败";
                    }
                    ToastUtils2.show(context, error);
                }
            }
        }).execute();
    }
    
    private void closeQrCode() {
        if (deptData == null) { 
            return;
        }
        String url = ApiUrls.closeDeptInviteCodeUrl(deptData.getDeptconfig().getDeptid() + "");
        new JsonTask<CreateDeptData.Deptconfig>(context, url, CreateDeptData.Deptconfig.class, new TaskCallbackAdapter() {
            
            @Override
            public void onPostExecute(Object o) {
                @SuppressWarnings("unchecked")
                TData<CreateDeptData.Deptconfig> data = (TData<CreateDeptData.Deptconfig>) o;
                // Success hides the section, and failure restores the shown state: the reverse of
                // openQrCode.
                if (data.getResult() == 1) {
                    qrCodeShown = false;
                    qrCodeSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(GONE);
                } else {
                    qrCodeShown = true;
                    qrCodeSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(VISIBLE);
                    String error = data.getErrorMsg();
                    if (TextUtils.isEmpty(error)) {
                        error = "关闭群二维码失败";
                    }
                    ToastUtils2.show(context, error);
                }
            }
        }).execute();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The name tap also needs group data, while the add-member tap needs only the listener.
        if (id == R.id.rlGroupName) {
            if (headerListener == null) {
                return;
            }
            if (deptData == null) {
                return;
            } else {
                headerListener.onGroupNameClick();
            }
        } else if (id == R.id.rlAddMember) {
            if (headerListener == null) {
                return;
            }
            headerListener.onAddMemberClick();
        }else if (id == R.id.cbGroupQRCode) {
            if (qrCodeShown) {
                closeQrCode();
            } else {
                openQrCode();
            }
        }
    }
    
    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        headerListener = listener;
    }
    
    public static interface GroupInfoHeaderListener {
        public void onGroupNameClick();
        public void onAddMemberClick();
        public void onGroupInfoUpdated(String groupName, long groupId);
    }
}

/*
 * Shows one step of an approval flow. It inflates item_approval_personnel into itself and binds
 * the child views to public fields. setApproveFlow then fills them from an ApproveFlow record: the
 * avatar and name of the approving user, a coloured status label, an optional remark and the
 * formatted update time.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

public class ApprovalFlowItemView extends RelativeLayout {

    public CircleImageView avatar;
    public TextView nameView;
    public TextView opinionView;
    public TextView remarkView;
    public TextView timeView;
    public LinearLayout nameOpinionLayout;

    public ApprovalFlowItemView(Context context) {
        super(context);
        initView();
    }

    public ApprovalFlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, so bindViews
     * can find them; bindViews must therefore come after the inflate.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_approval_personnel, this);
        bindViews();
    }

    private void bindViews() {
        avatar = (CircleImageView) findViewById(R.id.ivPhoto);
        nameView = (TextView) findViewById(R.id.tv_name);
        opinionView = (TextView) findViewById(R.id.tv_opinion);
        remarkView = (TextView) findViewById(R.id.tv_approval_opinion);
        timeView = (TextView) findViewById(R.id.tv_time);
        nameOpinionLayout = (LinearLayout) findViewById(R.id.ll_name_opinion);
    }

    /**
     * Requires a non-null approveFlow with a non-null approve user, since both are dereferenced
     * without checks.
     */
    public void setApproveFlow(ApproveFlow approveFlow) {
        ContactPersonInfo contactPersonInfo = approveFlow.getApproveUser();
        ActivityUtils.loadImage(getContext(), contactPersonInfo.getPic(), avatar);
        nameView.setText(contactPersonInfo.getShowName());
        // Status 0 and -1 show pending in amber with the time hidden. Status 1 shows agreed, 2
        // refused, 3 forwarded to another approver and 100 request submitted, and all four of
        // these show the time. For example, status 2 shows "拒绝" in 0xFFFF706A with the time
        // visible.
        switch (approveFlow.getStatus()) {
            case 0:
            case -1:
                opinionView.setText("待审批");
                opinionView.setTextColor(0xFFFFC300);
                timeView.setVisibility(GONE);
                break;
            case 1:
                opinionView.setText("同意");
                opinionView.setTextColor(0xFF42CDB8);
                timeView.setVisibility(VISIBLE);
                break;
            case 2:
                opinionView.setText("拒绝");
                opinionView.setTextColor(0xFFFF706A);
                timeView.setVisibility(VISIBLE);
                break;
            case 100://已发起
                opinionView.setText("发起申请");
                opinionView.setTextColor(0xFF333333);
                timeView.setVisibility(VISIBLE);
                break;
            case 3:
                opinionView.setText("转他人审批");
                opinionView.setTextColor(0xFF0099FF);
                timeView.setVisibility(VISIBLE);
                break;
            // An unknown status only clears the label; the text colour and time visibility stay as
            // they were before.
            default:
                opinionView.setText("");
                break;
        }
        // The remark row is shown only when isBlank rejects the remark, but its text is set either
        // way.
        if(StringUtils.isBlank(approveFlow.getRemark())){
            remarkView.setVisibility(GONE);
        }else{
            remarkView.setVisibility(VISIBLE);
        }
        remarkView.setText(approveFlow.getRemark());
        // The time text is set even when the time view is hidden for pending steps.
        timeView.setText(TimeFormatter.format(approveFlow.getUpdateTime()));
    }

}

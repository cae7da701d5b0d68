/*
 * Shows the header of a class management screen: a top area with the class invite code, plus
 * setting, group management, add member and a separate deliver view. The constructor inflates the
 * layout and wires the clickable areas to a HeaderActionListener. That listener may be set at any
 * time, because each click checks it for null. setClassInfo then switches views on or off from the
 * class data.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ClassManageHeaderView extends FrameLayout {
    private Context context;
    private View settingView;
    private View groupManageView;
    private View addMemberView;
    private View deliverView;
    private View topContainer;
    private TextView classNameView;
    private TextView qrcodeView;

    private HeaderActionListener listener;

    public ClassManageHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the root's own layout size attributes are not applied;
        // addView below gives it FrameLayout's default params.
        View root  = LayoutInflater.from(context).inflate(R.layout.headerview_class_manage, null);
        settingView = root.findViewById(R.id.rlSetting);
        groupManageView = root.findViewById(R.id.rlGroupManage);
        addMemberView = root.findViewById(R.id.rlAddMember);
        deliverView = root.findViewById(R.id.ivDeliver);
        topContainer = root.findViewById(R.id.rlTopContainer);
        classNameView = root.findViewById(R.id.tvTopClassName);
        qrcodeView = root.findViewById(R.id.tvClassQrcode);


        topContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler is bracketed by the instrumentation enter and exit calls, and does
                // nothing beyond them when no listener is set.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(listener != null){
                    listener.onTopContainerClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(listener != null){
                    listener.onSettingClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(listener != null){
                    listener.onGroupManageClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(listener != null){
                    listener.onAddMemberClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Both start hidden, and only setClassInfo can make them visible; the deliver view keeps
        // its layout visibility until then.
        addMemberView.setVisibility(GONE);
        groupManageView.setVisibility(GONE);
        addView(root);
    }
    public void setClassInfo(ClassManageInfo classInfo) {
        // A null class leaves the views as they are.
        if (classInfo == null) {
            return;
        }
        // Group management and the deliver view are shown one at a time: zero students shows
        // deliver, and any other count shows group management.
        if (classInfo.getStudentCount() == 0) {
            groupManageView.setVisibility(GONE);
            deliverView.setVisibility(View.VISIBLE);
        } else {
            deliverView.setVisibility(View.GONE);
            groupManageView.setVisibility(View.VISIBLE);
        }
        // This only turns the add-member entry on; a later call with another value leaves it
        // visible.
        if (classInfo.getAddStudentBycouseSet() == 1) {
            addMemberView.setVisibility(VISIBLE);
        }
        // The top label always gets the fixed QR code string, while the second label gets the
        // class invite code.
        classNameView.setText(R.string.class_qr_code);
        qrcodeView.setText(classInfo.getClsInviteCode());
    }

    public void setOnTeacherClassManagerHeadViewListener(HeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives clicks from the four clickable areas; the deliver view has no handler here.
     */
    public interface HeaderActionListener {
        void onSettingClick();

        void onGroupManageClick();

        void onAddMemberClick();

        void onTopContainerClick();
    }
}

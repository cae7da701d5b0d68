/*
 * Footer for a course group's detail screen. It has a quit button labelled by role: teachers get
 * the dismiss-class text and everyone else the drop-course text. A click forwards the group and
 * the teacher flag to a CourseDetailFooterListener registered through
 * setCourseDetailFooterListener. Like the group info footer, it exposes the member-more view and a
 * load footer, which starts hidden with its spinner off and its text fixed to the end-of-list
 * string.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseDetailFooter extends RelativeLayout {

    public interface CourseDetailFooterListener {
        /**
         * isTeacher comes from the course info passed to bindGroup, not from comparing the group
         * owner with the current user.
         */
        void onGroupQuitClicked(EMGroup group, boolean isTeacher);
    }

    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    private Context context;
    private View rootView;
    private CourseDetailFooterListener listener;
    private Button quitButton;        //退出群聊按钮
    private String currentUid;
    private EMGroup group;
    private ContactPersonInfo personInfo;
    private ViewGroup quitLayout;

    public CourseDetailFooter(Context context) {
        super(context);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor; getCurrentAccount() is dereferenced unchecked, so a signed-in
     * account is required.
     */
    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    private void bindViews(View view) {
        quitLayout = (ViewGroup)view.findViewById(R.id.rlQuitGroup);
        quitButton = (Button) view.findViewById(R.id.btnQuitGroup);
        quitLayout.setVisibility(View.GONE);
        memberMoreView = view.findViewById(R.id.v_member_more);
        loadFooterView = view.findViewById(R.id.vLoadFooter);
        loadingText = (TextView) loadFooterView.findViewById(R.id.tv_loading);
        // The load footer serves only as a static end-of-list marker, so its spinner is hidden and
        // its text is set once.
        loadFooterView.findViewById(R.id.head_progressBar).setVisibility(GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(GONE);

    }

    /**
     * A null group is ignored, but courseInfo is dereferenced unchecked and must be non-null. Each
     * call replaces the click listener.
     */
    public void bindGroup(final EMGroup group, ChatCourseInfo courseInfo) {
        if (group == null) {
            return;
        }
        this.group = group;
        final boolean isTeacher = courseInfo.isTeacher();
        quitLayout.setVisibility(View.GONE);
        // Labels are literal strings here, unlike the resource strings used by the group info
        // footer.
        if (isTeacher) {
            quitButton.setText("解散班级");
        } else {
            quitButton.setText("退课");
        }
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    // The listener is read at click time, so it may be registered after bindGroup.
                    listener.onGroupQuitClicked(group, isTeacher);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setCourseDetailFooterListener(CourseDetailFooterListener listener) {
        this.listener = listener;
    }
}

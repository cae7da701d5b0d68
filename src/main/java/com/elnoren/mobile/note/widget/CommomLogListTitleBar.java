/*
 * Builds a title bar by inflating a layout into itself and wiring its title text, a radio group of
 * three buttons and a select-all view. Of the views given this click listener, only the friend
 * button does anything: it opens a CommonLogDialog over the current log list. A pick that differs
 * from the current selection goes through setSelCommonLog, which rewrites the friend button's text
 * and arrow icon and then notifies the registered CommonLogSelectListener. The arrow points up
 * while the dialog is open and down after it is dismissed. setFriendBtnDrawable swaps white arrow
 * resources for blue ones before applying them.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CommomLogListTitleBar extends LinearLayout implements View.OnClickListener {
    public TextView titleView;
    public RadioGroup radioGroup;
    public RadioButton friendButton;
    public RadioButton groupsButton;
    public RadioButton myButton;
    public TextView allSelView;

    /**
     * The icon last applied to the friend button, after the white-to-blue swap, so
     * setFriendBtnText can reapply it. Zero means no drawable.
     */
    protected int friendDrawableRes = 0;
    private List<CommonLog> commonLogs;
    private CommonLog selCommonLog;
    private CommonLogSelectListener noteGroupListener;
    /**
     * A new dialog is created on every showLogDialog call and stored here.
     */
    CommonLogDialog dialog;
    private View container;

    public CommomLogListTitleBar(Context context) {
        super(context);
        this.initViews();
    }

    public CommomLogListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }


    /**
     * Runs from both constructors, so subclass overrides of getLayoutView and initCommonLogs run
     * before the subclass's own field initializers.
     */
    private void initViews() {
        View root = this.getLayoutView();

        this.titleView = (TextView) ViewFinder.findView(root, R.id.tvTitle);
        this.allSelView = (TextView) ViewFinder.findView(root, R.id.btnAllSel);
        this.radioGroup = (RadioGroup) ViewFinder.findView(root, R.id.rgContainer);
        this.friendButton = (RadioButton) ViewFinder.findView(root, R.id.rbtnFriend);
        this.groupsButton = (RadioButton) ViewFinder.findView(root, R.id.rbtnGroups);
        this.myButton = (RadioButton) ViewFinder.findView(root, R.id.rbtnMy);
        this.container = root.findViewById(R.id.container);

        this.friendButton.setOnClickListener(this);
        this.groupsButton.setOnClickListener(this);
        this.myButton.setOnClickListener(this);
        this.allSelView.setOnClickListener(this);

        // The list must exist before setGroupList or showLogDialog touch it.
        this.initCommonLogs();
    }

    /**
     * Passing this as the root attaches the inflated children to this bar and returns the bar
     * itself, so the lookups in initViews search the bar.
     */
    protected View getLayoutView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_list_title_bar, this);
    }

    /**
     * 隐藏标题，选中好友按钮并重置其图标
     */
    public void resetSelection() {
        this.titleView.setVisibility(GONE);
        this.radioGroup.check(R.id.rbtnFriend);
        // Because of the white-to-blue swap, the button ends up with blue_ic_down.
        this.setFriendBtnDrawable(R.drawable.white_ic_down);
    }

    public void showTitle(String title) {
        // Swaps the radio group for plain title text.
        this.titleView.setVisibility(VISIBLE);
        this.titleView.setText(title);
        this.radioGroup.setVisibility(GONE);
    }

    /** Shows the selected log's name again on the drop-down button. */
    public void updateTitle() {
        if (selCommonLog != null) {
            this.setFriendBtnText(selCommonLog.getName());
        }
    }

    public void setTitleBackgroundColor(int res) {
        this.container.setBackgroundResource(res);
    }

    /**
     * Reapplies the current icon and its 20-pixel padding together with the new text.
     */
    private void setFriendBtnText(String name) {
        this.friendButton.setText(name);
        this.setFriendBtnDrawable(friendDrawableRes);
    }

    /**
     * Maps white_ic_down to blue_ic_down and white_ic_up to blue_ic_up. Any other id, such as
     * blue_ic_down, is used unchanged.
     */
    protected void setFriendBtnDrawable(int res) {
        if (R.drawable.white_ic_down == res) {
            res = R.drawable.blue_ic_down;
        } else if (R.drawable.white_ic_up == res) {
            res = R.drawable.blue_ic_up;
        }
        this.friendDrawableRes = res;
        this.friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        this.friendButton.setCompoundDrawablePadding(20);
    }

    protected void initCommonLogs() {
        // Protected so a subclass can supply its own list.
        this.commonLogs = new ArrayList<CommonLog>();
    }

    /**
     * Clears and refills the same list instance. Expects a non-empty list: only the first entry's
     * name goes onto the button, and selCommonLog is left unchanged.
     */
    public void setGroupList(List<CommonLog> datas) {
        commonLogs.clear();
        commonLogs.addAll(datas);
        this.setFriendBtnText(commonLogs.get(0).getName());
    }

    /**
     * When no log is selected yet, the dialog opens with no mark preselected. Picking the log that
     * is already selected does nothing.
     */
    public void showLogDialog() {
        // Uses a translucent, title-less theme. The dialog receives the current list and, if there
        // is one, the selected log's mark.
        dialog = new CommonLogDialog(this.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCommonLogs(commonLogs);
        if (selCommonLog != null) {
            dialog.setSelectedMark(selCommonLog.getMark());
        }
        dialog.setOnLogSelectedListener(new CommonLogDialog.OnLogSelectedListener() {
            @Override
            public void onLogSelected(CommonLog log) {
                if (selCommonLog != null && selCommonLog.equals(log)) {
                    return;
                }
                setSelCommonLog(log);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // Dismissal, whether by a pick or by touching outside, turns the arrow back down (shown
        // blue after the swap).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFriendBtnDrawable(R.drawable.white_ic_down);
            }
        });
        // The arrow is turned up before the dialog appears and is turned back down only by the
        // dismiss listener above.
        this.setFriendBtnDrawable(R.drawable.white_ic_up);
        dialog.show();
    }

    protected void showPopup(PopupWindow window) {
        // Anchors the popup below the friend button, shifted 25dp to the left after conversion to
        // pixels.
        this.showPopupAt(window, this.friendButton);
    }

    protected void showPopupAt(PopupWindow window, View anchor) {
        window.showAsDropDown(anchor, -DensityUtils.dp2px(this.getContext(), 25.0F), 0);
    }

    /**
     * Gets sel CommonLog.
     *
     * @return the sel CommonLog
     */
    public CommonLog getSelCommonLog() {
        return selCommonLog;
    }

    /**
     * Sets sel CommonLog.
     */
    public void setSelCommonLog(CommonLog selCommonLog) {
        // A null is ignored without touching the icon or the listener.
        if (null == selCommonLog) {
            return;
        }

        // Both branches end on blue_ic_down, because white_ic_down is swapped to blue. The icon is
        // reset even when the same log is chosen again.
        if (this.friendButton.isChecked()) {
            this.setFriendBtnDrawable(R.drawable.white_ic_down);
        } else {
            setFriendBtnDrawable(R.drawable.blue_ic_down);
        }

        // The listener fires only when the selection actually changes, judged by CommonLog.equals.
        if (selCommonLog.equals(this.selCommonLog)) {
            return;
        }
        this.selCommonLog = selCommonLog;
        // The button text is updated before the listener runs, so the listener sees the new name.
        this.setFriendBtnText(this.selCommonLog.getName());

        if (this.noteGroupListener != null) {
            this.noteGroupListener.onSelected(this.selCommonLog);
        }
    }

    public void setNoteGroupListener(CommonLogSelectListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation calls bracket the handler. Clicks from the other buttons and the
        // select-all view pass through without any action.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == this.friendButton) {
            this.showLogDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives the newly selected log after the button text has changed.
     */
    public interface CommonLogSelectListener {
        void onSelected(CommonLog noteGroup);
    }
}

/*
 * A title bar for the notes screens that shows either a plain title or a friend/groups radio tab
 * pair. A tab click posts a NoteGroupEvent on the default EventBus with the tapped view id and the
 * current group, unless that tab is the one last marked checked. The friend tab can open a
 * NoteGroupPopup; a pick there goes through setSelFriendGroup, which relabels the friend tab and
 * notifies the NoteGroupListener. selNoteGroup is the shared state that the popup reads to tick a
 * row and that each event carries.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 该控件提供笔记模块公用的titleBar. <p>
 * 顶部标题栏， 包含好友/群组的tab, 和只显示标题的view<p>
 * 点击tab时通过{@link EventBus}发送{@link NoteGroupEvent}.
 */
@NBSInstrumented
public class GroupTitleBar extends LinearLayout implements View.OnClickListener {

    public TextView titleView;
    public RadioGroup radioGroup;
    public RadioButton friendButton;
    public RadioButton groupsButton;

    /**
     * Set only by selectFriendTab and selectGroupsTab, and onClick drops clicks on it. It starts
     * null, so until one of those is called every tab click posts an event.
     */
    private Button checkedButton;
    /**
     * Created on the first showGroupPopup call and reused afterwards.
     */
    private NoteGroupPopup groupPopup;
    /**
     * Never null after construction, since setSelFriendGroup ignores null.
     */
    private NoteGroup selNoteGroup;
    private NoteGroupListener noteGroupListener;
    private List<NoteGroup> noteGroups;

    public GroupTitleBar(Context context) {
        super(context);
        initViews();
    }

    public GroupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_group_title_bar, this);
        titleView = (TextView) ViewFinder.findView(this, R.id.tvTitle);
        radioGroup = (RadioGroup) ViewFinder.findView(this, R.id.rgContainer);
        friendButton = (RadioButton) ViewFinder.findView(this, R.id.rbtnFriend);
        groupsButton = (RadioButton) ViewFinder.findView(this, R.id.rbtnGroups);

        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);

        // The popup builds its own "all" entry with id 1, so this default id 4 matches no popup
        // row and none is ticked the first time the popup opens.
        selNoteGroup = new NoteGroup(4, getResources().getString(R.string.pcenter_notes_all_all));
    }

    public void setTitle(String title) {
        // Hides the tabs; nothing in this class shows them again.
        radioGroup.setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void selectFriendTab() {
        radioGroup.check(R.id.rbtnFriend);
        // Recorded so that onClick ignores a later tap on this tab; clearing the compound
        // drawables removes the arrow beside the friend label.
        checkedButton = friendButton;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void selectGroupsTab() {
        radioGroup.check(R.id.rbtnGroups);
        checkedButton = groupsButton;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void showGroupPopup() {
        if (groupPopup == null) {
            groupPopup = new NoteGroupPopup(getContext());
        }
        // The listener is replaced on every call. Picking the group that is already selected
        // returns before setSelFriendGroup runs.
        groupPopup.setListener(new NoteGroupPopup.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(NoteGroup noteGroup) {
                if (selNoteGroup.equals(noteGroup)) return;
                setSelFriendGroup(noteGroup);
            }
        });
        // Passing the current id lets the popup tick the matching row.
        PopupWindow popupWindow = groupPopup.createPopup(getContext(), selNoteGroup.getId());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whether closed by a pick or by an outside touch, the friend tab goes back to the
                // down arrow.
                friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        });
        // Places the popup 20 dp, converted to pixels for the screen density, to the left of the
        // friend tab's left edge.
        popupWindow.showAsDropDown(friendButton, -DensityUtil.dp2px(getContext(), 20.0F), 0);
        DialogManager.getInstance().addPopupWindow(popupWindow);
        // Up arrow while the popup is open; the dismiss listener above swaps it back.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    /**
     * A null group, or one equal to the current group, changes nothing and fires no callback. For
     * id 8 the tab shows the fixed "particular" string; for any other id it shows the group's own
     * name. For example, the popup's second row (id 8) sets that string.
     */
    public void setSelFriendGroup(NoteGroup noteGroup) {
        if(noteGroup == null) return;
        if(noteGroup.equals(selNoteGroup)) return;
        selNoteGroup = noteGroup;
        if (8 == noteGroup.getId()) {
            friendButton.setText(R.string.pcenter_notes_all_particular);
        } else {
            friendButton.setText(selNoteGroup.getName());
        }
        if (noteGroupListener != null) {
            // Called only after the field and the label are updated, so the listener already sees
            // the new group through getSelNoteGroup.
            noteGroupListener.onNoteGroupSelected(noteGroup);
        }
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    @Override
    public void onClick(View view) {
        // Every return path must end with the matching exit call, which is why the early return
        // makes its own exit call first.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == checkedButton) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Subscribers tell the tabs apart by view id (R.id.rbtnFriend or R.id.rbtnGroups) and get
        // the group that was selected at click time.
        EventBus.getDefault().post(new NoteGroupEvent(view.getId(), selNoteGroup));
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface NoteGroupListener {
        void onNoteGroupSelected(NoteGroup noteGroup);
    }
}

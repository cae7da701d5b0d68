/*
 * Extends MissionAdapter to build each activity row itself, while the group rows and the data come
 * from the superclass. Each row shows the activity's course title and forwards its clicks, long
 * clicks and button taps to the AttachmentActionListener set by the owner. The status given at
 * construction fixes each row's buttons: status 0 gets confirm, edit and delete; status 1 gets
 * confirm and delete; any other status gets delete only. Taps do nothing while no listener is set.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.group.ui.MissionAdapter;

import java.util.List;

/**
 * A class's activities of one state (ClassMissionFragment's status: 0 not started, 1 in progress,
 * 2 ended), under their groups. A row opens its activity; its confirm button starts (status 0) or
 * ends (status 1) it, its edit button (status 0) edits it, its delete button deletes it. The groups and rows
 * are MissionAdapter's; only the rows' buttons are its own.
 */
public class MissionListAdapter extends MissionAdapter {

    /** What the rows ask the list's owner to do with an activity. */
    public interface AttachmentActionListener {

        void onAttachmentClick(Attachment attachment);

        /**
         * Receives the positions the row was built for, so the owner can find the child within its
         * group.
         */
        void onAttachmentDelete(int groupPosition, int childPosition, Attachment attachment);

        void onAttachmentDismiss(Attachment attachment);

        boolean onAttachmentLongClick(Attachment attachment);

        void onAttachmentConfirm(Attachment attachment);

        void onAttachmentAddedToGroup(MissionGroup group, Attachment attachment);

        void onAttachmentEdit(int groupPosition, int childPosition, Attachment attachment);
    }

    private final Context context;
    /**
     * Picks each row's buttons; the same value is also handed to MissionAdapter.
     */
    private final int status;
    private AttachmentActionListener listener;

    public MissionListAdapter(List<MissionListData> missions, Context context, int status) {
        super(missions, context, status);
        this.context = context;
        this.status = status;
    }

    public void setAttachmentActionListener(AttachmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new row on each call, so every listener captures this call's attachment and
     * positions.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final Attachment attachment = getChild(groupPosition, childPosition);
        AttChatCourse course = attachment.getAtt_chat_course();
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        // An activity with no course object shows an empty title.
        title.setText(course != null ? course.getTitle() : "");
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentClick(attachment);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long click returns false, so the event is not consumed.
                return listener != null && listener.onAttachmentLongClick(attachment);
            }
        });
        // Status 0 labels the confirm button for starting and status 1 for ending; status 2 gets
        // no confirm button.
        if (status == 0 || status == 1) {
            addButton(row, status == 0 ? "开始" : "结束", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttachmentConfirm(attachment);
                    }
                }
            });
        }
        // Only activities that have not started can be edited.
        if (status == 0) {
            addButton(row, "编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttachmentEdit(groupPosition, childPosition, attachment);
                    }
                }
            });
        }
        // Every status gets a delete button, added last so it sits at the row's end.
        addButton(row, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentDelete(groupPosition, childPosition, attachment);
                }
            }
        });
        return row;
    }

    private void addButton(LinearLayout row, String text, View.OnClickListener click) {
        Button button = new Button(context);
        button.setText(text);
        // Non-focusable, so the button does not take focus away from its row in the list.
        button.setFocusable(false);
        button.setOnClickListener(click);
        row.addView(button);
    }
}

/*
 * Item provider for a multi-type list that renders a note's attachment block, view type 300, from
 * view_note_body_attachment. Each bind fills the AttachmentViewLayout from an AttachmentList item
 * and sets it up for display inside a note.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.bean.AttachmentList;

public class NoteAttachmentAdapter extends com.chaychan.adapter.BaseItemProvider<Parcelable, BaseViewHolder> {

    private Note note;

    // 布局
    @Override
    public int layout() {
        return R.layout.view_note_body_attachment;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // 笔记附件
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.getView(R.id.attachmentLayout);
        // The item must be an AttachmentList; any other Parcelable here throws ClassCastException.
        attachmentLayout.setAttachmentList(((AttachmentList)item).getAttachmentList());
        NoteAttachmentHelper.bindItemLongClick(attachmentLayout);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setVideoAttachmentExpend(true);
        // If no note was given through setNote, no current id is set on the layout.
        if (note != null) {
            attachmentLayout.setCurrentId(note.getCid());
        }
        attachmentLayout.setFrom(CommonCodes.FROM_NOTE);

    }

    // 条目类型
    @Override
    public int viewType() {
        // The list picks this provider for items whose view type is 300.
        return 300;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}

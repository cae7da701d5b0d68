/*
 * Vertical list of attachment rows. attachments holds the full list from the caller, and
 * activeAttachments holds the entries that get a row: either one chosen by index or all of them.
 * refreshViews rebuilds the children on each change. It moves the current rows into the
 * recycledViews pool, reuses a compatible row where findRecyclableView finds one, and otherwise
 * asks AttachmentViewFactory for a new one. It then appends a tail row counting the full list when
 * it holds more than one entry. canEdit, currentId, from and expandVideo reach only rows created
 * after they are set, so they belong before setAttachments or setAttachmentList. Edit mode and the
 * click callbacks are applied both at refresh and to rows already on screen.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVideo;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVoice;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AttachmentViewLayout extends LinearLayout {

    /**
     * The full list: the tail count and the voice playlist both read this, not the shown subset.
     */
    private List<Attachment> attachments;
    /**
     * One row is built per entry, in this order.
     */
    private List<Attachment> activeAttachments;
    /**
     * The rows on screen, in the order they were added. onRemove drops a row from this list but
     * leaves attachments and activeAttachments as they are.
     */
    private List<AttachmentView> attachmentViews;
    /**
     * The pool of detached rows. As a HashSet it has no order, so when several pooled rows fit,
     * which one is reused is not fixed.
     */
    private Set<AttachmentView> recycledViews;
    private boolean editMode;
    private boolean showTailView;
    private View tailView;
    private TextView tailCountView;
    private OnItemRemovedListener removedCallback;
    private OnItemClickListener itemClickCallback;
    private OnItemLongClickListener itemLongClickCallback;
    private String currentId;
    private int sourceFrom;
    private boolean expandVideo;
    private boolean canEdit;
    /**
     * Matches the removed attachment by reference, not equals, and stops at the first hit. The row
     * goes to the pool, and then either it or, when it sits inside a wrapper, its parent is
     * removed from this layout. The row is reset before the outside listener hears of the removal.
     */
    private AttachmentView.RemoveListener attachmentListener = new AttachmentView.RemoveListener() {

        @Override
        public void onRemove(Attachment attachment) {
            Iterator<AttachmentView> iterator = attachmentViews.iterator();
            while (iterator.hasNext()) {
                AttachmentView attachmentView = iterator.next();
                if (attachmentView.getAttachment() == attachment) {
                    iterator.remove();
                    recycledViews.add(attachmentView);
                    View parentView = (View) attachmentView.getParent();
                    if (parentView == AttachmentViewLayout.this) {
                        removeView(attachmentView);
                    } else {
                        removeView(parentView);
                    }
                    attachmentView.resetView();
                    if (null != removedCallback) {
                        removedCallback.onItemRemoved(attachment);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Forwards a tap only from an AttachmentView that is not AttachmentViewUnsupportedType, and
     * only while a click callback is set. isAtt is always passed as true.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if(v instanceof AttachmentView){
                if(itemClickCallback != null){
                    if(!(v instanceof AttachmentViewUnsupportedType)){
                        itemClickCallback.onItemClick(true, (AttachmentView) v);
                    }
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Returns the callback's result, so the callback decides whether the long press is consumed.
     * In every other case it returns false, so the press is left unconsumed.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v instanceof AttachmentView){
                if(itemLongClickCallback != null){
                    if(!(v instanceof AttachmentViewUnsupportedType)){
                        return itemLongClickCallback.onItemLongClick(true, (AttachmentView) v);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Rebuilt on each call from the full list, so a voice row's playlist holds every TYPE_VOICE
     * attachment in the order given, even those without a row.
     */
    private ViewAttachmentNewVoice.PlaylistProvider playlistCallback = new ViewAttachmentNewVoice.PlaylistProvider() {

        @Override
        public List<Attachment> getPlaylist() {
            List<Attachment> playlist = new ArrayList<>();
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    playlist.add(attachment);
                }
            }
            return playlist;
        }
    };

    /**
     * The other two constructors chain here. The tail row starts enabled and edit mode starts off.
     */
    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachments = new ArrayList<>();
        activeAttachments = new ArrayList<>();
        attachmentViews = new ArrayList<>();
        recycledViews = new HashSet<>();
        editMode = false;
        showTailView = true;
        setOrientation(VERTICAL);
    }

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置附件对象列表
     *
     * @param attachmentList 附件对象列表
     * @param activeIndex    活跃索引
     */
    public void setAttachments(List<Attachment> attachmentList, int activeIndex) {
        // A null or empty list leaves no rows and hides the tail. An out-of-range index falls back
        // to 0: with three attachments and index 5, only the first gets a row.
        attachments.clear();
        activeAttachments.clear();
        if (null != attachmentList && !attachmentList.isEmpty()) {
            attachments.addAll(attachmentList);
            if (activeIndex < 0 || activeIndex >= attachments.size()) {
                activeIndex = 0;
            }
            activeAttachments.add(attachments.get(activeIndex));
        }
        refreshViews();
    }

    /**
     * 设置所有附件对象列表
     *
     * @param attachmentList 附件对象列表
     */
    public void setAttachmentList(List<Attachment> attachmentList) {
        // Every attachment gets a row, and both lists hold the same entries.
        attachments.clear();
        activeAttachments.clear();
        if (null != attachmentList && !attachmentList.isEmpty()) {
            attachments.addAll(attachmentList);
            activeAttachments.addAll(attachmentList);
        }
        refreshViews();
    }

    /**
     * 刷新View
     */
    protected void refreshViews() {
        // removeAllViews also detaches the tail row, which updateTailView adds back at the end.
        removeAllViews();

        // Every current row enters the pool before the loop, so rows for unchanged attachments can
        // be taken back out.
        recycledViews.addAll(attachmentViews);
        attachmentViews.clear();

        AttachmentView attachmentView;
        for (Attachment attachment : activeAttachments) {
            attachmentView = findRecyclableView(attachment);
            if (attachmentView == null) {
                // Voice and video setup happens only when a row is created, so a reused row keeps
                // the settings it was created with.
                attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
                if (attachmentView instanceof ViewAttachmentNewVoice) {
                    ViewAttachmentNewVoice attachmentNewVoice = (ViewAttachmentNewVoice) attachmentView;
                    attachmentNewVoice.setPlaylistCallback(playlistCallback);
                    // canEdit is pushed only when true, so a new voice row gets no call when it is
                    // false.
                    if (canEdit) {
                        attachmentNewVoice.setCanEdit(canEdit);
                    }
                    if (!StringUtils.isEmpty(currentId)) {
                        attachmentNewVoice.setCurrentId(currentId);
                        attachmentNewVoice.setFrom(sourceFrom);
                    }
                } else if (attachmentView instanceof ViewAttachmentNewVideo) {
                    if (!StringUtils.isEmpty(currentId)) {
                        ((ViewAttachmentNewVideo) attachmentView).setCurrentId(currentId);
                        ((ViewAttachmentNewVideo) attachmentView).setFrom(sourceFrom);
                    }
                    ((ViewAttachmentNewVideo) attachmentView).setExpend(expandVideo);
                }
            }

            attachmentView.addRemoveListener(attachmentListener);
            // A reused row may still be attached to another parent, such as a wrapper. Android's
            // addView throws if the child already has a parent.
            ViewGroup oldParent = (ViewGroup) attachmentView.getParent();
            if (oldParent != null) {
                oldParent.removeView(attachmentView);
            }

            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Each row gets 4dp above and below, converted by dpToPx at the current density.
            lp.topMargin = dpToPx(4);
            lp.bottomMargin = dpToPx(4);

            addView(attachmentView, lp);
            // Edit mode sets status 1 and any other mode status 0, so a reused view leaves edit
            // mode too.
            attachmentView.setStatus(editMode ? 1 : 0);
            // Style is always 0 here, so style-dependent branches such as the avatar override in
            // AttachmentViewGroup do not apply to rows in this layout.
            attachmentView.setStyle(0);
            // Every refresh stamps currentId, null included, onto the voice payload before
            // binding.
            if (attachment.getAtt_voice() != null) {
                attachment.getAtt_voice().setSourceId(currentId);
            }
            // The attachment must be set before bindData, which reads it.
            attachmentView.setAttachment(attachment);
            attachmentView.bindData();
            // These run after bindData, so when a callback is set this layout's listener replaces
            // any click listener the row installed while binding. With no callback, the row's own
            // listener stays.
            if (itemClickCallback != null){
                attachmentView.setOnClickListener(clickListener);
            }
            if (itemLongClickCallback != null){
                attachmentView.setOnLongClickListener(longClickListener);
            }
            attachmentViews.add(attachmentView);
        }
        // Called after the loop so the tail, when shown, is the last child.
        updateTailView();

        // Whatever the loop did not take back is reset, so a leftover pooled row shows nothing
        // stale.
        for (AttachmentView recycledView : recycledViews) {
            recycledView.resetView();
        }
    }

    /**
     * 设置是否为可编辑模式
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * The type check at the top skips every pooled row of a different type, so each branch below
     * only ever sees a same-type row. Chat-course and mission rows additionally need a matching
     * payload sub-type, because the same row type renders sub-types differently. Returns null when
     * nothing fits, and the caller then creates a new row.
     */
    private AttachmentView findRecyclableView(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        for (Iterator<AttachmentView> iterator = recycledViews.iterator(); iterator.hasNext(); ) {
            AttachmentView attachmentView = iterator.next();
            Attachment recycledAttachment = attachmentView.getAttachment();
            int recycledAttachmentType = recycledAttachment.getAttachmentType();
            if (attachmentView.getAttachment().getAttachmentType() != attachment.getAttachmentType()) {
                continue;
            }
            // A pooled row is taken, and removed from the pool, only if its type is one of the
            // codes listed in the inner check.
            if (attachmentType == Attachment.TYPE_SUBJECT
                    || attachmentType == Attachment.TYPE_NEWSPAPER
                    || attachmentType == Attachment.TYPE_RSS
                    || attachmentType == Attachment.TYPE_PERIODICAL) {
                if (recycledAttachmentType == 3
                        || recycledAttachmentType == 4
                        || recycledAttachmentType == 5
                        || recycledAttachmentType == 6) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == Attachment.TYPE_NOTE_FOLDER
                    || attachmentType == Attachment.TYPE_RESOURCE_FOLDER) {
                if (recycledAttachmentType == 10
                        || recycledAttachmentType == 11) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == Attachment.TYPE_BUILDSUBJECT_FOLDER) {
                if (recycledAttachmentType == 37) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == Attachment.TYPE_VIDEO
                    || attachmentType == Attachment.TYPE_VIDEO_OLD) {
                if (recycledAttachmentType == 29
                        || recycledAttachmentType == 28) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == Attachment.TYPE_CHAT_COURSE) {
                AttChatCourse current = attachment.getAtt_chat_course();
                AttChatCourse recycled = recycledAttachment.getAtt_chat_course();
                if (current != null && recycled != null && current.getType() == recycled.getType()) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == Attachment.TYPE_MISSION) {
                AttMission current = attachment.getAtt_mission();
                AttMission recycled = recycledAttachment.getAtt_mission();
                if (current != null && recycled != null && current.getAtype() == recycled.getAtype()) {
                    iterator.remove();
                    return attachmentView;
                }
            } else if (attachmentType == attachmentView.getAttachment().getAttachmentType()) {
                iterator.remove();
                return attachmentView;
            }
        }
        return null;
    }

    /**
     * 获取尾部View
     */
    protected View getTailView() {
        // Inflated once on first use, with no parent, so the layout root's own LayoutParams are
        // not applied when it is later added.
        if (tailView == null) {
            tailView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_layout_tail, null);
            tailCountView = (TextView) tailView.findViewById(R.id.tv_attachment_count);
        }
        return tailView;
    }

    /**
     * 更新尾部View
     */
    protected void updateTailView() {
        getTailView();
        // The count is the full list size, not the number of rows. For example, setAttachments
        // with three items and index 0 shows one row plus a tail reading 3.
        if (showTailView && attachments.size() > 1) {
            if (tailView.getParent() == null) {
                addView(tailView);
            }
            tailCountView.setText(String.format(getResources().getString(R.string.attachment_mtailview_notice),
                    attachments.size() + ""));
        } else {
            hideTailView();
        }
    }

    /**
     * 隐藏尾部View
     */
    public void hideTailView() {
        if (getTailView().getParent() != null) {
            removeView(getTailView());
        }
    }

    /**
     * 用于设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        // Changes only rows already built and rebinds each of them. Later refreshes read the
        // stored flag.
        this.editMode = editMode;
        for (AttachmentView attachmentView : attachmentViews) {
            // Only views already on screen change; turning edit mode off sets them back to 0.
            attachmentView.setStatus(this.editMode ? 1 : 0);
            attachmentView.bindData();
        }
    }

    /**
     * 设置是否需要显示尾部View
     */
    public void setShowTailView(boolean showTailView) {
        // Toggles the tail at once without rebuilding the rows.
        this.showTailView = showTailView;
        if (this.showTailView) {
            updateTailView();
        } else {
            hideTailView();
        }
    }

    public int getAttachmentListSize() {
        return attachments.size();
    }

    /**
     * Returns null for an out-of-range index rather than throwing.
     */
    public Attachment getAttachment(int index) {
        if (index < 0 || index >= attachments.size()) {
            return null;
        }
        return attachments.get(index);
    }

    public int getActiveAttachmentListSize() {
        return activeAttachments.size();
    }

    /**
     * Indexes the rows on screen, which after a removal may no longer line up with getAttachment.
     */
    public AttachmentView getAttachmentView(int index) {
        if (index < 0 || index >= attachmentViews.size()) {
            return null;
        }
        return attachmentViews.get(index);
    }

    /**
     * Read on the next refresh: it is stamped on voice payloads then, and only newly created voice
     * and video rows receive it.
     */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.sourceFrom = from;
    }

    /**
     * 设置点击移除回调监听
     */
    public void setOnItemRemovedListener(OnItemRemovedListener removedCallback) {
        this.removedCallback = removedCallback;
    }

    /**
     * 设置点击回调监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickCallback) {
        // Also applies to rows already shown. Passing null clears each row's click listener
        // entirely, including one the row set itself in bindData.
        this.itemClickCallback = itemClickCallback;
        for (AttachmentView attachmentView : attachmentViews) {
            if(this.itemClickCallback == null){
                attachmentView.setOnClickListener(null);
            }else{
                attachmentView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 设置长按回调监听
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickCallback) {
        // Same as the click setter: existing rows are updated, and null clears their long-click
        // listener.
        this.itemLongClickCallback = itemLongClickCallback;
        for (AttachmentView attachmentView : attachmentViews) {
            if(this.itemLongClickCallback == null){
                attachmentView.setOnLongClickListener(null);
            }else{
                attachmentView.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * 设置视频附件是否可展开
     */
    public void setVideoAttachmentExpend(boolean expand) {
        // Read only when a new video row is created, so it must be set before the list is set.
        this.expandVideo = expand;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 4dp at density 2.625 gives 10.5
     * + 0.5 = 11.
     */
    protected int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    /**
     * From this layout isAtt is always true, and attachmentView is the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(boolean isAtt, AttachmentView attachmentView);
    }

    public interface OnItemLongClickListener{
        boolean onItemLongClick(boolean isAtt, AttachmentView attachmentView);
    }
}

package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatGroup;
import com.elnoren.mobile.chat.widget.ViewAttachmentLinker;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.chat.widget.ViewAttachmentMapLocation;
import com.elnoren.mobile.chat.widget.ViewAttachmentRedPacket;
import com.elnoren.mobile.clouddisk.ViewAttachmentCloudFile;
import com.elnoren.mobile.fanya.ViewAttachmentCourse;
import com.elnoren.mobile.group.widget.ViewAttachmentMission;
import com.elnoren.mobile.main.branch.ViewAttachmentUserInfo;
import com.elnoren.mobile.note.widget.ViewAttachmentNote;
import com.elnoren.mobile.note.widget.ViewAttachmentNoteBook;
import com.elnoren.mobile.note.widget.ViewAttachmentRemind;
import com.elnoren.mobile.note.widget.ViewAttachmentVideo;
import com.elnoren.mobile.note.widget.ViewAttachmentVoice;
import com.elnoren.mobile.note.widget.ViewAttachmentWebPage;
import com.elnoren.mobile.notify.widget.ViewAttachmentNotice;
import com.elnoren.mobile.opencourse.ViewAttachmentCourseInfo;
import com.elnoren.mobile.settings.ViewAttachmentAppDownload;

/**
 * Attachment card of the older generation. Each ViewAttachment* subclass draws one attachment type
 * in setAttachment. A plain ViewAttachment placed in a layout is a holder: bindAttachment picks the
 * card for the attachment's type, adds it and keeps it in contentView (and attachmentView).
 */
public class ViewAttachment extends LinearLayout {

    /**
     * Told when the content of a card is long-pressed.
     */
    public interface OnContentLongClickListener {
        void onLongClick();

        /** Same as onLongClick, under the names some cards call. */
        default void onItemLongClick() {
            onLongClick();
        }

        default void onAttachmentLongClick() {
            onLongClick();
        }

        default void onLongClicked() {
            onLongClick();
        }
    }

    /**
     * Same as OnContentLongClickListener, under the name some callers use.
     */
    public interface ContentLongClickListener {
        void onContentLongClick();
    }

    protected View rootView;
    protected View itemView;
    /**
     * In a card, the view it inflated; in a holder, the card bindAttachment added.
     */
    public View attachmentView;
    public View contentView;
    /**
     * The content long-click listener; the other fields hold the same one under the names some
     * cards use.
     */
    protected OnContentLongClickListener longClickListener;
    protected OnContentLongClickListener listener;
    protected OnContentLongClickListener callbacks;
    protected OnContentLongClickListener attachmentListener;
    protected OnContentLongClickListener longClickCallback;
    protected int from;
    protected boolean operable = true;

    public ViewAttachment(Context context) {
        super(context);
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A card draws the attachment here; a holder hands it to bindAttachment.
     */
    public void setAttachment(Attachment attachment, boolean canDelete) {
        bindAttachment(attachment, canDelete);
    }

    /**
     * A holder shows the attachment in the card of its type, or hides itself when no card draws it.
     * A card draws it here or in setAttachment or bind; one that overrides none of them gets bind.
     */
    public void bindAttachment(Attachment attachment, boolean canDelete) {
        if (getClass() != ViewAttachment.class) {
            bind(attachment, canDelete);
            return;
        }
        ViewAttachment card = attachment != null ? createCard(getContext(), attachment) : null;
        if (card == null) {
            removeAllViews();
            contentView = null;
            attachmentView = null;
            setVisibility(View.GONE);
            return;
        }
        if (contentView == null || contentView.getClass() != card.getClass()) {
            removeAllViews();
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            contentView = card;
            attachmentView = card;
        } else {
            card = (ViewAttachment) contentView;
        }
        card.setFrom(from);
        card.setOperable(operable);
        card.setOnContentLongClickListener(longClickListener);
        card.setAttachment(attachment, canDelete);
        setVisibility(View.VISIBLE);
    }

    /**
     * A card may draw the attachment here instead; the base draws nothing.
     */
    public void bind(Attachment attachment, boolean flag) {
    }

    /**
     * Shows or hides the card's own status part; returns whether the card has one (the base has
     * none, a holder asks its card).
     */
    public boolean setCardVisible(boolean visible) {
        if (contentView instanceof ViewAttachment && contentView != this) {
            return ((ViewAttachment) contentView).setCardVisible(visible);
        }
        return false;
    }

    /**
     * The card of the attachment's type, as AttachmentViewFactory picks the newer cards; null when
     * none of the older cards draws it.
     */
    static ViewAttachment createCard(Context context, Attachment attachment) {
        int type = attachment.getAttachmentType();
        if (type >= 3 && type <= 6) {
            return new ViewAttachmentSubject(context);
        } else if (type == 18) {
            return new ViewAttachmentCloudFile(context);
        } else if (type == 7) {
            return new ViewAttachmentGroup(context);
        } else if (type == 17) {
            return new ViewAttachmentCourse(context);
        } else if (type == 21) {
            return new ViewAttachmentCourseInfo(context);
        } else if (type == 24) {
            return new ViewAttachmentAppDownload(context);
        } else if (type == 20) {
            return new ViewAttachmentUserInfo(context);
        } else if (type == 1) {
            return new ViewAttachmentTopic(context);
        } else if (type == 2) {
            return new ViewAttachmentNote(context);
        } else if (type == 10 || type == 11) {
            return new ViewAttachmentNoteBook(context);
        } else if (type == 30) {
            AttMission mission = attachment.getAtt_mission();
            if (mission != null && mission.getAtype() == 17) {
                return new ViewAttachmentLive(context);
            } else if (mission != null && mission.getAtype() == 37) {
                return new ViewAttachmentChatGroup(context);
            }
            return new ViewAttachmentMission(context);
        } else if (type == 23) {
            return new ViewAttachmentChatGroup(context);
        } else if (type == 33) {
            return new ViewAttachmentMapLocation(context);
        } else if (type == 15) {
            if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getType() == 4) {
                return new ViewAttachmentLive(context);
            }
            return new ViewAttachmentChatCourse(context);
        } else if (type == 19) {
            return new ViewAttachmentRedPacket(context, type);
        } else if (type == 8) {
            return new ViewAttachmentNotice(context);
        } else if (type == 31) {
            return new ViewAttachmentLinker(context);
        } else if (type == 26) {
            return new ViewAttachmentVoice(context);
        } else if (type == 28 || type == 29) {
            return new ViewAttachmentVideo(context);
        } else if (type == 27) {
            return new ViewAttachmentRemind(context);
        } else if (type == 25) {
            return new ViewAttachmentWebPage(context);
        }
        return null;
    }

    /**
     * The card a holder shows, or this card itself.
     */
    public View getViewAttachment() {
        return contentView instanceof ViewAttachment ? contentView : this;
    }

    public void setOnContentLongClickListener(OnContentLongClickListener listener) {
        this.longClickListener = listener;
        this.listener = listener;
        this.callbacks = listener;
        this.attachmentListener = listener;
        this.longClickCallback = listener;
        if (contentView instanceof ViewAttachment && contentView != this) {
            ((ViewAttachment) contentView).setOnContentLongClickListener(listener);
        }
    }

    public void setOnContentLongClickListener(final ContentLongClickListener listener) {
        setOnContentLongClickListener(listener == null ? null : new OnContentLongClickListener() {
            @Override
            public void onLongClick() {
                listener.onContentLongClick();
            }
        });
    }

    /**
     * Where the card is shown (a CommonCodes value); some cards draw differently by it.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Whether the card reacts to clicks.
     */
    public void setOperable(boolean operable) {
        this.operable = operable;
        if (contentView instanceof ViewAttachment && contentView != this) {
            ((ViewAttachment) contentView).setOperable(operable);
        }
    }
}

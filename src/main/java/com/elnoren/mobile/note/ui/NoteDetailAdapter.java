/*
 * Shows a note's detail screen in a `RecyclerView`: content sections and a thread of replies, each
 * a `Parcelable` row drawn by its own provider. `getItemType` maps a row to a view type by its
 * class, and in two cases by a field. `registerItemProvider` creates one provider for each type,
 * and the setters below pass listeners, permissions and display options to those providers. An
 * optional header view sits above all rows. Every position method moves data positions down by one
 * while the header is set, so the base adapter never sees it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.List;

/**
 * The delegate fields are assigned only in `registerItemProvider`; every setter below uses them,
 * so setters work only after construction completes.
 */
public class NoteDetailAdapter extends MultipleItemRvAdapter {

    protected Context context;
    private List<Parcelable> items;

    private NoteTextAdapter infoDelegate;
    private NoteImageAdapter detailDelegate;
    private NoteAttachmentAdapter headerDelegate;
    private NoteHeaderAdapter attachmentDelegate;
    private NoteDetailHeaderAdapter bodyDelegate;
    private TopicReplyAdapter replyDelegate;
    private NoteReplyAdapter subReplyDelegate;

    /**
     * Two header types split the first section from later ones, and two reply types split
     * top-level replies from sub-replies. The header-view type below differs from all of them, so
     * `getItemViewType` can return it without a clash.
     */
    public static final int TYPE_HEADER_FIRST = 500;
    public static final int TYPE_HEADER = 600;
    public static final int TYPE_TEXT = 100;
    public static final int TYPE_IMAGE = 200;
    public static final int TYPE_ATTACHMENT = 300;

    public static final int TYPE_REPLY = 400;
    public static final int TYPE_SUB_REPLY = 450;

    public interface ReplyListener {
        void onReplyClick(TopicReply reply);
    }

    private ReplyListener replyListener;
    private boolean replyEnabled;

    /** Told of a tap on a top-level reply row. */
    public interface NoteDetailAdapterListener {
        void onReplyItemClick(TopicReply reply);
    }

    /** The view type of the header view (the note's content) shown above the rows. */
    public static final int TYPE_HEADER_VIEW = 0x00000111;
    private View headerView;
    private NoteDetailAdapterListener detailListener;
    private boolean draft;

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public NoteDetailAdapter(@Nullable List data) {
        super(data);
        // `finishInitialize` is the base-class step that completes provider setup after
        // `super(data)`; the delegates are usable only after it.
        finishInitialize();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Example: a `NoteDetailHeader` numbered 0 gives 500 and numbered 3 gives 600. A `TopicReply`
     * with parent id -1 gives 400, any other parent id gives 450, and an unknown class falls back
     * to the top-level reply type.
     */
    protected int getItemType(Parcelable data) {
        int type = 0;
        if (data instanceof NoteDetailHeader) {
            if (((NoteDetailHeader) data).getNumber() == 0)
                type = TYPE_HEADER_FIRST;
            else
                type = TYPE_HEADER;
        } else if (data instanceof NoteText) {
            type = TYPE_TEXT;
        } else if (data instanceof NoteImage) {
            type = TYPE_IMAGE;
        } else if (data instanceof AttachmentList) {
            type = TYPE_ATTACHMENT;
        } else if (data instanceof TopicReply) {
            if (((TopicReply) data).getParent_id() == -1)
                type = TYPE_REPLY;
            else
                type = TYPE_SUB_REPLY;
        } else {
            type = TYPE_REPLY;
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        // With the header set, adapter position 0 is the header and position 3 maps to data index
        // 2.
        if (position < getHeaderCount()) {
            return TYPE_HEADER_VIEW;
        }
        return super.getItemViewType(position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_VIEW) {
            // A View can have only one parent, and `RecyclerView` throws if it gets a view that is
            // still attached, so the header is detached from any earlier parent before reuse.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new BaseViewHolder(headerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER_VIEW) {
            // The header view is supplied ready-made, so it is never bound.
            return;
        }
        super.onBindViewHolder(holder, position - getHeaderCount());
    }

    private int getHeaderCount() {
        // At most one header view is supported.
        return headerView != null ? 1 : 0;
    }

    /** Shows the view above the rows (the note's content); rows' positions count it. */
    public void setHeader(View headerView) {
        // A full refresh is needed because every row's position shifts by one when the header
        // appears or is removed.
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setDetailListener(NoteDetailAdapterListener detailListener) {
        this.detailListener = detailListener;
    }

    /** A draft (a note not yet on the server) has no replies to load. */
    public void setDraft(boolean draft) {
        // Turning draft off does not turn load-more back on; `setLoadMoreVisible` decides that
        // later.
        this.draft = draft;
        if (draft) {
            setEnableLoadMore(false);
        }
    }

    /** Shows the footer in its "no more" state, or hides it. */
    public void setLoadMoreVisible(boolean visible) {
        // Example: with `draft` true and `visible` true, load-more stays disabled but
        // `loadMoreEnd` still runs.
        setEnableLoadMore(visible && !draft);
        if (visible) {
            loadMoreEnd();
        }
    }

    public void setLoadAllVisible(boolean visible) {
        attachmentDelegate.setLoadAllVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void registerItemProvider() {
        bodyDelegate = new NoteDetailHeaderAdapter();
        mProviderDelegate.registerProvider(bodyDelegate);

        infoDelegate = new NoteTextAdapter();
        mProviderDelegate.registerProvider(infoDelegate);

        detailDelegate = new NoteImageAdapter();
        mProviderDelegate.registerProvider(detailDelegate);

        headerDelegate = new NoteAttachmentAdapter();
        mProviderDelegate.registerProvider(headerDelegate);

        attachmentDelegate = new NoteHeaderAdapter();
        mProviderDelegate.registerProvider(attachmentDelegate);

        // A tap on a top-level reply notifies both listeners, the detail listener first; non-reply
        // data is ignored.
        replyDelegate = new TopicReplyAdapter() {
            @Override
            public void onClick(BaseViewHolder helper, Parcelable data, int position) {
                if (detailListener != null && data instanceof TopicReply) {
                    detailListener.onReplyItemClick((TopicReply) data);
                }
                if (replyListener != null && data instanceof TopicReply) {
                    replyListener.onReplyClick((TopicReply) data);
                }
            }
        };
        mProviderDelegate.registerProvider(replyDelegate);

        subReplyDelegate = new NoteReplyAdapter();
        mProviderDelegate.registerProvider(subReplyDelegate);

    }

    ///回复模式
    public void setReplyIndex(int replyIndex) {
        // The target reply goes to both reply providers: top-level replies take it as their mode,
        // sub-replies highlight it.
        replyDelegate.setMode(replyIndex);
        subReplyDelegate.setHighlightReplyId(replyIndex);
    }

    /**
     * Top-level and sub-reply rows share one listener, so reply actions reach one handler whatever
     * the depth.
     */
    public void setReplyItemListener(NoteReplyItem.ReplyListener replyListener) {
        replyDelegate.setReplyListener(replyListener);
        subReplyDelegate.setListener(replyListener);
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        detailDelegate.setNote(noteInfo);
        headerDelegate.setNote(noteInfo);
    }

    public void setInfoVisible(boolean readOnly) {
        detailDelegate.setReadOnly(readOnly);
    }

    /**
     * The same body listener is handed to two providers, so it receives events from both.
     */
    public void setBodyListener(ViewNoteBody.NoteBodyListener bodyListener) {
        bodyDelegate.setListener(bodyListener);
        attachmentDelegate.setListener(bodyListener);
    }

    public void setBodyEditable(boolean replyEnabled) {
        bodyDelegate.setShowOpenState(replyEnabled);
    }

    public void setAttachmentEditable(boolean replyEnabled) {
        attachmentDelegate.setReplyEnabled(replyEnabled);
    }


    public void setBodyPosition(int display) {
        bodyDelegate.setViewMode(display);
        attachmentDelegate.setNoteMode(display);
    }

    public void setAttachmentMode(int display) {
        attachmentDelegate.setLoadAllVisibility(display);
    }

    public void setAttachmentLimit(int display) {
        attachmentDelegate.setPraiseVisibility(display);
    }

    public void setAttachmentSpacing(int display) {
        attachmentDelegate.setReplyOrder(display);
    }

    public void setAttachmentSource(String display, int action) {
        attachmentDelegate.setRewardInfo(display, action);
    }

    public void setAttachmentIndex(int display) {
        attachmentDelegate.setReplyCount(display);
    }

    public void setAttachmentShown(boolean display) {
        attachmentDelegate.setCanReward(display);
    }

    public void setDataSource(ContentItemListener listener) {
        infoDelegate.setListener(listener);
        detailDelegate.setImageListener(listener);
    }

    /**
     * Permissions are given to both reply providers, so top-level replies and sub-replies apply
     * the same checks.
     */
    public void setUserAuth(UserAuth userAuth) {
        replyDelegate.setUserAuth(userAuth);
        subReplyDelegate.setUserAuth(userAuth);
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        replyDelegate.setOperationAuth(operationAuth);
        subReplyDelegate.setOperationAuth(operationAuth);
    }

    @Override
    protected int getViewType(Object item) {
        // Every item must be `Parcelable`, or this cast throws a `ClassCastException`.
        return getItemType((Parcelable) item);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder helper) {
        super.onViewAttachedToWindow(helper);
        int itemType = helper.getItemViewType();
        // Only text rows are affected; their text view is disabled and enabled again each time the
        // row is attached to the window.
        if (itemType == TYPE_TEXT) {
            TextView textView = helper.getView(R.id.tv_item);
            textView.setEnabled(false);
            textView.setEnabled(true);
        }
    }
}

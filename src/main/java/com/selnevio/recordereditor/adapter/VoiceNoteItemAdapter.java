/*
 * Drives a RecyclerView of voice note items by handing each row to one of ten delegates, one per
 * VoiceNoteItem.Type. getItemViewType asks nine of them in a fixed order whether they support the
 * item at a position and returns the first match's view type, or DEFAULT's value.
 * onCreateViewHolder and onBindViewHolder then pick the delegate whose view type equals the row's
 * type, and any type left unmatched goes to the default delegate. The current Status is passed to
 * every bind, so delegates can draw one item differently per mode. As an ItemMoveListener it also
 * reorders the shared list while drag editing is on.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnevio.recordereditor.adapter.delegate.DefaultItemHandler;
import com.selnevio.recordereditor.adapter.delegate.DividerDelegate;
import com.selnevio.recordereditor.adapter.delegate.QuickTagDelegate;
import com.selnevio.recordereditor.adapter.delegate.FileItemHandler;
import com.selnevio.recordereditor.adapter.delegate.ImageItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.ImageNoteDelegate;
import com.selnevio.recordereditor.adapter.delegate.PhraseItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.TextDelegate;
import com.selnevio.recordereditor.adapter.delegate.TitleItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.UserInfoDelegate;
import com.selnevio.recordereditor.listener.ItemMoveListener;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.Collections;
import java.util.List;

public class VoiceNoteItemAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private Context context = null;
    private DividerDelegate dividerAdapter;
    private DefaultItemHandler defaultAdapter;
    private QuickTagDelegate favourAdapter;
    private ImageItemDelegate imageAdapter;
    /**
     * Raw list shared with the caller, not copied. Delegates read it by position, and onItemMoved
     * swaps its elements in place.
     */
    private List items = null;
    private NoteItemListener listener;
    private ImageNoteDelegate videoAdapter;
    private PhraseItemDelegate phraseAdapter;
    /**
     * Always replaced by the constructor's argument; this initial value holds only until then.
     */
    private Status status = Status.EDITING;
    private TextDelegate textAdapter;
    private TitleItemDelegate titleAdapter;
    private UserInfoDelegate userAdapter;
    private FileItemHandler documentAdapter;

    public enum Status {
        EDITING,
        DRAGING_EDITING,
        VIEW,
        CHOOSE
    }

    public VoiceNoteItemAdapter(Context context, List items, Status status, NoteItemListener listener) {
        this.context = context;
        this.items = items;
        this.status = status;
        this.listener = listener;
        // Every delegate gets the same context and listener, except the user and title delegates,
        // which are built with a null listener.
        this.dividerAdapter = new DividerDelegate(context, VoiceNoteItem.Type.DIVIDER, this.listener);
        this.textAdapter = new TextDelegate(context, VoiceNoteItem.Type.TEXT, this.listener);
        this.defaultAdapter = new DefaultItemHandler(context, VoiceNoteItem.Type.DEFAULT, this.listener);
        this.imageAdapter = new ImageItemDelegate(context, VoiceNoteItem.Type.IMAGE, this.listener);
        this.userAdapter = new UserInfoDelegate(context, VoiceNoteItem.Type.USER, null);
        this.titleAdapter = new TitleItemDelegate(context, VoiceNoteItem.Type.TITLE, null);
        this.favourAdapter = new QuickTagDelegate(context, VoiceNoteItem.Type.FAVOUR, this.listener);
        this.phraseAdapter = new PhraseItemDelegate(context, VoiceNoteItem.Type.PHRASE, this.listener);
        this.documentAdapter = new FileItemHandler(context, VoiceNoteItem.Type.DOCUMENT, this.listener);
        this.videoAdapter = new ImageNoteDelegate(context, VoiceNoteItem.Type.VIDEO, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that matches none of the nine checks falls through to the default delegate's
        // holder.
        if (this.dividerAdapter.getViewType() == viewType) {
            return this.dividerAdapter.createViewHolder(parent);
        }
        if (this.textAdapter.getViewType() == viewType) {
            return this.textAdapter.createViewHolder(parent);
        }
        if (this.imageAdapter.getViewType() == viewType) {
            return this.imageAdapter.createViewHolder(parent);
        }
        if (this.userAdapter.getViewType() == viewType) {
            return this.userAdapter.createViewHolder(parent);
        }
        if (this.titleAdapter.getViewType() == viewType) {
            return this.titleAdapter.createViewHolder(parent);
        }
        if (this.favourAdapter.getViewType() == viewType) {
            return this.favourAdapter.createViewHolder(parent);
        }
        if (this.phraseAdapter.getViewType() == viewType) {
            return this.phraseAdapter.createViewHolder(parent);
        }
        if (this.documentAdapter.getViewType() == viewType) {
            return this.documentAdapter.createViewHolder(parent);
        }
        if (this.videoAdapter.getViewType() == viewType) {
            return this.videoAdapter.createViewHolder(parent);
        }
        return this.defaultAdapter.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's own view type rather than running isSupported again, so the delegate
        // that binds is the same one that created the holder.
        int viewType = holder.getItemViewType();
        if (this.dividerAdapter.getViewType() == viewType) {
            this.dividerAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.textAdapter.getViewType() == viewType) {
            this.textAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.imageAdapter.getViewType() == viewType) {
            this.imageAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.userAdapter.getViewType() == viewType) {
            this.userAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.titleAdapter.getViewType() == viewType) {
            this.titleAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.favourAdapter.getViewType() == viewType) {
            this.favourAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.phraseAdapter.getViewType() == viewType) {
            this.phraseAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.documentAdapter.getViewType() == viewType) {
            this.documentAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else if (this.videoAdapter.getViewType() == viewType) {
            this.videoAdapter.bindViewHolder(this.items, position, holder, this.status);
        } else {
            this.defaultAdapter.bindViewHolder(this.items, position, holder, this.status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first delegate whose isSupported accepts the position wins. If two delegates could
        // claim one item, the earlier check decides, from divider first to video last. A position
        // that none of them claims gets DEFAULT's value.
        if (this.dividerAdapter.isSupported(this.items, position)) {
            return this.dividerAdapter.getViewType();
        }
        if (this.textAdapter.isSupported(this.items, position)) {
            return this.textAdapter.getViewType();
        }
        if (this.imageAdapter.isSupported(this.items, position)) {
            return this.imageAdapter.getViewType();
        }
        if (this.userAdapter.isSupported(this.items, position)) {
            return this.userAdapter.getViewType();
        }
        if (this.titleAdapter.isSupported(this.items, position)) {
            return this.titleAdapter.getViewType();
        }
        if (this.favourAdapter.isSupported(this.items, position)) {
            return this.favourAdapter.getViewType();
        }
        if (this.phraseAdapter.isSupported(this.items, position)) {
            return this.phraseAdapter.getViewType();
        }
        if (this.documentAdapter.isSupported(this.items, position)) {
            return this.documentAdapter.getViewType();
        }
        if (this.videoAdapter.isSupported(this.items, position)) {
            return this.videoAdapter.getViewType();
        }
        return VoiceNoteItem.Type.DEFAULT.getValue();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Only stores the new mode. Rows already on screen keep the old mode until they are rebound,
     * for example after a notify call.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Reorders only in DRAGING_EDITING and refuses a move whose target is index 0; only the
        // target is checked. Example: a move from 3 to 2 swaps the items at indexes 3 and 2 and
        // reports row 3 moved to 2, while a move from 2 to 0 changes nothing.
        if (this.status == Status.DRAGING_EDITING && toPosition != 0) {
            // Collections.swap exchanges just these two elements, which matches a one-step move,
            // and the caller's list changes with it because it is the same object.
            Collections.swap(this.items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemReleased(int position) {
    }
}

/*
 * Renders a JSONArray of records in a RecyclerView by handing each row to one of five delegates:
 * sent message, received message, sent quick tag, received quick tag and document. getItemViewType
 * asks the delegates in a fixed order whether they handle a position and returns the type of the
 * first one that does. onCreateViewHolder and onBindViewHolder then route that type back to the
 * delegate whose getViewType() equals it. Every delegate gets the context and userId, and only the
 * document delegate also gets the selection listener.
 */
package com.selnevio.recordereditor.syncClass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.recordereditor.syncClass.row.DocumentRowDelegate;
import com.selnevio.recordereditor.syncClass.row.ReceivedMessageDelegate;
import com.selnevio.recordereditor.syncClass.row.ReceivedQuickTagDelegate;
import com.selnevio.recordereditor.syncClass.row.SentMessageDelegate;
import com.selnevio.recordereditor.syncClass.row.SentQuickTagDelegate;

public class RecordAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; the row count and every bind read it directly, so changes to it need a
     * matching adapter notification.
     */
    private JSONArray data;
    private SelectionListener listener;
    private ReceivedMessageDelegate receivedMessageDelegate;
    private ReceivedQuickTagDelegate receivedQuickTagDelegate;
    private SentMessageDelegate sentMessageDelegate;
    private SentQuickTagDelegate sentQuickTagDelegate;
    private DocumentRowDelegate documentRowDelegate;
    private String userId;

    /**
     * Receives a selection flag and a row position; this adapter only hands it to
     * DocumentRowDelegate.
     */
    public interface SelectionListener {
        void onSelected(boolean selected, int position);
    }

    /**
     * The delegates are built once here and reused for every row and every holder.
     */
    public RecordAdapter(Context context, JSONArray data, String userId, SelectionListener selectionListener) {
        this.context = context;
        this.data = data;
        this.userId = userId;
        this.listener = selectionListener;
        this.sentMessageDelegate = new SentMessageDelegate(context, userId);
        this.receivedMessageDelegate = new ReceivedMessageDelegate(context, userId);
        this.receivedQuickTagDelegate = new ReceivedQuickTagDelegate(context, userId);
        this.sentQuickTagDelegate = new SentQuickTagDelegate(context, userId);
        this.documentRowDelegate = new DocumentRowDelegate(context, userId, selectionListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each delegate builds the holder for the type its getViewType() reports.
        if (this.receivedMessageDelegate.getViewType() == i) {
            return this.receivedMessageDelegate.onCreateViewHolder(viewGroup);
        }
        if (this.sentMessageDelegate.getViewType() == i) {
            return this.sentMessageDelegate.onCreateViewHolder(viewGroup);
        }
        if (this.sentQuickTagDelegate.getViewType() == i) {
            return this.sentQuickTagDelegate.onCreateViewHolder(viewGroup);
        }
        if (this.receivedQuickTagDelegate.getViewType() == i) {
            return this.receivedQuickTagDelegate.onCreateViewHolder(viewGroup);
        }
        if (this.documentRowDelegate.getViewType() == i) {
            return this.documentRowDelegate.onCreateViewHolder(viewGroup);
        }
        // Any type that matches no delegate, including the -1 from getItemViewType, still gets a
        // sent-message holder.
        return this.sentMessageDelegate.onCreateViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Routing uses the holder's own view type, fixed when it was created, so the delegate that
        // built a holder also binds it; a holder whose type matches no delegate is left unbound.
        int itemViewType = viewHolder.getItemViewType();
        if (this.sentMessageDelegate.getViewType() == itemViewType) {
            this.sentMessageDelegate.onBindViewHolder(this.data, i, viewHolder);
        }
        if (this.receivedMessageDelegate.getViewType() == itemViewType) {
            this.receivedMessageDelegate.onBindViewHolder(this.data, i, viewHolder);
        }
        if (this.sentQuickTagDelegate.getViewType() == itemViewType) {
            this.sentQuickTagDelegate.onBindViewHolder(this.data, i, viewHolder);
        }
        if (this.receivedQuickTagDelegate.getViewType() == itemViewType) {
            this.receivedQuickTagDelegate.onBindViewHolder(this.data, i, viewHolder);
        }
        if (this.documentRowDelegate.getViewType() == itemViewType) {
            this.documentRowDelegate.onBindViewHolder(this.data, i, viewHolder);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Order decides ties: a row that more than one delegate accepts gets the type of the
        // earliest accepting delegate below.
        if (this.sentMessageDelegate.isForPosition(this.data, i)) {
            return SentMessageDelegate.viewType;
        }
        if (this.receivedMessageDelegate.isForPosition(this.data, i)) {
            return ReceivedMessageDelegate.viewType;
        }
        if (this.sentQuickTagDelegate.isForPosition(this.data, i)) {
            return SentQuickTagDelegate.viewType;
        }
        if (this.receivedQuickTagDelegate.isForPosition(this.data, i)) {
            return ReceivedQuickTagDelegate.viewType;
        }
        if (this.documentRowDelegate.isForPosition(this.data, i)) {
            return DocumentRowDelegate.viewType;
        }
        // -1 marks a row that no delegate claims.
        return -1;
    }

    @Override
    public int getItemCount() {
        // One row per JSONArray element.
        return this.data.size();
    }
}

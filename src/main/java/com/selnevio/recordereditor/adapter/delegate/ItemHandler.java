/*
 * Contract for a row delegate: isSupported tells whether it handles the item at a position,
 * getViewType gives its view type, createViewHolder inflates a holder, and bindViewHolder fills
 * that holder for an item and adapter status.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

public interface ItemHandler {


    int getViewType();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(List<VoiceNoteItem> dataSet, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status);

    /**
     *
     * 支持
     * @param dataSet    集合
     * @param position   位置
     */
    boolean isSupported(List<VoiceNoteItem> dataSet, int position);

}

/*
 * Shows clarity options in a RecyclerView, drawing the row whose text equals the selected clarity
 * string blue and every other row white. Selection is tracked by text, not position: it starts as
 * the clarity_MD string resource and can be set from outside through setSelectedClarity. Tapping a
 * different row redraws all rows, reports the tapped item to the listener, then stores its text as
 * the new selection; tapping the already selected row does nothing.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear on the next
     * rebind.
     */
    private List<ClarityItem> items;
    private OnClarityClickListener listener;
    /**
     * Matched against each row's getClarityString(), so every row whose text equals this value is
     * drawn as selected.
     */
    private String selectedClarity = "";

    public ClarityAdapter(Context context, List<ClarityItem> items) {
        this.context = context;
        this.items = items;
        this.selectedClarity = context.getString(R.string.clarity_MD);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_clarity, parent, false);
        return new ClarityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClarityViewHolder clarityViewHolder = (ClarityViewHolder) holder;
        final ClarityItem clarityItem = items.get(position);
        final String clarity = clarityItem.getClarityString();
        clarityViewHolder.textView.setText(clarity);
        // TextUtils.equals is null-safe on both sides and treats two nulls as equal.
        if (TextUtils.equals(selectedClarity, clarity)) {
            clarityViewHolder.textView.setTextColor(Color.parseColor("#0099ff"));
        } else {
            clarityViewHolder.textView.setTextColor(Color.WHITE);
        }
        clarityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (TextUtils.equals(selectedClarity, clarity)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                } else {
                    // notifyDataSetChanged only schedules a rebind, and selectedClarity is
                    // assigned further down before that pass runs, so the tapped row comes out
                    // blue and the old one white.
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onClarityClick(clarityItem);
                }
                selectedClarity = clarity;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Stores only the text and issues no notify, so visible rows keep their old colors until they
     * are next bound. The argument must not be null.
     */
    public void setSelectedClarity(ClarityItem selectedClarity) {
        this.selectedClarity = selectedClarity.getClarityString();
    }

    class ClarityViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvItem);
        }
    }

    interface OnClarityClickListener {

        void onClarityClick(ClarityItem item);
    }

    public void setListener(OnClarityClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Binds each Knowledge into a plain TextView row showing its label and name, marks every match of
 * the keyword in red, and sends taps to the OnKnowledgeClickListener. setKeyword redraws the whole
 * list so all rows use the new keyword.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;

import java.util.List;

/**
 * The chapters a chapter search found, their label and name, with the searched words marked.
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeHolder> {

    public interface OnKnowledgeClickListener {
        void onKnowledgeClick(Knowledge knowledge);
    }

    private final Context context;
    /**
     * Not copied and may be null, which getItemCount treats as empty.
     */
    private final List<Knowledge> knowledgeList;
    private OnKnowledgeClickListener clickListener;
    private String keyword;

    public KnowledgeAdapter(Context context, List<Knowledge> knowledgeList) {
        this.context = context;
        this.knowledgeList = knowledgeList;
    }

    public void setClickListener(OnKnowledgeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Marks the keyword in the names shown from now on.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public KnowledgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is the TextView itself; KnowledgeHolder keeps it as nameView.
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new KnowledgeHolder(view);
    }

    @Override
    public void onBindViewHolder(KnowledgeHolder holder, int position) {
        final Knowledge knowledge = knowledgeList.get(position);
        // The space follows the label only when there is one: label "2.1" and name "Loops" give
        // "2.1 Loops", while a null label gives just "Loops".
        String text = (knowledge.label == null ? "" : knowledge.label + " ") + (knowledge.name == null ? "" : knowledge.name);
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            // The search covers the label too and is case-sensitive.
            int start = text.indexOf(keyword);
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resuming after the end of each match marks non-overlapping matches: keyword "aa"
                // in "aaaa" marks 0 to 2 and 2 to 4, but in "aaa" only 0 to 2.
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        holder.nameView.setText(span);
        // Set on each bind so a reused holder reports its current chapter; a null listener drops
        // the tap.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onKnowledgeClick(knowledge);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return knowledgeList == null ? 0 : knowledgeList.size();
    }

    static class KnowledgeHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        KnowledgeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView;
        }
    }
}

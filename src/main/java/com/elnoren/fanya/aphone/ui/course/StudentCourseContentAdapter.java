/*
 * Shows a list of Content items in a RecyclerView in two row looks: label rows with a left text
 * and an optional colored score, and content rows with an optional title and subtitle.
 * getItemViewType picks the look from each item's type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. All rows share one click handler that reports the bound
 * position to the listener given through setItemClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Content;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Content> contents = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * One listener is reused by every row. It reads the position that onBindViewHolder stored in
     * the row's tag, and a click with no listener set does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Keeps the given list itself rather than a copy, so counting and binding read whatever it
     * holds at that time. The empty list from the field initializer is replaced.
     */
    public StudentCourseContentAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType; any value other than the label
        // ordinal gets the content layout.
        if (viewType == ViewType.ITEM_LABEL.ordinal()) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.item_course_label, parent, false);
            return new LabelViewHolder(rowView);
        }
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_detail_content, parent, false);
        return new ContentViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Content content = contents.get(position);
        // Tag and listener are set on every bind because holders are recycled across positions,
        // and clickListener relies on the tag.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, content);
        } else if (holder instanceof LabelViewHolder) {
            bindLabel((LabelViewHolder) holder, content);
        }
    }

    private void bindContent(ContentViewHolder holder, Content content) {
        // Both branches set visibility, so a recycled holder that hid the title for an earlier
        // item shows it again, and the other way round.
        if (!StringUtils.isEmpty(content.getDescribe())) {
            String title = content.getDescribe();
            holder.titleText.setText(title);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        // The text is set even when empty; the view is then hidden so an empty subtitle takes no
        // space.
        holder.subTitleText.setText(content.getNeedStyle());
        if (StringUtils.isEmpty(content.getNeedStyle())) {
            holder.subTitleText.setVisibility(View.GONE);
        } else {
            holder.subTitleText.setVisibility(View.VISIBLE);
        }

    }

    private void bindLabel(LabelViewHolder holder, Content content) {
        holder.leftText.setText(content.getLeft());
        // For a right value of 85, the string is the prefix followed by a font tag holding 85 and
        // the suffix, which Html.fromHtml renders in that color. The string is built even when the
        // row then hides it.
        String rightContent = " 当前得分：<font color=\"#FF3b30\">" + content.getRight() + "分</font>";
        if (StringUtils.isEmpty(content.getRight())) {
            holder.rightText.setVisibility(View.GONE);
        } else {
            holder.rightText.setText(Html.fromHtml(rightContent));
            holder.rightText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the model's label type to this adapter's label view type; every other item type
        // falls back to the content layout.
        if (contents.get(position).getItemType() == Content.ItemType.ITEM_LABEL.ordinal()) {
            return ViewType.ITEM_LABEL.ordinal();
        }
        return ViewType.ITEM_CONTENT.ordinal();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView leftText;
        TextView rightText;

        private LabelViewHolder(View rowView) {
            super(rowView);
            leftText = (TextView) rowView.findViewById(R.id.tv_left);
            rightText = (TextView) rowView.findViewById(R.id.tv_right);
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView subTitleText;

        private ContentViewHolder(View rowView) {
            super(rowView);
            // The title id comes from a different R class than the subtitle id, so
            // item_detail_content has to contain a view with that id for the setText calls in
            // bindContent to work.
            titleText = (TextView) rowView.findViewById(com.gartetor.R.id.tv_title);
            subTitleText = (TextView) rowView.findViewById(R.id.tv_sub_title);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public enum ViewType {
        ITEM_LABEL,
        ITEM_CONTENT
    }
}

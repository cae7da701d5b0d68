/*
 * Binds one row per StudyStatistics entry: a category label, left and right values, an icon loaded
 * with Glide, and connector lines and dividers hidden at the two ends of the list. A row click
 * passes the adapter position, stored as a tag on the row layout at bind time, to an optional
 * OnCategoryClickListener. The list given to the constructor is kept as is, so changes the caller
 * makes to it appear after the caller notifies the adapter.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudyStatistics;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class StudyRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor argument replaces this initial empty list, so a null argument would make
     * getItemCount and binding throw.
     */
    private List<StudyStatistics> statistics = new ArrayList<>();
    private Clazz clazz;

    public static final int NO_SELECTION = -1;
    /**
     * Position of the top row, whose upper connector and divider are hidden during binding.
     */
    public static final int FIRST_POSITION = 0;

    public StudyRecordAdapter(Context context, List<StudyStatistics> statistics, Clazz clazz) {
        this.context = context;
        this.statistics = statistics;
        this.clazz = clazz;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_study_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecordViewHolder) {
            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            StudyStatistics item = statistics.get(position);
            // Blank fields are cleared, so a recycled holder does not show text or an image from
            // an earlier row.
            if (!StringUtils.isBlank(item.getLeft())) {
                viewHolder.ratioText.setText(item.getLeft());
            } else {
                viewHolder.ratioText.setText("");
            }
            if (!StringUtils.isBlank(item.getRight())) {
                viewHolder.percentText.setText(item.getRight());
            } else {
                viewHolder.percentText.setText("");
            }
            if (!StringUtils.isBlank(item.getType())) {
                viewHolder.categoryText.setText(item.type);
            } else {
                viewHolder.categoryText.setText("");
            }
            if (!StringUtils.isBlank(item.getImage())) {
                Glide.with(context).load(item.getImage()).into(viewHolder.categoryIcon);
            } else {
                // Loading a null model through Glide also cancels any request still pending for
                // this recycled image view.
                Glide.with(context).load((String) null).into(viewHolder.categoryIcon);
            }
            // The first row has no upper connector or upper divider.
            if (position == FIRST_POSITION) {
                viewHolder.upLine.setVisibility(View.GONE);
                viewHolder.dividerUp.setVisibility(View.GONE);
            } else if (position > FIRST_POSITION) {
                viewHolder.upLine.setVisibility(View.VISIBLE);
                viewHolder.dividerUp.setVisibility(View.VISIBLE);
            }

            // The last row hides its lower connector and divider. In a one-item list, position 0
            // matches both checks and shows no lines at all.
            if (position == statistics.size() - 1) {
                viewHolder.bottomLine.setVisibility(View.GONE);
                viewHolder.dividerBottom.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
                viewHolder.dividerBottom.setVisibility(View.VISIBLE);
            }
            // The tag is set again on every bind, so after recycling a click reports the row's
            // current position.
            viewHolder.recordLayout.setTag(position);
            viewHolder.recordLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener is shared by all rows and reads the position from the tag. With no category
     * listener set, the click is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int position = (Integer) view.getTag();
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public int getItemCount() {
        return statistics.size();
    }

    private OnCategoryClickListener categoryClickListener;

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryText;
        private TextView ratioText;
        private TextView percentText;
        private ImageView bottomLine;
        private ImageView upLine;
        private ImageView categoryIcon;
        private View dividerBottom;
        private View dividerUp;
        private RelativeLayout recordLayout;

        private RecordViewHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.categoryTv);
            ratioText = (TextView) itemView.findViewById(R.id.ratioTv);
            percentText = (TextView) itemView.findViewById(R.id.percentTv);
            bottomLine = (ImageView) itemView.findViewById(R.id.iv_bottomLine);
            upLine = (ImageView) itemView.findViewById(R.id.iv_upLine);
            categoryIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            dividerUp = itemView.findViewById(R.id.divider_up);
            recordLayout = (RelativeLayout) itemView.findViewById(R.id.recordLayout);

        }
    }
}

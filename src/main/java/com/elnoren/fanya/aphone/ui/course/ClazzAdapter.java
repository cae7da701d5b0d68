/*
 * Binds each Clazz into a row built in code: a name label that takes the free width, then a forum
 * label and a statistics label. Each bind sets the row's text and keyword mark, decides which of
 * the two action labels show, and wires all three labels to the ClazzActionListener for that
 * class. The keyword and the course authority are read by every bind; only setKeyword redraws the
 * list at once.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;

import java.util.List;

/**
 * The classes a teacher's class search found: the class name (searched words marked) and its
 * student count, with the class's forum and statistics where the course authority allows them
 * (an assistant's; no authority means the course's own teacher).
 */
public class ClazzAdapter extends RecyclerView.Adapter<ClazzAdapter.ClazzHolder> {

    public interface ClazzActionListener {
        void onClazzClick(Clazz clazz);

        void onBbsClick(Clazz clazz);

        void onStatisticsClick(Clazz clazz);
    }

    private final Context context;
    /**
     * Not copied and may be null, which getItemCount treats as empty.
     */
    private final List<Clazz> clazzes;
    /**
     * Null means both action labels are shown.
     */
    private CourseAuthority courseAuthority;
    private ClazzActionListener listener;
    private String keyword;

    public ClazzAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public void setClazzActionListener(ClazzActionListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Rebinds every row so the new keyword is marked at once.
        notifyDataSetChanged();
    }

    @Override
    public ClazzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        TextView bbsView = new TextView(context);
        bbsView.setText(R.string.course_discuss);
        TextView statisticsView = new TextView(context);
        statisticsView.setText(R.string.course_teacher_statistic);
        // Width 0 with weight 1 gives the name all the space the two action labels leave.
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(bbsView);
        row.addView(statisticsView);
        return new ClazzHolder(row, nameView, bbsView, statisticsView);
    }

    @Override
    public void onBindViewHolder(ClazzHolder holder, int position) {
        final Clazz clazz = clazzes.get(position);
        String name = clazz.name == null ? "" : clazz.name;
        // Example: name "Class 2" with 40 students gives "Class 2 (40)"; a null name gives "
        // (40)".
        SpannableString text = new SpannableString(name + " (" + clazz.studentcount + ")");
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is looked up in the name alone and case-sensitively, so a match never
            // falls in the count, and only the first match is marked. For keyword "2" in "Class 2
            // (40)" the span covers index 6 to 7.
            int start = name.indexOf(keyword);
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.nameView.setText(text);
        // Listeners are set on each bind so a reused holder acts on its current class; the null
        // check runs at click time, so a listener set later still works.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClazzClick(clazz);
                }
            }
        });
        // A getDiscuss of 0 hides the forum label; any other value, or no authority at all, shows
        // it.
        boolean discuss = courseAuthority == null || courseAuthority.getDiscuss() != 0;
        holder.bbsView.setVisibility(discuss ? View.VISIBLE : View.GONE);
        holder.bbsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBbsClick(clazz);
                }
            }
        });
        // Statistics follows the same rule with getStatistics.
        boolean statistics = courseAuthority == null || courseAuthority.getStatistics() != 0;
        holder.statisticsView.setVisibility(statistics ? View.VISIBLE : View.GONE);
        holder.statisticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatisticsClick(clazz);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return clazzes == null ? 0 : clazzes.size();
    }

    /**
     * Keeps the three labels built in onCreateViewHolder so binding needs no view lookup.
     */
    static class ClazzHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView bbsView;
        final TextView statisticsView;

        ClazzHolder(View itemView, TextView nameView, TextView bbsView, TextView statisticsView) {
            super(itemView);
            this.nameView = nameView;
            this.bbsView = bbsView;
            this.statisticsView = statisticsView;
        }
    }
}

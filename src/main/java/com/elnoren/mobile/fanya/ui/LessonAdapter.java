/*
 * Lists Lesson objects by name, and each row has delete and rename controls that report that row's
 * Lesson to a LessonListener. Rows are recycled through LessonViewHolder tags, and the click
 * handlers are set again on every bind so they always point at the lesson currently shown.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Lesson;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class LessonAdapter extends BaseAdapter {
    private Context context;
    private List<Lesson> lessons;
    /**
     * Read when a tap happens rather than at bind time, so it can be set after rows are already
     * showing.
     */
    private LessonListener listener;

    public LessonAdapter(Context context, List<Lesson> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    public interface LessonListener {
        void onEditName(Lesson lesson);

        void onDelete(Lesson lesson);
    }

    public class LessonViewHolder {
        public TextView titleView;
        public TextView deleteView;
        public TextView editNameView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when lessons are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LessonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_item, null);
            holder = new LessonViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            holder.editNameView = (TextView) convertView.findViewById(R.id.tvEditName);
            convertView.setTag(holder);
        } else {
            holder = (LessonViewHolder) convertView.getTag();
        }
        // Declared final so that the click handlers capture the lesson bound to this position.
        final Lesson lesson = lessons.get(position);
        holder.titleView.setText(lesson.name);
        // If the row layout has no delete view, findViewById returns null and the delete action is
        // skipped.
        if (holder.deleteView != null) {
            // A new listener replaces the one a recycled row had for its previous lesson.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onDelete(lesson);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // The same null guard lets layouts without a rename control work.
        if (holder.editNameView != null) {
            holder.editNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onEditName(lesson);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    public void setListener(LessonListener listener) {
        this.listener = listener;
    }
}

/*
 * List adapter that shows each teaching class name in a lesson_item row and forwards the row's
 * delete and edit taps to the one OnTeachClassActionListener set with setListener. Rows are reused
 * through a ViewHolder stored in the view tag.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.TeachClass;
import com.elnoren.mobile.R;

import java.util.List;

public class TeachClassAdapter extends BaseAdapter {
    private Context context;
    private List<TeachClass> teachClasses;
    private OnTeachClassActionListener listener;
    public TeachClassAdapter(Context context, List<TeachClass> collections) {
        this.context = context;
        this.teachClasses = collections;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return teachClasses == null ? 0 : teachClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return teachClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the class
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            // The delete and edit views may be missing from the layout, so both are null-checked
            // before use.
            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            viewHolder.editView = (TextView) convertView.findViewById(R.id.tvEditName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TeachClass teachClass = teachClasses.get(position);
        viewHolder.titleView.setText(teachClass.name);
        if (viewHolder.deleteView != null) {
            // Listeners are set again on every bind, so a reused row reports the class now at its
            // position; taps do nothing until a listener is set.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(teachClass);
                    }
                }
            });
        }
        if (viewHolder.editView != null) {
            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(teachClass);
                    }
                }
            });
        }
        return convertView;
    }

    public void setListener(OnTeachClassActionListener listener) {
        this.listener = listener;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView deleteView;
        public TextView editView;
    }

    /**
     * Receives the TeachClass of the row whose delete or edit view was tapped.
     */
    public interface OnTeachClassActionListener {
        void onDeleteClick(TeachClass aClass);
        void onEditClick(TeachClass aClass);
    }
}

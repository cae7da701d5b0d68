/*
 * Binds a list of Clazz items to rows that show a checkbox, the class name and its student count,
 * with the check state taken from a separately supplied selection. Each bind looks the row's clazz
 * up in selectedClazzes by id. Taps on a row's left area are only passed on to the registered
 * ClazzClickListener, so the caller must change the selection and have the rows rebound before any
 * checkbox changes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ClazzSelectAdapter extends BaseAdapter {

    private List<Clazz> clazzes;
    private Context context;
    /**
     * May stay null, which leaves every checkbox unchecked; membership is matched by id, not by
     * object identity.
     */
    private ArrayList<Clazz> selectedClazzes;
    private ClazzClickListener clickListener;

    public ClazzSelectAdapter(List<Clazz> clazzes, Context context) {
        this.clazzes = clazzes;
        this.context = context;
    }

    public void setSelectedClazzes(ArrayList<Clazz> clazzes) {
        this.selectedClazzes = clazzes;
    }

    public void setClickListener(ClazzClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated only when none is recycled; the holder is kept as the view's tag
            // so reused rows skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.sel_clazz_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Clazz clazz = clazzes.get(position);

        //只显示单选框
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        if (clazz != null) {
            viewHolder.checkBox.setChecked(isSelected(clazz));
            viewHolder.nameText.setText(clazz.name);
            // Appending an empty string turns the count into a CharSequence; a bare int passed to
            // setText would be read as a string resource id.
            viewHolder.countText.setText(clazz.studentcount + "");

            // The listener is replaced on every bind so that a recycled row reports the clazz at
            // its current position.
            viewHolder.leftArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClazzClick(clazz);
                    }
                }
            });
        }
        return convertView;
    }

    private boolean isSelected(Clazz clazz) {
        if (selectedClazzes == null) {
            return false;
        }
        for (Clazz temClass : selectedClazzes) {
            // This is a linear scan for each bound row; equals is called on the selected entry's
            // id, so that id must not be null.
            if (temClass.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }

    public interface ClazzClickListener {
        void onClazzClick(Clazz clazz);
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;
        public View leftArea;
        public TextView countText;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            nameText = (TextView) view.findViewById(R.id.tvName);
            leftArea = view.findViewById(R.id.v_left_area);
            countText = (TextView) view.findViewById(R.id.tv_num_count);
        }
    }
}

/*
 * Binds a list of AppInfo entries, held by reference, to grid cells. Each cell shows the app's
 * logo loaded by Glide and its name, and a null entry becomes the add cell. In edit mode a delete
 * mark hands the app and its position to the OnAppRemoveListener. setEditMode and moveItem only
 * change state, so the caller must refresh the grid, for example with notifyDataSetChanged, to see
 * the result.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import java.util.ArrayList;

/**
 * The subscribed apps on the home grid. A null entry (the last one) is the "+" cell that opens the
 * app market; in edit mode every app shows a delete mark that removes it.
 */
public class AppGridAdapter extends BaseAdapter {

    public interface OnAppRemoveListener {
        void removeApp(AppInfo appInfo, int position);
    }

    private final Context context;
    private final ArrayList<AppInfo> apps;
    private boolean editMode;
    private OnAppRemoveListener onAppRemoveListener;

    public AppGridAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        // The list is kept as given, so the grid shows the caller's additions and removals after a
        // refresh.
        this.apps = apps;
    }

    public void setOnAppRemoveListener(OnAppRemoveListener listener) {
        this.onAppRemoveListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Moves the app dragged from one cell to another; the cells between shift by one.
     */
    public void moveItem(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= apps.size() || to >= apps.size()) {
            return;
        }
        // The removal shifts the later items left before the insertion at to; for [A,B,C,D],
        // moving from 0 to 2 gives [B,C,D] and then [B,C,A,D].
        apps.add(to, apps.remove(from));
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_grid, parent, false);
        }
        ImageView logo = (ImageView) convertView.findViewById(R.id.ivLogo);
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        View delete = convertView.findViewById(R.id.ivDelete);
        final AppInfo app = apps.get(position);
        if (app == null) {
            logo.setImageResource(R.drawable.ic_add_app);
            name.setText("");
            // The add cell hides the delete mark even in edit mode, so a click listener left on a
            // recycled view's mark stays out of reach.
            delete.setVisibility(View.GONE);
            return convertView;
        }
        Glide.with(context).load(app.getLogoUrl()).into(logo);
        name.setText(app.getName());
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAppRemoveListener != null) {
                    // The position is the one this cell was last bound with.
                    onAppRemoveListener.removeApp(app, position);
                }
            }
        });
        return convertView;
    }
}

/*
 * Builds a popup that lists class items in a SwipeRecyclerView, with a search bar as a header view
 * and a tap area that closes it, and reports user actions through Listener. showClazzList, or
 * show, must run first to create the popup and its views; showAt only displays the popup built
 * there. clazzItems is the one list shared with the adapter, and showClazzList and setClazzItems
 * refill it in place. dismiss and the popup's own dismiss listener work together so that
 * onDismissed fires once for each close.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzAdapter;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.widget.popup.PopupWindowHelper;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectClazzPopupWindow {

    private PopupWindow popupWindow;
    private Listener listener;
    private ClazzAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled but never replaced;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ClazzItem> clazzItems = new ArrayList<>();

    private TextView createCourseView;

    private SwipeRecyclerView recyclerView;
    private View newClazzView;

    /**
     * Until showClazzList has run, popupWindow is null and there is nothing to show.
     */
    public void showAt(Activity context, View anchor) {
        PopupWindowHelper.showBelow(context, anchor, popupWindow);
    }

    public void dismiss() {
        // Closing takes two passes. While the popup is showing, the first call closes it, the
        // dismiss listener calls back in, and the popup is then no longer showing, so onDismissed
        // is reported once. If no popup exists, onDismissed is reported right away.
        if (popupWindow == null || !popupWindow.isShowing()) {
            if (listener != null) {
                listener.onDismissed();
            }
        } else {
            popupWindow.dismiss();
        }
    }

    public void show(final Context context, List<ClazzItem> clazzList) {
        // -1 is the value of MATCH_PARENT, so the popup spans the width; the list type is passed
        // as an enum ordinal.
        showClazzList(context, clazzList, -1, ListType.TYPE_LIST.ordinal());
    }

    public void showClazzList(final Context context, final List<ClazzItem> clazzList, int width, final int listType) {

        //set pop window view
        View pwView = LayoutInflater.from(context).inflate(R.layout.pw_course_select_clazz, null);

        // Each call builds a new PopupWindow and a new view tree, replacing any earlier ones.
        popupWindow = new PopupWindow(pwView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        recyclerView = pwView.findViewById(R.id.rv_clazz);

        newClazzView = pwView.findViewById(R.id.rl_new_clazz);
        newClazzView.setVisibility(View.GONE);
        createCourseView = pwView.findViewById(R.id.create_course);
        String oldString = context.getResources().getString(R.string.create_class_title);
        // The two leading spaces give the icon a place: the ImageSpan covers character 0, and the
        // second space separates the icon from the text.
        SpannableString spannableString = new SpannableString("  "+oldString);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_course_new_clazz);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//这一步必须要做,否则不会显示.
        spannableString.setSpan(new ImageSpan(drawable, android.text.style.ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        createCourseView.setText(spannableString);

        newClazzView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewClazzClick();
                }
                dismiss();
            }
        });
        View view = pwView.findViewById(R.id.view);
        final StiffSearchBar searchBar = new StiffSearchBar(context);
        recyclerView.addHeaderView(searchBar);
        if (clazzList == null || clazzList.isEmpty()){
            searchBar.updateState();
        }else {
            searchBar.updateState();
        }

        // A listType other than TYPE_LIST or TYPE_GRID_LIST, such as TYPE_ADD_CLAZZ, sets no
        // layout manager here.
        if(listType == ListType.TYPE_LIST.ordinal()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }else if(listType == ListType.TYPE_GRID_LIST.ordinal()) {
            recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        }

        adapter = new ClazzAdapter(context, clazzItems, listType);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Looks up clazzItems, the list held by the adapter, so positions match shown entries.
                ClazzItem clazzItem = clazzItems.get(position);
                // The list holds the caller's own item objects, so setting select here also
                // changes the ClazzItem the caller passed in.
                clazzItem.setSelect(true);
                adapter.notifyDataSetChanged();

                if(listener != null) {
                    listener.onClazzSelected(clazzItem);
                }
                dismiss();
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onSearchClick();
                }
                dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // By the time this listener runs, the popup is already closed, so this call
                // reports onDismissed.
                dismiss();
            }
        });

        // The adapter is attached before the data is filled in; the refill below then calls
        // notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        // A null or empty list leaves clazzItems as it was, so items from an earlier call stay on
        // screen.
        if (clazzList != null && !clazzList.isEmpty()) {
            clazzItems.clear();
            clazzItems.addAll(clazzList);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        if(popupWindow == null) {
            return false;
        }else {
            return popupWindow.isShowing();
        }
    }

    /**
     * The background applies only to the current popup; the next showClazzList call builds a new
     * popup with the default background.
     */
    public void setPopupBackground(Context context, int resId) {
        if(popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * A null argument is ignored and an empty list clears the rows. Before the first show, the
     * items are only stored, because no adapter exists yet.
     */
    public void setClazzItems(List<ClazzItem> items) {
        if (items != null) {
            clazzItems.clear();
            clazzItems.addAll(items);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshAdapter() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callers pass these values as ordinal ints in listType, so reordering the constants changes
     * which layout a given int selects.
     */
    public enum ListType {

        TYPE_LIST,
        TYPE_GRID_LIST, //grid 3
        TYPE_ADD_CLAZZ
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onNewClazzClick();

        /**
         * 点击班级切换
         * @param clazzItem ClazzItem
         */
        void onClazzSelected(ClazzItem clazzItem);

        void onDismissed();

        void onSearchClick();
    }
}

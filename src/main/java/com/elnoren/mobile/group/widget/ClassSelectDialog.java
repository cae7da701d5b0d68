/*
 * Shows class items in a three-column grid inside a dialog, optionally headed by a search bar that
 * opens a search activity for a result. setClassItems replaces the list and, when the first entry
 * is a CourseGroupClassItem, puts an "all classes" option with bId -1 and classId "-1" in front of
 * it. Tapping a cell marks every item with the same bId as selected, notifies the listener and
 * dismisses. The search result comes back through the host activity, which must pass the returned
 * Intent to handleResult to reach the same listener. showSearchBar and searchText are read in
 * onCreate, so they must be set before the first show.
 */
package com.elnoren.mobile.group.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CourseGroupClassSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectDialog<T extends BaseTopChooseClassItem> extends Dialog {

    /**
     * Default request code for the search activity; the host must check the same value, or the one
     * given to setRequestCode, in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_CLASS = 36929;

    private RecyclerView recyclerView;
    private List<T> classItems = new ArrayList<>();
    private OnClassSelectedListener listener;
    private boolean showSearchBar = true;
    private int requestCode = REQUEST_CODE_SELECT_CLASS;

    /**
     * Kept apart from getContext() because a dialog's getContext() can be a theme wrapper, and
     * startSearchActivity needs the original context to test whether it is an Activity.
     */
    private Context context;
    private ClassAdapter adapter;
    private String searchText;


    public ClassSelectDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ClassSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_topiclist);
        recyclerView = (RecyclerView) findViewById(R.id.gvClass);
        // Three cells per row; the search header is placed in the same grid.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // Tapping the top bar dismisses the dialog without a selection.
        findViewById(R.id.topBarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tapping the container background also dismisses without notifying the listener.
        findViewById(R.id.llContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter = new ClassAdapter();
        // Read only here, and onCreate runs once per dialog, so calling setShowSearchBar after the
        // first show has no effect.
        if (showSearchBar) {
            View searchView = LayoutInflater.from(context).inflate(R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchView.findViewById(R.id.searchBar);
            // With no text set, the bar shows the hint string resource instead.
            if (!StringUtils.isEmpty(searchText)) {
                searchBar.setSearchText(searchText);
            } else {
                searchBar.setSearchText(R.string.class_group_search_hint);
            }
            searchBar.setBarPadding(
                    DensityUtils.dip2px(context, 10),
                    DensityUtils.dip2px(context, 4),
                    DensityUtils.dip2px(context, 9),
                    DensityUtils.dip2px(context, 4)
            );
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    startSearchActivity();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The search bar becomes an adapter header ahead of the class cells, not an entry in
            // classItems.
            adapter.addHeaderView(searchView);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setShowSearchBar(boolean showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    private void startSearchActivity() {
        // The "all classes" entry is filtered out here, so the search activity receives only real
        // classes.
        ArrayList<T> items = getSelectableItems();
        Intent intent = new Intent(getContext(), CourseGroupClassSearchActivity.class);
        intent.putParcelableArrayListExtra(
                "classInfos", items
        );
        // If the context is not an Activity, no activity is started and no result will reach
        // handleResult.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    // All items except the "all classes" entry
    private ArrayList<T> getSelectableItems() {
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < classItems.size(); i++) {
            T item = classItems.get(i);
            // Items that are not CourseGroupClassItem are kept whatever their id; only the "-1"
            // class id is dropped.
            if (item != null && item instanceof CourseGroupClassItem) {
                String id = ((CourseGroupClassItem) item).getClassId();
                if (StringUtils.isEqual(id, "-1")) {
                    continue;
                }
            }
            items.add(item);
        }
        return items;
    }

    public void selectItem(T item) {
        if (classItems.isEmpty() || item == null) {
            return;
        }
        for (T i : classItems) {
            // Matches by bId rather than by reference, so an equal item from elsewhere still
            // selects its entry; every non-matching item is cleared. The view is not refreshed
            // here, which is why the click handler calls notifyDataSetChanged afterwards.
            if (i.getbId() == item.getbId()) {
                i.setSelect(true);
            } else {
                i.setSelect(false);
            }
        }
    }

    public void setClassItems(List<T> data) {
        // The order of clear, prepend, then addAll puts the "all" option at index 0; for example,
        // data [A, B] with A's courseId c and rule r becomes [All(c, r), A, B].
        classItems.clear();
        prependAllOption(data);
        classItems.addAll(data);
    }


    private void prependAllOption(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        T item = data.get(0);
        if (item == null) {
            return;
        }
        // Only lists whose first entry is a CourseGroupClassItem get the option, and it copies
        // courseId and rule from that first entry.
        if (item instanceof CourseGroupClassItem) {
            String courseId = ((CourseGroupClassItem) item).getCourseId();
            int rule = ((CourseGroupClassItem) item).getRule();
            // The cast is unchecked; it holds when T is CourseGroupClassItem or one of its
            // supertypes.
            classItems.add((T) createAllOption(courseId, rule));
        }
    }

    /**
     * Public and static so other code can build the same entry outside a dialog instance.
     */
    public static CourseGroupClassItem createAllOption(String courseId, int rule) {
        CourseGroupClassItem allOption = new CourseGroupClassItem();
        allOption.setName("全部班级");
        allOption.setbId(-1);
        allOption.setbName("全部班级");
        allOption.setCourseId(courseId);
        allOption.setRule(rule);
        // This "-1" class id is the marker getSelectableItems filters on.
        allOption.setClassId("-1");
        return allOption;
    }

    /**
     * Appends after the current items without adding an "all" option and without refreshing the
     * adapter.
     */
    public void addClassItems(List<T> data) {
        classItems.addAll(data);
    }

    public void setOnClassSelectedListener(OnClassSelectedListener listener) {
        this.listener = listener;
    }

    public void handleResult(Intent data) {
        if (data != null) {
            // Expects the search activity to return the chosen item under "selectClass"; if the
            // key or the listener is missing, nothing happens. It neither updates the selection
            // flags nor dismisses.
            BaseTopChooseClassItem item = (BaseTopChooseClassItem) data.getParcelableExtra("selectClass");
            if (item != null && listener != null) {
                listener.onSelected(item);
            }
        }
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public final TextView nameView;

        public ClassViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) view.findViewById(R.id.tvName);
        }
    }

    private class ClassAdapter extends HeaderFooterAdapter {

        @Override
        public int getRealItemCount() {
            // Counts only classItems; the search header is not part of this count.
            return classItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_select_class, null);
            return new ClassViewHolder(view);
        }

        @Override
        public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The position here indexes classItems directly, so it must line up with
            // getRealItemCount.
            final T item = classItems.get(position);
            if (item == null) {
                return;
            }
            ClassViewHolder classViewHolder = (ClassViewHolder) holder;
                TextView nameView = classViewHolder.nameView;
                nameView.setText(item.getbName());
                if (item.isSelect()) {
                    nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Order matters: update the flags, redraw so the new choice turns blue,
                        // notify the listener, then close.
                        selectItem(item);
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelected(item);
                        }
                        dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        @Override
        public int getRealItemViewType(int position) {
            // All class cells share one view type, so every holder created here is a
            // ClassViewHolder.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id; ids therefore shift when items are inserted.
            return position;
        }
    }


    public interface OnClassSelectedListener<T> {
        void onSelected(T item);
    }

}

/*
 * Shows a list of text options in a full-screen popup placed at the bottom, or at a given gravity
 * and offset, with an optional title. It reports the tapped option or a cancel to a listener. open
 * creates the popup, the list view and the adapter, so it must run before show, showAt,
 * setSelected or isShowing. The adapter holds the window's own options list, so setOptions updates
 * the shown rows in place. Highlighted rows come from a sparse array of selected positions.
 */
package com.elnoren.mobile.common.options;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BottomOptionsWindow {
    /**
     * This list stays the same instance for the window's lifetime; open and setOptions clear and
     * refill it instead of replacing it, because the adapter keeps this reference.
     */
    private List<String> options = new ArrayList<>();
    private PopupWindow popupWindow;
    private SwipeRecyclerView recyclerView;
    private OptionAdapter adapter;
    private View titleLayout;
    private TextView titleView;

    /**
     * When true, tapping a row makes it the only highlighted position.
     */
    private boolean singleSelect = false;
    /**
     * Positions mapped to true are drawn in the highlight color; while it is empty, bind leaves
     * the row text color alone.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * onOptionSelected receives the tapped row's text after the popup is dismissed; onCancel fires
     * for the cancel button and for taps on the rlpop view.
     */
    public interface OptionListener {
        void onOptionSelected(String option);
        void onCancel();
    }

    private OptionListener listener;

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * Depends on open having built the popup; the notify call rebinds the rows so the current
     * selection colors are shown.
     */
    public void show(View fromView) {
        popupWindow.showAtLocation(fromView, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public void showAt(View originView, int gravity,int x,int y) {
        popupWindow.showAtLocation(originView,gravity,x,y);
        adapter.notifyDataSetChanged();
    }

    /**
     * The checks let this run before open or while the popup is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void open(Context context, List<String> options) {
        open(context, options,null, false);
    }

    public void open(Context context, List<String> options,boolean singleSelect) {
        open(context, options, null, singleSelect);
    }

    public void open(Context context, List<String> options,String title) {
        open(context, options, title,false);
    }

    /**
     * A null options list keeps the previous contents, while an empty list clears them. Each call
     * builds a new popup and adapter around the same options list. A background drawable is set
     * because PopupWindow on older platform versions only handles outside touches when it has one.
     */
    public void open(Context context, List<String> options,String title,boolean singleSelect) {
        this.singleSelect = singleSelect;
        if (options != null) {
            this.options.clear();
            this.options.addAll(options);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_options_window_view, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window rather than just
        // the list.
        popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        recyclerView = view.findViewById(R.id.rv_options);
        titleLayout = view.findViewById(R.id.ll_title);
        titleView = view.findViewById(R.id.tv_title);
        // A null or empty title hides the whole title row.
        if (StringUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // A tap on the rlpop view is handled exactly like the cancel button.
        view.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OptionAdapter(context,this.options);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Has an effect only after open has created the popup, and replaces the drawable set there.
     */
    public void setBackground(Context context, int bg){
        if(popupWindow != null){
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(bg));
        }
    }

    /**
     * A null list is ignored. Before open there is no adapter to notify, and the refilled list is
     * shown once open runs with null options.
     */
    public void setOptions(List<String> options) {
        if (options != null) {
            this.options.clear();
            this.options.addAll(options);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clearing first leaves exactly one highlighted position. This uses the adapter, so open must
     * have run.
     */
    public void setSelected(int position) {
        this.selectedPositions.clear();
        this.selectedPositions.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    private final class OptionAdapter extends RecyclerView.Adapter {
        private List<String> options;
        private Context context;

        public OptionAdapter(Context context,List<String> options) {
            this.options = options;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.option_window_item_view, null);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final String option = options.get(position);
            if (holder instanceof OptionViewHolder) {
                OptionViewHolder viewHolder = (OptionViewHolder) holder;
                viewHolder.titleView.setText(option);
                // Colors are set only once some position is selected. With no selection, the row
                // keeps the color from its layout or from an earlier bind.
                if(selectedPositions.size() > 0) {
                    if (selectedPositions.get(position)) {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                    } else {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    }
                }

                // The popup is dismissed before the listener runs. The selection is recorded only
                // in single-select mode and only when a listener is set, using the position
                // captured at bind time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (listener != null) {
                            // Example: in single-select mode, tapping row 2 after row 0 leaves
                            // only position 2 marked. The new color appears the next time rows are
                            // bound, such as on the next show.
                            if (singleSelect) {
                                selectedPositions.clear();
                                selectedPositions.put(position, true);
                            }
                            listener.onOptionSelected(option);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}

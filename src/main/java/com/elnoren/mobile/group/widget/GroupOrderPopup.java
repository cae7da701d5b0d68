/*
 * Builds a popup listing sort orders whose names and integer values come from two parallel
 * resource arrays, and reports the chosen position along with its value. highlightPosition colours
 * the current row blue and the previous one grey after layout, tracking it in selectedPosition.
 * Tapping the already highlighted row does nothing. createPopup must run before highlightPosition
 * because it creates listView, and each call resets the highlight state.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GroupOrderPopup {

    private Context context;

    /**
     * Indexed by list position, so group_order_index needs at least as many entries as
     * group_order_name.
     */
    private int[] orderValues;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    private OnOrderSelectedListener listener;
    private ListView listView;

    public GroupOrderPopup(Context context) {
        this.context = context;
    }

    public PopupWindow createPopup(final int currentOrder) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view, DensityUtils.dip2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = (ListView) view.findViewById(R.id.listView);
        // Reset because each call builds a fresh list with no coloured rows.
        selectedPosition = -1;
        String[] orders = context.getResources().getStringArray(R.array.group_order_name);
        orderValues = context.getResources().getIntArray(R.array.group_order_index);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.group_popupwindow_item, orders));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Ignores taps on the highlighted row; after highlightPosition(2), for example,
                // tapping row 2 neither calls the listener nor dismisses.
                if (selectedPosition == position) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (listener != null) {
                    // A tap does not change selectedPosition; the caller must call
                    // highlightPosition to move the highlight.
                    listener.onOrderSelected(position, orderValues[position]);
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void highlightPosition(final int position) {
        // Posted so that it runs after the list has laid out its row views, which getChildAt
        // needs.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedPosition == position) {
                    return;
                }
                ((TextView) listView.getChildAt(position))
                        .setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                // The previous row is reset to grey only when one was highlighted before.
                if (selectedPosition != -1) {
                    ((TextView) listView.getChildAt(selectedPosition))
                            .setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                selectedPosition = position;
            }
        });
    }

    public void setOnOrderSelectedListener(OnOrderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOrderSelectedListener {
        void onOrderSelected(int position, int order);
    }

}

/*
 * Shows a list of sort labels in a PopupWindow and reports which one the user picks. createPopup
 * fills the screen, while createPopupWithHeight takes a given height. Both inflate the same
 * layout, dismiss on a tap on the container, and pass the picked position to the listener before
 * dismissing. computePosition is independent of both builders: it returns screen coordinates for
 * placing a popup above or below an anchor, for the caller to use when showing it.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Popup listing the sort labels from ContactsLabels.ORDER_LABELS_WITH_CAPITAL, with a check mark on the entry at
 * selectedIndex. Each create call inflates a new view, so one instance can build several popups
 * sharing the same listener.
 */
public class UnitSortPopup {

    /**
     * Protected, so a subclass can replace it. The adapter reads this field for both the row count
     * and the row text.
     */
    protected int[] units = ContactsLabels.ORDER_LABELS_WITH_CAPITAL;
    /**
     * Only the constructor sets this. The check mark and the same-row test below therefore stay on
     * the constructor's index whatever the user picks.
     */
    private int selectedIndex = 0;
    private UnitSortPopup.OnUnitSelectListener listener;

    public UnitSortPopup(int index) {
        this.selectedIndex = index;
    }

    public PopupWindow createPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_sort_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A tap on the rlContainer view dismisses the popup without notifying the listener.
        view.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ListView lvUnit = (ListView) view.findViewById(R.id.lvUnit);
        UnitAdapter adapter = new UnitAdapter();
        lvUnit.setAdapter(adapter);
        lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Tapping the row at selectedIndex returns early: no callback is made and the
                // popup stays open. The exit hook is still called first, so every enter call is
                // paired with an exit.
                if (selectedIndex == position) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (listener != null) {
                    listener.onUnitSelected(position);
                }
                // Dismissal comes after the callback, so the listener runs while the popup is
                // still showing.
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public PopupWindow createPopupWithHeight(Context context, int height) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_sort_popwindow, null);
        // Same as createPopup, except that the height, in pixels, bounds the window instead of
        // MATCH_PARENT.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);

        view.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ListView lvUnit = (ListView) view.findViewById(R.id.lvUnit);
        UnitAdapter adapter = new UnitAdapter();
        lvUnit.setAdapter(adapter);
        lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (selectedIndex == position) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (listener != null) {
                    listener.onUnitSelected(position);
                }
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(UnitSortPopup.OnUnitSelectListener listener) {
        this.listener = listener;
    }

    public int[] computePosition(View anchor, View popup) {
        int i[] = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int h = anchor.getHeight();

        int screenH = DensityUtils.getScreenHeight(anchor.getContext());
        int screenW = DensityUtils.getScreenWidth(anchor.getContext());
        // A spec of 0 means UNSPECIFIED with no size limit, so the popup reports its natural
        // content size. It must be measured before getMeasuredHeight and getMeasuredWidth return
        // anything but 0.
        popup.measure(0, 0);
        int popupH = popup.getMeasuredHeight();
        int popupW = popup.getMeasuredWidth();

        boolean isUpOrDown = false;
        // The popup goes above the anchor when the space below it is smaller than the popup.
        // Example: screenH 1920, anchor top 1700 and height 100 leave 120 px. With popupH 300 that
        // is too little, so y = 1700 - 300 = 1400.
        if (screenH - location[1] - h < popupH) {
            isUpOrDown = true;
        }
        if (isUpOrDown) {
            // show up
            i[0] = screenW - popupW;
            i[1] = location[1] - popupH;
        } else {
            // show down
            i[0] = screenW - popupW;
            i[1] = location[1] + h;
        }
        return i;
    }

    protected class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are recycled through the ViewHolder tag, so each field bound below must be
            // reset for every position, as the check icon's visibility is.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sub_list_item, null);
                vh = new ViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.tvUnitName);
                vh.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
                vh.deleteIcon = (ImageView) convertView.findViewById(R.id.ivUnitDel);
                vh.itemView = convertView.findViewById(R.id.itemView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.nameView.setText(units[position]);
            if (position == selectedIndex) {
                vh.selectIcon.setVisibility(View.VISIBLE);
            } else {
                vh.selectIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    class ViewHolder {
        public View itemView;
        public TextView nameView;
        public ImageView selectIcon;
        public ImageView deleteIcon;
    }

    public interface OnUnitSelectListener {
        /**
         * Receives the row index into units, not a label resource id.
         */
        void onUnitSelected(int position);
    }
}

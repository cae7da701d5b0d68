/*
 * Shows a list of strings as a drop-down popup under an anchor view, with a check mark on the
 * selected row. setup must run before show, because it inflates the given layout and creates the
 * PopupWindow, list adapter and click handlers that show and the listener rely on. Row taps report
 * the position and text, and taps on the layout's viewClick view report a cancel. Neither closes
 * the popup, so the listener calls dismiss itself.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopupMenu {

    /**
     * Used only by show, to read the screen height on Android 7.1; setup inflates with the context
     * passed to it.
     */
    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private OnMenuItemSelectListener listener;
    /**
     * The one list the adapter holds. It is cleared and refilled but never replaced, so the
     * adapter always sees the current items.
     */
    private List<String> items = new ArrayList<>();
    private MenuAdapter adapter;
    /**
     * Defaults to 0, so the first row is checked until it is set otherwise.
     */
    private int selectedIndex;
    private View maskView;

    public SpinnerPopupMenu(Context context) {
        this.context = context;
    }

    public void show(View dropView) {
        // Android 7.0 and 7.1 place showAsDropDown wrongly, so the popup is put at an absolute y
        // below the anchor instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            popupWindow.showAsDropDown(dropView, 0, 0);
        } else {
            int[] location = new int[2];
            dropView.getLocationOnScreen(location);
            // The absolute y just under the anchor, e.g. an anchor top of 200 px and a height of
            // 48 px give y 248.
            int y = location[1] + dropView.getHeight();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = windowManager.getDefaultDisplay().getHeight();
                // On 7.1 the popup is sized to reach the screen bottom, e.g. a 1920 px screen
                // gives 1672 px; this height stays for later shows.
                popupWindow.setHeight(screenHeight - y);
            }
            popupWindow.showAtLocation(dropView, Gravity.NO_GRAVITY, 0, y);
        }
        DialogManager.getInstance().register(popupWindow);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setup(Context context,
                      List<String> items,
                      int width,
                      int layoutResId) {
        // A null list keeps the current items.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // The layout must contain lvMenu and viewClick. Inflated with no parent, the popup takes
        // its width from the argument and wraps its height.
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        popupWindow = new PopupWindow(contentView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // Outside touches close the popup, and because it is focusable, so does the back key.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        listView = (ListView) contentView.findViewById(R.id.lvMenu);
        maskView = contentView.findViewById(R.id.viewClick);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        adapter = new MenuAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    listener.onItemSelected(position, selectedItem);
                }
            }
        });
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    public void setItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);

            if (adapter != null) {
                // Before setup there is no adapter; the new items still show once setup wraps the
                // same list.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes only the field; the check moves on the next getView, such as on the next show or
     * setItems.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setOnItemSelectListener(OnMenuItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, not static, so getView reads the menu's selectedIndex directly.
     */
    private final class MenuAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> objects) {
            super(context, R.layout.item_spinner_pw_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows; the holder kept in the tag avoids looking up both views on
            // each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_pw_menu, null);
                holder = new ViewHolder();
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.labelView = (TextView) convertView.findViewById(R.id.tvMenu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = getItem(position);
            // Only the row equal to selectedIndex shows the check; an index outside the list
            // checks none.
            if (selectedIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            holder.labelView.setText(item);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView checkView;
        TextView labelView;
    }

    public interface OnMenuItemSelectListener {
        void onItemSelected(int index, String selectedItem);

        void onCancel();
    }
}

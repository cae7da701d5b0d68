/*
 * Presents sort-related actions in a PopupWindow and passes the tapped one to a
 * SortActionListener. The constructor decides once, from sortOnly, whether the list shows only the
 * ranking option or that option plus group chat. It stores the choice in options, which
 * OptionAdapter reads for both the row count and the labels. createPopup then builds the window
 * and maps each tap position to a callback, closing the popup after every handled tap.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 排序功能选择更多弹窗
 */
public class SortModePopup {

    public interface SortActionListener {
        public void onSort();

        public void onGroupChat();  // 一键群聊

        public void onCreateGroup();    // 一键成组
    }

    private Context context;
    private SortActionListener listener;

    private boolean sortOnly = false;   //是否只有排序功能

    /**
     * Replaced in the constructor before options is picked, so these initial arrays are never
     * shown.
     */
    private String[] fullOptions = new String[]{
            "使用排序", "一键群聊", "一键成组"};
    private String[] sortOnlyOptions = new String[]{"使用排序"};
    private String[] options;

    /**
     * 构造器
     *
     * @param sortOnly true表示只有排序功能，false表示有排序、一键群聊功能
     */
    public SortModePopup(boolean sortOnly, Context context) {
        this.sortOnly = sortOnly;
        this.context = context;
        // Both arrays are rebuilt here with a localized first label; the full list has two
        // entries, so sortOnly false gives ranking and group chat.
        fullOptions = new String[]{
                context.getString(R.string.pcenter_contents_ApplicationRanks), "一键群聊"};
        sortOnlyOptions = new String[]{context.getString(R.string.pcenter_contents_ApplicationRanks)};
        // options stays fixed for the life of this object; switching modes needs a new instance.
        if (sortOnly)
            options = sortOnlyOptions;
        else options = fullOptions;
    }

    /**
     * Uses its own context argument for inflating and sizing, not the one stored by the
     * constructor.
     */
    public PopupWindow createPopup(final Context context) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.note_popupwindow, null);

        final PopupWindow popupWindow = new PopupWindow(layout,
                DensityUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) layout.findViewById(R.id.listView);

        listView.setAdapter(new OptionAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // Position 0 is the sort option in both modes; position 1 exists only when
                    // sortOnly is false.
                    if (position == 0) {
                        listener.onSort();
                        popupWindow.dismiss();
                    } else if (position == 1) {
                        listener.onGroupChat();
                        popupWindow.dismiss();
                    } else if (position == 2) {
                        listener.onCreateGroup();
                        popupWindow.dismiss();
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // The background plus outside-touchable and focusable let an outside touch or the back key
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }


    public void setListener(SortActionListener listener) {
        this.listener = listener;
    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads options at call time, so the list has one or two rows depending on sortOnly.
            return options.length;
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
        public View getView(int position,
                            View convertView, ViewGroup parent) {
            // Recycled rows arrive as convertView, so the label is set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.note_popupwindow_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            String label = options[position];
            tv.setText(label);
            return convertView;
        }
    }
}

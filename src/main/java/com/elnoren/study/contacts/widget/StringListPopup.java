/*
 * A popup list whose labels come from the caller, where each tap is dispatched by matching the
 * tapped label against known localized strings. createPopup gives the items array to a
 * StringItemAdapter for display and also keeps it for the click handler. The handler compares
 * items[position] with five string resources in turn and calls the matching StringActionListener
 * method. A label that matches none of them is still shown, but tapping it does nothing and the
 * popup stays open.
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
 * 更多弹窗，只有列表，列表内容由外部确定
 *
 */
public class StringListPopup {

    public interface StringActionListener {
        public void onCreateGroup();    // 新建组群
        public void onAddFriend();    // 添加好友
        public void onBatchEdit();      // 批量编辑
        public void onSort();      // 好友排序
        public void onAddMember();      //添加成员
    }

    /**
     * Set by createPopup; the click handler reads the final parameter of the same name, which
     * hides this field.
     */
    private Context context;
    private StringActionListener listener;

    /**
     * Callers must build items from the same string resources tested below, for example
     * context.getString(R.string.sort), or taps will not match.
     */
    public PopupWindow createPopup(final Context context, final String[] items) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.note_popupwindow, null);

        final PopupWindow popupWindow = new PopupWindow(layout,
                DensityUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) layout.findViewById(R.id.listView);

        listView.setAdapter(new StringItemAdapter(items));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // The checks run in this order and the first equal string wins. The resource
                    // strings are fetched again on every tap, so they follow the current locale of
                    // context.
                    if(items[position].equals(context.getString(R.string.myfriend_createGroup))) {
                        listener.onCreateGroup();
                        popupWindow.dismiss();
                    }else if(items[position].equals(context.getString(R.string.myfriend_addfriend))) {
                        listener.onAddFriend();
                        popupWindow.dismiss();
                    }else if(items[position].equals(context.getString(R.string.common_batch_edit))) {
                        listener.onBatchEdit();
                        popupWindow.dismiss();
                    }else if(items[position].equals(context.getString(R.string.sort))) {
                        listener.onSort();
                        popupWindow.dismiss();
                    }else if(items[position].equals(context.getString(R.string.myfriend_addmember))){
                        listener.onAddMember();
                        popupWindow.dismiss();
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // Without a non-null background, an outside touch or the back key would not dismiss the
        // popup, despite the two flags below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }


    public void setListener(StringActionListener listener) {
        this.listener = listener;
    }

    private class StringItemAdapter extends BaseAdapter {
        private String[] items;

        public StringItemAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null items array gives an empty list rather than an exception, so no row can be
            // tapped.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Unlike the other adapters in this package, getItem returns the label itself.
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.note_popupwindow_item, null);
            }
            // Set on every call because rows are recycled across positions.
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            tv.setText(items[position]);
            return convertView;
        }
    }
}

/*
 * Builds a fixed-width popup listing group actions and maps each tapped label to one method of
 * OnGroupMenuListener. The listener is read only when a row is tapped, so setListener may be
 * called after createPopup. Each branch dismisses only when a listener exists, so with none set a
 * tap neither calls anything nor closes the popup. The caller is responsible for showing the
 * returned window.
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

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GroupCreatePopup {

    private OnGroupMenuListener listener;

    public PopupWindow createPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
        // Width is 112dp converted to pixels; height wraps the list.
        final PopupWindow popupWindow = new PopupWindow(view, DensityUtils.dip2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final ArrayAdapter<? super String> adapter = new ArrayAdapter<String>(context, R.layout.group_popupwindow_item,
                new String[]{"创建小组", "加入小组", "新建文件夹", "我的话题"});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Dispatch goes by label text rather than position, so reordering the array does
                // not change which callback fires.
                if (StringUtils.isEqual((String) adapter.getItem(position), "创建小组")) {
                    if (listener != null) {
                        listener.onCreateGroup();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils.isEqual((String) adapter.getItem(position), "加入小组")) {
                    if (listener != null) {
                        listener.onJoinGroup();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils.isEqual((String) adapter.getItem(position), "好友动态")) {
                    if (listener != null) {
                        listener.onFriendDynamic();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils.isEqual((String) adapter.getItem(position), "新建文件夹")) {
                    if (listener != null) {
                        listener.onCreateFolder();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils.isEqual((String) adapter.getItem(position), "我的话题")) {
                    if (listener != null) {
                        listener.onMyTopic();
                        popupWindow.dismiss();
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // The background, outside-touchable and focusable settings together let taps outside the
        // popup and the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(OnGroupMenuListener listener) {
        this.listener = listener;
    }

    public interface OnGroupMenuListener {
        void onCreateGroup();

        void onJoinGroup();

        void onFriendDynamic();

        void onCreateFolder();

        void onMyTopic();
    }
}

/*
 * Builds the teacher's class-switch menu above a homework or exam page. setContentView looks up
 * the class row, its label, its arrow icon and the divider in the host layout. handleProtocol
 * parses the CLIENT_TEACHER_OPEN_WORKOREXAM payload into a class list, selects the first class,
 * and shows the row only when there are at least two classes. Tapping the row opens a popup list
 * under the divider, and picking a class reloads the web view with that class's URL. The list, the
 * selected class and the popup are fields shared by the adapter and the listeners, so
 * setContentView must run before the first message.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.PopupWindowRegistry;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClazzInfo;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebJsonParser;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

/**
 * 教师端作业/考试的班级切换菜单
 */
@JsProtocol(protocolName = "CLIENT_TEACHER_OPEN_WORKOREXAM")
public class TeacherWorkOrExamHandler extends BaseJsProtocol {

    /**
     * The views below are looked up in setContentView and are used by bindClazzList and the popup,
     * so they are null until that method has run.
     */
    private RelativeLayout classRow;
    private TextView classCheckedText;
    private ImageView selectIcon;
    private View dividerView;
    /**
     * Created by the first showPopup and reused for every later opening.
     */
    private PopupWindow popupWindow;
    /**
     * Exists only after the popup is first built, which is why bindClazzList checks it for null.
     */
    private ClazzMenuAdapter clazzAdapter;
    /**
     * Replaced on each payload. The adapter and the click listener read this field directly rather
     * than keeping their own copy.
     */
    private ArrayList<ClazzInfo> clazzList;
    /**
     * The class shown in the row label and highlighted in the popup list.
     */
    private ClazzInfo selectedClazz;

    public TeacherWorkOrExamHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // These ids must exist in the host layout; each lookup feeds one of the fields above.
        classRow = (RelativeLayout) view.findViewById(R.id.rl_class);
        classCheckedText = (TextView) view.findViewById(R.id.class_checked);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        dividerView = view.findViewById(R.id.view_line);
    }

    @Override
    public void handleProtocol(String protocol) {
        bindClazzList(protocol);
    }

    /**
     * 绑定菜单Head
     */
    private void bindClazzList(String json) {
        // The list must hold at least one class; an empty list hides the row and skips the setup
        // below.
        clazzList = WebJsonParser.parseClazzList(json);
        // The adapter is told about the change right after the field is replaced, so an
        // already-built list reflects the new classes.
        if (clazzAdapter != null) {
            clazzAdapter.notifyDataSetChanged();
        }
        if (clazzList == null || clazzList.isEmpty()) {
            classRow.setVisibility(View.GONE);
            return;
        }
        // The first class becomes the selection on every payload, even if another class was picked
        // before.
        selectedClazz = clazzList.get(0);
        classCheckedText.setText(selectedClazz.getClazzName());
        classRow.setVisibility(View.VISIBLE);
        // Each payload sets a new listener that replaces the previous one, so a tap opens the
        // popup once.
        classRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        // Example: with one class the row is hidden again after being shown, because there is
        // nothing to switch to; with two or more classes it stays visible.
        if (clazzList != null && clazzList.size() < 2) {
            classRow.setVisibility(View.GONE);
        } else {
            classRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the class list under the divider and gives the row label and arrow their selected
     * look; the dismiss listener set in createPopup restores them.
     */
    private void showPopup() {
        // The popup is built once; later payloads change clazzList, and the adapter reads the
        // field each time and is told when the data changes.
        if (popupWindow == null) {
            createPopup();
        }
        // Focusable lets the list receive key events, including the menu key handled in
        // createPopup.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(dividerView, 0, 0);
        PopupWindowRegistry.getInstance().register(popupWindow);
        classCheckedText.setTextColor(activity.getResources().getColor(R.color.bg_select_tv));
        selectIcon.setImageResource(R.drawable.select_up);
    }

    /**
     * Inflates the menu layout, attaches the adapter and the listeners, and wraps the result in a
     * full-screen popup.
     */
    private void createPopup() {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_class_menu, null);

        // 创建ListView
        ListView listView = (ListView) popupView.findViewById(R.id.lv_menu);
        clazzAdapter = new ClazzMenuAdapter();
        listView.setAdapter(clazzAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes clazzList directly, the same way getItem does in the adapter.
                selectedClazz = clazzList.get(position);
                String title = selectedClazz.getClazzName();
                classCheckedText.setText(title);
                popupWindow.dismiss();
                //使用webview刷新主页地址
                webClient.loadUrl(selectedClazz.getClazzWebUrl(), params.getTitle(), null);
            }
        });
        // 处理菜单键的关闭事件
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes an open popup and consumes the event; other keys return
                // false and fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // 设置弹出菜单
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside the popup dismiss it. A background drawable is set as well, because
        // older Android versions dismiss on outside touch only when the popup has a background.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 监听popupWindow关闭
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the unselected label colour and the down arrow whether the popup closed
                // through a selection, the menu key or an outside touch.
                classCheckedText.setTextColor(activity.getResources().getColor(R.color.bg_tv));
                selectIcon.setImageResource(R.drawable.select_down);
            }
        });
    }

    /**
     * 班级列表适配器类
     */
    private class ClazzMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared clazzList on each call, so a new payload appears after
            // notifyDataSetChanged.
            return clazzList.size();
        }

        @Override
        public Object getItem(int position) {
            return clazzList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Their text and colours are set again below on every call,
            // so no stale highlight carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_class_menu, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_menu_item);
            title.setText(clazzList.get(position).getClazzName());
            //选中的栏目高亮显示
            if (clazzList.get(position).getClazzID().equals(selectedClazz.getClazzID())) {
                title.setBackgroundColor(activity.getResources().getColor(R.color.bg_select));
                title.setTextColor(activity.getResources().getColor(R.color.bg_select_tv));
            } else {
                title.setBackgroundColor(activity.getResources().getColor(R.color.white));
                title.setTextColor(activity.getResources().getColor(R.color.bg_tv));
            }
            return convertView;
        }
    }
}

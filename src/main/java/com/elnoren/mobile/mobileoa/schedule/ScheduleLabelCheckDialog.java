/*
 * Shows the user's visible schedule labels in a full-screen swipe list, with a fixed "none" entry
 * at the top, and reports the tapped label through OnScheduleLabelSelectedListener before closing.
 * Views are inflated in the constructor but the list is loaded from ScheduleDao in onCreate, so
 * setCheckedIndex and setSelectedLabelName must be called before show() to affect the highlight. A
 * right swipe menu deletes a label through ScheduleLabelSync. The add icon opens AddLabelDialog,
 * whose save callback selects the new label and closes this dialog.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程标签选择dialog
 * */
@NBSInstrumented
public class ScheduleLabelCheckDialog extends Dialog implements View.OnClickListener
        , AddLabelDialog.LabelSaveListener
        , com.yanzhenjie.recyclerview.OnItemClickListener, com.yanzhenjie.recyclerview.OnItemMenuClickListener {
    public Context context;
    public TextView backIcon;
    public ImageView addIcon;
    public SwipeRecyclerView recyclerView;
    public ScheduleLabelAdapter labelAdapter;
    public List<ScheduleLabelInfo> labels;

    //选中的标识
    public int checkedIndex = 0;
    /**
     * Compared on delete to decide whether the caller's choice must fall back to "none".
     */
    public String selectedLabelName;

    public String userId;

    public OnScheduleLabelSelectedListener listener;
    public void setListener(OnScheduleLabelSelectedListener listener) {
        this.listener = listener;
    }
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
    }
    public void setSelectedLabelName(String selectedLabelName) {
        this.selectedLabelName = selectedLabelName;
    }

    public ScheduleLabelCheckDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public ScheduleLabelCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View root = getLayoutInflater().inflate(R.layout.dialog_scheduel_label_check_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        bindViews(root);
        // Used as the owner of the synthetic "none" entry built in loadLabels.
        userId = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        loadLabels();
    }

    public void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    void bindViews(View root) {
        backIcon = root.findViewById(R.id.label_check_back_icon);
        addIcon = root.findViewById(R.id.add_label_icon);
        recyclerView = root.findViewById(R.id.schedule_label_rv);

        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);

    }

    public void loadLabels() {
        // Synthetic "none" entry with cid 0; onItemClick recognises it by that cid.
        ScheduleLabelInfo defaultInfo = new ScheduleLabelInfo(0, context.getResources().getString(R.string.schedule_tip_none), 0L, userId);
        labels = ScheduleDao.getInstance(context).listVisibleLabels(AccountManager.getInstance().getCurrentAccount().getUid());
        // Even with no stored labels, the list still starts with the "none" entry.
        if (CollectionUtils.isEmpty(labels)) {
            labels = new ArrayList<>();
            labels.add(defaultInfo);
        } else {
            // Putting "none" at index 0 shifts every stored label down one row.
            labels.add(0, defaultInfo);
        }
        labelAdapter = new ScheduleLabelAdapter(getContext(), labels);
        labelAdapter.setSelectedIndex(checkedIndex);
        labelAdapter.setKeyword(selectedLabelName);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new com.yanzhenjie.recyclerview.widget.DefaultItemDecoration(Color.parseColor("#ebebeb")));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(this);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setAdapter(labelAdapter);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.label_check_back_icon) {
            dismiss();
        } else if (id == R.id.add_label_icon) {
            //添加
            AddLabelDialog addLabelDialog = new AddLabelDialog(context);
            addLabelDialog.show();
            addLabelDialog.setListener(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        // The "none" row reports id 0 and an empty name; other rows report their link id and name.
        if (labels.get(adapterPosition).getCid() == 0) {
            listener.onLabelSelected(0, "");
        } else {
            listener.onLabelSelected(labels.get(adapterPosition).getLinkId(), labels.get(adapterPosition).getLabelname());
        }
        dismiss();
    }

    /**
     * 菜单点击监听。
     */
    @Override
    public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, int position) {
        menuBridge.closeMenu(); // 先关闭菜单
        // Only the right-hand menu, which holds the delete item, deletes.
        if (menuBridge.getDirection() == com.yanzhenjie.recyclerview.SwipeRecyclerView.RIGHT_DIRECTION) {
            ScheduleLabelSync.deleteLabel(context, labels.get(position));
            // If the deleted label is the selected one, the caller is reset to "none" and a new
            // adapter highlights row 0. Otherwise the row is just removed and animated out.
            if (StringUtils.isEqual(selectedLabelName, labels.get(position).getLabelname())) {
                listener.onLabelSelected(0, "");
                labels.remove(position);
                labelAdapter = new ScheduleLabelAdapter(getContext(), labels);
                labelAdapter.setSelectedIndex(0);
                labelAdapter.setKeyword("");
                recyclerView.setAdapter(labelAdapter);
            } else {
                labels.remove(position);
                labelAdapter.notifyItemRemoved(position);
            }
        }
    }


    /**
     * 菜单创建器，在Item要创建菜单的时候调用。此处只有右面是删除菜单
     */
    com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.SwipeMenu rightMenu, int position) {
            // Rows with adapter view type 0 get no menu and so cannot be swiped to delete.
            int viewType = labelAdapter.getItemViewType(position);
            if (viewType != 0) {
                com.yanzhenjie.recyclerview.SwipeMenuItem deleteItem = new com.yanzhenjie.recyclerview.SwipeMenuItem(context)
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(context.getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(DensityUtils.px2sp(context, 34f))
                        .setWidth(DensityUtils.dp2px(context, 60f))
                        .setHeight(DensityUtils.dp2px(context, 50f));
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    //添加回调
    @Override
    public void onLabelSaved(ScheduleLabelInfo scheduleLabelInfo, boolean isSynced) {
        // The isSynced flag is not used; the new label is reported, put just under "none" at index
        // 1, and the dialog closes.
        listener.onLabelSelected(scheduleLabelInfo.getLinkId(), scheduleLabelInfo.getLabelname());
        labels.add(1, scheduleLabelInfo);
        labelAdapter.notifyDataSetChanged();
        dismiss();
    }

    public interface OnScheduleLabelSelectedListener {
        void onLabelSelected(int sid, String labelName);
    }
}

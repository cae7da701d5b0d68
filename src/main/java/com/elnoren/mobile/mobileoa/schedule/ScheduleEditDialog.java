/*
 * Builds a bottom-anchored dialog for writing a new schedule entry with a title, an optional time
 * and reminder, a priority and a label. Every control writes into the single `schedule` object,
 * and most clicks go through one `onClick` that dispatches on the view id. The priority and label
 * panels close each other, so these icons leave at most one of them open. On save, the trimmed
 * title is checked and the remaining fields are filled in. The schedule is then passed to
 * ScheduleReminder and the callback is told. Finally `resetForm` swaps in a fresh ScheduleInfo, so
 * the next entry starts empty.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

/**
 * The dialog is its own click listener, so every control registered with `this` lands in `onClick`
 * below.
 */
public class ScheduleEditDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public Activity activity;

    public EditText titleEdit;
    public TextView okButton;
    public ImageView calendarIcon;
    //设置优先级的图标
    public ImageView priorityIcon;
    //设置标签的图标
    public ImageView labelIcon;
    public ImageView deleteLabelIcon;
    public RelativeLayout priorityHighZone;
    public RelativeLayout priorityMidZone;
    public RelativeLayout priorityNoZone;
    public RelativeLayout labelZone;
    public LinearLayout priorityZone;
    public CheckBox highPriorityCheck;
    public CheckBox midPriorityCheck;
    public CheckBox noPriorityCheck;
    public EditText labelEdit;
    public Button addLabelButton;
    public SwipeRecyclerView labelList;
    public TextView labelTip;
    public ScheduleLabelAdapter labelAdapter;
    public List<ScheduleLabelInfo> labelData;

    /**
     * This is the object that all pickers write into. It is replaced, not cleared, in resetForm,
     * so anything that captured the old reference keeps writing to the old object.
     */
    public ScheduleInfo schedule = new ScheduleInfo();
    /**
     * This may stay null. saveSchedule checks for null before calling it.
     */
    public SaveCallback saveCallback;

    /**
     * Uses the dialog style resource as the theme.
     */
    public ScheduleEditDialog(Activity activity) {
        this(activity, R.style.schedule_calendar_happen_time_dialog_style);
    }

    /**
     * The same Activity is stored as both `context` and `activity`. The views are inflated and
     * bound here, before onCreate, so every view field is set as soon as the constructor returns.
     */
    public ScheduleEditDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        this.activity = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_schedule_edit_pop, null);
        // The platform requires window features to be requested before content is added, so this
        // call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        bindViews(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing waits until onCreate, which runs when the dialog is first shown, and not
        // in the constructor.
        configureWindow();
    }

    public void configureWindow() {
        Window window = this.getWindow();
        // Gravity is bottom, but width and height are both MATCH_PARENT. The window fills the
        // screen, and the layout decides where the visible panel sits.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }

    public void bindViews(View contentView) {
        LinearLayout cancelButton = contentView.findViewById(R.id.edit_close_zone);
        titleEdit = contentView.findViewById(R.id.et_schedule_title);
        okButton = contentView.findViewById(R.id.bt_schedule_ok);
        calendarIcon = contentView.findViewById(R.id.schedule_calendar_icon);
        priorityIcon = contentView.findViewById(R.id.schedule_priority_icon);
        labelIcon = contentView.findViewById(R.id.schedule_lab_icon);
        labelTip = contentView.findViewById(R.id.edit_label_tip);
        priorityHighZone = contentView.findViewById(R.id.schedule_priority_high);
        priorityMidZone = contentView.findViewById(R.id.schedule_priority_mid);
        priorityNoZone = contentView.findViewById(R.id.schedule_priority_no);
        labelZone = contentView.findViewById(R.id.schedule_label_zone);
        labelEdit = contentView.findViewById(R.id.et_add_schedule_label);
        addLabelButton = contentView.findViewById(R.id.add_schedule_label_ok);
        labelList = contentView.findViewById(R.id.schedule_label_lv);
        priorityZone = contentView.findViewById(R.id.schedule_priority_zone);
        highPriorityCheck = contentView.findViewById(R.id.priority_high_cb);
        midPriorityCheck = contentView.findViewById(R.id.priority_mid_cb);
        noPriorityCheck = contentView.findViewById(R.id.priority_no_cb);
        deleteLabelIcon = contentView.findViewById(R.id.edit_delete_label);

        okButton.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TitleWatcher());
        labelEdit.addTextChangedListener(new LengthLimitWatcher());
        // The close zone works in layers. If the label panel is open it closes that, else if the
        // priority panel is open it closes that. Only when neither is open does it dismiss the
        // dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (labelZone.getVisibility() == View.VISIBLE) {
                    labelZone.setVisibility(View.GONE);
                } else if (priorityZone.getVisibility() == View.VISIBLE) {
                    priorityZone.setVisibility(View.GONE);
                } else {
                    ScheduleEditDialog.this.dismiss();
                }
            }
        });
        calendarIcon.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        labelIcon.setOnClickListener(this);
        addLabelButton.setOnClickListener(this);
        priorityHighZone.setOnClickListener(this);
        priorityMidZone.setOnClickListener(this);
        priorityNoZone.setOnClickListener(this);
        deleteLabelIcon.setOnClickListener(this);
        labelTip.setOnClickListener(this);
        titleEdit.setLongClickable(true);

        // This must run after the lookups above, because it configures `labelList`, which is bound
        // a few lines earlier.
        setupLabelList();
        titleEdit.requestFocus();
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_schedule_ok) {
            // The analytics event is sent on every OK tap, before saveSchedule checks anything. It
            // is sent even when an empty title makes the save stop.
            MobclickAgent.onEvent(context.getApplicationContext(), "addTODO");
            saveSchedule();
        } else if (id == R.id.schedule_calendar_icon) {
            labelZone.setVisibility(View.GONE);
            priorityZone.setVisibility(View.GONE);

            // The calendar dialog gets the current schedule, and the listener is attached after
            // show(). On a selection, the boolean reminder flag is stored as 1 for true and 0 for
            // false, and the calendar icon switches to its checked image.
            ScheduleCalendarDialog calendar = new ScheduleCalendarDialog(context, schedule);
            calendar.show();
            calendar.setListener(new ScheduleCalendarDialog.ScheduleTimeListener() {
                @Override
                public void onTimeSelected(long happenTime, boolean remindState, long remindTime) {
                    schedule.setHappentime(happenTime);
                    schedule.setRemindState((remindState ? 1 : 0));
                    schedule.setRemindtime(remindTime);
                    calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_checked);
                }
            });
        } else if (id == R.id.schedule_priority_icon) {
            // Toggles the priority panel and always hides the label panel, so the two are never
            // open together from these icons.
            priorityZone.setVisibility(priorityZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            labelZone.setVisibility(View.GONE);
        } else if (id == R.id.schedule_lab_icon) {
            // The label list is reloaded from the database on every tap of the label icon, and the
            // adapter is reattached to it. Labels added or deleted since the last load show up,
            // and `labelData` and the adapter keep pointing at the same list.
            labelData = ScheduleDao.getInstance(context).listVisibleLabels(AccountManager.getInstance().getCurrentAccount().getUid());
            labelAdapter.setLabels(labelData);
            labelList.setAdapter(labelAdapter);
            labelZone.setVisibility(labelZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            priorityZone.setVisibility(View.GONE);
        } else if (id == R.id.schedule_priority_high) {
            // The three checkboxes are kept exclusive by hand in each branch. High stores 2 in
            // both priority fields, the mid branch stores 1 and the last branch stores 0, each
            // with its own name string.
            highPriorityCheck.setChecked(true);
            midPriorityCheck.setChecked(false);
            noPriorityCheck.setChecked(false);
            schedule.setPriority(2);
            schedule.setPrioritynew(2);
            schedule.setPriorityname("高优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (id == R.id.schedule_priority_mid) {
            midPriorityCheck.setChecked(true);
            noPriorityCheck.setChecked(false);
            highPriorityCheck.setChecked(false);
            schedule.setPriority(1);
            schedule.setPrioritynew(1);
            schedule.setPriorityname("中优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else if (id == R.id.schedule_priority_no) {
            noPriorityCheck.setChecked(true);
            highPriorityCheck.setChecked(false);
            midPriorityCheck.setChecked(false);
            schedule.setPriority(0);
            schedule.setPrioritynew(0);
            schedule.setPriorityname("低优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        } else if (id == R.id.add_schedule_label_ok) {
            // The name is trimmed, so it is looked up and stored without stray whitespace.
            String name = labelEdit.getText().toString().trim();
            // An empty or whitespace-only name shows a toast and returns, leaving the panel and
            // the schedule as they were.
            if (StringUtils.isEmpty(name)) {
                ToastUtils2.showText(context, context.getResources().getString(R.string.schedule_empty_label));
                return;
            }
            // Looking up by name and account uid decides between making a new label and reusing
            // one. Entering a name that already exists for this account links the existing row
            // instead of inserting a duplicate.
            ScheduleLabelInfo info = ScheduleDao.getInstance(context).getLabelByNameAndAccount(name, AccountManager.getInstance().getCurrentAccount().getUid());

            if (info == null) {
                ScheduleLabelInfo labelInfo = new ScheduleLabelInfo(name);
                labelInfo.setCreattime(System.currentTimeMillis());
                labelInfo.setAccount(AccountManager.getInstance().getCurrentAccount().getUid());
                labelInfo.setSid(0);
                // The id returned by the insert becomes the label's local cid, and the schedule is
                // linked to this same value below.
                int lid = ScheduleDao.getInstance(context).insertLabel(labelInfo);
                labelInfo.setCid(lid);
                // Server creation is only tried when a network is available. Otherwise the label
                // exists only locally, with sid 0.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    final ScheduleInfo target = schedule;
                    ScheduleLabelSync.createLabel(getContext(), labelInfo, new ScheduleSyncCallback() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(int sid) {
                            // When server creation reports an error, the sid passed back replaces
                            // the local id on the schedule. This runs asynchronously, so it writes
                            // to the schedule current when the label was added, not a reset one.
                            target.setLableId(sid);
                        }
                    });
                }
                schedule.setLableId(lid);
                schedule.setLable(name);

                // The list entry is built from the trimmed name and a second timestamp.
                labelData.add(new ScheduleLabelInfo(lid, name, System.currentTimeMillis(), AccountManager.getInstance().getCurrentAccount().getUid()));
                labelAdapter.notifyDataSetChanged();
                // Scrolls to the entry just appended. For example, with 5 items after the add it
                // scrolls to position 4.
                labelList.scrollToPosition(labelAdapter.getItemCount() - 1);
                labelTip.setText(name);
                labelTip.setVisibility(View.VISIBLE);
                // Clearing the field also fires LengthLimitWatcher, which does nothing for empty
                // text.
                labelEdit.setText("");
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            } else {
                // Only state 3 is changed below; a label in any other state is reused as it is.
                int state = ScheduleDao.getInstance(getContext()).getLabelDoType(info.getCid());
                // a label marked as deleted is restored: as an update if it exists on the server, else as a new insert
                if (state == 3) {
                    if (info.getSid() != 0)
                        ScheduleDao.getInstance(getContext()).updateLabelDoType(info.getCid(), 0);
                    else
                        ScheduleDao.getInstance(getContext()).updateLabelDoType(info.getCid(), 1);
                }
                // An existing label is linked by its server sid. For a label never synced, that
                // sid is 0, the same value used for "no label", so its local cid is used instead.
                schedule.setLableId(info.getLinkId());
                schedule.setLable(info.getLabelname());

                labelTip.setText(name);
                labelTip.setVisibility(View.VISIBLE);
                labelEdit.setText("");
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        } else if (id == R.id.edit_label_tip) {
            // Tapping the chip toggles an edit mode. The first tap shows the delete icon with
            // white text on the edit background, and a second tap restores black text, the normal
            // background and hides the icon.
            if (deleteLabelIcon.getVisibility() == View.GONE) {
                deleteLabelIcon.setVisibility(View.VISIBLE);
                labelTip.setTextColor(Color.WHITE);
                labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_edit);
            } else {
                deleteLabelIcon.setVisibility(View.GONE);
                labelTip.setTextColor(Color.BLACK);
                labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            }
        } else if (id == R.id.edit_delete_label) {
            // Removing the label sets the name to empty and the id to 0, then returns the chip and
            // the label icon to their normal look.
            schedule.setLable("");
            schedule.setLableId(0);
            labelTip.setVisibility(View.GONE);
            labelTip.setTextColor(Color.BLACK);
            labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            deleteLabelIcon.setVisibility(View.GONE);
            labelIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        }

    }

    /**
     * Loads the visible labels and wires the swipe list. Both click listeners look up `labelData`
     * by position, so the adapter must always show this same list in the same order.
     */
    public void setupLabelList() {
        labelData = ScheduleDao.getInstance(context).listVisibleLabels(AccountManager.getInstance().getCurrentAccount().getUid());
        labelAdapter = new ScheduleLabelAdapter(context, labelData);
        labelList.setLayoutManager(new LinearLayoutManager(context));

        labelList.setSwipeMenuCreator(new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

                // Each row gets one right-side delete item. Its sizes are converted to pixels
                // here: text from 34 sp, width 50 dp and height 30 dp.
                SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(context.getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(DensityUtils.sp2px(context, 34))
                        .setWidth(DensityUtils.dp2px(context, 50))
                        .setHeight(DensityUtils.dp2px(context, 30));
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });

        labelList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // The menu is closed first, so it collapses whichever side was swiped.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection();
                // The row is deleted only when the bridge reports the right menu. The sync call gets the item
                // before it is removed from the list, so position must still index the same entry.
                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    ScheduleLabelSync.deleteLabel(context, labelData.get(position));
                    // The list removal and notifyItemRemoved use the same position, which keeps
                    // the adapter's row positions in step with `labelData`.
                    labelData.remove(position);
                    labelAdapter.notifyItemRemoved(position);
                }
            }
        });

        labelList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int adapterPosition) {
                // Choosing a row copies its name and link id into the schedule and updates the
                // chip the same way the add path does.
                schedule.setLable(labelData.get(adapterPosition).getLabelname());
                schedule.setLableId(labelData.get(adapterPosition).getLinkId());
                labelTip.setText(labelData.get(adapterPosition).getLabelname());
                labelTip.setVisibility(View.VISIBLE);
                labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        });

        labelList.setAdapter(labelAdapter);
        labelList.scrollToPosition(labelAdapter.getItemCount() - 1);
    }

    public void saveSchedule() {
        // The trimmed title must be non-empty. Otherwise a toast is shown and the method returns
        // with the dialog still open and the schedule unchanged.
        String title = this.titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            ToastUtils2.showText(context, getContext().getResources().getString(R.string.schedule_title_empty_tip));
            return;
        }
        // Creation time and account are set at save time, not when the dialog opens, and the
        // content is always saved as empty.
        schedule.setCreattime(System.currentTimeMillis());
        schedule.setAccount(AccountManager.getInstance().getCurrentAccount().getUid());
        schedule.setTitle(title);
        schedule.setContent("");
        // A happen time of 0 means no time was chosen in the calendar, so the title text is parsed
        // for a relative time. Any exception from the parser leaves the time at 0. A time picked
        // in the calendar skips the parser entirely.
        if (schedule.getHappentime() == 0) {
            try {
                long happenTime = ScheduleTimeParser.parseRelativeTime(title);
                schedule.setHappentime(happenTime);
            } catch (Exception e) {
                schedule.setHappentime(0L);
            }
        }
        // The filled-in schedule is handed to ScheduleReminder, which receives the context as
        // well.
        ScheduleReminder.create(context).addSchedule(context, schedule);
        if (saveCallback != null) {
            saveCallback.onSaved();
        }
        // The callback runs before this reset, so during onSaved the `schedule` field still points
        // at the object that was just saved.
        resetForm();
        this.dismiss();
    }

    public void resetForm() {
        // Clearing the title fires TitleWatcher, which switches the OK button back to its
        // empty-title style.
        titleEdit.setText("");
        highPriorityCheck.setChecked(false);
        midPriorityCheck.setChecked(false);
        noPriorityCheck.setChecked(false);
        priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_normal);
        labelIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        labelTip.setVisibility(View.GONE);
        deleteLabelIcon.setVisibility(View.GONE);
        labelTip.setTextColor(Color.BLACK);
        labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
        // A new object replaces the old one, so the next save does not reuse the time, priority or
        // label just stored.
        schedule = new ScheduleInfo();
    }

    /**
     * Posts to a Handler on the calling thread's looper, which that thread must have, and acts
     * after 100 ms.
     */
    public void showKeyboard(final boolean show, final EditText contentEt) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state, showing it if hidden and
                // hiding it if shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * 监听标题输入情况，控制保存按钮状态
     */
    private class TitleWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Only the button's style changes; it stays clickable, and saveSchedule does the real
            // check. This check reads the untrimmed text, so a title of only spaces gets the
            // active style but is still refused on save.
            okButton.setBackgroundResource(StringUtils.isEmpty(titleEdit.getText().toString()) ? R.drawable.shape_schedule_bt_border_bg : R.drawable.shape_bt_bg);
            okButton.setTextColor(StringUtils.isEmpty(titleEdit.getText().toString()) ? context.getResources().getColor(R.color.gray_color) : context.getResources().getColor(R.color.white));
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

    }

    private class LengthLimitWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // Input is capped at 16 characters. Pasting 20 characters, for example, shows a toast
            // and keeps the first 16.
            if (editable.toString().length() > 16) {
                ToastUtils2.showText(context, context.getResources().getString(R.string.schedule_max_length_tip));
                // The delete fires this watcher again, but the text is then exactly 16 long, so
                // the check fails and no second toast appears.
                editable.delete(16, editable.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    /**
     * Called after the schedule has been passed to ScheduleReminder, and before the form is reset
     * and the dialog dismissed.
     */
    public interface SaveCallback {
        void onSaved();
    }
}

/*
 * Builds the settings header for a course group chat. It inflates one layout, routes every
 * tappable row through a single click handler, and fills those rows from the group and optional
 * course record passed to setGroupInfo. The mute switch keeps a list of group ids in
 * NoDisturbingStore and mirrors it into ConversationSettingsStore. The silent switch, shown only
 * to teachers, rewrites the group description as JSON through ConversationManager and, when that
 * update succeeds, sends a silentTalk command to the group. The remaining rows either call a
 * CourseDetailHeaderListener or open the record search and group file screens. The click handlers
 * read the fields that setGroupInfo fills, so the host calls it before the rows are used.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.AppContextHolder;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationSettingsStore;
import com.elnoren.mobile.chat.event.TitleFlagHolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChatHistoryFileFragment;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.util.InitMessageUtil;
import com.elnoren.mobile.chat.util.NoDisturbingStore;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own OnClickListener for every row, and onClick tells the rows apart by comparing
 * the clicked view with the fields stored here.
 */
@NBSInstrumented
public class CourseDetailHeader extends RelativeLayout implements View.OnClickListener {


    /**
     * In the code shown, this is used only by updateGroupExtension to push the edited group
     * description.
     */
    private ConversationManager groupExtManager;
    /**
     * Stays null until setGroupInfo gets a non-null group. The click handlers branch on it to
     * choose between the group path and the single-contact path.
     */
    private EMGroup group;
    private SwitchButton noDisturbingSwitch, silentSwitch;
    private Context context;

    private SearchBar searchBar;

    private View headerView;
    private CourseDetailHeaderListener listener;
    /**
     * A Handler created with no Looper argument binds to the thread that builds the view, so the
     * delayed resend in sendSilentCommand runs there.
     */
    private Handler handler = new Handler();
    private RelativeLayout noDisturbingLayout;
    private RelativeLayout silentLayout;
    private ChatCourseInfo courseInfo;
    private ViewGroup courseInfoView;
    private TextView courseNameView;
    private TextView teacherNameView;
    private ContactPersonInfoDao contactManager;
    private ContactPersonInfo contactPerson;
    private ExecutorService executor;
    /**
     * This is the label inside the file row; historyFileView2 is the container that actually takes
     * the clicks.
     */
    public TextView historyFileView;
    public ViewGroup historyFileView2;
    private TextView clearRecordView;
    public ViewGroup searchChatRecordView;
    private ViewGroup examView;
    private ViewGroup courseHistoryView;
    /**
     * Uid of the signed-in account, read once in initView. openGroupFiles compares it with the
     * group owner.
     */
    private String currentUid;

    /**
     * Callbacks for rows whose action belongs to the hosting screen. onClick calls each one only
     * when a listener has been set.
     */
    public interface CourseDetailHeaderListener {
        void onExamClick();

        void onCourseHistoryClick();

        void onMemberClick();

        void onSearchClick();
    }

    /**
     * Only this constructor stores an executor; the constructors used for XML inflation leave it
     * null.
     */
    public CourseDetailHeader(Context context, ExecutorService executor) {
        super(context);
        this.executor = executor;
        initView(context);
    }

    public CourseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends up here. The layout is inflated with no parent and then added with
     * match-parent width and wrap-content height, so the header fills its container's width but
     * takes only the height its rows need.
     */
    private void initView(Context context) {
        this.context = context;
        groupExtManager = ConversationManager.getInstance(this.context);
        contactManager = ContactPersonInfoDao.getInstance(this.context);
        headerView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_header, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        bindViews(headerView);
        // getCurrentAccount() is dereferenced directly, so an account must be signed in when this
        // view is built.
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * The search bar starts hidden, and only setGroupInfo shows it. The silent row and switch are
     * found through ViewFinder on this view rather than on the inflated child; that works because
     * the child was added before bindViews runs.
     */
    private void bindViews(View view) {
        searchBar = (SearchBar) view.findViewById(R.id.searchBar);
        searchBar.setVisibility(GONE);
        searchBar.setOnClickListener(this);
        courseInfoView = (ViewGroup) view.findViewById(R.id.llCourseInfo);
        courseNameView = (TextView) view.findViewById(R.id.tv_course_name);
        teacherNameView = (TextView) view.findViewById(R.id.tv_teacher_name);
        silentLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewFinder.findView(this, R.id.cbSilent);
        silentSwitch.setOnClickListener(this);
        noDisturbingLayout = (RelativeLayout) view.findViewById(R.id.rlNoDisturbing);
        noDisturbingSwitch = (SwitchButton) view.findViewById(R.id.cbNoDisturbing);
        noDisturbingSwitch.setOnClickListener(this);
        clearRecordView = (TextView) view.findViewById(R.id.tvClearChatRecord);
        clearRecordView.setOnClickListener(this);
        courseHistoryView = (ViewGroup) view.findViewById(R.id.rl_coursehistory);
        courseHistoryView.setOnClickListener(this);
        examView = (ViewGroup) view.findViewById(R.id.rl_exam);
        examView.setOnClickListener(this);
        historyFileView = (TextView) view.findViewById(R.id.tvName);
        historyFileView2 = (ViewGroup) view.findViewById(R.id.vgHistoryFile);
        historyFileView2.setOnClickListener(this);
        searchChatRecordView = (ViewGroup) view.findViewById(R.id.vgSearchChatRecord);
        searchChatRecordView.setOnClickListener(this);
        searchBar.setSearchText("搜索群成员");
    }

    /**
     * 设置群聊相关信息
     *
     * @param group
     */
    public void setGroupInfo(EMGroup group, ChatCourseInfo courseInfo) {
        // A null group returns at once and leaves every field as it was, including any group set
        // earlier.
        if (group == null) {
            return;
        }
        this.courseInfo = courseInfo;
        searchBar.setVisibility(VISIBLE);
        this.group = group;
        // The switch state mirrors whether this group id is in the stored mute list; a null list
        // counts as not muted.
        List<String> groups = NoDisturbingStore.getGroupIds();
        if (groups != null && groups.contains(group.getGroupId())) {
            noDisturbingSwitch.setChecked(true);
        } else {
            noDisturbingSwitch.setChecked(false);
        }
        // When the conversation is in folder 1002, the switch is locked in the state just set.
        // Nothing in this class makes it clickable again.
        if (ConversationFolderManager.getInstance(this.context).isConversationInFolder(group.getGroupId(), 1002)) {
            noDisturbingSwitch.setClickable(false);
        }

        // Without course info, the course row is hidden and the teacher check is skipped, so the
        // silent row keeps the visibility it has in the layout.
        if (courseInfo == null) {
            courseInfoView.setVisibility(GONE);
            return;
        }
        courseInfoView.setVisibility(VISIBLE);
        courseNameView.setText(courseInfo.getCoursename());
        teacherNameView.setText(courseInfo.getTeacherfactor());

        // For a teacher, the silent row replaces the course row. The switch is set to checked when
        // the group is silent; otherwise its current state is left as it is.
        if (isTeacherRole()) {
            silentLayout.setVisibility(VISIBLE);
            courseInfoView.setVisibility(GONE);
            if (ChatManager.isSilentGroup(group)) {
                silentSwitch.setChecked(true);
            }
        }
    }


    private boolean isTeacherRole() {
        // Returns false when no course info has been set.
        return courseInfo == null ? false : courseInfo.isTeacher();
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the whole dispatch, so an early return
        // added between them would skip the exit call.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == noDisturbingSwitch) {
            if (group != null) {
                // isChecked() is taken as the state to store. The id list is edited in memory, the
                // single id is also added to or removed from the store, and then the whole list is
                // saved and copied into the notification settings. Example: stored [a] and the
                // switch turned on for b gives addGroupId(b) and then saveGroupIds([a, b]).
                List<String> groups = NoDisturbingStore.getGroupIds();
                if (groups == null) {
                    groups = new ArrayList<>();
                }
                String groupId = group.getGroupId();
                if (noDisturbingSwitch.isChecked()) {
                    // The contains check keeps a group id from appearing twice when the switch is
                    // turned on again.
                    if (!groups.contains(groupId)) {
                        groups.add(groupId);
                        NoDisturbingStore.addGroupId(groupId);
                    }
                } else {
                    groups.remove(groupId);
                    NoDisturbingStore.removeGroupId(groupId);
                }
                NoDisturbingStore.saveGroupIds(groups);

                ConversationSettingsStore.setGroupsOfNotificationDisabled(getContext(), groups);
            } else if (contactPerson != null) {
                List<String> users = NoDisturbingStore.getUserIds();
                if (users == null) {
                    users = new ArrayList<>();
                }
                if (noDisturbingSwitch.isChecked()) {
                    if (!users.contains(contactPerson.getUid())) {
                        users.add(contactPerson.getUid());
                    }
                } else {
                    users.remove(contactPerson.getUid());
                }
                NoDisturbingStore.saveUserIds(users);

                ConversationSettingsStore.setUsersOfNotificationDisabled(getContext(), users);
            }
        } else if (view == silentSwitch) {
            // Only teachers ever see this switch, because setGroupInfo shows its row only for the
            // teacher role.
            toggleSilent();
        } else if (view == courseHistoryView) {
            if (listener != null) {
                listener.onCourseHistoryClick();
            }
        } else if (view == examView) {
            if (listener != null) {
                listener.onExamClick();
            }
        } else if (view == searchBar) {
            if (listener != null) {
                listener.onSearchClick();
            }

        } else if (view == clearRecordView) {
            // Clearing goes through a confirmation first rather than running directly on the tap.
            showClearRecordDialog();
        } else if (view == searchChatRecordView) {
            openChatRecordSearch();
        } else if (view == historyFileView2) {
            openGroupFiles();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void showClearRecordDialog() {
        // Clearing runs only from the positive button; the negative button has no action attached.
        ConfirmDialog confirmDlg = new ConfirmDialog(context);
        confirmDlg.setMessage("确认要清空？").setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearChatRecord();
            }
        }).setNegativeButton(R.string.cancel, null);
        confirmDlg.show();
    }


    private void clearChatRecord() {
        // The id comes from the group first and then the contact. With neither, nothing is
        // deleted, but the toast at the end still appears.
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
        } else if (contactPerson != null) {
            conversationId = contactPerson.getUid();
        }
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation
                    (conversationId);
            if (conversation != null) {
                //这里还需要把时间存一下咯
                if (group != null) {
                    // For a group, the time of the last message (or now, if the conversation is
                    // empty) is read before the delete. A welcome message stamped with that time,
                    // sent from the current user to the group, is then saved in place of the
                    // history. Example: a last message at 1000 gives a welcome message with time
                    // 1000.
                    EMMessage lastMessage = conversation.getLastMessage();
                    long lastTime = System.currentTimeMillis();
                    if (lastMessage != null) {
                        lastTime = lastMessage.getMsgTime();
                    }

                    ChatManager.deleteChatConversation(getContext(), conversationId);

                    EMMessage message = InitMessageUtil.createWelcomeMessage();
                    message.setMsgTime(lastTime);
                    message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
                    message.setTo(conversationId);
                    ChatManager.saveMessage(message);
                } else {
                    // A single-contact conversation is deleted with no replacement message.
                    ChatManager.deleteChatConversation(getContext(), conversationId);
                }

            }
        }


        ToastUtils2.show(getContext(), "聊天记录已清空");
    }

    /**
     * 仅老师有权限
     */
    private void toggleSilent() {
        // group is used without a null check; this path is reached only from the silent row, which
        // setGroupInfo shows after storing a group.
        String description = group.getDescription();
        JSONObject jsonObject = null;
        // The description is read as a JSON object. If it is empty or does not parse, a fresh
        // object is used, so the other keys are kept only when the description parses.
        if (!TextUtils.isEmpty(description)) {
            try {
                jsonObject = NBSJSONObjectInstrumentation.init(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // Turning silent on applies at once. Turning it off goes through a confirmation
            // dialog, which either applies it or puts the switch back.
            if (silentSwitch.isChecked()) {
                jsonObject.put("silent", 1);
                updateGroupExtension(group.getGroupId(), jsonObject);
                // TitleFlagHolder carries the group id and the new checked state to EventBus
                // subscribers. It is posted right away, without waiting for the update callback.
                EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch
                        .isChecked()));
            } else {
                showSilentConfirmDialog(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button writes silent=0 and posts the unchecked state. The negative button
     * checks the switch again, because nothing was written and the extension still says silent.
     */
    private void showSilentConfirmDialog(final JSONObject jsonObject) {
        new ConfirmDialog(getContext())
                .setMessage(AppContextHolder.getString(R.string.message_chat_talk))
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            jsonObject.put("silent", 0);
                            updateGroupExtension(group.getGroupId(), jsonObject);
                            EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch
                                    .isChecked()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        silentSwitch.setChecked(true);
                    }
                })
                .show();
    }


    /**
     * The command is sent only after the server update reports success. Its silent flag is the
     * value written to the extension.
     */
    private void updateGroupExtension(final String groupId, JSONObject extension) {
        // optInt gives 0 when the key is missing, but both callers put the key just before calling
        // this.
        final int silent = extension.optInt("silent");
        groupExtManager.updateGroupInfo(groupId, extension, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(final Object msg) {
                // msg is cast straight to Boolean, and a false result sends no command.
                if ((Boolean) msg) {
                    sendSilentCommand(groupId, silent);
                }
            }
        });
    }


    private void sendSilentCommand(final String groupId, int silent) {
        // Builds a CMD group message with the action silentTalk and a silent attribute of 1 or 0
        // (the values the callers write), sends it, and then sends the same message object again
        // 100 ms later through the handler.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMCmdMessageBody("silentTalk"));
        message.setTo(groupId);
        message.setAttribute("silent", silent);
        EMClient.getInstance().chatManager().sendMessage(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

    private void openChatRecordSearch() {
        // The intent carries the conversation id (null when neither a group nor a contact is set),
        // the course info, and CODE_12 as the source marker.
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
        } else if (contactPerson != null) {
            conversationId = contactPerson.getUid();
        }
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_12);
        getContext().startActivity(intent);
    }

    //打开群文件
    private void openGroupFiles() {
        // A tap is dropped when CommonUtils.isFastClick(300) returns true, before the group check.
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (group == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        // isOwner tells the file screen whether the signed-in user owns this group.
        intent.putExtra("isOwner", group.getOwner().equals(currentUid));
        // ChatHistoryFileFragment is a fragment, so it is opened through
        // ActivityLauncher.launchFragment rather than startActivity.
        ActivityLauncher.launchFragment(getContext(), intent);
    }

    public void setCourseDetailHeaderListener(CourseDetailHeaderListener listener) {
        this.listener = listener;
    }
}

/*
 * Renders the settings header of a group chat screen and turns the user's actions on it into local
 * state changes, server requests and chat messages. Construction inflates and binds the layout.
 * setGroupData then fills it for one EMGroup and stores that group, which most click and switch
 * handlers read afterwards. The do-not-disturb switch writes to local stores. The silent and
 * QR-code switches merge a flag into the group's JSON description, save it through
 * ConversationManager and then broadcast a silentTalk command message. Other taps open screens,
 * dialogs or a forward flow, or are passed to the GroupInfoListener set by the host.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.GroupExtInfo;
import com.elnoren.mobile.chat.ConversationSettingsStore;
import com.elnoren.mobile.chat.event.TitleFlagHolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.util.ChatGroupCache;
import com.elnoren.mobile.chat.util.InitMessageUtil;
import com.elnoren.mobile.chat.util.NoDisturbingStore;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener and the checked-change listener for its own child views, so
 * onClick and onCheckedChanged branch on which view fired.
 */
@NBSInstrumented
public class ConversationGroupHeader extends RelativeLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected Context context;
    protected ConversationManager chatGroupManager;
    protected View contentView;
    protected com.elnoren.study.contacts.dao.ContactPersonInfoDao contactManager;
    public RelativeLayout silentLayout,noDisturbingLayout;
    public TextView groupMemberCountText;
    public TextView groupNameText;
	public TextView memberLabelText;
    public SearchBar searchBar;
    protected RelativeLayout groupNameLayout;
    /** The group's avatar row. */
    protected View avatarLayout;
    /**
     * Uid of the signed-in account, read once in init; comparing it with the group owner decides
     * which owner-only controls setGroupData shows.
     */
    protected String currentUid;
    protected TextView instructionsText;
    //群成员
    public ViewGroup groupMemberLayout;
    private TextView clearRecordText;
    public TextView historyFileText;
    private TextView actionHistoryText;
    private GroupInfoListener listener;
    /**
     * Set by setGroupData and read by the handlers afterwards; null until the first non-null group
     * arrives.
     */
    private EMGroup group;
    //群二维码
    private ViewGroup addMemberLayout;
    private RelativeLayout qrCodeLayout;
    private ViewGroup qrCodeContainer;
    private SwitchButton qrCodeSwitch;
    private SwitchButton noDisturbingSwitch;
    private TextView qrCodeArrow;
    /**
     * Whether the QR code detail panel is expanded; each successful load or close flips it rather
     * than assigning a fixed value.
     */
    private Boolean qrCodeShown = false;
    /**
     * Last invite code returned by the server; closeGroupQRCode does nothing while it is null, and
     * the forward action sends a null code then.
     */
    private ImInviteCodeInfo inviteCodeInfo;
    private ImageView qrCodeImage;
    private TextView inviteCodeText;
    private View groupQRCodeDetail;
    private SwitchButton silentSwitch;
    /**
     * Set true only by the silent dialog's positive action, so its dismiss listener can tell a
     * confirmed unmute from a cancel.
     */
    private boolean silentConfirmed = false;
    /**
     * Bound to the looper of the thread that builds the view; used to resend the silent command
     * after a short delay.
     */
    private Handler handler = new Handler();
    private ViewGroup groupManageContainer;
    private TextView groupManageText;
    public ViewGroup clearRecordContainer;
    public ViewGroup searchRecordContainer;
    public ViewGroup actionHistoryContainer;

    public ConversationGroupHeader(Context context) {
        super(context);
        init(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The content view is attached before bindViews because the silent row and switch are looked
     * up through this view rather than the inflated layout, so the layout must already be a child.
     */
    protected void init(Context context) {
        this.context = context;
        chatGroupManager = ConversationManager.getInstance(context);
        contactManager = com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(context);
        // Inflated with no parent, so the layout root's own parameters are dropped and the
        // match-parent width, wrap-content height parameters below apply instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_conversation_group_header, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Looks up the child views and attaches this header as their listener. The search bar,
     * instructions row and action-history row start hidden until setGroupData shows them. The
     * search-record, file-history and group-manage views are only wired when found.
     */
    protected void bindViews(View view) {
        searchBar = (SearchBar) view.findViewById(R.id.searchBar);
        groupNameLayout = (RelativeLayout) view.findViewById(R.id.rlGroupName);
        groupNameText = (TextView) view.findViewById(R.id.tvGroupName);
        avatarLayout = view.findViewById(R.id.rlGroupAvatar);

        //群二维码
        this.qrCodeLayout = view.findViewById(R.id.rlGroupQRCode);
        this.qrCodeSwitch = view.findViewById(R.id.cbGroupQRCode);
        this.qrCodeContainer = view.findViewById(R.id.llGroupQRCode);
        this.qrCodeArrow = view.findViewById(R.id.iv2);

        this.addMemberLayout = view.findViewById(R.id.rlAddMember);
        this.noDisturbingLayout = (RelativeLayout) view.findViewById(R.id.rlNoDisturbing);
        this.noDisturbingSwitch = view.findViewById(R.id.cbNoDisturbing);

        this.clearRecordText = (TextView) view.findViewById(R.id.tvClearChatRecord);
        this.actionHistoryText = (TextView) view.findViewById(R.id.tvActionHistory);
        //群成员
        this.groupMemberLayout = (ViewGroup) view.findViewById(R.id.rlGroupMember);

        actionHistoryContainer = view.findViewById(R.id.vgActionHistory);
        clearRecordContainer = view.findViewById(R.id.vgClearChatRecord);
        this.historyFileText = view.findViewById(R.id.tvHistoryFile);
        this.searchRecordContainer = view.findViewById(R.id.vgSearchChatRecord);
        memberLabelText = view.findViewById(R.id.tvMemberLable);
        groupMemberCountText = view.findViewById(R.id.tvGroupMemberCount);
        inviteCodeText = view.findViewById(R.id.tvInviteCode);
        qrCodeImage = view.findViewById(R.id.ivGroupQRCode);
        groupQRCodeDetail = view.findViewById(R.id.vgGroupQRCodeDetail);
        instructionsText = view.findViewById(R.id.tvInstructions);

        groupManageContainer = view.findViewById(R.id.vgGroupManage);
        groupManageText = view.findViewById(R.id.tvGroupManage);
        instructionsText.setVisibility(GONE);
        noDisturbingSwitch.setOnCheckedChangeListener(this);
        clearRecordText.setOnClickListener(this);
        actionHistoryText.setOnClickListener(this);
        actionHistoryText.setVisibility(GONE);
        silentLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewFinder.findView(this, R.id.cbSilent);
        silentSwitch.setOnCheckedChangeListener(this);

        addMemberLayout.setOnClickListener(this);
        searchBar.setVisibility(GONE);
        searchBar.setOnClickListener(this);
        instructionsText.setOnClickListener(this);
        if (searchRecordContainer != null) {
            searchRecordContainer.setOnClickListener(this);
        }
        if (historyFileText != null) {
            historyFileText.setOnClickListener(this);
        }
        if (groupManageText != null) {
            groupManageText.setOnClickListener(this);
        }
        this.searchBar.setSearchText("搜索群成员");
    }


    /**
     * Fills the header for one group and shows the controls that fit the current user's role. A
     * null group leaves the view as it is. Every switch listener is already attached at this
     * point, so a setChecked call below that changes a switch's state runs onCheckedChanged just
     * as a user tap would, except the silent switch's, which is set without its listener.
     */
    public void setGroupData(final EMGroup groupInfo) {
        if (groupInfo == null) {
            return;
        }
        searchBar.setVisibility(VISIBLE);
        groupMemberLayout.setVisibility(VISIBLE);
        actionHistoryText.setVisibility(VISIBLE);
        noDisturbingSwitch.setVisibility(VISIBLE);
        // Stored before isMembersLimited is called below, because that method reads this field and
        // returns false while it is null.
        this.group = groupInfo;

        // Both owner rows are hidden first and only one is shown again for owners: the silent row
        // for member-limited groups, the manage row otherwise. Non-owners see neither.
        silentLayout.setVisibility(GONE);
        if (groupManageContainer != null) {
            groupManageContainer.setVisibility(GONE);
        }

        if (group.getOwner().equals(currentUid)) {
            if (ChatManager.isSilentGroup(groupInfo)) {
                // The silent switch is only ever set to checked here; for a group that is not
                // silent, the switch keeps whatever state it already had.
                silentSwitch.setOnCheckedChangeListener(null);
                silentSwitch.setChecked(true);
                silentSwitch.setOnCheckedChangeListener(this);
            }
            if (isMembersLimited()) {
                silentLayout.setVisibility(VISIBLE);
            } else {
                if (groupManageContainer != null) {
                    groupManageContainer.setVisibility(VISIBLE);
                }
            }

            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_group_info_right_arrow), null);
            groupNameText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 6.0F));

            // The handler captures groupInfo, so it reports this call's group to the listener.
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGroupNameClick(groupInfo);
                    }
                }
            });
        } else {
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        try {
            groupNameText.setText(ChatManager.isValidGroupName(groupInfo) ? "未命名" : groupInfo.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The switch mirrors whether the group id is in the stored do-not-disturb list; a null
        // list counts as not listed.
        List<String> noDisturbingIds = NoDisturbingStore.getGroupIds();
        if (noDisturbingIds != null && noDisturbingIds.contains(groupInfo.getGroupId())) {
            noDisturbingSwitch.setChecked(true);
        } else {
            noDisturbingSwitch.setChecked(false);
        }
        if (ConversationFolderManager.getInstance(context).isInFolder(groupInfo.getGroupId(), 1002)) {
            noDisturbingSwitch.setClickable(false);
        }

        //群二维码
        if (isMembersLimited()) {
            addMemberLayout.setVisibility(GONE);
            this.qrCodeLayout.setVisibility(GONE);
        } else {
            addMemberLayout.setVisibility(VISIBLE);
            if (groupInfo.getOwner().equals(currentUid)) {
                qrCodeSwitch.setOnCheckedChangeListener(this);
                qrCodeSwitch.setVisibility(VISIBLE);
                qrCodeContainer.setVisibility(GONE);
                //如果群二维码是开启的，则获取二维码
                if (ChatManager.isQrCodeEnabled(groupInfo)) {
                    // Passes 1 as the mode, like the non-owner expand tap; the switch handler
                    // passes 0.
                    loadQRCode(groupInfo, 1);
                }
            } else {
                qrCodeLayout.setOnClickListener(this);
                qrCodeSwitch.setVisibility(GONE);
                qrCodeContainer.setVisibility(VISIBLE);
                if (ChatManager.isQrCodeEnabled(groupInfo)) {
                    qrCodeLayout.setVisibility(VISIBLE);
                } else {
                    qrCodeLayout.setVisibility(GONE);
                }
            }
        }
        instructionsText.setVisibility(VISIBLE);
    }


    /**
     * Clears the image to opaque white before loading, then asks for a sized image by replacing
     * "origin" in the URL with the pixel size twice. At 202 dp and a density of 3 the size is 606,
     * giving "606_606". An empty URL is passed through unchanged.
     */
    public void showInviteCode(ImInviteCodeInfo imInviteCodeInfo) {
        qrCodeImage.setImageDrawable(new ColorDrawable(0xffffffff));
        String code2Url = imInviteCodeInfo.getCode2Url();
        int codeSize = DensityUtils.dp2px(context, 202.0F);
        String url = !TextUtils.isEmpty(code2Url) ? code2Url.replace("origin", codeSize + "_" + codeSize) : code2Url;//二维码大小
        ActivityUtils.loadImage(getContext(), url, qrCodeImage);
        String string = "使用示例客户端首页右上角的扫一扫";
        SpannableString spannableString = new SpannableString(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff0099ff);
        spannableString.setSpan(colorSpan, 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteCodeText.setText(imInviteCodeInfo.getInviteCode());
    }

    /**
     * Collects avatar URLs of at most four members that have a local contact record, skipping
     * unknown uids. It then requests the group's invite code with those URLs and the group title.
     * The mode m goes into the request URL unchanged.
     */
    private void loadQRCode(EMGroup group, final int m) {
        List<String> members = group.getMembers();
        List<String> contactPersons = new ArrayList<>();
        for (String member : members) {
            ContactPersonInfo cp = contactManager.getPersonByUid(member);
            if (cp == null) {
                continue;
            }
            contactPersons.add(cp.getPic());
            if (contactPersons.size() == 4) {
                break;
            }
        }
        try {
            String groupTitle = chatGroupManager.getGroupTitle(group);
            String url = ApiUrls.createChatGroupInviteCodeUrl(group.getGroupId(), groupTitle, contactPersons, m);
            new JsonTask<>(context, url, ImInviteCodeInfo.class, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object o) {
                    TData<ImInviteCodeInfo> data = (TData<ImInviteCodeInfo>) o;
                    int expire = 0;
                    // Success needs a result of 1 and an expire of 0: the switch is checked
                    // silently, the panel expands, the code is shown and the description flag is
                    // synced. A result of 1 with expire 1 falls through, unchecks the switch,
                    // syncs the flag off and shows the error. A result other than 1 leaves expire
                    // at 0, so the flag is not synced.
                    if (data.getResult() == 1) {
                        inviteCodeInfo = data.getData();
                        expire = inviteCodeInfo.getExpire();
                        if (expire == 0) {
                            setGroupQRCode(true);
                            groupQRCodeDetail.setVisibility(VISIBLE);
                            qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_down2, 0);
                            qrCodeShown = !qrCodeShown;
                            showInviteCode(inviteCodeInfo);
                            syncQRCodeVisibility();
                            return;
                        }
                    }

                    setGroupQRCode(false);
                    if (expire == 1 ) {
                        syncQRCodeVisibility();
                    }
                    groupQRCodeDetail.setVisibility(GONE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "获取群二维码失败";
                    }
                    ToastUtils2.showText(context, errorMsg);
                }
            }).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the switch without running onCheckedChanged, so reflecting a server answer never
     * starts another load or close request.
     */
    private void setGroupQRCode(boolean b) {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitch.setChecked(b);
        qrCodeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Closes the current invite code on the server. Without a loaded code there is nothing to
     * close, and the call returns with the switch left unchecked.
     */
    private void closeGroupQRCode() {
        if (inviteCodeInfo == null) {
            return;
        }
        String url = ApiUrls.updateChatGroupIncodeUrl(group.getGroupId(), inviteCodeInfo.getInviteCode(), 1000L);
        new JsonTask<>(context, url, ImInviteCodeInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                TData<ImInviteCodeInfo> data = (TData<ImInviteCodeInfo>) o;
                // On failure the switch is checked again and the panel reopened, so the UI keeps
                // showing an open code.
                if (data.getResult() == 1) {
                    setGroupQRCode(false);
                    groupQRCodeDetail.setVisibility(GONE);
                    syncQRCodeVisibility();
                    qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                    qrCodeShown = !qrCodeShown;
                } else {
                    setGroupQRCode(true);
                    groupQRCodeDetail.setVisibility(VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    ToastUtils2.showText(context, errorMsg);
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        // Every branch runs between the instrumentation enter and exit calls, so a new branch must
        // not return early or the exit call is skipped.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == clearRecordText) {
            confirmClearChatRecord();
        } else if (view == searchBar) {
            if (listener != null) {
                listener.onSearchClick();
            }
        } else if (view == qrCodeLayout) {
            // The row only has this listener for non-owners. An expanded panel collapses locally;
            // a collapsed one reloads the code from the server, which expands it on success.
            if (qrCodeShown) {
                qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                qrCodeShown = !qrCodeShown;
                groupQRCodeDetail.setVisibility(GONE);
            } else {
                loadQRCode(group, 1);
            }
        } else if (view == addMemberLayout) {
            if (listener != null) {
                listener.onAddMemberClick();
            }
        } else if (view == actionHistoryText) {
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.phoneTimeListByChatUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (view == instructionsText) {
            // Builds a shareable group card from the id, title, current invite code and avatar
            // list, and hands it to the forward flow with source type 23.
            AttChatGroup attChatGroup = new AttChatGroup();
            attChatGroup.setGroupId(group.getGroupId());
            attChatGroup.setGroupName(chatGroupManager.getGroupTitle(group));
            attChatGroup.setInviteCode(inviteCodeInfo != null ? inviteCodeInfo.getInviteCode() : null);
            attChatGroup.setListPic((ArrayList<String>) chatGroupManager.buildGroupAvatars(group, new ArrayList<String>()));
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(23);
            sourceData.setAttChatGroup(attChatGroup);
            ForwardHelper2.forward(context, sourceData);
        } else if (view == qrCodeSwitch) {
            onCheckedChanged(qrCodeSwitch, qrCodeSwitch.isChecked());
        } else if (view == searchRecordContainer) { // 聊天记录搜索
            openChatRecordSearch();
        } else if (view == historyFileText) {
            openFileHistory();
        } else if (view == groupManageText) {
            if (listener != null) {
                listener.onManageClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Passes a null conversation id when no group has been set.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId() : null);
        getContext().startActivity(intent);
    }

    private void openFileHistory() {
        // Ignores a tap that CommonUtils.isFastClick reports as fast within its 300 ms window, so
        // a double tap does not open the screen twice.
        boolean isFastClick = CommonUtils.isFastClick(300L);
        if (isFastClick) {
            return;
        }
        // The fragment class is the Intent target and ActivityLauncher.launchFragment opens it;
        // isOwner is computed from the stored group and the current uid.
        android.content.Intent intent = new Intent(getContext(), com.elnoren.mobile.chat.ui.ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        intent.putExtra("isOwner", group.getOwner().equals(currentUid));
        com.elnoren.mobile.app.ActivityLauncher.launchFragment(getContext(), intent);
    }

    /**
     * Clearing only happens from the dialog's positive button; cancel does nothing.
     */
    private void confirmClearChatRecord() {
        ConfirmDialog cfd = new ConfirmDialog(context);
        cfd.setMessage(R.string.comment_clear_message).setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearChatRecord();
            }
        }).setNegativeButton(R.string.cancel, null);
        cfd.show();
    }


    /**
     * Deletes the group's conversation, then saves a welcome message into it. The message is dated
     * at the old last message's time, or at the current time when there was no last message. With
     * no group or no local conversation nothing is deleted, but the toast still shows.
     */
    private void clearChatRecord() {
        EMGroup imGroup = group;
        String conversationId = null;
        if (imGroup != null) {
            conversationId = imGroup.getGroupId();
        }
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (imGroup != null) {
                    EMMessage lastMsg = conversation.getLastMessage();
                    long now = System.currentTimeMillis();
                    long lastMsgTime = now;
                    if (lastMsg != null) {
                        lastMsgTime = lastMsg.getMsgTime();
                    }
                    ChatManager.deleteChatConversation(getContext(), conversationId);
                    EMMessage welcomeMsg = InitMessageUtil.createWelcomeMessage();
                    welcomeMsg.setMsgTime(lastMsgTime);
                    welcomeMsg.setFrom(AccountManager.getInstance().getAccount().getUid());
                    welcomeMsg.setTo(conversationId);
                    ChatManager.saveMessage(welcomeMsg);
                } else {
                    ChatManager.deleteChatConversation(getContext(), conversationId);
                }
            }
        }
        ToastUtils2.showText(getContext(), "聊天记录已清空");
    }

    /**
     * Reads the group's description as JSON, or starts an empty object when it is empty or
     * unparseable, so the other keys in it are kept. Checking the switch saves silent 1 and posts
     * the title flag at once; unchecking defers both to the confirmation dialog.
     */
    private void updateSilent() {
        String description = group.getDescription();
        JSONObject descJson = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                descJson = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (descJson == null) {
            descJson = new JSONObject();
        }
        try {
            if (silentSwitch.isChecked()) {
                descJson.put("silent", 1);
            } else {
                showSilentDialog(descJson);
                return;
            }
            saveDescription(group.getGroupId(), descJson);
            EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the dialog closes without the positive action, the dismiss listener checks the switch
     * again with its listener attached, which runs updateSilent and saves silent 1 once more.
     * Confirming saves silent 0 and posts the flag with the switch's state, which is unchecked at
     * that point.
     */
    private void showSilentDialog(final JSONObject descJson) {
        silentConfirmed = false;
        ConfirmDialog cfd = new ConfirmDialog(getContext());
        cfd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentConfirmed) {
                    silentSwitch.setChecked(true);
                }
            }
        });
        cfd.setMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            descJson.put("silent", 0);
                            saveDescription(group.getGroupId(), descJson);
                            EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
                            // Set after the save call so the dismiss listener leaves the switch
                            // off. If put throws, this stays false and the switch is checked
                            // again.
                            silentConfirmed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Writes showQRCode only when the group's current flag and the switch disagree. For example, a
     * description of {"silent":1} with the switch on becomes {"silent":1,"showQRCode":1}, and the
     * save then also resends silent 1.
     */
    private void syncQRCodeVisibility() {
        if (ChatManager.isQrCodeEnabled(group) == qrCodeSwitch.isChecked()) {
            return;//本地的设置与接口的设置一致的话，则不进行操作
        }
        String description = group.getDescription();
        JSONObject descJson = null;
        if (!TextUtils.isEmpty(description)) {
            try {
                descJson = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (descJson == null) {
            descJson = new JSONObject();
        }
        try {
            if (qrCodeSwitch.isChecked()) {
                descJson.put("showQRCode",1);
            } else {
                descJson.put("showQRCode", 0);
            }
            saveDescription(group.getGroupId(), descJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the merged description JSON for the group. On success it always sends the silent
     * command, using the silent value saved, even when the change was only to showQRCode. On
     * failure nothing is sent and the switches keep their new state.
     */
    private void saveDescription(final String groupId, JSONObject descJson) {
        // Read before the asynchronous call so the command uses the value saved; optInt gives 0
        // when the key is absent.
        final int silent = descJson.optInt("silent");
        chatGroupManager.updateGroupInfo(groupId, descJson, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                Boolean ret = (Boolean) o;
                if (ret) {
                    sendSilentCmd(groupId, silent);
                }
            }
        });
    }

    /**
     * Sends a silentTalk command message to the group carrying the silent value, then sends the
     * same message object again 100 ms later on the handler's thread.
     */
    private void sendSilentCmd(final String groupId, final int silent) {
        final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(groupId);
        cmdMsg.setAttribute("silent", silent);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
            }
        }, 100);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        // Keeps the local list and the per-id store calls in step. An id is added only if missing,
        // so repeated checks don't duplicate it, and removing an absent id changes nothing. The
        // whole list is then saved and handed to the notification settings store. Nothing happens
        // before a group is set.
        if (button == noDisturbingSwitch) {
            if (group != null) {
                List<String> groupIds = NoDisturbingStore.getGroupIds();
                if (groupIds == null) {
                    groupIds = new ArrayList<>();
                }
                String groupId = group.getGroupId();
                if (noDisturbingSwitch.isChecked() == true) {
                    if (!groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                        NoDisturbingStore.addGroupId(groupId);
                    }
                } else {
                    groupIds.remove(groupId);
                    NoDisturbingStore.removeGroupId(groupId);
                }
                NoDisturbingStore.saveGroupIds(groupIds);
                ConversationSettingsStore.setGroupsOfNotificationDisabled(getContext(), groupIds);
            }
        } else if (button == silentSwitch) {
            updateSilent();
        } else if (button == qrCodeSwitch) {
            // Checking requests a code with mode 0, and success or failure then sets the switch
            // again silently. Unchecking hides the panel at once and asks the server to close the
            // code.
            if (qrCodeSwitch.isChecked()) {
                loadQRCode(group, 0);
            } else {
                groupQRCodeDetail.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }

    /**
     * Returns false with no group or no cached extra info, so until the cache holds the group
     * every limited-only branch in setGroupData takes the unlimited path.
     */
    public boolean isMembersLimited(){
        if(group==null){
            return false;
        }
        GroupExtInfo groupExtInfo = ChatGroupCache.getInstance().get(group.getGroupId());
        if(groupExtInfo==null){
            return false;
        }
        return groupExtInfo.isLimited();
    }

    /**
     * The listener may be null; every call to it in this class is null-checked.
     */
    public void setGroupInfoHeaderListener(GroupInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps this header does not handle itself; the host decides what the name,
     * search, add-member and manage taps lead to.
     */
    public interface GroupInfoListener {

        void onGroupNameClick(EMGroup groupInfo);

        void onSearchClick();

        void onAddMemberClick();

        void onManageClick();
    }

}

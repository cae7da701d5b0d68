/*
 * Shows and edits one group chat's settings, building its views in code: a title, then a member
 * list with the group header, a loading row, the members and the quit footer. The group is bound
 * once from the local copy so the screen shows at once, then again when the IM service's copy
 * arrives. bindGroup is the single refresh path, and renaming, changing a manager, the screens
 * this one starts and the server fetch all end in it. The owner's long press goes through
 * MemberActionHelper, whose answers come back through MemberActionHandler. Manager changes,
 * renaming and leaving run on the AsyncTask thread pool and touch the views only if the screen is
 * still open.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one group chat ("imGroupName"): its header (name, which its owner renames, mute, silent, QR code,
 * records, files, manage),
 * its members (the owner first; a tap opens a profile, the owner's long press offers to make a member a manager or
 * to cancel that) and the footer's quit or dismiss. Manage (silent, join check, owner transfer) opens
 * GroupManageFragment.
 */
public class ConversationGroupDetailActivity extends SwipeBackActivity implements
        ConversationGroupHeader.GroupInfoListener, ConversationInfoFooter.GroupInfoFooterListener {
    /**
     * Request code for the manage screen; onActivityResult rereads the group whatever request code
     * or result comes back, so the codes are not told apart.
     */
    static final int REQUEST_MANAGE = 1;
    static final int REQUEST_ADD_MEMBER = 2;

    /** The member list, with a loading row while a member's standing is read. */
    static class MemberListView extends ListView {
        /**
         * Not laid out by this list itself: onCreate adds it as the second header row, so showing
         * or hiding it shows or hides a row between the group header and the members.
         */
        private final TextView loadingView;

        MemberListView(Context context) {
            super(context);
            loadingView = new TextView(context);
            loadingView.setText(com.elnoren.mobile.R.string.loading);
            loadingView.setVisibility(GONE);
        }

        void showLoading() {
            loadingView.setVisibility(VISIBLE);
        }

        void hideLoading() {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Package-visible so the static listener classes can reach it through their outer reference.
     */
    MemberListView memberListView;
    private ConversationGroupHeader header;
    private ConversationInfoFooter footer;
    private TextView titleView;
    private MemberActionHelper memberActionHelper;
    /**
     * The adapter is given this same list, so bindGroup clears and refills it in place; replacing
     * it with a new list would leave the adapter showing the old one.
     */
    private final List<ContactPersonInfo> members = new ArrayList<>();
    private MemberListAdapter memberAdapter;
    private String groupId;
    /**
     * Replaced on every bindGroup; isOwner and the long-press check read this field, so they
     * follow the latest bound data.
     */
    private EMGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("imGroupName");
        // An empty extra or a group missing from the local store closes the screen before any view
        // is built, so the rest of the code can take group as non-null.
        group = TextUtils.isEmpty(groupId) ? null : ChatManager.getLocalGroup(groupId);
        if (group == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setOnClickListener(new ScrollToTopClickListener(this));
        root.addView(titleView);
        memberListView = new MemberListView(this);
        memberListView.setId(android.R.id.list);
        header = new ConversationGroupHeader(this);
        header.setGroupInfoHeaderListener(this);
        memberListView.addHeaderView(header);
        // With two header rows ahead of the members, list positions are offset by two, which is
        // why the click handlers use getItemAtPosition rather than indexing members.
        memberListView.addHeaderView(memberListView.loadingView);
        footer = new ConversationInfoFooter(this);
        footer.setGroupInfoFooterListener(this);
        memberListView.addFooterView(footer);
        memberAdapter = new MemberListAdapter(this, members);
        // Members here show no tick box; this list is for viewing and acting on members, not
        // picking them.
        memberAdapter.setCheckable(false);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new MemberClickListener(this));
        memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows added with addHeaderView or addFooterView carry no data,
                // so their item is null and fails the instanceof test.
                Object item = parent.getItemAtPosition(position);
                // Only the owner gets actions, and never on the owner's own row.
                if (!(item instanceof ContactPersonInfo) || !isOwner()
                        || TextUtils.equals(((ContactPersonInfo) item).getUid(), group.getOwner())) {
                    return false;
                }
                // The loading row stays up until MemberActionHandler.onMemberSelected hides it.
                memberListView.showLoading();
                memberActionHelper.selectMember(groupId, (ContactPersonInfo) item);
                return true;
            }
        });
        root.addView(memberListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Created after the long-click listener is set, but before any long press can reach the
        // listener that uses it.
        memberActionHelper = new MemberActionHelper(this, new MemberActionHandler(this));
        bindGroup(group);
        // The members and their standing as the IM service holds them now.
        ChatManager.fetchGroupAsync(groupId, true, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // A null result keeps the local data on screen; the isFinishing check keeps a late
                // answer from binding into a closing screen.
                if (result != null && !isFinishing()) {
                    bindGroup((EMGroup) result);
                }
            }
        });
    }

    private boolean isOwner() {
        // True only when the signed-in IM user is the owner of the group last bound, so it follows
        // a rebind after the owner changes.
        return TextUtils.equals(group.getOwner(), EMClient.getInstance().getCurrentUser());
    }

    /**
     * Sets the field first, then refreshes the title, header, member count, footer and member rows
     * from the given group.
     */
    private void bindGroup(EMGroup group) {
        this.group = group;
        titleView.setText(ChatManager.isValidGroupName(group) ? ChatManager.UNNAMED_GROUP : group.getGroupName());
        header.setGroupData(group);
        header.groupMemberCountText.setText(String.valueOf(group.getMemberCount()));
        footer.setGroupData(group);
        members.clear();
        List<String> uids = group.getMembers();
        // Moves the owner to the front: members [a, o, b] with owner o become [o, a, b]; if o is
        // not listed, remove does nothing and o is still added first.
        uids.remove(group.getOwner());
        uids.add(0, group.getOwner());
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(this);
        for (String uid : uids) {
            // A uid with no saved contact gets a placeholder whose name is the uid itself.
            ContactPersonInfo person = dao.getPersonByUid(uid);
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(uid);
                person.setName(uid);
            }
            // The owner's row gets 5, uids in the admin list get MANAGER and the rest 0; with
            // admins [a], members [o, a, b] get 5, MANAGER and 0.
            person.setManager(uid.equals(group.getOwner()) ? 5
                    : group.getAdminList().contains(uid) ? MemberActionHelper.MANAGER : 0);
            members.add(person);
        }
        // A single notify after the whole list is rebuilt.
        memberAdapter.notifyDataSetChanged();
    }

    void openMember(String uid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /** A member's standing was read: the owner's actions on the member. */
    static void showMemberActions(ConversationGroupDetailActivity outer, ContactPersonInfo member) {
        // Reached once the helper has read the chosen member's standing; the helper offers the
        // owner's choices.
        outer.memberActionHelper.showActions(member);
    }

    /** The owner makes a member a manager (true) or cancels that (false) through the IM service. */
    static void setGroupManager(final ConversationGroupDetailActivity outer, final String uid, final boolean manager) {
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... voids) {
                try {
                    // The IM service answers with the updated group, which is saved locally before
                    // it is returned, so the later local reread in onActivityResult sees the same
                    // data.
                    EMGroup group = manager ? EMClient.getInstance().groupManager().addGroupAdmin(outer.groupId, uid)
                            : EMClient.getInstance().groupManager().removeGroupAdmin(outer.groupId, uid);
                    ChatManager.saveGroup(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // Any HyphenateException becomes null, and the main thread shows the failure
                    // toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                // A screen already closing gets neither a rebind nor a toast.
                if (outer.isFinishing()) {
                    return;
                }
                if (group == null) {
                    ToastUtils2.showText(outer, "操作失败！");
                } else {
                    outer.bindGroup(group);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The owner renames the group chat: the server takes the new name, then the group is read again. */
    @Override
    public void onGroupNameClick(final EMGroup groupInfo) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage(null);
        // The input starts with the current name; whatever is confirmed is trimmed before rename
        // sees it.
        dialog.setInputText(groupInfo.getGroupName());
        dialog.setPositiveButton(com.elnoren.mobile.R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                rename(groupInfo, dialog.getInputText().trim());
            }
        }).setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.show();
    }

    private void rename(final EMGroup groupInfo, final String name) {
        // A name that is blank after trimming sends nothing and shows no message.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... voids) {
                try {
                    // The update keeps the group's existing description and maximum member count,
                    // so only the name changes.
                    String answer = NetworkUtils.fetchString(ApiUrls.updateChatGroupInfoUrl(groupId, name,
                            groupInfo.getDescription(), groupInfo.getMaxUserCount()));
                    // Success only when the JSON answer's "result" is 1; a null answer, another
                    // value or a parse error caught below all count as failure.
                    if (answer == null || new JSONObject(answer).optInt("result") != 1) {
                        return null;
                    }
                    // After the server accepts the name, the group is read again from the IM
                    // service and saved, so the bound group carries the new name.
                    EMGroup group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroup(group);
                    return group;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                if (isFinishing()) {
                    return;
                }
                if (group == null) {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                } else {
                    bindGroup(group);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(this, MyGroupChatDetailSearchActivity.class);
        intent.putExtra("imGroupName", groupId);
        startActivity(intent);
    }

    @Override
    public void onAddMemberClick() {
        // Opens the person picker in multi-choice mode for this group with nothing preselected;
        // the members added are shown through onActivityResult's reread.
        Intent intent = new Intent(this, SelPersonActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_4);
        intent.putExtra("imGroupId", groupId);
        intent.putExtra("choiceModel", true);
        intent.putExtra("chatSign", 2);
        intent.putExtra("selectedItems", new SelPersonInfo());
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void onManageClick() {
        Intent intent = new Intent(this, GroupManageFragment.class);
        intent.putExtra("imGroupId", groupId);
        // The manage fragment is started through the launcher's host, and its result returns under
        // REQUEST_MANAGE.
        ActivityLauncher.launchFragmentForResult(this, intent, REQUEST_MANAGE);
    }

    @Override
    public void onGroupQuitClicked(EMGroup group, boolean isOwner) {
        // An owner who quits dismisses the group; anyone else leaves it, while onDismissClicked
        // always dismisses.
        leave(isOwner);
    }

    @Override
    public void onDismissClicked(EMGroup group) {
        leave(true);
    }

    /** Leaves the group chat, or dismisses it (its owner); the screen closes once done. */
    private void leave(final boolean dismiss) {
        // Runs destroyGroup for a dismissal or leaveGroup otherwise; any HyphenateException turns
        // into false.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // On success RESULT_OK tells the caller the chat is gone, and the screen closes;
                // on failure it stays open with a toast.
                if (done) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever came back, the local copy is read again because the manage and picker screens
        // may have changed the group; a group no longer stored keeps the current display.
        EMGroup fresh = ChatManager.getLocalGroup(groupId);
        if (fresh != null) {
            bindGroup(fresh);
        }
    }

    /**
     * Routes member-action callbacks back into the group detail activity.
     */
    static class MemberActionHandler implements MemberActionHelper.MemberActionListener {
        /**
         * Holds the activity so the helper's answers can reach its list and static actions.
         */
        final ConversationGroupDetailActivity outer;

        MemberActionHandler(ConversationGroupDetailActivity conversationGroupDetailActivity) {
            outer = conversationGroupDetailActivity;
        }

        @Override
        public void onMemberSelected(ContactPersonInfo member) {
            // The loading indicator is hidden even when no member was selected.
            outer.memberListView.hideLoading();
            // A null member means no actions are offered.
            if (member == null) {
                return;
            }
            ConversationGroupDetailActivity.showMemberActions(outer, member);
        }

        @Override
        public void onSetManager(ContactPersonInfo member) {
            // true grants manager status to the member's uid; onCancelManager passes false to revoke
            // it.
            ConversationGroupDetailActivity.setGroupManager(outer, member.getUid(), true);
        }

        @Override
        public void onCancelManager(ContactPersonInfo member) {
            ConversationGroupDetailActivity.setGroupManager(outer, member.getUid(), false);
        }
    }

    @NBSInstrumented
    static class MemberClickListener implements AdapterView.OnItemClickListener {
        final ConversationGroupDetailActivity outer;

        MemberClickListener(ConversationGroupDetailActivity conversationGroupDetailActivity) {
            outer = conversationGroupDetailActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer rows reach here too; their null item is dropped below.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The clicked row's item is cast to a contact; rows whose item is null are ignored.
            ContactPersonInfo member = (ContactPersonInfo) parent.getItemAtPosition(position);
            if (member == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // Only members whose type is 0 open a profile; any other type does nothing on click.
            if (member.getMemberType() != 0) {
                // Every early return must call the exit hook so instrumentation enter and exit calls
                // stay paired.
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // Opens the member's profile screen with the uid as the "uid" extra.
            outer.openMember(member.getUid());
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    /**
     * Click handler that scrolls the member list back to its first row.
     */
    @NBSInstrumented
    static class ScrollToTopClickListener implements View.OnClickListener {
        final ConversationGroupDetailActivity outer;

        ScrollToTopClickListener(ConversationGroupDetailActivity conversationGroupDetailActivity) {
            outer = conversationGroupDetailActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Smooth scroll rather than jump, so the user sees the list return to the top.
            outer.memberListView.smoothScrollToPosition(0);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}

/*
 * Shows the members of a group who have not read one message, lets the user check some of them,
 * and posts a reminder request for the checked ones. Unread ids come from MsgReadStatusManager and
 * are turned into contacts by ContactInfoLoader2. Roster and follow data are then merged in, and
 * each merge redraws the list; a delayed Handler message turns a load that stalls into the reload
 * view. unReadUsers backs the adapter and selectedUsers holds the checked rows; after being passed
 * to the adapter, selectedUsers is only changed in place, never reassigned. Searching either
 * filters allUsers into the list or opens a search activity whose result replaces the selection,
 * and the menu popup leads through a confirm dialog to sendReminder.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.util.MsgReadStatusManager;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.elnoren.study.contacts.ui.ContactAdapter;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.HttpPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupMsgUnReadersFragment extends SearchableListFragment
        implements OnClickListener, OnItemClickListener, ContactAdapter.OnFriendActionListener {

    /**
     * The two request codes let onActivityResult tell the friend-validation result from the
     * search-screen result.
     */
    private static final int REQUEST_CODE_VALIDATE = 65091;
    /**
     * What-code of the load-timeout message; refreshHandler reacts to no other code.
     */
    private static final int MSG_REFRESH = 65092;

    private static final int REQUEST_CODE_SEARCH = 65093;

    /**
     * groupId and msgId come from the arguments in onAttach and are never changed afterwards.
     */
    private String groupId;
    private String msgId;
    /**
     * Rows shown by the adapter: filled by a successful load, emptied when there are no unread
     * ids, or replaced by search matches.
     */
    private ArrayList<ContactPersonInfo> unReadUsers;
    /**
     * Read from the "allData" argument and used only as the pool that filterUsers searches.
     */
    private ArrayList<ContactPersonInfo> allUsers;
    private ReadTimeContactAdapter adapter;
    private GroupWrapper groupInfo;
    /**
     * Joins the two ids as groupId_msgId, e.g. "g1" and "m9" give "g1_m9", and is sent in the
     * reminder URL.
     */
    private String msgKey;
    private FriendFlowerLoader contactManager;
    private ContactInfoLoader contactLoader;
    private RemindMenuPopup actionPopup;

    /**
     * State of the title-bar toggle; starts true to match the "cancel select all" label set in
     * onActivityCreated. Only the title button flips it.
     */
    private boolean allSelected = true;
    /**
     * Checked rows, which become the "tuids" of a reminder; replaced by the "selectedItems"
     * argument when one is given.
     */
    private ArrayList<ContactPersonInfo> selectedUsers = new ArrayList<ContactPersonInfo>();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; scheduleRefresh arms it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                refreshIfNeeded();
                break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires arguments to be set; a fragment without them fails here on the null bundle.
        Bundle arg = getArguments();
        groupId = arg.getString("groupId");
        msgId = arg.getString("msgId");
        allUsers = arg.getParcelableArrayList("allData");
        msgKey = groupId + "_" + msgId;
        ArrayList<ContactPersonInfo> selected = arg.getParcelableArrayList("selectedItems");
        if (selected != null) {
            selectedUsers = selected;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactManager = new FriendFlowerLoader(getActivity());
        contactLoader = new ContactInfoLoader(getActivity());
        unReadUsers = new ArrayList<ContactPersonInfo>();
        adapter = new ReadTimeContactAdapter(getContext(), unReadUsers);
        adapter.setSelectedItems(selectedUsers);
        adapter.setChoiceModel(true);
        adapter.setContactInfoLoader(contactLoader);
        adapter.setOnFriendActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        groupInfo = ChatManager.getGroup(groupId);
        loadingView.setVisibility(View.GONE);
        // Gives up when the group is unknown, or when it reports more than one member but has no
        // member list, e.g. a count of 5 with an empty list; the host activity is finished.
        if (groupInfo == null || (groupInfo.getMemberCount() > 1 && groupInfo.getMembers().isEmpty())) {
            ToastUtils.showText(getContext(), "获取群聊信息失败！");
            activity.finish();
            return;
        }
        // Retry path: swaps the reload view for the spinner and restarts both the load and its
        // timer.
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                scheduleRefresh();
            }
        });
        // Only when no searchListener is set does the fragment configure its title bar and search
        // bar and start the first load; otherwise the title bar is hidden and nothing is loaded
        // here.
        if (searchListener == null) {
            titleBar.actionButton.setVisibility(View.VISIBLE);
            titleBar.actionButton.setText(R.string.public_cancel_select_all);
            titleBar.actionButton.setTextColor(0xFF0099FF);
            titleBar.actionButton.setOnClickListener(this);
            titleBar.titleView.setText("未读人员");
            titleBar.moreButton.setVisibility(View.VISIBLE);
            titleBar.moreButton.setOnClickListener(this);
            updateSelectedCount();
            addSearchBar(true);
            searchBar.setOnClickListener(this);
            scheduleRefresh();
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the load, then arms one timeout; removeMessages drops any earlier timer so repeated
     * retries leave a single pending check.
     */
    private void scheduleRefresh() {
        loadUnReadUsers();
        refreshHandler.removeMessages(MSG_REFRESH);
        // give up waiting after 20 seconds if loading has not finished
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 20000L);
    }

    private void loadUnReadUsers() {
        // The unread count is pushed to a GroupMsgReadersActivity host before the network check,
        // so it updates even when the load cannot run.
        List<String> uids = MsgReadStatusManager.getInstance().getMsgReadUsers(msgId).getUnReadUserIds();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).setUnReadCount(uids.size());
        }
        // With no unread ids the empty state is shown without any request; with ids but no network
        // the reload view is shown instead.
        if (!uids.isEmpty()) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastResource(getContext(), R.string.exception_connect_timeout);
                resetView();
                return;
            }
            ContactInfoLoader2.getInstance(getContext()).loadPersons(uids, new TaskCallback() {

                @Override
                public void onPostExecute(Object obj) {
                    // The callback can arrive after the screen is gone; touching views then is
                    // skipped.
                    if (ActivityUtils.isDestroyed(getActivity())) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    noDataTipView.setVisibility(View.GONE);
                    listView.completeRefresh();
                    List<ContactPersonInfo> infos = (List<ContactPersonInfo>) obj;
                    unReadUsers.clear();
                    // A null or empty result leaves the list cleared and shows the reload view,
                    // not the no-data tip.
                    if (infos == null || infos.isEmpty()) {
                        resetView();
                    }
                    else {
                        unReadUsers.addAll(infos);
                        // A successful load checks every loaded user, so any selection passed in
                        // the arguments is replaced here.
                        selectedUsers.clear();
                        selectedUsers.addAll(infos);
                        updateSelectedCount();
                        searchBar.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                    // The roster merge and the follow check run after the list is drawn, and each
                    // one redraws it again when it returns.
                    loadContactInfo();
                    contactLoader.checkAttention(unReadUsers, new TaskCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        else {
            unReadUsers.clear();
            adapter.notifyDataSetChanged();
            noDataTipView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.completeRefresh();
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the timer fires; if the spinner or pull-refresh is still showing, it gives up and
     * shows the reload view. A finished load has already hidden both, so nothing happens then.
     */
    private void refreshIfNeeded() {
        if (loadingView.getVisibility() == View.VISIBLE || listView.isRefreshing()) {
            resetView();
        }
    }

    /**
     * Error state: hides spinner, tip and search bar and leaves only the reload button.
     */
    private void resetView() {
        loadingView.setVisibility(View.GONE);
        listView.completeRefresh();
        reloadView.setVisibility(View.VISIBLE);
        noDataTipView.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    /**
     * 获取好友信息和花名册信息
     */
    protected void loadContactInfo() {
        // Only users that still need roster data are requested; when none do, no request is made.
        List<ContactPersonInfo> userlst = contactManager.getNeedLoadList(unReadUsers);
        if (userlst.isEmpty()) {
            return;
        }
        // 获取花名册信息
        contactManager.setLoadList(userlst);
        contactManager.loadRoster(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    // 该activity已经被销毁
                    return;
                }
                // A null result, null data or null inner list is ignored and the list keeps its
                // current values.
                if (obj != null) {
                    TDataList<ContactPersonInfo> data = (TDataList<ContactPersonInfo>) obj;
                    if (data.getData() != null) {
                        TList<ContactPersonInfo> rosterPeopleList = data.getData();
                        if (rosterPeopleList.getList() != null) {
                            contactManager.mergeRoster(unReadUsers, rosterPeopleList.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row toggles it: a checked user is removed, an unchecked one is added, and the
        // count shown is updated, e.g. 3 checked becomes 2.
        Object contact = parent.getItemAtPosition(position);
        if (contact != null) {
            ContactPersonInfo item = (ContactPersonInfo) contact;
            if (selectedUsers.contains(item)) {
                selectedUsers.remove(item);
            }
            else {
                selectedUsers.add(item);
            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo info, boolean isFriend) {
        // Opens friend validation for this user with the flag inverted from isFriend; the result
        // comes back under REQUEST_CODE_VALIDATE.
        ValidateFriendActivity.startValidate(getActivity(), REQUEST_CODE_VALIDATE, info.getPuid(), !isFriend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == REQUEST_CODE_SEARCH) {
            // From the search screen, a cancel carrying data returns the selection made there,
            // which replaces this one; an OK result finishes the host activity.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                ArrayList<ContactPersonInfo> selected = data.getParcelableArrayListExtra("selectedItems");
                if (selected != null) {
                    selectedUsers.clear();
                    selectedUsers.addAll(selected);
                }
                updateSelectedCount();
                adapter.notifyDataSetChanged();
            }
            else if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    /**
     * Passes the number of checked users to notifySearch.
     */
    private void updateSelectedCount() {
        notifySearch(selectedUsers.size());
    }

    @Override
    public void search(String key) {
        filterUsers(key);
    }

    private void filterUsers(String key) {
        // Matches are taken from allUsers, not from the rows now shown. An empty key, or no
        // allUsers, leaves the list unchanged.
        if (!StringUtils.isEmpty(key) && allUsers != null && !allUsers.isEmpty()) {
            List<ContactPersonInfo> filterUsers = new ArrayList<ContactPersonInfo>();
            for (int i = 0; i < allUsers.size(); i++) {
                ContactPersonInfo user = allUsers.get(i);
                if (user.isSearchResult(key)) {
                    filterUsers.add(user);
                }
            }

            unReadUsers.clear();
            unReadUsers.addAll(filterUsers);
            adapter.notifyDataSetChanged();
            // The no-data tip is shown only when the key matched nobody.
            if (filterUsers.isEmpty()) {
                noDataTipView.setVisibility(View.VISIBLE);
            }
            else {
                noDataTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The popup is built once and reused; each of its four options opens the matching confirm
     * dialog.
     */
    private void showMorePopup() {
        if (actionPopup == null) {
            actionPopup = new RemindMenuPopup(getContext());
            actionPopup.setListener(new RemindMenuPopup.RemindListener() {
                @Override
                public void onEmailRemind() {
                    showUnreadEmailDialog();
                }

                @Override
                public void onSmsRemind() {
                    showUnreadSmsDialog();
                }

                @Override
                public void onPhoneRemind() {
                    showUnreadCallDialog();
                }

                @Override
                public void onInAppRemind() {
                    showUnreadInAppDialog();
                }
            });
        }
        actionPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private void showUnreadCallDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        StringBuilder sb = new StringBuilder();
        // The message is a prefix, the checked count and a suffix, e.g. 4 checked gives prefix +
        // "4" + suffix; cancel does nothing, OK sends.
        sb.append(getString(R.string.message_notice_UnreadCallReminder)).append(selectedUsers.size()).append(
                getString(R.string.message_notice_Unread));
        dialog.setMessage(sb.toString());
        dialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCallReminder();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern as the call dialog, with the email prefix and sendEmailReminder on OK.
     */
    public void showUnreadEmailDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.message_notice_UnreadEmailReminder)).append(selectedUsers.size()).append(
                getString(R.string.message_notice_Unread));
        dialog.setMessage(sb.toString());
        dialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmailReminder();
            }
        });
        dialog.show();
    }

    /**
     * Same pattern with the SMS prefix and sendSmsReminder on OK.
     */
    public void showUnreadSmsDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.message_notice_UnreadSmsReminder)).append(selectedUsers.size()).append(
                getString(R.string.message_notice_Unread));
        dialog.setMessage(sb.toString());
        dialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSmsReminder();
            }
        });
        dialog.show();
    }

    /**
     * Same pattern with the in-app prefix and sendInAppReminder on OK.
     */
    public void showUnreadInAppDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.message_notice_UnreadInAppReminder)).append(selectedUsers.size()).append(
                getString(R.string.message_notice_Unread));
        dialog.setMessage(sb.toString());
        dialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInAppReminder();
            }
        });
        dialog.show();
    }

    /**
     * Each channel passes a fixed type code to sendReminder: call "3", email "1", SMS "2", in-app
     * "4".
     */
    private void sendCallReminder() {
        sendReminder("3");
    }

    private void sendEmailReminder() {
        sendReminder("1");
    }

    private void sendSmsReminder() {
        sendReminder("2");
    }

    private void sendInAppReminder() {
        sendReminder("4");
    }

    /**
     * Checks run in order: network, then guest login, then parameters; only a logged-in user with
     * network and a non-empty selection reaches the request.
     */
    private void sendReminder(String reminderType) {
        if (StringUtils.isEmpty(reminderType)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showNoNetwork(getContext());
        }
        else if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        }
        else {
            // Only a type containing "4", the in-app reminder, asks for the group-card attachment.
            List<NameValuePair> params = buildReminderParams(reminderType.contains("4"));
            if (params != null && !params.isEmpty()) {
                ConversationManager cm = ConversationManager.getInstance(getContext());
                String content = cm.getGroupName(groupInfo, false);

                // The URL carries msgKey, the group's display name and the reminder type; the
                // checked users travel in the POST body.
                String enc = ApiUrls.getRemindUnreadUrl(getContext(), 1, msgKey, content, reminderType);
                new HttpPostTask<String>(getContext(), enc, params, String.class, new TaskCallback() {

                    @Override
                    public void onPostExecute(Object obj) {
                        if (ActivityUtils.isDestroyed(getActivity())) {
                            return;
                        }
                        TData<String> reuslt = (TData<String>) obj;
                        if (reuslt == null) {
                            return;
                        }
                        // A result of 1 shows the server message, marks the host activity OK and
                        // finishes it; any other result only shows the error text.
                        if (reuslt.getResult() == 1) {
                            ToastUtils.showText(getContext(), reuslt.getMsg());
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        else {
                            ToastUtils.showText(getContext(), reuslt.getErrorMsg());
                        }
                    }
                }).execute(new String[0]);
            }
            else {
                // Reached when buildReminderParams returns null, which happens only when nothing
                // is checked.
                ToastUtils.showText(getContext(), "没有需要提醒的人员");
            }
        }
    }

    /**
     * Returns null when nothing is checked. Otherwise "tuids" lists each uid followed by a comma,
     * e.g. uids 11 and 12 give "11,12,".
     */
    private List<NameValuePair> buildReminderParams(boolean hasAttachment) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            return null;
        }
        else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedUsers.size(); i++) {
                sb.append(selectedUsers.get(i).getUid());
                sb.append(",");
            }
            params.add(new BasicNameValuePair("tuids", sb.toString()));
            AttChatGroup groupAtt = new AttChatGroup();
            groupAtt.setGroupId(groupInfo.getGroupId());
            groupAtt.setGroupName(ConversationManager.getInstance(getContext()).getGroupName(groupInfo, false));
            groupAtt.setListPic((ArrayList) ConversationManager.getInstance(getContext())
                    .buildGroupAvatars(groupInfo, new ArrayList<String>()));
            // For the in-app type the group card is sent as a JSON array holding one attachment;
            // if createAttachment returns null, the field is left out.
            if (hasAttachment) {
                Attachment att = ForwardHelper2.createAttachment(groupAtt);
                if (att != null) {
                    List<Attachment> atts = new ArrayList<Attachment>();
                    atts.add(att);
                    String attString = GsonProvider.getGson().toJson(atts);
                    params.add(new BasicNameValuePair("attachment", attString));
                }
            }
        }
        return params;
    }

    public void onMoreClick() {
        // Hides the soft keyboard of the focused view before the popup is shown.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        showMorePopup();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.actionButton) {
            // Clearing sets the label to "select all"; selecting all copies the rows shown now, so
            // after a filter only the matches are checked.
            if (allSelected) {
                selectedUsers.clear();
                allSelected = false;
                titleBar.actionButton.setText(R.string.public_select_all);
            }
            else {
                selectedUsers.clear();
                selectedUsers.addAll(unReadUsers);
                allSelected = true;
                titleBar.actionButton.setText(R.string.public_cancel_select_all);
            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
        else if (v == searchBar) {
            Intent intent = new Intent(getActivity(), GroupMsgUnReadersRemindSearchActivity.class);
            // The values are written into this fragment's own argument bundle, which is then
            // copied into the intent; with no arguments the search screen starts without extras.
            Bundle extras = getArguments();
            if (extras != null) {
                extras.putParcelableArrayList("allData", unReadUsers);
                extras.putBoolean("choiceModel", true);
                extras.putInt("selCount", selectedUsers.size());
                extras.putParcelableArrayList("selectedItems", selectedUsers);
                intent.putExtras(extras);
            }
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        }
        else if (v == titleBar.moreButton) {
            onMoreClick();
        }
    }
}

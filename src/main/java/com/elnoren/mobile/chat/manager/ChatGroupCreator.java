/*
 * Turns a selection of people, departments and circles (selPerson) into either a one-to-one chat
 * or a group chat, then opens that chat or forwards pending messages into it. Group creation calls
 * one of several server endpoints on an AsyncTask, then polls the Hyphenate SDK every 2 s until
 * the new group can be fetched, saves it locally and moves on to the UI step on the main thread.
 * The caller's TaskCallback gets onPreExecute when a request starts and onPostExecute with an
 * outcome, usually 1 or 0. The extras Bundle taken from the launching Activity's intent decides,
 * through its CODE_6 and CODE_44 markers, whether results are forwarded, opened or handed back.
 * Construct the creator, optionally call setListener, then call createGroup, createGroupWithName,
 * joinGroupById or syncGroup.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity;
import com.elnoren.mobile.chat.util.InitMessageUtil;
import com.elnoren.mobile.chat.widget.CreateChatDialog;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.MsgListTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组
 */
@NBSInstrumented
public class ChatGroupCreator {
    /** 群组创建成功通知 */
    public interface GroupCreatedListener {
        /**
         * Called from enterGroupChat just before the chat screen is started; the forwarding path
         * in enterGroupChat does not call it.
         */
        void onGroupCreated(EMGroup emGroup);
    }

    /**
     * buzModeFlag values: TYPE_GROUP goes to createGroupOnServer with the first selected circle,
     * TYPE_DEPT and TYPE_OTHER go to createDeptGroup with the first selected department, and any
     * other value, including the 0 that createGroup passes, goes to createNewGroup.
     */
    public static final int TYPE_GROUP = 1;  // 圈子群聊
    public static final int TYPE_DEPT = 2;   // 单位群聊
    public static final int TYPE_OTHER = 3;   // 自定义群聊

    /**
     * tryOpenSingleChat may remove the current user from list_person, so later JSON builders see
     * the trimmed list.
     */
    private SelPersonInfo selPerson; // 群成员
    /**
     * May be null; every use below is null-checked.
     */
    private TaskCallback callback;
    /**
     * Built on the thread that constructs the creator; used for the delayed keyboard and the 1500
     * ms delayed callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Never null after the constructor. openPersonChat and enterGroupChat write extra keys into
     * it, and those keys travel with every later intent this creator starts.
     */
    private Bundle extras;
    private GroupCreatedListener listener;
    /**
     * Dialog and keyboard code casts this to Activity, so those paths throw ClassCastException
     * when another Context is passed.
     */
    private Context context;

    public ChatGroupCreator(Context context, SelPersonInfo selPerson, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.selPerson = selPerson;
        // Runs once here, before any of the selection lists are read.
        selPerson.updateData(true);
        // Only an Activity supplies extras; with any other Context the empty Bundle makes getInt
        // return 0 and getParcelableArrayList return null, so no forwarding branch is taken.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            extras = activity.getIntent().getExtras();
        }
        if (extras == null) {
            extras = new Bundle();
        }
    }

    public void createGroup() {
        // Flag 0 matches no TYPE_ constant, so a real group is created through createNewGroup
        // without the invite-code step.
        createGroupWithName(null, 0);
    }

    public void createGroupWithName(String groupName, int buzModeFlag) {
        // The name dialog ends in createNewGroup with checkInvite true, which sends an invite code
        // instead of opening the chat directly.
        if (selPerson.getSize() == 0) {
            // 未选择成员，输入群名后创建
            showNameDialog();
            return;
        }
        // tryOpenSingleChat returns true once it has taken over, either by opening a chat or by
        // starting a contact lookup; only false falls through to group creation.
        if (!tryOpenSingleChat()) {
            dispatchCreate(groupName, buzModeFlag);
        }
    }

    /**
     * The entered name may be empty; createNewGroup then leaves out the groupname field. Cancel
     * only dismisses the dialog and does not notify the callback.
     */
    public void showNameDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleText("");
        dialog.setMessage(null);
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String groupName = dialog.getInputText();
                hideKeyboard((Activity) context, dialog.getEditText());
                createNewGroup(groupName, true, 0);
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /** 尝试打开单聊 */
    private boolean tryOpenSingleChat() {
        // Any selected department or circle means a group is always needed.
        if (!selPerson.list_dept.isEmpty()) {
            return false;
        }
        if (!selPerson.list_group.isEmpty()) {
            return false;
        }
        // A single chat is possible only with one or two people; for example a selection of three
        // always becomes a group.
        if (selPerson.list_person.isEmpty() || selPerson.list_person.size() > 2) {
            return false;
        }

        final AccountManager am = AccountManager.getInstance();
        String curUid = am.getCurrentAccount().getUid(); // 获取当前用户的uid

        // 移除自己的联系人信息
        if (selPerson.list_person.size() > 1) {
            for (int i = 0; i < selPerson.list_person.size(); i++) {
                if (curUid.equals(selPerson.list_person.get(i).getUid())) {
                    selPerson.list_person.remove(i);
                }
            }
        }

        if (selPerson.list_person.size() > 1) {
            return false;
        }

        final ContactPersonInfo person = selPerson.list_person.get(0);
        // A person of a non-zero type is first resolved on the server by email or phone.
        // userInfoJson only lists people of type 4 or without a usable uid, so an empty array
        // skips the lookup and the person is opened directly.
        if (person.getType() != 0) {
            // 通过用户信息查询联系人
            JSONArray jsonArray = userInfoJson();
            if (jsonArray.length() > 0) {
                String url = ApiUrls.userByEmailOrPhoneUrl();
                // The users parameter carries the JSON array as a string in the query.
                url = url + ActivityUtils.buildQuery(new String[]{"users"}, new String[]{jsonArray.toString()});
                new MsgListTask<ContactPersonInfo>(context,
                        url,
                        null,
                        ContactPersonInfo.class,
                        new TaskCallbackAdapter() {
                            @Override
                            public void onPreExecute() {
                                if (callback != null) {
                                    callback.onPreExecute();
                                }
                            }

                            // On result 1 the callback gets 1 before the chat opens; if the lookup
                            // returns no contacts, the callback still gets 1 but no chat is
                            // started. Otherwise the server message is toasted when present and
                            // the callback gets 0.
                            @Override
                            public void onPostExecute(Object data) {
                                TMsgList result = (TMsgList) data;
                                if (result.getResult() == 1) {
                                    List contacts = result.getMsg();
                                    if (callback != null) {
                                        callback.onPostExecute(1);
                                    }
                                    if (contacts != null && !contacts.isEmpty()) {
                                        ContactPersonInfo personInfo = (ContactPersonInfo) contacts.get(0);
                                        openPersonChat(personInfo);
                                    }
                                } else {
                                    if (!StringUtils.isBlank(result.getErrorMsg())) {
                                        ToastUtils2.showToast(context, result.getErrorMsg());
                                    }
                                    if (callback != null) {
                                        callback.onPostExecute(0);
                                    }
                                }
                            }
                        }).execute();
                // Returns true at once; the outcome arrives later in onPostExecute.
                return true;
            }
        }
        openPersonChat(person);
        return true;
    }

    /** 调用创建 */
    private void dispatchCreate(String groupName, int buzModeFlag) {
        // Reports 0 to the callback and stops when nothing is selected.
        if (selPerson.getSize() == 0) {
            // 未选择成员
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }

        if (buzModeFlag == TYPE_GROUP) {
            // The first attempt for a circle passes checkInvite "0"; a -1 reply leads to
            // showInviteDialog, whose confirm button retries with "1".
            createGroupOnServer("", groupName, buzModeFlag, "0");
        } else if (buzModeFlag == TYPE_DEPT) {
            createDeptGroup(groupName, buzModeFlag, "");
        } else if (buzModeFlag == TYPE_OTHER) {
            createDeptGroup(groupName, buzModeFlag, "");
        } else {
            createNewGroup(groupName, false, buzModeFlag);
        }
    }

    /**
     * Shown when circle creation replies -1. The server's errorMsg replaces the default text when
     * present. The neutral button switches to the password dialog. Confirm retries only for
     * TYPE_GROUP and TYPE_DEPT; for any other flag it starts nothing. Cancel reports 0.
     */
    private void showInviteDialog(final String groupName, final int buzModeFlag, String errorMsg) {
        CreateChatDialog dialog = new CreateChatDialog(context);
        dialog.setTitleText("");
        dialog.setContentText(TextUtils.isEmpty(errorMsg) ? "一键群聊超过限制，需要被邀请人同意才能加入，确定发送邀请？" : errorMsg);
        dialog.setPwdMode(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNeutralListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPasswordDialog(groupName, buzModeFlag);
            }
        });
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buzModeFlag == TYPE_GROUP) {
                    createGroupOnServer("", groupName, buzModeFlag, "1");
                } else if (buzModeFlag == TYPE_DEPT) {
                    createDeptGroup(groupName, buzModeFlag, "");
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
    }

    // 显示密码输入对话框
    private void showPasswordDialog(final String groupName, final int buzModeFlag) {
        final CreateChatDialog dialog = new CreateChatDialog(context);
        dialog.setTitleText("");
        dialog.setNoticeText("密码领取请联系示例学院管理员");
        dialog.setPwdMode(true);
        dialog.setCanceledOnTouchOutside(false);
        // pwdInput shows the code, while the plain EditText inputView receives the keystrokes; the
        // TextWatcher below copies one into the other.
        final VerifyPwdInputView pwdInput = dialog.getPwdInputView();
        final EditText inputView = dialog.getInputView();
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (buzModeFlag == TYPE_GROUP) {
                    String password = pwdInput.getInputText();
                    if (password.length() < 6) {
                        (dialog).setDismissOnClick(false);
                    } else {
                        (dialog).setDismissOnClick(true);
                        createGroupOnServer(password, groupName, buzModeFlag, "0");
                    }
                } else if (buzModeFlag == TYPE_DEPT) {
                    int inputLen = pwdInput.getInputText().length();
                    if (inputLen < 6) {
                        (dialog).setDismissOnClick(false);
                    } else {
                        (dialog).setDismissOnClick(true);
                        createDeptGroup(groupName, buzModeFlag, "");
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard((Activity) context, inputView);
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A one-character insert is appended; for example typing "3" gives start=n,
                // before=0, count=1 and appends "3". A backspace gives before=1, count=0 and
                // deletes the last shown character. Multi-character pastes match neither branch
                // and are not mirrored.
                if (count == 1) {
                    CharSequence cs = s.subSequence(start, start + 1);
                    pwdInput.appendText(cs.toString());
                } else if (before == 1) {
                    pwdInput.deleteLast();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard is requested 200 ms after dialog.show(), so the request comes after the
        // dialog has been shown rather than in the same step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard((Activity) context, inputView);
            }
        }, 200);
    }

    /**
     * A null view is ignored. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    public void hideKeyboard(Activity context, View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Unlike hideKeyboard, there is no null check on the view.
     */
    public void showKeyboard(Activity context, View editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 通过服务端的接口创建群组 */
    private void createGroupOnServer(String password, final String groupName, final int buzModeFlag, final String checkInvite) {
        if (selPerson.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }

        AccountManager am = AccountManager.getInstance();
        String uid = am.getCurrentAccount().getUid();
        String cid = selPerson.list_group.get(0).getId();
        final String url = ApiUrls.circleGroupChatUrl(uid, cid, password, checkInvite);
        AsyncTask<String, Void, TData<EMGroup>> fetchGroupTask = new AsyncTask<String, Void, TData<EMGroup>>() {

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected TData<EMGroup> doInBackground(String... urls) {
                // AsyncTask passes an empty varargs array rather than null when called as
                // execute(url), so this guard only covers an explicit null.
                if (urls == null) {
                    return null;
                }

                String url = urls[0];
                String result = NetworkUtils.getString(url);

                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                return fetchGroup(result);
            }

            @Override
            protected void onPostExecute(TData<EMGroup> result) {
                // When the activity is finishing, the result is dropped and the callback is not
                // notified.
                if (ActivityUtils.isFinishing(context)) {
                    return;
                }
                EMGroup emGroup = null;
                if (result != null) {
                    // Outcomes: 1 with a group opens the chat, -1 asks about inviting, -2 asks for
                    // the code. Any other value, or 1 without a group (for example an empty
                    // groupChatId), falls to the toast and callback 0 below; the toast text may be
                    // empty.
                    if (result.getResult() == 1) {
                        emGroup = result.getData();
                    } else if (result.getResult() == -1) {
                        showInviteDialog(groupName, buzModeFlag, result.getErrorMsg());
                        return;
                    } else if (result.getResult() == -2) {
                        // 密码领取
                        showPasswordDialog(groupName, buzModeFlag);
                        return;
                    }
                }
                if (emGroup != null) {
                    enterGroupChat(emGroup);
                } else {
                    String errorMsg = "";
                    if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                        errorMsg = result.getErrorMsg();
                    }
                    ToastUtils2.showToast(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        };
        fetchGroupTask.execute(url);
    }

    /** 创建讨论组 */
    private void createDeptGroup(final String groupName, final int buzModeFlag, String checkInvite) {
        if (selPerson.list_dept.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }

        String url = null;
        int accountId = -1;
        ContactsDepartmentInfo deptInfo = selPerson.list_dept.get(0);
        // The -1 initial value is always replaced by the department's creator id.
        accountId = deptInfo.getCreatorid();

        String logos = null;
        ContactPersonInfo owner = ContactPersonInfoDao.getInstance(context).getPersonByUid(accountId + "");
        if (owner != null) {
            // Builds a one-element JSON array string by concatenation, e.g. pic p gives ["p"];
            // logos stays null when the creator is not stored locally.
            logos = "[\"" + owner.getPic() + "\"]";
        }

        // TYPE_DEPT uses the unit endpoint; TYPE_OTHER (and any other flag) uses the custom
        // endpoint with a fixed groupType of 103 in the extra JSON.
        if (buzModeFlag == TYPE_DEPT) {
            //单位
            url = ApiUrls.createUnitDeptChatGroupsUrl(accountId + "", groupName, deptInfo.getId(), checkInvite, logos);
        } else {
            //自定义
            url = ApiUrls.createCustomDeptChatGroupsUrl(accountId + "", groupName, deptInfo.getId(), checkInvite, logos, "{\"groupType\":103}");
        }

        AsyncTask<String, Void, EMGroup> createGroupTask = new AsyncTask<String, Void, EMGroup>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask makes background
            // writes visible to onPostExecute.
            private String errorMsg;

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected EMGroup doInBackground(String... urls) {
                if (urls == null) {
                    return null;
                }

                String url = urls[0];
                String result = NetworkUtils.getString(url);

                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(result);
                    // Only result 1 continues, with the new id under msg.groupid; a missing body
                    // or id returns null and shows an empty toast.
                    int status = json.optInt("result", 0);
                    if (status == 1) {
                        JSONObject body = json.optJSONObject("msg");
                        if (body == null) {
                            return null;
                        }
                        // 开始同步群组
                        String groupId = body.optString("groupid", null);
                        if (TextUtils.isEmpty(groupId)) {
                            return null;
                        }
                        EMGroup emGroup = null;
                        // Each try sleeps 2 s before fetching, so the group is looked up at 2, 4,
                        // 6, 8 and 10 s; after the fifth miss null is returned and the user sees a
                        // failure toast.
                        for (int i = 0; i < 5; i++) { // 最多尝试5次
                            SystemClock.sleep(2 * 1000);
                            emGroup = ChatManager.fetchGroup(groupId);
                            if (emGroup != null) {
                                break;
                            }
                        }
                        if (emGroup != null) {
                            ChatManager.saveGroup(emGroup);
                        }
                        return emGroup;
                    } else {
                        errorMsg = json.optString("errorMsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    int code = e.getErrorCode();
                    // On SDK error code 201 the ChatManager is refreshed; the task still returns
                    // null, so this attempt reports failure.
                    if (code == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).refresh();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(EMGroup result) {
                if (ActivityUtils.isFinishing(context)) {
                    return;
                }

                if (result != null) {
                    // A welcome message addressed to the group is stored locally only when the
                    // conversation is missing or empty, so repeated creation does not add
                    // duplicates.
                    EMConversation conversation = EMClient.getInstance().chatManager().
                            getConversation(result.getGroupId());
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage individual = InitMessageUtil.createWelcomeMessage();
                        individual.setTo(result.getGroupId());
                        ChatManager.saveMessage(individual);
                    }
                    enterGroupChat(result);
                } else {
                    String msg = "";
                    if (!TextUtils.isEmpty(errorMsg)) {
                        msg = errorMsg;
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        };

        createGroupTask.execute(url);
    }

    private TData<EMGroup> fetchGroup(String result) {
        // Starts the parse with a retry count of 0.
        return fetchGroupWithRetry(result, 0);
    }

    /** 获取EMGroup对象 */
    private TData<EMGroup> fetchGroupWithRetry(String result, int retryTimes) {
        TData<EMGroup> data = new TData<>();
        if (retryTimes > 2) {
            data.setResult(0);
            return data;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            int status = json.optInt("result", 0);
            data.setResult(status);
            if (status == 1) {
                JSONObject body = json.optJSONObject("data");
                String hxGroupId = body.optString("groupChatId");
                if (!TextUtils.isEmpty(hxGroupId)) {
                    EMGroup emGroup = null;
                    for (int i = 0; i < 5; i++) { // 最多尝试5次
                        SystemClock.sleep(2 * 1000);
                        emGroup = ChatManager.fetchGroup(hxGroupId);
                        if (emGroup != null) {
                            break;
                        }
                    }
                    if (emGroup != null) {
                        ChatManager.saveGroup(emGroup);
                        data.setData(emGroup);
                        return data;
                    } else {
                        data.setResult(0);
                        return data;
                    }
                }
            } else {
                data.setErrorMsg(json.optString("errorMsg"));
            }
        } catch (JSONException e) {
            data.setResult(0);
            e.printStackTrace();
        } catch (HyphenateException e) {
            data.setResult(0);
            e.printStackTrace();
            int code = e.getErrorCode();
            // Code 201 refreshes the ChatManager and returns result 0.
            if (code == 201) {
                ChatManager.getInstance(context.getApplicationContext()).refresh();
            } else if (code == 602) {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    return fetchGroupWithRetry(result, retryTimes + 1);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Posts a form to create a group from the whole selection: the optional name, department ids,
     * circle ids, member uids, user details for people without a usable uid, and a chatLogo array
     * holding the current user's picture. TYPE_DEPT selects the "0" variant of the create URL and
     * every other flag the "1" variant. Success then either sends an invite code (checkInvite) or
     * opens the chat.
     */
    public void createNewGroup(String groupName, boolean checkInvite, final int buzModeFlag) {
        // 组装群组参数
        List<String> fieldArray = new ArrayList<>();
        List<Object> valueArray = new ArrayList<>();
        AccountManager am = AccountManager.getInstance();
        final String uid = am.getCurrentAccount().getUid();
        if (!TextUtils.isEmpty(groupName)) {
            fieldArray.add("groupname");
            valueArray.add(groupName);
        }
        fieldArray.add("deptids");
        valueArray.add(deptIdsJson());
        fieldArray.add("circleIds");
        valueArray.add(circleIdsJson());
        fieldArray.add("members");
        valueArray.add(memberUidsJson());
        fieldArray.add("users");
        valueArray.add(userInfoJson());
        List<String> logos = new ArrayList<>();
        logos.add(AccountManager.getInstance().getCurrentAccount().getPic());
        fieldArray.add("chatLogo");
        Gson gson = GsonProvider.getGson();
        valueArray.add(gson.toJson(logos));

        final ArrayList parameters = ApiUrls.buildParams(fieldArray.toArray(new String[0]),
                valueArray.toArray(new Object[0]));
        final String url;
        if (buzModeFlag == TYPE_DEPT) {
            url = ApiUrls.createChatGroupsUrl(uid, "0");
        } else {
            url = ApiUrls.createChatGroupsUrl(uid, "1");
        }
        AsyncTask<String, Void, EMGroup> fetchGroupTask = new AsyncTask<String, Void, EMGroup>() {

            private String errorMsg;

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected EMGroup doInBackground(String... params) {
                // The params varargs are unused; the URL and form come from the enclosing method.
                String result = NetworkUtils.postString(url, parameters);

                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(result);
                    int status = json.optInt("result", 0);
                    if (status == 1) {
                        JSONObject body = json.optJSONObject("msg");
                        // 开始同步群组
                        String groupId = body.optString("groupid");
                        if (TextUtils.isEmpty(groupId)) {
                            return null;
                        }
                        EMGroup emGroup = null;
                        // Same polling as in createDeptGroup: up to five fetches, each after a 2 s
                        // sleep.
                        for (int i = 0; i < 5; i++) { // 最多尝试5次
                            SystemClock.sleep(2 * 1000);
                            emGroup = ChatManager.fetchGroup(groupId);
                            if (emGroup != null) {
                                break;
                            }
                        }
                        if (emGroup != null) {
                            ChatManager.saveGroup(emGroup);
                        }
                        return emGroup;
                    } else {
                        errorMsg = json.optString("errorMsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    int code = e.getErrorCode();
                    if (code == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).refresh();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(EMGroup result) {
                if (result != null) {
                    EMConversation conversation = EMClient.getInstance().chatManager().
                            getConversation(result.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage individual = InitMessageUtil.createWelcomeMessage();
                        individual.setFrom(uid);
                        individual.setTo(result.getGroupId());
                        ChatManager.saveMessage(individual);
                    }
                    if (checkInvite) {
                        sendInviteCode(result); // 发送群聊邀请码消息
                    } else {
                        enterGroupChat(result);
                    }
                } else {
                    String msg = "";
                    if (!TextUtils.isEmpty(errorMsg)) {
                        msg = errorMsg;
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        };
        fetchGroupTask.execute();
    }

    /**
     * Posts the current selection to an existing group's batch-add URL. The chatLogo field is sent
     * only when the group is stored locally and yields at least one avatar. Success reports 1,
     * failure toasts the server text and reports 0.
     */
    public void joinGroupById(final String hxGroupId) {
        // 组装群组参数
        List<String> fieldArray = new ArrayList<>();
        List<Object> valueArray = new ArrayList<>();
        fieldArray.add("deptids");
        valueArray.add(deptIdsJson());
        fieldArray.add("circleIds");
        valueArray.add(circleIdsJson());
        fieldArray.add("members");
        valueArray.add(memberUidsJson());
        fieldArray.add("users");
        valueArray.add(userInfoJson());
        List<String> logos = fetchGroupLogos(hxGroupId);
        if (logos != null && !logos.isEmpty()) {
            fieldArray.add("chatLogo");
            Gson gson = GsonProvider.getGson();
            valueArray.add(gson.toJson(logos));
        }

        final ArrayList parameters = ApiUrls.buildParams(fieldArray.toArray(new String[0]),
                valueArray.toArray(new Object[0]));
        final String url = ApiUrls.addUsersToGroupBatchUrl(hxGroupId);
        AsyncTask<String, Void, EMGroup> fetchGroupTask = new AsyncTask<String, Void, EMGroup>() {

            private String errorMsg;

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected EMGroup doInBackground(String... params) {
                String result = NetworkUtils.postString(url, parameters);

                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(result);
                    int status = json.optInt("result", 0);
                    // Status 2 is also accepted; its msg text is kept and shown as a long toast
                    // once the group has been fetched. If the group is never fetched, that same
                    // text becomes the failure toast.
                    if (status == 1 || status == 2) {
                        // 开始同步群组
                        EMGroup emGroup = null;
                        for (int i = 0; i < 5; i++) { // 最多尝试5次
                            SystemClock.sleep(2 * 1000);
                            emGroup = ChatManager.fetchGroup(hxGroupId);
                            if (emGroup != null) {
                                break;
                            }
                        }
                        if (emGroup != null) {
                            ChatManager.saveGroup(emGroup);
                        }
                        if (status == 2) {
                            errorMsg = json.optString("msg");
                        }
                        return emGroup;
                    } else {
                        errorMsg = json.optString("errorMsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(EMGroup result) {
                if (result != null) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils2.showLongToast(context, errorMsg);
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                } else {
                    String msg = "";
                    if (!TextUtils.isEmpty(errorMsg)) {
                        msg = errorMsg;
                    }
                    ToastUtils2.showToast(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        };
        fetchGroupTask.execute();
    }

    /**
     * Asks the server to add the current user to the given group, then polls for it as the create
     * paths do. Unlike the other methods, the callback receives a TData with result 1, or result 0
     * plus errorMsg, rather than a bare int. Nothing runs, and the callback is not called, when
     * the account is incomplete.
     */
    public void syncGroup(final String groupId) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isAccountIncomplete()) {
            return;
        }
        final String url = ApiUrls.addUserToChatGroupUrl(groupId);
        AsyncTask<String, Void, EMGroup> fetchGroupTask = new AsyncTask<String, Void, EMGroup>() {

            private String errorMsg;

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected EMGroup doInBackground(String... params) {
                String result = null;
                try {
                    // requestString may throw; the exception is logged and the empty result
                    // returns null, so the callback gets result 0 with an empty message.
                    result = NetworkUtils.requestString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(result)) {
                    return null;
                }

                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(result);
                    int status = json.optInt("result", 0);
                    if (status == 1 || status == 2) {
                        // 开始同步群组
                        EMGroup emGroup = null;
                        for (int i = 0; i < 5; i++) { // 最多尝试5次
                            SystemClock.sleep(2 * 1000);
                            emGroup = ChatManager.fetchGroup(groupId);
                            if (emGroup != null) {
                                break;
                            }
                        }
                        if (emGroup != null) {
                            ChatManager.saveGroup(emGroup);
                        }
                        // Status 2 counts as success; its msg is shown as a long toast before the
                        // callback gets result 1.
                        if (status == 2) {
                            errorMsg = json.optString("msg");
                        }
                        return emGroup;
                    } else {
                        errorMsg = json.optString("errorMsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(EMGroup result) {
                TData<EMGroup> data = new TData<EMGroup>();
                if (result != null) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils2.showLongToast(context, errorMsg);
                    }
                    data.setResult(1);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                } else {
                    String msg = "";
                    if (!TextUtils.isEmpty(errorMsg)) {
                        msg = errorMsg;
                    }
                    data.setResult(0);
                    data.setErrorMsg(msg);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }
            }
        };
        fetchGroupTask.execute();
    }

    /** 选中单人时，打开单聊 */
    private void openPersonChat(ContactPersonInfo person) {
        int code2 = extras.getInt(CommonCodes.EXTRA_FROM2);
        int code = extras.getInt(CommonCodes.EXTRA_FROM);
        if (code2 == CommonCodes.CODE_6 || code == CommonCodes.CODE_6) {
            ArrayList chatMessageBodyList = extras.getParcelableArrayList("chatMessageBodyList");
            List attachmentList = extras.getParcelableArrayList("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                final ForwardTask task = new ForwardTask(context);
                task.setTargetPerson(person);
                task.forward(attachmentList, chatMessageBodyList,
                        createForwardCallback(task));

            } else {
                final ForwardTask task = new ForwardTask(context);
                task.setTargetPerson(person);
                // Without attachments only the message list is forwarded; it may be null if the
                // extras carry no chatMessageBodyList.
                task.forwardMessages(chatMessageBodyList,
                        createForwardCallback(task));
            }
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putParcelable("personInfo", person);
            intent.putExtras(extras); // Bundle对象
            context.startActivity(intent);
            if (callback != null) {
                callback.onPostExecute(1);
            }
        }
    }

    /**
     * Maps forward results to user feedback. 1 records the target in the forward history, and 6
     * and 7 get specific toasts. The callback always gets 1 afterwards, whatever the forward
     * result was.
     */
    private TaskCallback createForwardCallback(final ForwardTask task) {
        return new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // This is an identity comparison with the autoboxed 1, which matches when result
                // was boxed through Integer.valueOf, as Java autoboxing does.
                if (result == (Object) 1) {
                    new ForwardHistoryManager().addConversation(context, task.getTarget()); // 更新历史记录
                    ToastUtils2.showToast(context, "");
                } else if (result.equals(2)) {
                    ToastUtils2.showToast(context, "");
                } else if (result.equals(6)) {
                    ToastUtils2.showToast(context, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.showToast(context, "不能跟自己聊天");
                }
                if (callback != null) {
                    callback.onPostExecute(1);
                }
            }
        };
    }

    /** 选中一个群组时，如果是来自转发，直接发送；反之，打开群详情 */
    private void openGroupChat(EMGroup group) {
        int code2 = extras.getInt(CommonCodes.EXTRA_FROM2);
        if (code2 == CommonCodes.CODE_6) {
            // 转发消息
            forwardMessages(group);
        } else {
            Intent intent = new Intent(context, ConversationNewGroupDetailActivity.class);
            intent.putExtra("imGroupName", group.getGroupId());
            context.startActivity(intent);
        }
    }

    /**
     * Sets showQRCode to 1 on the group, then in the update callback, whatever its result, opens
     * the group detail and reports 1 after 1500 ms, unless EXTRA_FROM is CODE_44. In that case
     * nothing is opened, and the caller has already received the invite data from sendInviteCode.
     * A JSONException from building params reports 0.
     */
    private void sendInviteAndOpen(ConversationManager manager, final EMGroup conversation) {
        JSONObject params = new JSONObject();
        try {
            params.put("showQRCode", 1);
            manager.updateGroupInfo(conversation.getGroupId(), params, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    int code = extras.getInt(CommonCodes.EXTRA_FROM);
                    if (code == CommonCodes.CODE_44) {
                        // 分享群聊邀请时不打开群详情
                        return;
                    }
                    openGroupChat(conversation);
                    if (callback != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPostExecute(1);
                            }
                        }, 1500);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void sendInviteCode(EMGroup conversation) {
        final ConversationManager manager = ConversationManager.getInstance(context);
        final EMGroup conversationN = conversation;
        List<String> logos = new ArrayList<>();
        logos.add(AccountManager.getInstance().getCurrentAccount().getPic());
        try {
            String groupName = manager.getGroupTitle(conversation);
            String url = ApiUrls.createChatGroupInviteCodeUrl(conversation.getGroupId(), groupName, logos, 0);
            JsonTask<ImInviteCodeInfo> jsonTask = new JsonTask<>(context, url, ImInviteCodeInfo.class, new TaskCallbackAdapter() {
                @SuppressWarnings("unchecked")
                @Override
                public void onPostExecute(Object result) {
                    int code = extras.getInt(CommonCodes.EXTRA_FROM);
                    TData<ImInviteCodeInfo> data = (TData<ImInviteCodeInfo>) result;
                    if (data.getResult() == 1) {
                        sendInviteAndOpen(manager, conversationN);
                        if (code == CommonCodes.CODE_44) {
                            if (callback != null) {
                                callback.onPostExecute(data.getData());
                            }
                        }
                    } else {
                        if (code == CommonCodes.CODE_44) {
                            if (callback != null) {
                                callback.onPostExecute(0);
                            }
                        } else {
                            openGroupChat(conversationN);
                            if (callback != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPostExecute(1);
                                    }
                                }, 1500);
                            }
                        }
                    }
                }
            });
            // Runs on AsyncTask's thread pool instead of the serial executor that execute() uses
            // elsewhere in this class.
            jsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 打开会话界面 */
    private void enterGroupChat(EMGroup group) {
        // CODE_6 in EXTRA_FROM2 forwards the pending content into the group instead of opening it.
        // Otherwise the listener and then the callback are notified before ChattingActivity starts
        // with the group id in extras.
        int code2 = extras.getInt(CommonCodes.EXTRA_FROM2);
        if (code2 == CommonCodes.CODE_6) {
            // 转发消息
            forwardMessages(group);
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putString("imGroupName", group.getGroupId());
            intent.putExtras(extras); // Bundle对象
            if (listener!=null) {
                listener.onGroupCreated(group);
            }
            if (callback != null) {
                callback.onPostExecute(1);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Messages and attachments are forwarded as two independent ForwardTasks. When both are
     * present the callback gets 1 twice; when neither is present no task starts and the callback
     * is not notified.
     */
    private void forwardMessages(EMGroup conversation) {
        ArrayList chatMessageBodyList = extras.getParcelableArrayList("chatMessageBodyList");
        if (chatMessageBodyList != null && !chatMessageBodyList.isEmpty()) {
            final ForwardTask task = new ForwardTask(context);
            task.setTargetGroup(conversation);
            task.forwardMessages(chatMessageBodyList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryManager().addConversation(context, task.getTarget()); // 更新历史记录
                        ToastUtils2.showToast(context, "");
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(context, "");
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
        // 转发附件
        List attachmentList = extras.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            final ForwardTask task = new ForwardTask(context);
            task.setTargetGroup(conversation);
            task.forwardAttachments(attachmentList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryManager().addConversation(context, task.getTarget()); // 更新历史记录
                        ToastUtils2.showToast(context, "");
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(context, "");
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
    }

    private JSONArray deptIdsJson() {
        JSONArray jsonArray = new JSONArray();
        for (ContactsDepartmentInfo dept : selPerson.list_dept) {
            jsonArray.put(dept.getId());
        }
        return jsonArray;
    }

    /**
     * Returns the id of the last selected department, or "" when none is selected.
     */
    private String lastDeptId() {
        String lastId = "";
        for (ContactsDepartmentInfo dept : selPerson.list_dept) {
            lastId = dept.getId();
        }
        return lastId;
    }

    private JSONArray circleIdsJson() {
        JSONArray jsonArray = new JSONArray();
        for (Group group : selPerson.list_group) {
            jsonArray.put(group.getId());
        }
        return jsonArray;
    }

    /**
     * Skips people of type 4 and people with an empty uid. A uid of "-1" is not skipped here, yet
     * userInfoJson also lists that person, so such a person appears in both arrays.
     */
    private JSONArray memberUidsJson() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo person : selPerson.list_person) {
            if (person.getType() != 4) {
                if (!TextUtils.isEmpty(person.getUid())) {
                    jsonArray.put(person.getUid());
                }
            }
        }
        return jsonArray;
    }

    /**
     * The complement of memberUidsJson: only people of type 4, or with an empty or "-1" uid, are
     * sent as email, phone and name, with the name repeated as nick. A JSONException drops that
     * person only.
     */
    private JSONArray userInfoJson() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (ContactPersonInfo person : selPerson.list_person) {
            // 类型为4或缺少用户id
            if (person.getType() == 4 || (TextUtils.isEmpty(person.getUid())
                    || "-1".equals(person.getUid()))) {
                jsonObject = new JSONObject();
            } else {
                continue; // 用户id存在，直接利用编码，不用上传用户信息
            }

            try {
                jsonObject.put("email", person.getEmail());
                jsonObject.put("phone", person.getPhone());
                jsonObject.put("name", person.getName());
                jsonObject.put("nick", person.getName());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    // 获取群组所有头像
    private List<String> fetchGroupLogos(String hxGroupId) {
        // Returns null when the group is not stored locally, which makes joinGroupById leave out
        // chatLogo.
        EMGroup emGroup = ChatManager.getLocalGroup(hxGroupId);
        if (emGroup == null) {
            return null;
        }
        return ConversationManager.getInstance(context).buildGroupAvatars(emGroup, new ArrayList<String>());
    }

    /**
     * Must be set before a group chat is entered to be notified; enterGroupChat reads it at that
     * moment.
     */
    public void setListener(GroupCreatedListener listener) {
        this.listener = listener;
    }
}

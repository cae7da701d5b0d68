/*
 * Footer for a one-to-one conversation's info screen, offering clear-history and search-history
 * actions for one contact. init inflates the layout, routes clicks on the clear text and the
 * optional search layout to this view's onClick, and reads the current uid. setPersonData must
 * supply the contact first, because both actions use its uid as the conversation id. Clearing asks
 * for confirmation, deletes the chat conversation through ChatManager when a local one exists, and
 * shows a toast either way.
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

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ConversationPersonFooter extends RelativeLayout implements View.OnClickListener {

    /**
     * Protected so subclasses overriding init or bindViews can reach the shared state.
     */
    protected Context context;
    protected View rootView;

    private TextView clearRecordText;

    public ViewGroup clearRecordLayout;
    public ViewGroup searchRecordLayout;

    private ContactPersonInfo personInfo;
    private Handler handler = new Handler();
    protected ConversationManager messageManager;
    protected ContactPersonInfoDao contactsManager;
    protected String currentUid;
    private ConversationOperateListener operateListener;

    public ConversationPersonFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationPersonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationPersonFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Protected and called from every constructor; getCurrentAccount() is dereferenced unchecked,
     * so a signed-in account is required.
     */
    protected void init(Context context) {
        this.context = context;
        messageManager = ConversationManager.getInstance(this.context);
        contactsManager = ContactPersonInfoDao.getInstance(this.context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_person_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    protected void bindViews(View view) {
        clearRecordText = (TextView) view.findViewById(R.id.tvClearChatRecord);
        clearRecordLayout = (ViewGroup) view.findViewById(R.id.vgClearChatRecord);
        searchRecordLayout = (ViewGroup) view.findViewById(R.id.vgSearchChatRecord);

        // The click target for clearing is the text view, not clearRecordLayout, because onClick
        // matches on clearRecordText.
        clearRecordText.setOnClickListener(this);
        // The layout may lack the search row; if so, only clearing is wired.
        if (searchRecordLayout != null) {
            searchRecordLayout.setOnClickListener(this);
        }
    }

    /**
     * A null contact is ignored; both click actions read personInfo, so this must run before
     * either one is tapped.
     */
    public void setPersonData(final ContactPersonInfo personInfo) {
        if (personInfo == null) {
            return;
        }
        this.personInfo = personInfo;

        clearRecordLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Matching is by view identity; clicks from any other view do nothing.
        if (v == clearRecordText) {
            showClearConfirmDialog();
        } else if (v == searchRecordLayout) {
            openChatRecordSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        // The contact's uid is passed as the conversation id, the same id clearChatRecord deletes
        // by.
        intent.putExtra("conversationId", personInfo.getUid());
        getContext().startActivity(intent);
    }

    /**
     * 清空聊天记录确认对话框
     */
    private void showClearConfirmDialog() {
        ConfirmDialog confirmDialogBuilder = new ConfirmDialog(context);
        confirmDialogBuilder
                .setMessage(R.string.comment_clear_message)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecord();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        confirmDialogBuilder.show();
    }

    private void clearChatRecord() {
        String chatId = personInfo.getUid();
        // An empty uid or no local conversation skips the deletion, but the toast below still
        // reports the history as cleared.
        if (!TextUtils.isEmpty(chatId)) {
            // This lookup only checks that a local single-chat conversation exists; the deletion
            // itself goes through ChatManager with the same id.
            EMConversation chatConversation = EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.Chat);
            if (chatConversation != null) {
                ChatManager.deleteChatConversation(getContext(), chatId);
            }
        }
        ToastUtils2.showText(getContext(), "聊天记录已清空");
    }

    public interface ConversationOperateListener {
        void onOperate();
    }

    public void setConversationOperateListener(ConversationOperateListener listener) {
        this.operateListener = listener;
    }


}

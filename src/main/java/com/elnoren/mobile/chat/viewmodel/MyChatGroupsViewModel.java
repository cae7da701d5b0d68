/*
 * Holds the group conversation list for a screen and runs destroy or leave operations on groups.
 * loadConversations picks the source for the conversations mediator from ConversationManager: the
 * full group list when the filter is empty, and a filtered observation otherwise.
 * destroyOrLeaveGroup calls the chat SDK on a background executor that all instances share. On
 * success it removes the group from the current list on the main thread; on failure it posts a
 * failure Result to operationResult.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.LiveDataMediator;
import com.gartetor.loader.Result;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.Executor;

public class MyChatGroupsViewModel extends AndroidViewModel {

    /**
     * Static, so every instance in the process shares it: only the first loadAllConversations call
     * after process start sets the extra source.
     */
    private static boolean isFirstLoad = true;

    /**
     * A single executor shared by all instances; it runs the blocking SDK calls in
     * destroyOrLeaveGroup.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    private LiveDataMediator<List<ConversationInfo>> conversations;
    private MutableLiveData<Result<String>> operationResult;

    public MyChatGroupsViewModel(@NonNull Application application) {
        super(application);
        conversations = new LiveDataMediator<>();
        operationResult = new MutableLiveData<>();
    }

    public LiveDataMediator<List<ConversationInfo>> getConversations() {
        return conversations;
    }

    public MutableLiveData<Result<String>> getOperationResult() {
        return operationResult;
    }

    /**
     * A null or empty filter loads all groups; any other text switches the source to a filtered
     * observation.
     */
    public void loadConversations(String filter) {
        if (TextUtils.isEmpty(filter)) {
            loadAllConversations();
        } else {
            searchConversations(filter);
        }
    }

    private void loadAllConversations() {
        conversations.setSource(ConversationManager.getInstance(getApplication()).refreshGroupsLive(false, true));
        // On the first load only, a second source from refreshGroupsLive, with its first flag set
        // to true, is set right after the first one. The flag is then cleared, so later loads skip
        // this step.
        if (isFirstLoad) {
            conversations.setSource(ConversationManager.getInstance(getApplication()).refreshGroupsLive(true, true));
            isFirstLoad = false;
        }
    }

    private void searchConversations(String filter) {
        conversations.setSource(ConversationManager.getInstance(getApplication()).observeGroups(filter, true));
    }

    /**
     * Removes only the first entry whose id matches. It edits the list held by the mediator in
     * place, then calls setValue with that same list so observers are notified. A null list or an
     * empty id does nothing. destroyOrLeaveGroup posts this call to the main looper.
     */
    public void removeConversation(String conversationId) {
        if (conversations.getValue() == null || TextUtils.isEmpty(conversationId))
            return;
        List<ConversationInfo> infoList = conversations.getValue();
        for (int i = 0; i < infoList.size(); i++) {
            if (TextUtils.equals(conversationId, infoList.get(i).getId())) {
                infoList.remove(i);
                conversations.setValue(infoList);
                return;
            }
        }
    }

    /**
     * destroy selects destroyGroup, otherwise leaveGroup; both run off the main thread. On success
     * the removal is posted to the main looper. On a HyphenateException a Result with status 0 is
     * sent through postValue, which can be called from the worker thread.
     */
    public void destroyOrLeaveGroup(String groupId, boolean destroy) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (destroy)
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    else
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            removeConversation(groupId);
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Result<String> result = new Result<>();
                    result.setStatus(0);
                    result.setMessage("操作失败！");
                    operationResult.postValue(result);
                }
            }
        });
    }
}

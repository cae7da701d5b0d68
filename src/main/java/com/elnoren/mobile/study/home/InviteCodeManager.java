/*
 * Keeps a cached list of invite codes in preferences for each account, refreshes it from
 * InviteCodeRepository and tells registered callbacks when it changes or when a request fails.
 * fetchInviteCodes sends the current account's uid to the repository. On success it fills in a
 * null data object or list, stores the data with saveData and calls notifyDataChanged; on failure
 * it passes a message to dispatchError. updateInviteCode and removeInviteCode read the cache with
 * loadData, change the list, save it and notify. Callbacks are keyed by LifecycleOwner and dropped
 * on ON_DESTROY; the other methods forward verification requests or start the invite-code
 * activities.
 */
package com.elnoren.mobile.study.home;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.ErrorMessageUtil;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.util.ThrowingSupplier;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InviteCodeManager {
    private static final String PREF_KEY_INVITE_CODE = "inviteCode";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static InviteCodeManager instance;
    /**
     * Handler bound to the main looper; removeCallback posts map removals to it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so callbacks are notified in the order they were registered; there
     * is one callback per owner, and a later put for the same owner replaces it.
     */
    private Map<LifecycleOwner, InviteCodeCallback> observers;
    /**
     * True while a fetch is in flight; set under the class lock and cleared in both result paths,
     * so repeated fetchInviteCodes calls send no second request meanwhile.
     */
    private boolean requesting;

    /**
     * The null check is repeated inside the lock so that two threads passing the first check
     * together still create only one instance.
     */
    public static InviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (InviteCodeManager.class) {
                if (instance == null) {
                    instance = new InviteCodeManager();
                }
            }
        }
        return instance;
    }

    private InviteCodeManager() {
        observers = new LinkedHashMap<>();
    }

    private static final String PREF_KEY_DATA = "data";

    /**
     * Guests share the fixed name "inviteCode", while a signed-in account with puid "42" gets
     * "inviteCode_42". This name is passed to PreferencesUtil, with PREF_KEY_DATA as the entry
     * inside it, so each account keeps its own cache.
     */
    private String getCacheKey() {
        return !AccountManager.getInstance().isGuest() ?
                "inviteCode_" + AccountManager.getInstance().getAccount().getPuid() : PREF_KEY_INVITE_CODE;
    }

    /**
     * Clears only the group for the current account or the guest, as resolved at call time.
     */
    public void clearCache(@NonNull Context context) {
        PreferencesUtil.clearPreferences(context, getCacheKey());
    }

    /**
     * Does nothing if this exact callback is already mapped to the owner. Otherwise it attaches a
     * lifecycle observer that unregisters on ON_DESTROY and then stores the mapping; each such
     * call adds one more lifecycle observer.
     */
    public void addCallback(LifecycleOwner owner, InviteCodeCallback observer) {
        if (observers.get(owner) != observer) {
            //noinspection ConstantConditions
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    // The removal is posted, and this observer detaches itself so it gets no
                    // further events.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeCallback(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
            observers.put(owner, observer);
        }
    }

    /**
     * The removal runs later on the main thread, so a callback that unregisters while
     * notifyDataChanged or dispatchError is iterating the map does not change the map during that
     * loop.
     */
    public void removeCallback(LifecycleOwner owner) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Map.Entry<LifecycleOwner, InviteCodeCallback>> it = observers.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<LifecycleOwner, InviteCodeCallback> entry = it.next();
                    // Owners are matched by identity, and the loop stops at the first match.
                    if (entry.getKey() == owner) {
                        it.remove();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Calls onDataLoaded on each non-null callback in registration order; the data itself is not
     * passed.
     */
    private void notifyDataChanged() {
        for (InviteCodeCallback observer : observers.values()) {
            if (observer != null) {
                observer.onDataLoaded();
            }
        }
    }

    /**
     * Stops at the first callback whose onError returns true, so callbacks registered after it
     * never see that error.
     */
    private void dispatchError(String error) {
        for (InviteCodeCallback observer : observers.values()) {
            //noinspection SimplifiableIfStatement
            if (observer != null && observer.onError(error)) {
                break;
            }
        }
    }

    /**
     * result, which holds an empty list, is returned when no JSON is stored or it is blank, and it
     * is also the first argument to RunUtil.getOrElse.
     */
    public InviteCodeData loadData(@NonNull final Context context) {
        final InviteCodeData result = new InviteCodeData();
        result.setList(new ArrayList<>());
        return RunUtil.getOrElse(result, new ThrowingSupplier<InviteCodeData>() {
            @Override
            public InviteCodeData get() throws Throwable {
                String json = PreferencesUtil.getString(context, getCacheKey(), PREF_KEY_DATA, null);
                if (EmptyUtil.isNotBlank(json)) {
                    InviteCodeData data = GsonProvider.fromJson(json, InviteCodeData.class);
                    // Stored JSON may lack the list, so a non-null list is set here for
                    // updateInviteCode and removeInviteCode to iterate.
                    if (data.getList() == null) {
                        data.setList(new ArrayList<InviteCode>());
                    }
                    return data;
                }
                return result;
            }
        });
    }

    /**
     * Nothing is written when there is no account or when it is no longer the current account, so
     * callers may pass the current account without checking it.
     */
    private void saveData(Context context, Account account, InviteCodeData data) {
        Account current = AccountManager.getInstance().getAccount();
        // The key comes from the current account, so comparing uids keeps data fetched for one
        // account from being written under another account's key.
        if (account != null && current != null && Objects.equals(account.getUid(), current.getUid())) {
            PreferencesUtil.putString(context, getCacheKey(), PREF_KEY_DATA, new Gson().toJson(data));
        }
    }

    /**
     * Uses the application context for the later save, so the callback does not hold on to the
     * caller's context. The first check of requesting skips the lock; the second check inside the
     * lock decides. With no account, it returns without setting requesting.
     */
    @MainThread
    public void fetchInviteCodes(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext();
        if (requesting) {
            return;
        }
        final Account account;
        synchronized (InviteCodeManager.class) {
            if (requesting) {
                return;
            }
            account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }
            requesting = true;
        }
        InviteCodeRepository.getInstance().fetchInviteCodeData(account.getUid(), new ResultCallback<Data<InviteCodeData>>() {
            @Override
            public void onSuccess(Data<InviteCodeData> data) {
                requesting = false;
                // Only result 1 counts as success; any other value passes the server's errorMsg to
                // the callbacks.
                if (data.getResult() == 1) {
                    if (data.getData() == null) {
                        data.setData(new InviteCodeData());
                    }
                    if (data.getData().getList() == null) {
                        data.getData().setList(new ArrayList<InviteCode>());
                    }
                    saveData(appContext, account, data.getData());
                    notifyDataChanged();
                } else {
                    dispatchError(data.getErrorMsg());
                }
            }

            @Override
            public void onError(Throwable error) {
                requesting = false;
                dispatchError(ErrorMessageUtil.getErrorMessage(appContext, error));
            }
        });
    }

    /**
     * Example: the list is [A active, B] and the code passed is B2 with B's dwcode; the result is
     * [A inactive, B2]. A new code C gives [C, A inactive, B]. Only the first active entry is
     * cleared, and the passed object is stored as given.
     */
    public void updateInviteCode(Context context, InviteCode inviteCode) {
        InviteCodeData data = InviteCodeManager.getInstance().loadData(context);
        List<InviteCode> list = data.getList();
        //先取消原来的激活码
        for (InviteCode code : list) {
            if (code.getIsActive() == 1) {
                code.setIsActive(0);
                break;
            }
        }
        //然后替换相同的邀请码，没有则添加到顶部
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            InviteCode code = list.get(i);
            if (Objects.equals(code.getDwcode(), inviteCode.getDwcode())) {
                list.set(i, inviteCode);
                flag = true;
                break;
            }
        }
        if (!flag) {
            list.add(0, inviteCode);
        }
        saveData(context, AccountManager.getInstance().getAccount(), data);
        notifyDataChanged();
    }

    /**
     * A null owner or code returns at once, and the observer is never called.
     */
    public void requestInviteCode(final LifecycleOwner o, String invitationCode, Observer<ApiResponse<InviteCodeResult>> observer) {
        if (o == null || invitationCode == null) {
            return;
        }
        InviteCodeRepository.getInstance().verifyInviteCode(o, invitationCode, observer);
    }

    /**
     * Same guard as requestInviteCode; the account type and paging values are passed through
     * unchanged.
     */
    public void requestInviteCodePage(final LifecycleOwner o, String invitationCode, int accountType, int refreshPage, int refreshSize, Observer<ApiResponse<InviteCodeResult>> observer) {
        if (o == null || invitationCode == null) {
            return;
        }
        InviteCodeRepository.getInstance().verifyInviteCode(o, invitationCode, accountType, refreshPage, refreshSize, observer);
    }

    /**
     * Forwards to quitInviteCode; a null owner or account id returns without calling the observer.
     */
    public void requestData(final LifecycleOwner o, String accountId, Observer<ApiResponse<Data>> observer) {
        if (o == null || accountId == null) {
            return;
        }
        InviteCodeRepository.getInstance().quitInviteCode(o, accountId, observer);
    }

    /**
     * Removes only the first entry with a matching dwcode. It saves and notifies only when a match
     * is found, so an unknown code writes nothing and fires no callbacks.
     */
    public void removeInviteCode(Context context, String inviteCode) {
        InviteCodeData data = loadData(context);
        for (Iterator<InviteCode> it = data.getList().iterator(); it.hasNext(); ) {
            InviteCode code = it.next();
            if (Objects.equals(code.getDwcode(), inviteCode)) {
                it.remove();
                saveData(context, AccountManager.getInstance().getAccount(), data);
                notifyDataChanged();
                break;
            }
        }
    }

    //验证邀请码
    public void openValidation(Activity activity, Account unitInfo, int accountType, String inviteCode) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", unitInfo);
        intent.putExtra("inviteCode", inviteCode);
        // The result returns to this activity's onActivityResult under request code 886.
        activity.startActivityForResult(intent, 886);
    }

    //跳转到填写邀请码界面
    public void openInvitationPage(Activity activity) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // The "fromWhere" extra above is fixed to "home_update" for every caller of this method.
        activity.startActivityForResult(intent, 889);
    }

    //打开完善信息界面
    public void openCompleteInfoPage(final Activity activity, final InviteCodeResultData resultData) {
        // Falls back to a fixed title when the description is empty; accountType is always 0 here,
        // and the hint is passed even when null.
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                String title = resultData.getDes();
                if (StringUtils.isEmpty(title)) {
                    title = "请完善信息";
                }
                String hint = resultData.getField();
                Intent intent = new Intent(activity, CompleteValueActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("hint", hint);
                intent.putExtra("inviteCode", resultData.getInvitecode());
                intent.putExtra("accountType", 0);
                activity.startActivityForResult(intent, 885);
            }
        });
    }
}

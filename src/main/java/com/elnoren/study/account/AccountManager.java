/*
 * Keeps the app's single login state: the account read from AccountStorage or a shared guest
 * placeholder, a flag for a login in flight, and lifecycle-bound listener registries. Logins start
 * in doLoginWithCode, loginFanya, continueLogin or loginByUrl, which set loginProcessing under the
 * class lock and hand a callback to PassportClient. applyAccount takes a fetched account, saves
 * it, clears the flag and notifies auth listeners and any waiting DismissCallback. logout clears
 * storage and cookies between two listener notifications. init must run before getInstance returns
 * anything, and on first creation it runs a one-time cleanup for versions below 4.1; many public
 * methods are aliases forwarding to these paths.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.MainThread;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.web.CookieHelper;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.util.ThrowingSupplier;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.old.CookieDomainStore;
import com.elnoren.study.account.old.CookieResetInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@NBSInstrumented
public class AccountManager {
    /**
     * Tells a LoginCallback which path started the login: continueLogin passes CONTINUE and
     * loginByUrl passes URL_CERTIFICATION.
     */
    enum LoginMethod {
        INPUT, CONTINUE, URL_CERTIFICATION
    }

    // Constants
    public static final String GUEST_NAME = "guest";

    /**
     * Blank marker used for the guest account's uid, puid and fid; isAccountIncomplete treats a
     * uid or puid equal to it as missing, so the guest always counts as incomplete.
     */
    public static final String EMPTY_VALUE = "";
    public static final String EMPTY_PUID = EMPTY_VALUE;
    public static final String EMPTY_FID = EMPTY_VALUE;

    /**
     * Preference group and keys for the one-time cleanup: clean5 records that it ran,
     * deleteCookies holds the JSON report of the WebView cookie file deletion.
     */
    private static final String CLEAR_OLD_DATA_GROUP = "clearOldAccountData";
    private static final String CLEAN_FLAG_KEY = "clean5";
    private static final String COOKIE_DELETE_KEY = "deleteCookies";

    // Singleton instance
    private static AccountManager instance;

    // Main context
    private Application appContext;
    /**
     * Opens login pages and URLs; launchFidLogin, launchDefaultLogin and startLogin skip their
     * step when it is null.
     */
    private ExtendedAccountHandler loginHandler;

    // Login state flags
    private boolean loggedIn;
    /**
     * Set while a login request is in flight; each login start checks it before and again inside
     * the class lock so only one request runs, and isLoggedIn skips its storage check while it is
     * set. applyAccount clears it after saving an account.
     */
    private boolean loginProcessing;
    private boolean tempLock;

    // Guest account
    private Account guestAccount;

    /**
     * Captcha listener set by requestCaptcha and read through getCookieCallback; an owner's
     * destroy clears it only if it was not replaced since.
     */
    private AccountListener cookieCallback;
    protected AccountHandler accountListener;
    /**
     * Listener for the running login, set by each login start and handed out through
     * getLoginCallback; resetLoginCallback and the owner's destroy clear it.
     */
    private LoginListener loginCallback;

    /**
     * Cache for getCurrentAccount; refreshAccount nulls it so storage is read again.
     */
    private Account currentAccount;

    // Dependencies
    private ValueProvider configProvider;
    /**
     * Built once in the constructor and passed to the PassportClient callbacks, so every request
     * of one kind shares the same helper instance.
     */
    private LoginListenerProxy cookieStore;
    private ForwardingAccountListener syncWorker;
    private DefaultAccountHandler loginRequester;
    private PassportClient passportClient;

    /**
     * The one callback waiting for a login to finish; applyAccount runs and clears it, a new wait
     * replaces it, and startLogin, openLoginUrl, loginFanya and logout drop it, so only the latest
     * waiter runs.
     */
    private DismissCallback pendingCallback;

    // Listener registries
    private LinkedHashMap<LifecycleOwner, StatusCallback> authListeners = new LinkedHashMap<>();
    /**
     * One-shot FinishCallbacks: notifyAccountListeners runs them and then empties the map.
     */
    private LinkedHashMap<LifecycleOwner, FinishCallback> accountListeners = new LinkedHashMap<>();
    /**
     * CompletionCallbacks run by updateAccount after it saves the account; a HashMap, so their
     * order is not fixed.
     */
    private Map<LifecycleOwner, CompletionCallback> logoutListeners = new HashMap<>();

    // Cookie sync state
    private boolean needSync;
    /**
     * Cookies from the saved domain list that the cleanup queued when no account was stored;
     * syncPendingCookies writes them, and needSync lets continueLogin proceed without a stored
     * account.
     */
    private List<String> pendingCookies = new ArrayList<>();

    /**
     * Only init calls this; the provider is null when the two-argument init is used.
     */
    private AccountManager(Application context, ExtendedAccountHandler handler, ValueProvider provider) {
        this.appContext = context;
        this.loginHandler = handler;
        this.configProvider = provider;
        this.cookieStore = new LoginListenerProxy();
        this.syncWorker = new ForwardingAccountListener();
        this.loginRequester = new DefaultAccountHandler();
        this.passportClient = new PassportClient();
    }

    /**
     * Same as the three-argument init with no ValueProvider, so the cleanup treats the version as
     * 1.0.
     */
    public static AccountManager init(Application application, ExtendedAccountHandler handler) {
        return init(application, handler, null);
    }

    /**
     * Double-checked creation under the class lock: only the first call builds the instance and
     * runs clearOldCookies; later calls ignore their arguments and return that same instance.
     */
    public static AccountManager init(Application application, ExtendedAccountHandler handler, ValueProvider provider) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(application, handler, provider);
                    instance.clearOldCookies();
                }
            }
        }
        return instance;
    }

    // One-time cleanup of account data and WebView cookies left by older app versions
    private synchronized void clearOldCookies() {
        // Without a provider the version is taken as 1.0, which is below 4.1, so the cleanup still
        // runs.
        String version = configProvider != null ? configProvider.getValue() : "1.0";
        if (!isOldVersion(version)) {
            return;
        }
        // The done flag is written before any work, so the cleanup is not retried on later starts
        // even if a step throws.
        boolean isCleared = PreferencesUtil.getBoolean(appContext, CLEAR_OLD_DATA_GROUP, CLEAN_FLAG_KEY, false);
        if (!isCleared) {
            PreferencesUtil.putBoolean(appContext, CLEAR_OLD_DATA_GROUP, CLEAN_FLAG_KEY, true);
            pendingCookies.clear();
            needSync = false;
            // Decides whether the WebView cookie files get deleted at the end.
            boolean isSafeToDelete = true;
            // With a stored account: more than three cookies for the sign-on site keeps the
            // session and its cookie files, otherwise the stored puid and prefs are dropped.
            // Without one: a saved domain list of more than three entries is queued for
            // syncPendingCookies and flagged for continueLogin.
            if (AccountStorage.getAccount(appContext) != null) {
                if (CookieHelper.getCookies("https://sso.campus.example/").size() > 3) {
                    isSafeToDelete = false;
                } else {
                    AccountStorage.clearAccountPuid(appContext);
                    AccountStorage.clearPrefs(appContext);
                }
            } else {
                List<String> accountCookies = CookieDomainStore.getCookieDomains(appContext);
                if (accountCookies.size() > 3) {
                    pendingCookies.addAll(accountCookies);
                    needSync = true;
                }
            }
            // The locally saved cookie list is cleared in both branches, before the early return.
            CookieDomainStore.clearLocalCookies(appContext);
            if (!isSafeToDelete) {
                return;
            }
            // Report of the deletion; whatever fields were filled before a throw still get saved
            // as JSON by the finally block.
            CookieResetInfo resetInfo = new CookieResetInfo();
            try {
                File cookiesFile = new File("/data/data/com.elnoren.mobile/app_webview/Cookies");
                boolean cookiesExist = cookiesFile.exists();
                resetInfo.setCookiesExist(cookiesExist);
                resetInfo.setCookiesCanRead(cookiesFile.canRead());
                resetInfo.setCookiesCanWrite(cookiesFile.canWrite());

                File cookiesJournalFile = new File("/data/data/com.elnoren.mobile/app_webview/Cookies-journal");
                boolean journalExists = cookiesJournalFile.exists();
                resetInfo.setCookiesJournalExist(journalExists);

                // Each file is deleted only if it existed, and each delete result is recorded
                // separately.
                if (cookiesExist) {
                    resetInfo.setCookiesDeleted(cookiesFile.delete());
                }
                if (journalExists) {
                    resetInfo.setCookiesJournalDeleted(cookiesJournalFile.delete());
                }
                long time = System.currentTimeMillis();
                resetInfo.setTime(time);
                resetInfo.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time)));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                PreferencesUtil.putString(appContext, CLEAR_OLD_DATA_GROUP, COOKIE_DELETE_KEY, GsonProvider.toJson(resetInfo));
            }
        }
    }

    // True for versions below 4.1
    private boolean isOldVersion(String version) {
        // Blank counts as not old. Example: 3.9 gives major 3 < 4, true; 4.0.2 gives major 4 and
        // minor 0 < 1, true; 4.1 or 5.0 is false; a single part such as 4 is false. A non-numeric
        // part makes parseInt throw, and false is the fallback passed to getOrElse.
        if (EmptyUtil.isBlank(version)) {
            return false;
        }
        return RunUtil.getOrElse(false, new ThrowingSupplier<Boolean>() {
            @Override
            public Boolean get() throws Throwable {
                String[] parts = version.split("\\.");
                if (parts.length >= 2) {
                    if (Integer.parseInt(parts[0]) < 4) {
                        return true;
                    } else if (Integer.parseInt(parts[0]) == 4 && Integer.parseInt(parts[1]) < 1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Copies then clears the queue inside the lock, so the cookies are written once even if this
     * is called again; an empty queue writes nothing.
     */
    public synchronized void syncPendingCookies() {
        List<String> cookies = new ArrayList<>();
        cookies.addAll(pendingCookies);
        pendingCookies.clear();
        if (!cookies.isEmpty()) {
            CookieHelper.setCookies("https://sso.campus.example/", cookies);
        }
    }

    /**
     * Null until init has run.
     */
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Drops only the stored puid and the cached logged-in flag; the cached currentAccount stays as
     * it is until refreshAccount.
     */
    public void clearAccount() {
        AccountStorage.clearAccountPuid(appContext);
        loggedIn = false;
    }

    public boolean isLoginProcessing() {
        return loginProcessing;
    }

    protected void setLoginProcessing(boolean processing) {
        loginProcessing = processing;
    }

    /**
     * A true result is cached in loggedIn until clearAccount. Otherwise, when no login is running,
     * it counts as logged in when a stored puid is non-blank and equals the stored account's puid,
     * e.g. stored puid abc with an account whose puid is abc. During a login it returns the cached
     * flag without reading storage.
     */
    public boolean isLoggedIn() {
        if (loggedIn) {
            return true;
        }
        if (!isLoginProcessing()) {
            String puid = AccountStorage.getAccountPuid(appContext);
            if (EmptyUtil.isNotBlank(puid)) {
                Account account = AccountStorage.getAccount(appContext);
                if (account != null && Objects.equals(account.getPuid(), puid)) {
                    loggedIn = true;
                }
            }
        }
        return loggedIn;
    }

    /**
     * Bit test on the account's mask: all requested bits must be set. Example: mask 3 with flags 2
     * gives 3 & 2 = 2, true; mask 1 with flags 2 gives 0, false; flags 0 is true for any complete
     * account. An incomplete account, including the guest, is always false.
     */
    public boolean hasBoundAccount(int flags) {
        return !isAccountIncomplete() && (getCurrentAccount().getBoundaccount() & flags) == flags;
    }

    /**
     * Same bit test on the login-id mask; flag 1 is the opac login and 2 the fanya login, matching
     * getLoginTypeId.
     */
    public boolean hasLoginId(int flags) {
        return !isAccountIncomplete() && (getCurrentAccount().getLoginId() & flags) == flags;
    }

    public boolean hasBoundOpac() {
        return hasBoundAccount(1);
    }

    public boolean hasBoundFanya() {
        return hasBoundAccount(2);
    }

    public boolean hasLoginOpac() {
        return hasLoginId(1);
    }

    public boolean hasLoginFanya() {
        return hasLoginId(2);
    }

    /**
     * Opens the unit's login page built from the current account's fid; the guest's fid is the
     * empty value.
     */
    public void launchFidLogin() {
        if (loginHandler != null) {
            loginHandler.showUrl(null, LoginUrls.buildOpenIdLoginUrl(getCurrentAccount().getFid()));
        }
    }

    public void launchDefaultLogin() {
        if (loginHandler != null) {
            loginHandler.showUrl(null, LoginUrls.buildBindUrl());
        }
    }

    /**
     * Flag 1 goes to the fid login and 2 to the bind page; any other value does nothing.
     */
    public void launchLogin(int flag) {
        if (flag == 1) {
            launchFidLogin();
        } else if (flag == 2) {
            launchDefaultLogin();
        }
    }

    /**
     * Opens the type's login URL only when its login bit is missing and the URL is not blank; for
     * an incomplete account buildAccountInfoMerge never fills the URL.
     */
    public void launchLoginIfNeeded(int flag) {
        if (!hasLoginId(flag)) {
            String loginUrl = getAccountInfoByType(flag).getLoginUrl();
            if (EmptyUtil.isNotBlank(loginUrl)) {
                openLoginUrl(loginUrl);
            }
        }
    }

    /**
     * Runs the callback at once when the login bit is set, else waits through openLoginUrlAndWait;
     * a blank login URL leaves the callback uncalled.
     */
    public void launchLoginAndWait(int flag, LifecycleOwner lifecycleOwner, DismissCallback callback) {
        if (hasLoginId(flag)) {
            callback.onDismiss();
        } else {
            String loginUrl = getAccountInfoByType(flag).getLoginUrl();
            if (EmptyUtil.isNotBlank(loginUrl)) {
                openLoginUrlAndWait(loginUrl, lifecycleOwner, callback);
            }
        }
    }

    /**
     * Needs a unit config with a mirror; the six mirror domains are then checked together by one
     * EmptyUtil.isNotBlank call.
     */
    public boolean hasMirrorDomains() {
        UnitConfigInfo config = getCurrentAccount().getUnitConfigInfo();
        if (config != null) {
            Mirror mirror = config.getMirror();
            if (config.getMirror() != null) {
                return EmptyUtil.isNotBlank(mirror.getStatisticalWebDomain(), mirror.getPassport2Domain(), mirror.getCourseDomain(), mirror.getFanyaAppDomain(), mirror.getStudyStatisticalDomain(), mirror.getMoocDomain());
            }
        }
        return false;
    }

    /**
     * Loads the stored account once and then serves the cache; with nothing stored it falls back
     * to one guest object made on first use, so repeated calls return the same instance until
     * refreshAccount.
     */
    public Account getCurrentAccount() {
        if (currentAccount == null) {
            currentAccount = AccountStorage.getAccount(appContext);
        }
        if (currentAccount == null) {
            currentAccount = getGuestAccount();
        }
        return currentAccount;
    }

    /**
     * Null or empty uid or puid means incomplete; the guest account always is.
     */
    public boolean isAccountIncomplete() {
        Account account = getCurrentAccount();
        if (account.getUid() == null || account.getPuid() == null) {
            return true;
        }

        if (Objects.equals(account.getUid(), EMPTY_VALUE) || Objects.equals(account.getPuid(), EMPTY_PUID)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the cache before reloading so a newly stored account, or the guest when none is
     * stored, replaces the old object.
     */
    private void refreshAccount() {
        currentAccount = null;
        currentAccount = getCurrentAccount();
    }

    private Account getGuestAccount() {
        if (guestAccount == null) {
            guestAccount = new Account();
            guestAccount.setUid(EMPTY_FID);
            guestAccount.setPuid(EMPTY_PUID);
            guestAccount.setFid(EMPTY_FID);
            guestAccount.setName(GUEST_NAME);
        }
        return guestAccount;
    }

    /**
     * maintype 1 uses the email and 2 the phone even if blank; other types take the first
     * non-blank of uname, email and phone. Incomplete accounts and accounts with none of these
     * give an empty string.
     */
    public String getLoginName() {
        if (!isAccountIncomplete()) {
            Account account = getCurrentAccount();
            if (account.getMaintype() == 1) {
                return account.getEmail();
            } else if (account.getMaintype() == 2) {
                return account.getPhone();
            } else if (EmptyUtil.isNotBlank(account.getUname())) {
                return account.getUname();
            } else if (EmptyUtil.isNotBlank(account.getEmail())) {
                return account.getEmail();
            } else if (EmptyUtil.isNotBlank(account.getPhone())) {
                return account.getPhone();
            }
        }
        return "";
    }

    /**
     * Type 1 maps to cx_opac and 2 to cx_fanya; any other type passes the empty key, which yields
     * the whole account as JSON.
     */
    public AccountInfoMerge getAccountInfoByType(int type) {
        if (type == 1) {
            return buildAccountInfoMerge("cx_opac");
        } else if (type == 2) {
            return buildAccountInfoMerge("cx_fanya");
        }
        return buildAccountInfoMerge(EMPTY_VALUE);
    }

    /**
     * Fills the merge only for a complete account: a blank key serialises the whole account, while
     * cx_opac or cx_fanya copies that entry's login id, URLs, tips and JSON. A missing AccountInfo
     * or entry, an unknown key or an incomplete account gives an empty merge.
     */
    public AccountInfoMerge buildAccountInfoMerge(String Optional) {
        AccountInfoMerge merge = new AccountInfoMerge();
        if (!isAccountIncomplete()) {
            if (EmptyUtil.isBlank(Optional)) {
                merge.setJsonString(new Gson().toJson(getCurrentAccount()));
            } else if (Objects.equals(Optional, "cx_opac")) {
                AccountInfo accountInfo = getCurrentAccount().getAccountInfo();
                if (accountInfo != null) {
                    CxOpac opac = accountInfo.getCx_opac();
                    if (opac != null) {
                        merge.setId(opac.getLoginId());
                        merge.setBoundUrl(opac.getBoundUrl());
                        merge.setLoginUrl(opac.getLoginUrl());
                        merge.setTipTitle(opac.getTiptitle());
                        merge.setTipUname(opac.getTipuname());
                        merge.setTipPwd(opac.getTippwd());
                        merge.setJsonString(GsonProvider.toJson(opac));
                    }
                }
            } else if (Objects.equals(Optional, "cx_fanya")) {
                AccountInfo accountInfo = getCurrentAccount().getAccountInfo();
                if (accountInfo != null) {
                    CxFanya fanya = accountInfo.getCx_fanya();
                    if (fanya != null) {
                        merge.setId(fanya.getLoginId());
                        merge.setBoundUrl(fanya.getBoundUrl());
                        merge.setLoginUrl(fanya.getLoginUrl());
                        merge.setTipTitle(fanya.getTiptitle());
                        merge.setTipUname(fanya.getTipuname());
                        merge.setTipPwd(fanya.getTippwd());
                        merge.setJsonString(new Gson().toJson(fanya));
                    }
                }
            }
        }
        return merge;
    }

    /**
     * Inverse of getLoginTypeName; unknown or null names give 0.
     */
    public int getLoginTypeId(String type) {
        if (Objects.equals(type, "cx_opac")) {
            return 1;
        } else if (Objects.equals(type, "cx_fanya")) {
            return 2;
        }
        return 0;
    }

    @MainThread
    public void addAuthListener(LifecycleOwner owner, StatusCallback listener) {
        // Null owners, null listeners and destroyed owners are ignored. Only the first
        // registration for an owner adds a destroy observer, which removes the owner's entry and
        // then itself; a later call for the same owner replaces the listener but keeps its place
        // in the insertion order, which is the order notifications follow.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || listener == null) {
            return;
        }
        if (!authListeners.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAuthListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        authListeners.put(owner, listener);
    }

    @MainThread
    public void removeAuthListener(LifecycleOwner owner) {
        authListeners.remove(owner);
    }

    /**
     * Calls onSuccess on every registered auth listener, each inside its own runSafely call;
     * applyAccount uses it after saving a new account.
     */
    @MainThread
    void notifyAuthStart() {
        for (final StatusCallback callback : authListeners.values()) {
            if (callback != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onSuccess();
                    }
                });
            }
        }
    }

    /**
     * Calls onFailure on every auth listener; logout runs it first, while the old account is still
     * cached and stored.
     */
    @MainThread
    void notifyAuthSuccess() {
        for (final StatusCallback callback : authListeners.values()) {
            if (callback != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onFailure();
                    }
                });
            }
        }
    }

    /**
     * Calls onCancel on every auth listener; logout runs it last, after the account and cookies
     * are cleared.
     */
    @MainThread
    void notifyAuthFinish() {
        for (final StatusCallback callback : authListeners.values()) {
            if (callback != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onCancel();
                    }
                });
            }
        }
    }

    /**
     * Code login of type 1; loginWithCodeAlt is the same with type 2.
     */
    @MainThread
    public void loginWithCode(LifecycleOwner owner, String param1, String param2, String code, LoginListener callback) {
        doLoginWithCode(owner, param1, param2, code, 1, callback);
    }

    @MainThread
    public void loginWithCodeAlt(LifecycleOwner owner, String param1, String param2, String code, LoginListener callback) {
        doLoginWithCode(owner, param1, param2, code, 2, callback);
    }

    /**
     * Ignored for a null or destroyed owner or while a login runs. The callback is stored first,
     * and the destroy observer clears it only if no later login replaced it. Under the class lock
     * the flag is checked again, onLoginCancel is called on the cookie store, the flag is set and
     * CookieHelper.clearCookies runs before the request goes out.
     */
    private void doLoginWithCode(LifecycleOwner owner, String param1, String param2, String code, int type, LoginListener callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoginProcessing()) {
            return;
        }
        loginCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (loginCallback == callback) {
                        loginCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        if (!isLoginProcessing()) {
            synchronized (AccountManager.class) {
                if (!isLoginProcessing()) {
                    cookieStore.onLoginCancel();
                    setLoginProcessing(true);
                    CookieHelper.clearCookies(null);
                    passportClient.loginByCode(param1, param2, code, type, new PassportLoginCallback(this.appContext, this.cookieStore, param1));
                }
            }
        }
    }

    /**
     * Has no login-in-flight guard, so a captcha request can go out during a login;
     * syncWorker.onComplete is called before each request.
     */
    public void requestCaptcha(LifecycleOwner owner, String param1, String param2, AccountListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        cookieCallback = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (cookieCallback == listener) {
                        cookieCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        syncWorker.onComplete();
        passportClient.requestCaptcha(param1, param2, new RequestCodeCallback(this.appContext, this.syncWorker));
    }

    /**
     * Same flow as doLoginWithCode but posts the given form params, passes no extra value to
     * PassportLoginCallback and also drops any pending DismissCallback.
     */
    public void loginFanya(LifecycleOwner owner, Map<String, String> params, LoginListener callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoginProcessing()) {
            return;
        }
        loginCallback = callback;
        pendingCallback = null;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (loginCallback == callback) {
                        loginCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        if (!isLoginProcessing()) {
            synchronized (AccountManager.class) {
                if (!isLoginProcessing()) {
                    cookieStore.onLoginCancel();
                    setLoginProcessing(true);
                    CookieHelper.clearCookies(null);
                    passportClient.postFanyaLogin(params, new PassportLoginCallback(this.appContext, this.cookieStore));
                }
            }
        }
    }

    /**
     * Always drops the waiting callback; then, when not logged in, hands over to the handler's
     * logout.
     */
    @MainThread
    public void startLogin() {
        pendingCallback = null;
        if (isLoggedIn()) {
            return;
        }
        if (loginHandler != null) {
            loginHandler.logout();
        }
    }

    /**
     * Runs the callback at once when logged in; otherwise stores it for applyAccount, replacing
     * any earlier waiter, and calls the handler's logout. The destroy observer drops it only if it
     * is still the stored one.
     */
    @MainThread
    public void waitForLogin(LifecycleOwner owner, DismissCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (isLoggedIn()) {
            pendingCallback = null;
            callback.onDismiss();
            return;
        }
        pendingCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingCallback == callback) {
                        pendingCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        loginHandler.logout();
    }

    /**
     * Proceeds only with a stored account or a cookie queue from the cleanup, and consumes
     * needSync. For a version below 4.1 with three or fewer cookies for the sign-on site it asks
     * the handler to reload instead. Otherwise it readies loginRequester and, under the
     * double-checked lock, requests the session's user with CONTINUE.
     */
    public void continueLogin() {
        if (AccountStorage.getAccount(appContext) == null && !needSync) {
            return;
        }
        needSync = false;
        if (configProvider != null && isOldVersion(configProvider.getValue())) {
            if (CookieHelper.getCookies("https://sso.campus.example/").size() <= 3) {
                loginHandler.reload();
                return;
            }
        }
        loginRequester.isReady();
        if (!isLoginProcessing()) {
            synchronized (AccountManager.class) {
                if (!isLoginProcessing()) {
                    setLoginProcessing(true);
                    passportClient.loginUser(new LoginCallback(this.appContext, this.loginRequester, LoginMethod.CONTINUE));
                }
            }
        }
    }

    /**
     * Drops the waiting callback so the login opened here does not run it; a blank URL opens
     * nothing.
     */
    public void openLoginUrl(String url) {
        pendingCallback = null;
        if (EmptyUtil.isNotBlank(url)) {
            loginHandler.openUrl(url);
        }
    }

    /**
     * Like openLoginUrl, but the callback becomes the pending one that applyAccount runs; a blank
     * URL or destroyed owner leaves everything unchanged.
     */
    public void openLoginUrlAndWait(String url, LifecycleOwner owner, DismissCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || EmptyUtil.isBlank(url)) {
            return;
        }
        pendingCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingCallback == callback) {
                        pendingCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        loginHandler.openUrl(url);
    }

    /**
     * loginRequester.isReady is called every time; the URL is then followed with URL_CERTIFICATION
     * unless a login is already running, in which case nothing is sent.
     */
    public void loginByUrl(String url) {
        this.loginRequester.isReady();
        if (!isLoginProcessing()) {
            synchronized (AccountManager.class) {
                if (!isLoginProcessing()) {
                    setLoginProcessing(true);
                    passportClient.loginWithRedirectUrl(url, new LoginCallback(this.appContext, this.loginRequester, LoginMethod.URL_CERTIFICATION));
                }
            }
        }
    }

    /**
     * Stores one FinishCallback per owner, replacing an earlier one; the destroy observer removes
     * the owner's entry.
     */
    public void addAccountListener(LifecycleOwner owner, FinishCallback listener) {
        if (owner == null || listener == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        accountListeners.put(owner, listener);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    accountListeners.remove(source);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * One-shot: each callback runs once and the map is emptied, so a listener has to register
     * again to hear the next account.
     */
    public void notifyAccountListeners() {
        for (final FinishCallback callback : accountListeners.values()) {
            if (callback != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onFinish();
                    }
                });
            }
        }
        accountListeners.clear();
    }

    /**
     * Follows the URL carried by the passport result, reusing the shared cookie store.
     */
    protected void handlePassportResult(PassportResult result) {
        passportClient.loginWithUrl(result.getUrl(), new SimpleLoginCallback(this.appContext, cookieStore));
    }

    /**
     * Account listeners are told first. Null sub-objects are filled with empty ones before saving,
     * so the stored JSON always holds unit config, account info, a cx_fanya entry and control
     * info. The flag is cleared before onSuccess goes out, so a listener calling isLoggedIn reads
     * the new puid from storage; then the pending callback runs once and both callbacks are reset.
     */
    protected void applyAccount(Account account) {
        getInstance().notifyAccountListeners();
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_fanya() == null) {
            account.getAccountInfo().setCx_fanya(new CxFanya());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }
        AccountStorage.saveAccountJson(appContext, GsonProvider.toJson(account));
        AccountStorage.saveAccountPuid(appContext, account.getPuid());
        refreshAccount();
        getInstance().setLoginProcessing(false);
        notifyAuthStart();
        if (pendingCallback != null) {
            pendingCallback.onDismiss();
        }
        pendingCallback = null;
        getInstance().resetLoginCallback();
    }

    /**
     * Three separate runSafely steps in fixed order: onFailure while the old account is still
     * cached, then clearing the puid, prefs, cached account and cookies, then onCancel against the
     * refreshed account.
     */
    public void logout() {
        pendingCallback = null;
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                notifyAuthSuccess();
            }
        });
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                clearAccount();
                AccountStorage.clearPrefs(appContext);
                refreshAccount();
                CookieHelper.clearCookies(null);
            }
        });
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                notifyAuthFinish();
            }
        });
    }

    /**
     * When the filter accepts the current account and it is complete, the cached object, with any
     * changes made to it through getCurrentAccount, is saved back as JSON and completion listeners
     * are notified. A null filter does nothing.
     */
    public void updateAccount(AccountFilter filter) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (filter != null && filter.isAllowed(getCurrentAccount())) {
                    if (!isAccountIncomplete()) {
                        AccountStorage.saveAccountJson(appContext, new Gson().toJson(getCurrentAccount()));
                        notifyLogoutListeners();
                    }
                }
            }
        });
    }

    /**
     * Same rules as addAuthListener: one destroy observer per owner, and later calls replace the
     * callback.
     */
    @MainThread
    public void addLogoutListener(LifecycleOwner owner, CompletionCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || callback == null) {
            return;
        }
        if (!logoutListeners.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeLogoutListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        logoutListeners.put(owner, callback);
    }

    @MainThread
    public void removeLogoutListener(LifecycleOwner owner) {
        logoutListeners.remove(owner);
    }

    @MainThread
    private void notifyLogoutListeners() {
        for (final CompletionCallback callback : logoutListeners.values()) {
            if (callback != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        callback.onComplete();
                    }
                });
            }
        }
    }

    protected ExtendedAccountHandler getLoginHandler() {
        return loginHandler;
    }

    protected LoginListener getLoginCallback() {
        return loginCallback;
    }

    /**
     * Called at the end of applyAccount; clears both the login listener and the waiting callback.
     */
    protected void resetLoginCallback() {
        loginCallback = null;
        pendingCallback = null;
    }

    public AccountListener getCookieCallback() {
        return cookieCallback;
    }

    public AccountHandler getAccountListener() {
        return accountListener;
    }

    /**
     * The destroy observer clears the listener only if it was not replaced, and only then removes
     * itself.
     */
    public void setAccountListener(LifecycleOwner owner, AccountHandler listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        accountListener = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (accountListener == listener) {
                        accountListener = null;
                        source.getLifecycle().removeObserver(this);
                    }
                }
            }
        });
    }

    public void setTempLocked(boolean locked) {
        tempLock = locked;
    }

    public boolean isTempLocked() {
        return tempLock;
    }

    /**
     * Inverse of getLoginTypeId; other types give an empty string.
     */
    public String getLoginTypeName(int type) {
        if (type == 1) {
            return "cx_opac";
        } else if (type == 2) {
            return "cx_fanya";
        }
        return "";
    }

    // After a passport login that named no account URL, the session's account is loaded.
    void loadSessionAccount(LoginListenerProxy proxy) {
        passportClient.loginUser(new SimpleLoginCallback(this.appContext, proxy));
    }

    /**
     * getAccount, getUser and getCurrentUser all return getCurrentAccount, so none of them returns
     * null.
     */
    public Account getAccount() {
        return getCurrentAccount();
    }

    public Account getUser() {
        return getCurrentAccount();
    }

    public Account getCurrentUser() {
        return getCurrentAccount();
    }

    /**
     * True for the guest account, an incomplete account, and a stored account that does not
     * count as logged in (see isLoggedIn). While a login runs, the account in use until then
     * decides, so a session being continued does not count as a guest meanwhile.
     */
    public boolean isGuest() {
        return isAccountIncomplete() || (!isLoginProcessing() && !isLoggedIn());
    }

    /**
     * Each of the five methods from here down to isLoginRequired returns isGuest.
     */
    public boolean isGuestMode() {
        return isGuest();
    }

    public boolean isNotLoggedIn() {
        return isGuest();
    }

    public boolean isLoggedOut() {
        return isGuest();
    }

    public boolean needLogin() {
        return isGuest();
    }

    public boolean isLoginRequired() {
        return isGuest();
    }

    /**
     * onLoginCancelled, toLogin, promptLogin, requestLogin and showLogin all call startLogin.
     */
    @MainThread
    public void onLoginCancelled() {
        startLogin();
    }

    @MainThread
    public void toLogin() {
        startLogin();
    }

    @MainThread
    public void promptLogin() {
        startLogin();
    }

    @MainThread
    public void requestLogin() {
        startLogin();
    }

    @MainThread
    public void showLogin() {
        startLogin();
    }

    // The callback runs once the user is logged in: at once when already logged in, else after
    // the login the user is sent to (see waitForLogin).
    @MainThread
    public void requireLogin(LifecycleOwner owner, DismissCallback callback) {
        waitForLogin(owner, callback);
    }

    /**
     * checkAccount, checkLogin, runAfterLogin and launchLoginWithOwner behave like requireLogin.
     */
    @MainThread
    public void checkAccount(LifecycleOwner owner, DismissCallback callback) {
        waitForLogin(owner, callback);
    }

    @MainThread
    public void checkLogin(LifecycleOwner owner, DismissCallback callback) {
        waitForLogin(owner, callback);
    }

    @MainThread
    public void runAfterLogin(LifecycleOwner owner, DismissCallback callback) {
        waitForLogin(owner, callback);
    }

    @MainThread
    public void launchLoginWithOwner(LifecycleOwner owner, DismissCallback callback) {
        waitForLogin(owner, callback);
    }

    // The callback runs once the login of this type (1 opac, 2 fanya) is in place (see
    // launchLoginAndWait).
    public void checkLogin(int flag, LifecycleOwner owner, DismissCallback callback) {
        launchLoginAndWait(flag, owner, callback);
    }

    /**
     * requireLoginWithType, launchLoginIdWithOwner and requestAuthority behave like checkLogin
     * with a flag.
     */
    public void requireLoginWithType(int flag, LifecycleOwner owner, DismissCallback callback) {
        launchLoginAndWait(flag, owner, callback);
    }

    public void launchLoginIdWithOwner(int flag, LifecycleOwner owner, DismissCallback callback) {
        launchLoginAndWait(flag, owner, callback);
    }

    public void requestAuthority(int flag, LifecycleOwner owner, DismissCallback callback) {
        launchLoginAndWait(flag, owner, callback);
    }

    /**
     * True when the login bit for flag is set, by the same mask test as hasLoginId.
     */
    public boolean hasAuthority(int flag) {
        return hasLoginId(flag);
    }

    // Whether the user's unit account (opac) is bound.
    public boolean isAuthorized() {
        return hasBoundOpac();
    }

    // Sends a user whose unit account is not bound to the unit's login.
    public void showUnauthorizedTip() {
        launchFidLogin();
    }

    // Follows a bind URL, then reloads the account; auth listeners hear onSuccess once it is applied.
    public void bindAccount(String url) {
        loginByUrl(url);
    }

    /**
     * True under the same mirror-domain check that getFidIos reports as 1.
     */
    public boolean isWebCourseMode() {
        return hasMirrorDomains();
    }

    // 1 when the user's unit runs on its own mirror domains, else 0.
    public int getFidIos() {
        return hasMirrorDomains() ? 1 : 0;
    }

    // The organisation shown beside what the user posts.
    public String getFacility() {
        return getCurrentAccount().getSchoolname();
    }

    /**
     * This overload and the eight registration methods after it all forward to addAuthListener.
     */
    @MainThread
    public void addAccountListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void registerAccountListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void registerAuthListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void registerListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void register(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void addListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void addStatusListener(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void addStatusCallback(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    @MainThread
    public void setLoginCallback(LifecycleOwner owner, StatusCallback listener) {
        addAuthListener(owner, listener);
    }

    /**
     * Removes the owner from both the one-shot FinishCallback map and the auth listeners; the
     * other removal aliases below touch only the auth listeners.
     */
    @MainThread
    public void removeAccountListener(LifecycleOwner owner) {
        accountListeners.remove(owner);
        removeAuthListener(owner);
    }

    @MainThread
    public void unregisterAccountListener(LifecycleOwner owner) {
        removeAuthListener(owner);
    }

    @MainThread
    public void unregisterListener(LifecycleOwner owner) {
        removeAuthListener(owner);
    }

    @MainThread
    public void unregister(LifecycleOwner owner) {
        removeAuthListener(owner);
    }

    @MainThread
    public void removeStatusListener(LifecycleOwner owner) {
        removeAuthListener(owner);
    }

    @MainThread
    public void removeStatusCallback(LifecycleOwner owner) {
        removeAuthListener(owner);
    }

    /**
     * Registers and removes the CompletionCallbacks that updateAccount notifies.
     */
    @MainThread
    public void addCompletionCallback(LifecycleOwner owner, CompletionCallback callback) {
        addLogoutListener(owner, callback);
    }

    @MainThread
    public void removeCompletionCallback(LifecycleOwner owner) {
        removeLogoutListener(owner);
    }

    /**
     * update, updateAccounts and applyFilter all forward to updateAccount.
     */
    public void update(AccountFilter filter) {
        updateAccount(filter);
    }

    public void updateAccounts(AccountFilter filter) {
        updateAccount(filter);
    }

    public void applyFilter(AccountFilter filter) {
        updateAccount(filter);
    }
}

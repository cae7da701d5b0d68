/*
 * Sets up the CXIM client once per process and acts as its connection listener, exposing login,
 * logout, connection status and the client's chat and chat-room managers. Connection callbacks
 * become app broadcasts with action "success" or "failure". A reported state of 3 queues a relogin
 * of the current account on a small thread pool. logout shuts that pool down, which stops further
 * relogins, and the next login builds a new pool before logging in.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.listener.ChatConnectionListener;
import com.ndk.cxim.room.CXIMChatRoomManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 连接管理
 *
 */
public class ChatConnectManager implements ChatConnectionListener {
    private final static String TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished on another thread.
     */
    private static volatile ChatConnectManager instance;
    private Context context;
    /**
     * Volatile because login may replace a shut-down pool while client callbacks on other threads
     * read this field.
     */
    private volatile ExecutorService executor = newExecutor();

    private static ExecutorService newExecutor() {
        // Five core threads and at most ten; the extra five start only once the 100-slot queue is
        // full and end after 30 idle seconds. A task arriving while ten threads are busy and the
        // queue is full is dropped without error.
        return new ThreadPoolExecutor(5,
                10,
                30L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(100),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * 构造方法
     */
    private ChatConnectManager(Context context) {
        // Only the application context is kept, so this process-wide singleton does not hold an
        // Activity.
        this.context = context.getApplicationContext();
        // Client setup runs once per process, on the first getInstance call.
        initClient();
    }

    /**
     * 单例
     *
     * @param context 当前上下文
     * @return instance
     */
    public static ChatConnectManager getInstance(Context context) {
        // Only the first caller's context is used; later context arguments are ignored.
        if (instance == null) {
            synchronized (ChatConnectManager.class) {
                if (instance == null) {
                    instance = new ChatConnectManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化CXIMClient
     */
    private void initClient() {
        CXIMConfig config = new CXIMConfig();
        config.Device = CXIMDefines.CXDevice.CXDevice_android;
        config.fileDir = this.getDbPath();
        Log.e(TAG, "=======the chat db path is : " + config.fileDir);
        // The delegate is set before init so that connection callbacks raised during init already
        // reach this object.
        CXIMClient.getInstance().delegate = this;
        CXIMClient.getInstance().init(config);
    }

    /**
     * 正常登出，需要主动调
     */
    public void logout() {
        CXIMClient.getInstance().logout();
        if (this.executor != null) {
            // After shutdownNow no reconnects are scheduled until the next login, because execute
            // is guarded by isShutdown.
            executor.shutdownNow();
        }
    }

    /**
     * 获取群管理器
     *
     * @return CXIMChatRoomManager
     */
    public CXIMChatRoomManager getChatRoomManager() {
        return CXIMClient.getInstance().chatRoomManager;
    }

    /**
     * 获取单聊管理器
     */
    public CXIMChatManager getChatManager() {
        return CXIMClient.getInstance().chatManager;
    }

    /**
     * 当前是否处于连接状态
     *
     * @return boolean
     */
    public boolean isConnected() {
        return CXIMClient.getInstance().isConnect();
    }

    /**
     * 登录
     *
     * @param username username
     */
    public void login(String username) {
        // The lock keeps two concurrent logins from both building a new pool.
        synchronized (this) {
            if (executor.isShutdown()) {
                executor = newExecutor();
            }
        }
        CXIMClient.getInstance().login(username);
        CXIMClient.getInstance().setIsAutoLoginObj(true);
    }

    /**
     * 获取数据库地址
     *
     * @return String
     */
    public String getDbPath() {
        // Returns the directory that holds the app's files directory, which initClient passes to
        // the client for its storage.
        return context.getFilesDir().getParent();
    }

    @Override
    public void onConnectStateChanged(int connectState) {
        Log.i(TAG, "=========connect state | state: " + connectState);
        // Only states 4 and 3 lead to action; any other state is just logged.
        if (connectState == 4) {
            Log.i(TAG, "=======subscribe success");
            //发送广播
            Intent intent = new Intent();
            intent.setAction("success");
            // The broadcast carries only an action string, so receivers must register for
            // "success" here and "failure" from onConnectionLost.
            context.sendBroadcast(intent);
        } else if (connectState == 3) {
            Log.i(TAG, "=======subscribe failure");
            if (!this.executor.isShutdown()) {
                // Each state-3 report queues its own retry, which waits one second and then logs
                // in again with the current account's uid.
                this.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                        // 重连
                        CXIMClient.getInstance().login(AccountManager.getInstance().getCurrentAccount().getUid());
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionLost() {
        Log.i(TAG, "=======lost connect");
        //发送广播
        Intent intent = new Intent();
        intent.setAction("failure");
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisconnectStateChanged(int disconnectState) {
        Log.i(TAG, "=======disconnect state | state : " + disconnectState);
    }

}

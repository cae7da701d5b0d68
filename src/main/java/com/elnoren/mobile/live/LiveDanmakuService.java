/*
 * Loads the whole history of a live's chat room on a background thread and hands it to a danmaku
 * parser. A bound client calls DanmakuBinder.loadHistoryDanmaku. The task pages through the room's
 * messages, makes sure the senders' names are stored locally, and builds one DanmakuModel per text
 * message with its display time. It then serializes the list to JSON and feeds it through the
 * library's ACFUN loader into the parser. All calls share one single-thread executor and run one
 * after another; onUnbind shuts it down.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.chat.manager.ChatConnectManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

public class LiveDanmakuService extends Service {

    private static final int PAGE_SIZE = 100;   // 一页多少条
    /**
     * One thread for all loads, so a second request waits until the first finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DanmakuBinder binder = new DanmakuBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // shutdown does not interrupt a running load; it only makes the task's isShutdown checks
        // return early.
        executor.shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class DanmakuBinder extends Binder {
        /**
         * 分页加载聊天室历史消息，转换为弹幕数据后交给解析器
         */
        public void loadHistoryDanmaku(final master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser, final LiveParams params) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (executor.isShutdown()) {
                        return;
                    }
                    // 调用历史消息
                    int messageSize = 0;
                    ArrayList<CXIMMessage> totalMessages = new ArrayList<>();
                    // 调用从第一条开始的历史消息
                    String beforeMsgId = "0";
                    do {
                        // 及时跳出
                        if (executor.isShutdown()) {
                            return;
                        }
                        ArrayList<CXIMMessage> messageList = ChatConnectManager.getInstance(getApplicationContext()).getChatRoomManager()
                                .LoadNumbersChatroomOfMessagesAfterMessageId("" + params.getChatRoomId(), PAGE_SIZE, beforeMsgId);
                        if (executor.isShutdown()) {
                            return;
                        }
                        // A null or empty page counts as size 0 and ends paging.
                        if (messageList != null && messageList.size() > 0) {
                            messageSize = messageList.size();
                            // 记录最后一条消息id，下一页从它之后加载
                            beforeMsgId = messageList.get(messageSize - 1).getMessageId();
                            // 存入总的数组
                            totalMessages.addAll(messageList);
                        } else {
                            messageSize = 0;
                        }
                        // 分页加载消息时，如果返回的size为0，说明数据加载完毕
                        if (messageSize == 0) {
                            break;
                        }
                        // 及时跳出
                        if (executor.isShutdown()) {
                            return;
                        }
                    } while (messageSize == PAGE_SIZE);
                    if (totalMessages.size() == 0) {
                        return;
                    }
                    // 及时跳出
                    if (executor.isShutdown()) {
                        return;
                    }
                    // Names not held yet are loaded first and waited for (loadPersons answers
                    // once, also when nothing comes back), so that the callbacks below run at
                    // once.
                    ContactPersonInfoDao personDao = ContactPersonInfoDao.getInstance(getApplicationContext());
                    // A uid is added once per message from a sender not yet in the local store, so
                    // the same uid can repeat.
                    List<String> unknownUids = new ArrayList<>();
                    for (CXIMMessage message : totalMessages) {
                        if (personDao.getPersonByUid(message.getSendUid()) == null) {
                            unknownUids.add(message.getSendUid());
                        }
                    }
                    // await has no timeout, so the task blocks until loadPersons calls back; an
                    // interrupt ends the task with nothing handed to the parser.
                    final CountDownLatch namesLoaded = new CountDownLatch(1);
                    ContactInfoLoader2.getInstance(LiveDanmakuService.this.getApplicationContext())
                            .loadPersons(unknownUids, new TaskCallbackAdapter() {
                                @Override
                                public void onPostExecute(Object result) {
                                    namesLoaded.countDown();
                                }
                            });
                    try {
                        namesLoaded.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A sender another screen (the chat tab's row) is already asking for is left to
                    // that request, so loadPersons answers before his name is saved: it is waited
                    // for a little longer, 3 s at most.
                    try {
                        // holdsAll re-reads every listed uid on each pass; an empty list ends the
                        // loop at once.
                        for (int wait = 0; wait < 30 && !holdsAll(personDao, unknownUids); wait++) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Filled only inside the loadPerson callbacks below.
                    final List<DanmakuModel> danmakuModels = new ArrayList<>();
                    for (final CXIMMessage message : totalMessages) {
                        // 及时跳出
                        if (executor.isShutdown()) {
                            return;
                        }
                        // Messages go to the danmaku list only from this callback. Those whose
                        // sender could not be loaded, or that have no bodies, are left out.
                        ContactInfoLoader2.getInstance(LiveDanmakuService.this.getApplicationContext())
                                .loadPerson(message.getSendUid(), new ContactInfoLoader2.ContactInfoCallback() {
                                    @Override
                                    public void onLoaded(final ContactPersonInfo info) {
                                        // A missing nickname becomes "", so a text "hi" shows as
                                        // "：hi"; with nickname "user1" it shows as "user1：hi".
                                        String nickName = info.getName();
                                        if (StringUtils.isEmpty(nickName)) {
                                            nickName = "";
                                        }
                                        CXIMMessageBody[] cximMessageBodys = message.getMessageBodys();
                                        if (cximMessageBodys == null || cximMessageBodys.length <= 0
                                                || !(cximMessageBodys[0] instanceof CXIMTextMessageBody)) {
                                            return;
                                        }
                                        CXIMTextMessageBody cximTextMessageBody = (CXIMTextMessageBody) cximMessageBodys[0];
                                        String content = nickName + "：" + cximTextMessageBody.getTextContent();
                                        // getBarrageDelay gives the danmaku's display time in
                                        // milliseconds.
                                        long barrageDelay = getBarrageDelay(message);
                                        DanmakuModel danmakuModel = new DanmakuModel();
                                        danmakuModel.setTime(barrageDelay);
                                        danmakuModel.setMessage(content);
                                        danmakuModel.setMessageId(message.getMessageId());
                                        danmakuModel.setSendUid(message.getSendUid());
                                        danmakuModels.add(danmakuModel);
                                    }
                                });
                    }
                    if (executor.isShutdown()) {
                        return;
                    }
                    Gson gson = new Gson();
                    // The list is serialized with Gson, and getBytes below encodes it in the
                    // platform default charset for the loader.
                    String json = gson.toJson(danmakuModels);
                    if (executor.isShutdown()) {
                        return;
                    }
                    InputStream stream = new ByteArrayInputStream(json.getBytes());
                    stream = new BufferedInputStream(stream);
                    if (executor.isShutdown()) {
                        return;
                    }
                    master.flame.danmaku.danmaku.loader.ILoader loader = master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.create(master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.TAG_ACFUN);
                    try {
                        // If the loader rejects the data, the exception is only printed, and the
                        // task still passes on whatever data source the loader holds.
                        loader.load(stream);
                    } catch (IllegalDataException e) {
                        e.printStackTrace();
                    }
                    master.flame.danmaku.danmaku.parser.IDataSource<?> danmakus = loader.getDataSource();
                    if (executor.isShutdown()) {
                        return;
                    }
                    // The parser receives the loaded data only if the service was not shut down in
                    // the meantime.
                    parser.load(danmakus);
                }
            });
        }

        /**
         * Reads the message's BarrageDelay attribute as seconds and returns milliseconds, so "1.5"
         * gives 1500. A missing or empty attribute, or a CXIMException while reading it, gives 0;
         * the cast truncates the float result toward zero.
         */
        private long getBarrageDelay(CXIMMessage message) {
            String barrageDelay = "";
            try {
                barrageDelay = message.getStringAttribute("BarrageDelay");
            } catch (CXIMException e) {
                Log.e("live_tag", Log.getStackTraceString(e));
            }
            float f = 0;
            if (!TextUtils.isEmpty(barrageDelay)) {
                f = Float.valueOf(barrageDelay) * 1000;
            }
            return (long) f;
        }
    }

    /**
     * True when every uid is found in the local store, and also for an empty list.
     */
    private static boolean holdsAll(ContactPersonInfoDao personDao, List<String> uids) {
        for (String uid : uids) {
            if (personDao.getPersonByUid(uid) == null) {
                return false;
            }
        }
        return true;
    }
}

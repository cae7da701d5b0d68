/*
 * Replays a chat room's past messages as danmaku. loadHistory first prepares the manager with a
 * ChatDanmakuParser and 5 lines. It then pages through the room history on a single background
 * thread, 50 messages at a time, each after the last id seen, until a page comes back short. Back
 * on the handler's thread, it loads any missing sender profiles, builds "name：text" models with
 * each message's delay, and serialises them to JSON. The JSON goes through the library's AcFun
 * loader, and the resulting data source is handed to the parser. release shuts the executor down,
 * and the loop checks for that between steps.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.chat.manager.ChatConnectManager;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

@Deprecated
class LiveHistoryLoader {

    /**
     * One worker thread, so history loads queued by repeated calls run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the looper of the thread that constructs this object; posts below run there.
     */
    private final Handler handler = new Handler();

    void loadHistory(final Context context, final DanmakuManager manager, final LiveParams params) {
        final ChatDanmakuParser parser = new ChatDanmakuParser(context);
        // The view is prepared before any history exists; the parser receives its data later
        // through load.
        manager.setMaxLinesWithParser(5, parser);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (executor.isShutdown()) {
                    return;
                }
                // Each request asks for up to 50 messages after lastMsgId. Example: 120 messages
                // arrive as 50, 50 and 20, and the loop stops on 20. Exactly 100 needs a third,
                // empty request before it stops.
                String lastMsgId = "0";
                final ArrayList<CXIMMessage> messages = new ArrayList<>();
                int size;
                do {
                    if (executor.isShutdown()) {
                        return;
                    }
                    final ArrayList<CXIMMessage> temp = ChatConnectManager.getInstance(context).getChatRoomManager()
                            .LoadNumbersChatroomOfMessagesAfterMessageId("" + params.getChatRoomId(), 50, lastMsgId);
                    // Shutdown checks around the blocking request end the task at the next check;
                    // a request already in flight still finishes.
                    if (executor.isShutdown()) {
                        return;
                    }
                    if (null != temp && temp.size() > 0) {
                        size = temp.size();
                        lastMsgId = temp.get(size - 1).getMessageId();
                        messages.addAll(temp);
                    } else {
                        size = 0;
                    }
                    if (executor.isShutdown()) {
                        return;
                    }
                } while (size == 50);
                // Profile lookup and parser loading run on the handler's thread, not the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messages.size() == 0) {
                            return;
                        }
                        // Names not held yet are loaded first; loadPersons answers once, also when
                        // nothing comes back. The list is built and serialised after that; a
                        // message whose sender could not be loaded is left out.
                        final ContactPersonInfoDao personDao = ContactPersonInfoDao.getInstance(context);
                        // A sender with several messages is added once per message, so the list
                        // may hold duplicates.
                        List<String> unknownUids = new ArrayList<>();
                        for (CXIMMessage message : messages) {
                            if (personDao.getPersonByUid(message.getSendUid()) == null) {
                                unknownUids.add(message.getSendUid());
                            }
                        }
                        ContactInfoLoader2.getInstance(context).loadPersons(unknownUids, new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object result) {
                                List<DanmakuModel> temp = new ArrayList<>();
                                for (CXIMMessage message : messages) {
                                    ContactPersonInfo person = personDao.getPersonByUid(message.getSendUid());
                                    if (person == null) {
                                        continue;
                                    }
                                    String sender = person.getName();
                                    if (StringUtils.isEmpty(sender)) {
                                        sender = "";
                                    }
                                    CXIMMessageBody[] messageBody = message.getMessageBodys();
                                    if (messageBody != null && messageBody.length > 0
                                            && messageBody[0] instanceof CXIMTextMessageBody) {
                                        String msgTiele;
                                        // Only the first body is read, and only when it is a text
                                        // body.
                                        msgTiele = sender + "：" + ((CXIMTextMessageBody) messageBody[0]).getTextContent();
                                        // Stored in milliseconds as the item's appearance time.
                                        long time = getBarrageDelay(message);

                                        DanmakuModel model = new DanmakuModel();
                                        model.setTime(time);
                                        model.setMessage(msgTiele);
                                        model.setMessageId(message.getMessageId());
                                        model.setSendUid(message.getSendUid());
                                        temp.add(model);
                                    }
                                }
                                loadDanmaku(temp, parser);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadDanmaku(List<DanmakuModel> temp, ChatDanmakuParser parser) {
        Gson gson = new Gson();
        // gson is a non-null Gson, so the NBSGsonInstrumentation branch is the one taken.
        String danmaKuJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, temp) :
                gson.toJson(temp);

        // String.getBytes uses the platform default charset, which on Android is UTF-8.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(danmaKuJson.getBytes());

        BufferedInputStream is = new BufferedInputStream(inputStream);
        master.flame.danmaku.danmaku.loader.ILoader basedParser = master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.create(master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.TAG_ACFUN);
        try {
            // If loading fails, the exception is only logged. The data source may then be empty or
            // null, in which case ChatDanmakuParser.parse returns an empty list.
            basedParser.load(is);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        master.flame.danmaku.danmaku.parser.IDataSource<?> loader = basedParser.getDataSource();
        // Only hands the source to the parser; parse() itself runs when the engine asks for the
        // items.
        parser.load(loader);
    }

    public void release() {
        // Stops new tasks. A running task ends at its next isShutdown check, but a profile load
        // already posted to the handler still completes.
        executor.shutdown();
    }

    // 读取弹幕出现的时间
    private long getBarrageDelay(CXIMMessage message) {
        // BarrageDelay holds seconds as a decimal string. "2.5" becomes 2500 ms, and a missing
        // attribute, logged here, gives 0.
        String barrageDelayStr = "";
        try {
            barrageDelayStr = message.getStringAttribute("BarrageDelay");
        } catch (CXIMException e) {
            Log.e(LiveConstants.TAG, Log.getStackTraceString(e));
        }

        long barrageDelay = 0;
        if (!TextUtils.isEmpty(barrageDelayStr)) {
            barrageDelay = (long) (Float.valueOf(barrageDelayStr) * 1000);
        }

        return barrageDelay;
    }
}

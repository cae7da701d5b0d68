/*
 * Keeps a local record of file attachments found in chat messages and mirrors it to the server.
 * Added or deleted attachments are written to MessageFileInfoDao with a status, then a debounced
 * main-thread message starts syncMessageFiles. That sync groups unsynced rows by conversation,
 * posts each group as an attach_info payload and writes the server's result back. Other methods
 * post direct deletes, either for chosen message ids or for a whole conversation. All background
 * work and network tasks here run on one static executor.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.dao.MessageFileInfoDao;
import com.elnoren.mobile.chat.util.AttachmentViewProvider;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChatFileManager extends ContextHolder {

    /**
     * Shared by every AsyncTask and JsonTask in this class, so saves, syncs and uploads all run on
     * the same executor.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    private static final int MSG_SYNC = 1;

    private static ChatFileManager instance;

    /**
     * Bound to the main looper, so syncMessageFiles, which creates an AsyncTask, is started from
     * the main thread. Callers pair removeMessages with a 2000 ms delayed send, which folds
     * repeated triggers into one sync.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SYNC) {
                syncMessageFiles();
            }
        }
    };

    protected ChatFileManager(Context context) {
        super(context);
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not hold on
     * to an Activity.
     */
    public static ChatFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatFileManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 判断是否是需要存档到附件专区的附件类型
     * @param attachment
     * @return
     */
    public boolean isFileAttachment(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        int type = attachment.getAttachmentType();
        // Only these attachment type codes are archived. Any other type returns false, as does a
        // null attachment.
        return type == 18
                || type == 38
                || type == 3
                || type == 2
                || type == 10
                || type == 11
                || type == 41
                || type == 39
                || type == 8
                || type == 1
                || type == 4
                || type == 6
                || type == 37;
    }

    /**
     * Returns null when the message has no attachment, when its attachment string cannot be
     * parsed, or when the attachment is not a file type.
     */
    public MessageFileInfo buildMessageFileInfo(EMMessage message) {
        String msgId = message.getMsgId();
        Attachment attachment = AttachmentViewProvider.getInstance().getAttachment(msgId);
        // The attachment cached by AttachmentViewProvider for this message id is preferred. When
        // there is none, it is parsed from the message's "attachment" string attribute.
        if (attachment == null) {
            String attachStr = message.getStringAttribute("attachment", null);
            if (TextUtils.isEmpty(attachStr)) {
                return null;
            }
            attachment = Attachment.getAttachmentFromJson(attachStr);
            if (attachment == null) {
                return null;
            }
        }
        if (!isFileAttachment(attachment)) {
            return null;
        }

        MessageFileInfo messageFileInfo = new MessageFileInfo();
        // The chat partner id (the sender of a received one-to-one message, otherwise the
        // recipient id) is stored as the conversation id. groupByConversation later batches
        // uploads by this value.
        messageFileInfo.setConversationId(message.direct() == EMMessage.Direct.RECEIVE
                && message.getChatType() == EMMessage.ChatType.Chat
                ? message.getFrom() : message.getTo());
        messageFileInfo.setAttachment(attachment);
        messageFileInfo.setTitle(attachment.getTitle());
        messageFileInfo.setSend_time(message.getMsgTime());
        // The sender uid is stored as tuid for both directions. The contact name is set only when
        // the contact table knows that uid; otherwise name stays unset.
        String uid = message.getFrom();
        messageFileInfo.setTuid(uid);
        messageFileInfo.setMsgId(msgId);
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(uid);
        if (contactPersonInfo != null) {
            messageFileInfo.setName(contactPersonInfo.getName());
        }
        return messageFileInfo;
    }

    /**
     * 添加文件记录，向服务端同步数据
     *
     * @param message
     */
    public void addMessageFile(final EMMessage message) {
        // The message is inspected and saved off the main thread. A message without a file
        // attachment is dropped without any sync.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MessageFileInfo messageFileInfo = buildMessageFileInfo(message);
                if (messageFileInfo != null) {
                    saveMessageFileInfo(messageFileInfo);
                    // Debounce example: if three files are saved within two seconds, each save
                    // removes the pending MSG_SYNC and posts it again, so one sync runs two
                    // seconds after the last save.
                    handler.removeMessages(MSG_SYNC);
                    handler.sendEmptyMessageDelayed(MSG_SYNC, 2000);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }


    /**
     * 保存附件信息到本地
     * @param messageFileInfo
     */
    public void saveMessageFileInfo(MessageFileInfo messageFileInfo) {
        // Status 1 is the value given to a newly added row. markMessageFileDeleted inserts with 3
        // instead, and a sync sets 2 after upload.
        messageFileInfo.setStatus(1);
        MessageFileInfoDao.getInstance(context).insertMessageFile(messageFileInfo);
    }


    /**
     * 同步本地未同步到网络的事件
     */
    public void syncMessageFiles() {
        // UploadBatch is the progress type. The background loop builds each request and publishes
        // it, and onProgressUpdate starts the network task back on the main thread.
        new AsyncTask<Void, UploadBatch, List<MessageFileInfo>>() {
            @Override
            protected List<MessageFileInfo> doInBackground(Void... params) {
                MessageFileInfoDao messageFileInfoDao = MessageFileInfoDao.getInstance(context);
                List<MessageFileInfo> unsynced = messageFileInfoDao.getUnsynced();
                // Returns early on null or empty, so groupByConversation's null result never
                // reaches the loop.
                if (unsynced == null || unsynced.isEmpty()) {
                    return unsynced;
                }
                List<UploadBatch> uploadBatches = groupByConversation(unsynced);
                for (UploadBatch uploadBatch : uploadBatches) {
                    buildAndUpload(uploadBatch);
                }

                return unsynced;
            }

            @Override
            protected void onProgressUpdate(UploadBatch... values) {
                // Each publishProgress call carries exactly one batch, so only values[0] is read.
                UploadBatch uploadBatch = values[0];
                uploadBatch(uploadBatch);
            }

            /**
             * 组装请求参数，并上传
             * @param uploadBatch
             */
            private void buildAndUpload(UploadBatch uploadBatch) {
                Map<String, Object> data = new HashMap<>();
                // Works on a copy, so uploadBatch.infos still holds every row, deletes included,
                // for updateSync and applySyncResults.
                List<MessageFileInfo> infos = new ArrayList<>(uploadBatch.infos);
                List<Map<String, Object>> deletes = new ArrayList<>();
                int size = infos.size();
                // Iterates backwards so that remove(x) never shifts an index not yet visited.
                // Example: [A status 1, B status 3, C status 1] gives delete [{msgId: B}] and add
                // [A, C].
                for(int x = size - 1; x >= 0; --x) {
                    MessageFileInfo info = infos.get(x);
                    if (info.getStatus() == 3) {
                        infos.remove(x);
                        Map<String, Object> me = new HashMap<>();
                        me.put("msgId", info.getMsgId());
                        deletes.add(me);
                    }
                }

                // Empty parts are left out, so a batch holding only status-3 rows sends just a
                // delete list.
                if (deletes.size() > 0) {
                    data.put("delete", deletes);
                }
                if (infos.size() > 0) {
                    data.put("add", infos);
                }

                String dataStr = GsonProvider.getGson().toJson(data);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("attach_info", dataStr));

                // The batch's conversation id picks the endpoint, so one request is sent per
                // conversation.
                String url = ApiUrls.updateChatAttachmentUrl(uploadBatch.conversationId);
                uploadBatch.url = url;
                uploadBatch.params = params;
                publishProgress(uploadBatch);

                // Runs right after the batch is handed to the main thread, so its rows get status
                // 2 while the upload may still be in flight. applySyncResults later records the
                // outcome.
                MessageFileInfoDao.getInstance(context).updateSync(uploadBatch.infos, 2);
            }

            @Override
            protected void onPostExecute(List<MessageFileInfo> infos) {
            }
        }.executeOnExecutor(executor);
    }


    private void uploadBatch(final UploadBatch batch) {
        // request is overridden so that the result is written to the database on the task's worker
        // thread, whether or not the upload succeeded. Only result 1 counts as success.
        JsonTask jsonTask = new JsonTask(context, batch.url, batch.params, String.class, null) {
            @Override
            protected TData<String> request(String... params) {
                TData<String> tData = super.request(params);
                boolean success = tData.getResult() == 1;
                MessageFileInfoDao messageFileInfoDao = MessageFileInfoDao.getInstance(context);
                messageFileInfoDao.applySyncResults(success, batch.infos);
                return tData;
            }

        };
        jsonTask.executeOnExecutor(executor);
    }

    /**
     * Batches keep first-seen order, and each record is matched by a linear search over the
     * existing batches. Example: ids a, b, a give two batches, a with two records and b with one.
     * TextUtils.equals treats two null ids as equal, so such records share one batch. Returns null
     * for empty input.
     */
    private List<UploadBatch> groupByConversation(List<MessageFileInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        List<UploadBatch> batches = new ArrayList<>();
        for (MessageFileInfo messageFileInfo : infos) {
            messageFileInfo.getAttachment();
            messageFileInfo.clearAttachStr();
            String conversationId = messageFileInfo.getConversationId();
            // The id moves from each record to its batch, where it selects the upload URL.
            messageFileInfo.setConversationId(null);

            UploadBatch uploadBatch = null;
            for(int x = 0; x < batches.size(); ++x) {
                UploadBatch b = batches.get(x);
                if (TextUtils.equals(b.conversationId, conversationId)) {
                    uploadBatch = b;
                    break;
                }
            }
            if (uploadBatch == null) {
                uploadBatch = new UploadBatch();
                uploadBatch.conversationId = conversationId;
                batches.add(uploadBatch);
            }
            uploadBatch.infos.add(messageFileInfo);
        }

        return batches;
    }

    /**
     * 删除文件
     * @param cid
     * @param callback
     * @param msgIds 要删除的消息 id，服务端删除成功后再删除本地数据
     */
    public void deleteMessageFiles(String cid, TaskCallback callback, final String... msgIds) {
        // Nothing is sent, and the callback is never called, when no ids or no conversation id are
        // given.
        if (msgIds == null || msgIds.length == 0 || TextUtils.isEmpty(cid)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            JSONArray jaMsgIds = new JSONArray();
            for(String msgId : msgIds) {
                JSONObject me = new JSONObject();
                me.put("msgId", msgId);
                jaMsgIds.put(me);
            }
            data.put("delete", jaMsgIds);

            List<NameValuePair> postParams = new ArrayList<>();
            String dataStr = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            postParams.add(new BasicNameValuePair("attach_info", dataStr));

            String url = ApiUrls.updateChatAttachmentUrl(cid);
            new JsonTask(context, url, postParams, String.class, callback) {
                @Override
                protected TData<String> request(String... params) {
                    TData<String> tData = super.request(params);
                    // Local rows are deleted only after the server returns result 1. This happens
                    // inside request, on the task's worker thread.
                    if (tData.getResult() == 1) {
                        MessageFileInfoDao messageFileInfoDao = MessageFileInfoDao.getInstance(context);
                        messageFileInfoDao.deleteByMsgIds(msgIds);
                    }
                    return tData;
                }
            }.executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts deleteAll for the conversation, with the same payload as clearConversationFiles, but
     * leaves local rows untouched.
     */
    public void deleteAllFiles(String cid, TaskCallback callback) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("deleteAll", true);
            List<NameValuePair> postParams = new ArrayList<>();
            String dataStr = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            postParams.add(new BasicNameValuePair("attach_info", dataStr));

            String url = ApiUrls.updateChatAttachmentUrl(cid);
            new JsonTask(context, url, postParams, String.class, callback) {
                @Override
                protected TData<String> request(String... params) {
                    TData<String> tData = super.request(params);
                    tData.getResult();
                    return tData;
                }
            }.executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记文件为待删除
     * @param message
     */
    public void markMessageFileDeleted(final EMMessage message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // When markDeleted returns false, a new row is built and inserted with status 3,
                // so the next sync still sends the delete. A message without a file attachment
                // yields no row and no sync.
                boolean result = MessageFileInfoDao.getInstance(context).markDeleted(message.getMsgId());
                if (result) {
                    handler.removeMessages(MSG_SYNC);
                    handler.sendEmptyMessageDelayed(MSG_SYNC, 2000);
                } else {
                    MessageFileInfo messageFileInfo = buildMessageFileInfo(message);
                    if (messageFileInfo != null) {
                        messageFileInfo.setStatus(3);
                        MessageFileInfoDao.getInstance(context).insertMessageFile(messageFileInfo);
                        handler.removeMessages(MSG_SYNC);
                        handler.sendEmptyMessageDelayed(MSG_SYNC, 2000);
                    }
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * 删除一个会话的所有附件
     * @param cid
     */
    public void clearConversationFiles(final String cid, TaskCallback callback) {
        // A blank conversation id sends nothing and never calls the callback.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("deleteAll", true);
            List<NameValuePair> postParams = new ArrayList<>();
            String dataStr = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            postParams.add(new BasicNameValuePair("attach_info", dataStr));

            String url = ApiUrls.updateChatAttachmentUrl(cid);
            new JsonTask(context, url, postParams, String.class, callback) {
                @Override
                protected TData<String> request(String... params) {
                    TData<String> tData = super.request(params);
                    // Local rows for this conversation are removed only after the server returns
                    // result 1.
                    if (tData.getResult() == 1) {
                        MessageFileInfoDao.getInstance(context).deleteByConversationId(cid);
                    }
                    return tData;
                }
            }.executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built by groupByConversation. buildAndUpload fills url and params in the background, and
     * uploadBatch reads them on the main thread.
     */
    private static class UploadBatch {
        String url;
        List<NameValuePair> params;
        String conversationId;
        List<MessageFileInfo> infos = new ArrayList<>();
    }
}

/*
 * Runs each send in three steps. send calls onPreExecute on the caller's thread, runs sendNow on a
 * new thread, and posts the result back through a main-looper Handler. sendNow adds every non-null
 * text field and JSON-encodes tocc and noticeTarget with the shared Gson. It then adds each
 * existing image file as a "file" part, records totalSize, posts the entity, and parses the answer
 * into TData<NoticeInfo>. Any exception, empty answer, null param or empty url yields null. cancel
 * sets a volatile flag checked once before the upload and again before each delivery to the
 * listener.
 */
package com.elnoren.mobile.notify;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.util.CountingMultipartEntity;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Sends one notice: posts its fields and picked images as one multipart request to the send url
 * and reports the upload in percent (through ProgressRelayC) and then the server's answer
 * (TData of the sent NoticeInfo, or null when nothing came back) to the listener on the main
 * thread. Whether the user may send to the chosen receivers is the server's decision; a refused
 * send comes back as a result other than 1.
 */
public class NoticeSender {
    /**
     * Every text part is encoded as UTF-8, so non-ASCII titles and content keep their characters.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Bytes of the whole request; ProgressRelayC turns written bytes into a percentage of it. */
    long totalSize;

    private final String sendUrl;
    /**
     * Bound to the main looper, so progress and results reach the listener on the UI thread
     * whatever thread calls send.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskCallback listener;
    /**
     * Volatile because cancel writes it on one thread while the worker thread reads it.
     */
    private volatile boolean cancelled;

    public NoticeSender(String sendUrl) {
        this.sendUrl = sendUrl;
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Each call starts its own thread.
     */
    public void send(final NoticeUploadParam param) {
        if (listener != null) {
            listener.onPreExecute();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TData<NoticeInfo> result = sendNow(param);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs on the main thread, so a cancel made after
                        // the request finished still holds back the result.
                        if (!cancelled && listener != null) {
                            listener.onPostExecute(result);
                        }
                    }
                });
            }
        }, "NoticeSender").start();
    }

    /**
     * Only the first value is delivered; progress is dropped once the sender is cancelled.
     */
    void publishProgress(final Integer... values) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && listener != null && values != null && values.length > 0) {
                    listener.onUpdateProgress(values[0]);
                }
            }
        });
    }

    /**
     * Runs on the calling thread: builds the request, posts it and reads the answer.
     */
    TData<NoticeInfo> sendNow(NoticeUploadParam param) {
        // No request is made; the listener later receives null.
        if (param == null || TextUtils.isEmpty(sendUrl)) {
            return null;
        }
        try {
            // ProgressRelayC gets this sender, so it can read totalSize and call publishProgress
            // as bytes are written.
            CountingMultipartEntity entity = new CountingMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                    new ProgressRelayC(this));
            // addText skips null values, so fields the param does not set are left out of the
            // request rather than sent empty.
            addText(entity, "uid", param.getUid());
            addText(entity, "title", param.getTitle());
            addText(entity, "content", param.getContent());
            addText(entity, "tocircles", param.getTocircles());
            addText(entity, "touids", param.getTouids());
            addText(entity, "topuids", param.getTopuids());
            addText(entity, "toclazzids", param.getToclazzids());
            addText(entity, "tobbsids", param.getTobbsids());
            addText(entity, "puid", param.getPuid());
            addText(entity, "pcode", param.getPcode());
            // These two lists are sent as their toString text, not as JSON.
            if (param.getTodeptids() != null) {
                addText(entity, "todeptids", param.getTodeptids().toString());
            }
            if (param.getTozhuantiids() != null) {
                addText(entity, "tozhuantiids", param.getTozhuantiids().toString());
            }
            // The same Gson instance encodes tocc and noticeTarget and decodes the answer.
            Gson gson = GsonProvider.getGson();
            if (param.getToccList() != null) {
                addText(entity, "tocc", gson.toJson(param.getToccList()));
            }
            if (param.getNoticeTarget() != null) {
                addText(entity, "noticeTarget", gson.toJson(param.getNoticeTarget()));
            }
            addText(entity, "attachment", param.getAttachments());
            addText(entity, "msg_show", param.getMsg_show());
            addText(entity, "push", param.getPush());
            addText(entity, "tag", param.getTag());
            addText(entity, "source_type", param.getSource_type());
            addText(entity, "uuid", param.getUuid());
            addText(entity, "tonoticeid", param.getTonoticeid());
            addText(entity, "circleId", param.getCircleId());
            addText(entity, "transfer", param.getTransfer());
            addText(entity, "replyFloor", param.getReplyFloor());
            addText(entity, "flag", param.getFlag());
            addText(entity, "letter_mode", param.getLetter_mode());
            addText(entity, "orderly_receive", param.getOrderly_receive());
            // 0 means no approved notice, and the field is left out.
            if (param.getApproveNoticeId() != 0) {
                addText(entity, "approveNoticeId", "" + param.getApproveNoticeId());
            }
            // The "" + concatenation turns each value into text, so these eight fields are always
            // sent.
            addText(entity, "send_msg_email", "" + param.getSend_msg_email());
            addText(entity, "send_msg_sms", "" + param.getSend_msg_sms());
            addText(entity, "send_msg_voice", "" + param.getSend_msg_voice());
            addText(entity, "send_msg_app", "" + param.getSend_msg_app());
            addText(entity, "send_msg_time", "" + param.getSend_msg_time());
            addText(entity, "send_email_time", "" + param.getSend_email_time());
            addText(entity, "send_voice_time", "" + param.getSend_voice_time());
            addText(entity, "send_app_time", "" + param.getSend_app_time());
            if (param.getImageItems() != null) {
                for (ImageItem item : param.getImageItems()) {
                    String path = item.getImagePath();
                    // Empty paths and paths that are not regular files are skipped without notice;
                    // each kept image is one more part, all under the same name "file".
                    if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                        entity.addPart("file", new FileBody(new File(path)));
                    }
                }
            }
            // Must be set before the post writes the entity, since progress is computed as a share
            // of this size.
            totalSize = entity.getContentLength();
            // This is the last cancel check before the network call; after it, cancel only holds
            // back delivery.
            if (cancelled) {
                return null;
            }
            String json = NetworkUtils.post(sendUrl, entity);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // The anonymous TypeToken keeps the generic type TData<NoticeInfo>, which Gson needs
            // to build the inner NoticeInfo.
            return gson.fromJson(json, new TypeToken<TData<NoticeInfo>>() {
            }.getType());
        } catch (Exception e) {
            // Every failure, from I/O to a JSON parse error, reaches the listener as null.
            e.printStackTrace();
            return null;
        }
    }

    private static void addText(CountingMultipartEntity entity, String name, String value)
            throws UnsupportedEncodingException {
        // A null value adds no part at all, while an empty string is still sent.
        if (value != null) {
            entity.addPart(name, new StringBody(value, UTF_8));
        }
    }
}

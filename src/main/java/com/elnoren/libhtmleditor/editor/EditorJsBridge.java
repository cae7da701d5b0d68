package com.elnoren.libhtmleditor.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.JsCallback;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.event.ContextAndStatus;
import com.elnoren.libhtmleditor.helper.EditingStatusManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.callback.AttachmentsProvider;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑器js桥接类。
 * 负责编辑器webview的初始化及与js的通信，即交互操作
 */
public class EditorJsBridge {

    private static final String JS_INTERFACE_NAME = "javaJs";

    private WebView webView;
    private EditorCallback callback;
    private List<JsCallback> pendingCallbacks = new ArrayList<>();

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public EditorJsBridge(WebView webView) {
        this.webView = webView;
        configureSettings();
        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化webview的设置项
     */
    public void configureSettings() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            // 在默认UA后追加自定义后缀
            settings.setUserAgentString(settings.getUserAgentString() + WebClient.USER_AGENT_SUFFIX);
        }
    }

    public void insertHtml(String html) {
        executeFormattedJs("zss_editor.insertHTML('%s')", escapeJsString(html));
    }

    public void setNoteHtml(String html) {
        executeFormattedJs("setNoteHtml('%s')", escapeJsString(html));
    }

    public void setNoteContent(final String content) {
        if (webView != null) {
            webView.evaluateJavascript(String.format("setNoteContent('%s')", escapeJsString(content)), null);
        }
    }

    /** Hands the page the note's head (author, times, read count, rights) as JSON. */
    public void setHeadInfo(final String json) {
        if (webView != null) {
            webView.evaluateJavascript(String.format("setHeadInfo('%s')", escapeJsString(json)), null);
        }
    }

    public void updateImageObjectId(final String imgSrc, final String objectId) {
        executeFormattedJs("zss_editor.updateImageObjectId('%s','%s')", escapeJsString(imgSrc), escapeJsString(objectId));
    }

    public void insertAttachment(final Attachment att, boolean isBefore) {
        if (att == null) {
            return;
        }
        final String cid = att.getCid();
        String attjson = null;
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            attjson = gson.toJson(att);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(attjson)) {
            if (isBefore) {
                insertAnnexBefore(cid, attjson);
            } else {
                insertAnnex(cid, attjson);
            }
        }
    }

    public void insertAnnex(final String cid, final String att) {
        if (!TextUtils.isEmpty(att)) {
            String escaped = att.replaceAll("\\\\u0027", "&apos;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("<", "&lt;")
                    .replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ");
            executeFormattedJs("zss_editor.insertAnnex(%s,'%s')", escaped, escapeJsString(cid));
        }
    }

    public void insertAnnexBefore(final String cid, final String att) {
        if (!TextUtils.isEmpty(att)) {
            String escaped = att.replaceAll("\\\\u0027", "&apos;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("<", "&lt;")
                    .replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ");
            executeFormattedJs("zss_editor.insertAnnexBefore(%s,'%s')", escaped, escapeJsString(cid));
        }
    }


    public void insertAnnexBeforeList(final String cid, final String att) {
        if (!TextUtils.isEmpty(att)) {
            String escaped = att.replaceAll("\\\\u0027", "&apos;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("<", "&lt;")
                    .replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ");
            executeFormattedJs("zss_editor.insertAnnexBeforeList(%s, %s)", escaped, cid);
        }
    }

    public void insertImageWithNewId(String imgSrc) {
        String id = UUID.randomUUID().toString();
        insertImage(imgSrc, id);
    }

    public void updateImage(final String filename, final String url, final int progress, final int total, final int tag) {
        executeFormattedJs("zss_editor.updateImage('%s',%d,'%s',%d,%d)", escapeJsString(filename), progress, escapeJsString(url), total, tag);
    }

    public void removeImage(final int updateId) {
        executeFormattedJs("zss_editor.removeImage(%d)", updateId);
    }

    public void insertImage(final String filename, final String filePath) {
        executeFormattedJs("zss_editor.insertImage('%s','%s')", escapeJsString(filename), escapeJsString(filePath));
    }

    /**
     * 插入一个空行
     */
    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    public void insertRecentImage(String tokenStr, String filepath, String filename, String objectid) {
        executeFormattedJs("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", escapeJsString(tokenStr), escapeJsString(filepath), escapeJsString(filename), escapeJsString(objectid));
    }

    public void changeAnnexImg(String cid, String url) {
        executeFormattedJs("zss_editor.changeAnnexImg(%s,'%s')", cid, escapeJsString(url));
    }

    public void changeAnnex(String cid, String att) {
        executeFormattedJs("zss_editor.changeAnnex(%s,'%s')", cid, escapeJsString(att));
    }

    /**
     * The attachment's JSON replaces the one shown under cid (changeAnnex, arguments in the
     * callers' order).
     */
    public void updateAttachment(String json, String cid) {
        changeAnnex(cid, json);
    }

    /**
     * Videos are updated through the same annex update as other attachments.
     */
    public void updateVideoAttachment(String json, String cid) {
        changeAnnex(cid, json);
    }

    public void updateUploadProgress(String cid, int index, int sum, int imgSize) {
        openProgress(cid, index, sum, imgSize);
    }

    public void setAudioPlaying(String cid) {
        openVoiceAnimate(cid);
    }

    public void setAudioStopped(String cid) {
        closeVoiceAnimate(cid);
    }

    public void getOneAnnex(String cid, JsCallback resultCallback) {
        executeJsForResult(String.format("zss_editor.getOneAnnex('%s')", escapeJsString(cid)), resultCallback);
    }

    public void getAllAnnex(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getAllAnnex()", resultCallback);
    }

    /**
     * 插入图片列表
     */
    public void insertImageList(String name, String path, String size, String json, int tag) {
        executeFormattedJs("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)", name, path, size, json, tag);
    }

    /**
     * @param id    图片id
     * @param index 进度条值
     * @param sum   总大小
     * @param imgSize 图片大小
     */
    public void openProgress(String id, int index, int sum, int imgSize) {
        executeFormattedJs("zss_editor.openProgress('%s',%d,%d,%d)", escapeJsString(id), index, sum, imgSize);
    }

    public void setTitle(String title) {
        executeFormattedJs("zss_editor.setTitle('%s')", escapeJsString(title));
    }

    public void setContent(String title, String annexes) {
        if (TextUtils.isEmpty(annexes)) {
            annexes = "[]";
        }
        if (webView != null) {
            webView.evaluateJavascript(String.format("zss_editor.setContent('%s', %s)", escapeJsString(title), annexes), null);
        }
    }

    public void getContent(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getContent()", resultCallback);
    }

    public void getAllData(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getAllData()", resultCallback);
    }

    public void getTitle(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getTitle()", resultCallback);
    }

    /**
     * 获取部分文本
     */
    public void getTextSome(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getTextSome()", resultCallback);
    }

    public void getEditContent(JsCallback resultCallback) {
        executeJsForResult("zss_editor.getEditContent()", resultCallback);
    }

    public void contrastAllData(JsCallback resultCallback) {
        executeJsForResult("zss_editor.contrastAllData()", resultCallback);
    }

    /**
     * 字体大小
     */
    public void setFontSize(int fontSize) {
        executeFormattedJs("zss_editor.setFontSize('%d')", fontSize);
    }

    /**
     * 文字颜色
     */
    public void setTextColor(int fontColor) {
        executeFormattedJs("zss_editor.setTextColor('%d')", fontColor);
    }

    public void restoreRangeText(JsCallback resultCallback) {
        executeJsForResult("zss_editor.restoreRangeText()", resultCallback);
    }

    /**
     * 视频、直播状态发生变化
     */
    public void updateLiveStatus(String fileId, String state) {
        executeFormattedJs("zss_editor.liveStatus('%s',%s)", escapeJsString(fileId), state);
    }

    /**
     * 音轨标题
     */
    public void changeVoiceTitle(String fileId, String vtitle) {
        executeFormattedJs("zss_editor.changevoiceTit('%s','%s')", escapeJsString(fileId), escapeJsString(vtitle));
    }

    /**
     * 打开音轨播放动画
     */
    public void openVoiceAnimate(String cid) {
        executeFormattedJs("zss_editor.openVoiceAnimate('%s')", escapeJsString(cid));
    }

    /**
     * 关闭音轨播放动画
     */
    public void closeVoiceAnimate(String cid) {
        executeFormattedJs("zss_editor.closeVoiceAnimate('%s')", escapeJsString(cid));
    }

    public void undo() {
        executeJs("zss_editor.undo()");
    }

    public void redo() {
        executeJs("zss_editor.redo()");
    }

    public void scrollToCursorPos() {
        executeJs("zss_editor.scrollToCursorPos()");
    }

    public void executeFormattedJs(String pattern, Object... params) {
        executeJs(String.format(pattern, params));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void executeJs(String js) {
        Log.i("HtmlEditor", "executeJs:" + js);
        webView.loadUrl("javascript:" + js);
    }

    public void executeJsForResult(String js, JsCallback resultCallback) {
        if (resultCallback == null) {
            executeJs(js);
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(resultCallback);
            if (pendingCallbacks.size() > 10) {
                pendingCallbacks.remove(0);
            }
        }
        Log.i("HtmlEditor", "executeJsForResult:" + js);
        String sub;
        if (resultCallback.isMultiResult()) {
            sub = ".onResults('";
        } else {
            sub = ".onResult('";
        }
        webView.loadUrl("javascript:" + JS_INTERFACE_NAME + sub + resultCallback.getId() + "'," + js + ")");
    }

    public class JsInterface {

        /**
         * js调用方法回调处理，结果是多个
         *
         * @param js
         * @param result
         */
        @JavascriptInterface
        public void onResults(String js, final String... result) {
            synchronized (pendingCallbacks) {
            int index = indexOfJs(js);
            if (index != -1) {
                final JsCallback callback = pendingCallbacks.get(index);
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResults(result);
                    }

                }, 10);
                pendingCallbacks.remove(index);
            }
            }

        }

        /**
         * js调用方法回调处理，结果是单一
         *
         * @param js
         * @param result
         */
        @JavascriptInterface
        public void onResult(String js, final String result) {
            synchronized (pendingCallbacks) {
            int index = indexOfJs(js);
            if (index != -1) {
                final JsCallback callback = pendingCallbacks.get(index);
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(result);
                    }

                }, 10);
                pendingCallbacks.remove(index);
            }
            }
        }

        /**
         * 编辑器中的附件点击事件
         * @param attachmentJson
         */
        @JavascriptInterface
        public void onClickAttachment(final String attachmentJson) {
            Log.i("HtmlEditor", "onClickAttachment:" + attachmentJson);
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment != null) {

                if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO || attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    // 先获取全部附件，再打开与之匹配的附件
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            getAllAnnex(new JsCallback() {
                                @Override
                                public void onResult(String resultJson) {
                                    openMatchingAttachment(attachment, resultJson);
                                }
                            });
                        }

                    });
                } else {
                    // 如果是视频直播，先检查直播是否可用
                    if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                        AttChatCourse course = attachment.getAtt_chat_course();
                        if (course != null && course.getType() == 4) {
                            if (callback != null) {
                                LiveStatus liveStatus = callback.getLiveStatus(attachment);
                                if (liveStatus != null) {
                                    if (liveStatus.getLivestatus() == 0 && course.getLiveParams() != null && TextUtils.equals("" + course.getLiveParams().getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                        // 为自己的直播时，检查录音状态并提醒
                                        if (RecordManager2.getInstance() != null && RecordManager2.getInstance().getState() == 1) {
                                            ToastUtils2.showToast(webView.getContext(), "有录音正在进行，请稍后再试");
                                            return;
                                        }
                                    }

                                    course.setLiveStatus(liveStatus);
                                }
                            }
                        }
                    }
                    // 打开附件
                    CallbackRegistry.getAttachmentFactory().openAttachment(webView.getContext(), attachment);
                }

            }

        }

        final void openMatchingAttachment(Attachment attachment, String resultJson) {
            if (TextUtils.isEmpty(resultJson)) {
                return;
            }
            try {
                String arrayJson = "[" + resultJson + "]";
                final List<Attachment> attachments = Attachment.getAttachmentsFromJson(arrayJson);
                if (attachments != null && !attachments.isEmpty()) {
                    CallbackRegistry.getAttachmentFactory().setAttachmentsProvider(new AttachmentsProvider() {
                        @Override
                        public List<Attachment> getAttachments() {
                            List<Attachment> list = new ArrayList<>();
                            if (attachments != null && !attachments.isEmpty()) {
                                for (Attachment attachment : attachments) {
                                    if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                                        list.add(attachment);
                                    }
                                }
                            }
                            return list;
                        }
                    });
                    Attachment foundAttachment = null;
                    for (Attachment a : attachments) {
                        if (TextUtils.equals(attachment.getCid(), a.getCid())) {
                            foundAttachment = a;
                            break;
                        }
                    }
                    if (foundAttachment != null) {
                        CallbackRegistry.getAttachmentFactory().openAttachment(webView.getContext(), foundAttachment);
                    }
                    if (callback != null) {
                        if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                            callback.hideProgress();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * 重新上传附件
         *
         * @param attachmentJson
         */
        @JavascriptInterface
        public void reuploadFile(final String attachmentJson) {
            Log.i("HtmlEditor", "reuploadFile:" + attachmentJson);
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment != null && callback != null) {
                callback.onAttachmentClicked(attachment);
            }
        }

        /**
         * 将附件及其纵向位置y交给回调处理
         *
         * @param attachmentJson
         * @param y
         */
        @JavascriptInterface
        public void showiframeForward(final String attachmentJson, int y) {
            Log.i("HtmlEditor", "showiframeForward:=========y=" + y);
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment != null && callback != null) {
                callback.onAttachmentProgress(attachment, y);
            }
        }

        @JavascriptInterface
        public String onPasteEvent() {
            String result = null;
            ClipboardManager clipboardManager = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    result = item.getHtmlText();
                    if (TextUtils.isEmpty(result)) {
                        if (item.getText() != null) {
                            result = item.getText().toString();
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted();
            }

            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            return result;
        }

        /**
         * 修改录音标题
         *
         * @param attachmentJson
         */
        @JavascriptInterface
        public void revoiceTit(final String attachmentJson, final String title) {
            Log.i("HtmlEditor", "revoiceTit:" + attachmentJson);
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment != null && callback != null) {
                callback.onAttachmentResult(attachment, title);
            }
        }

        /**
         * 修改视频标题
         *
         * @param attachmentJson
         */
        @JavascriptInterface
        public void revideoTit(final String attachmentJson, final String title) {
            Log.i("HtmlEditor", "revoiceTit:" + attachmentJson);
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            if (attachment != null && callback != null) {
                callback.onAttachmentResult(attachment, title);
            }
        }

        @JavascriptInterface
        public void onImageClick(String[] urls, int position) {

            List<String> slideShows = new ArrayList<>();
            if (urls != null && urls.length > 0) {
                Log.i("HtmlEditor", "onImageClick:" + urls.toString() + ",position:" + position);
                for (int i = 0; i < urls.length; i++) {
                    slideShows.add(urls[i]);
                }

                if (callback != null) {
                    callback.onImagesSelected(slideShows, position % slideShows.size());
                }
            }
        }

        /**
         * 检测是否存在内容
         *
         * @param isExist true存在内容
         */
        @JavascriptInterface
        public void isExistContent(boolean isExist) {
            if (callback != null) {
                callback.setLoading(isExist);
            }

        }

        /**
         * 显示提示
         *
         * @param text 提示文本
         */
        @JavascriptInterface
        public void showHint(String text) {
            if (callback != null) {
                callback.onTextReceived(text);
            }
        }

        @JavascriptInterface
        public void isFocusTitle(boolean isExist) {
            if (callback != null) {
                callback.setEditable(isExist);
            }
        }

        @JavascriptInterface
        public void onClickBtn(String id, String title) {
            if (callback != null) {
                callback.onUrlResult(id, title);
            }
        }

        /**
         * js端dom准备完成时调用
         */
        @JavascriptInterface
        public void readyDom() {
            if (callback != null) {
                callback.showProgress();
            }
        }

        /**
         * 内容高度变化时，延迟计算webview内容高度并回调
         */
        @JavascriptInterface
        public void onWebContentHeightChanged(int msg) {
            if (callback != null) {
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int webViewHeight = (int) (webView.getContentHeight() * webView.getScale());
                        callback.onPageChanged(webViewHeight);
                    }
                }, 100);

            }
        }

        @JavascriptInterface
        public void onEditingItemStatusChanged(String json) {
            Log.i("HtmlEditor", "onEditingItemStatusChanged:" + json);
            EditingItemStatus status = EditingItemStatus.createFromJsValue(json);
            if (status != null) {
                EditingStatusManager.getInstance(webView.getContext()).setOriginalStatus(status);
                EventBus.getDefault().post(new ContextAndStatus(webView.getContext(), status));
            }
        }

        @JavascriptInterface
        public void executeParentJs(final String js) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    executeJs(js);
                }
            });
        }

    }

    private int indexOfJs(String js) {
        int index = -1;
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            JsCallback each = pendingCallbacks.get(i);
            if (TextUtils.equals(js, each.getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

}

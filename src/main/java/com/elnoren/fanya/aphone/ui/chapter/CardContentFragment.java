/*
 * Shows one chapter card inside a CardWebView and links the page to native code. onCreateView
 * configures the web view from the constructor arguments and installs a chrome client that turns
 * JavaScript alert, confirm and prompt calls into native dialogs and sends file inputs to an image
 * picker. It then loads either the card's own HTML or the chapter page, builds a fixed list of
 * protocol handlers and exposes JsInterfaceBridge to the page. Messages from the page are moved to
 * the UI thread and go to the first handler that accepts their name, and activity results go to
 * the pending file callback and to every handler. Events for the page go out through
 * triggerJsEvent. A refresh stored by setPending is sent on the next onResume, which also adds the
 * fragment to CardFragmentRegistry; onDestroy removes it.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ui.webapp.AudioRecordBridge;
import com.elnoren.fanya.aphone.ui.webapp.CardFragmentRegistry;
import com.elnoren.fanya.aphone.ui.webapp.ChooseImageProtocol;
import com.elnoren.fanya.aphone.ui.webapp.JsProtocolCallback;
import com.elnoren.fanya.aphone.ui.webapp.NoteEditorBridge;
import com.elnoren.fanya.aphone.ui.webapp.OpenCourseChapterHandler;
import com.elnoren.fanya.aphone.ui.webapp.OpenLiveHandler;
import com.elnoren.fanya.aphone.ui.webapp.OpenNoteDetailHandler;
import com.elnoren.fanya.aphone.ui.webapp.OpenResHandler;
import com.elnoren.fanya.aphone.ui.webapp.OpenTopicHandler;
import com.elnoren.fanya.aphone.ui.webapp.OpenUrlHandler;
import com.elnoren.fanya.aphone.ui.webapp.PreviewImagesHandler;
import com.elnoren.fanya.aphone.ui.webapp.ReadBookHandler;
import com.elnoren.fanya.aphone.ui.webapp.RefreshStatusProtocol;
import com.elnoren.fanya.aphone.ui.webapp.RichEditorCreateHandler;
import com.elnoren.fanya.aphone.ui.webapp.ScreenCastEventHandler;
import com.elnoren.fanya.aphone.ui.webapp.ScreenCastStatusHandler;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CardContentFragment extends BaseFragment {
    /**
     * Request code for the image picker. Every result is also forwarded to the handlers, so they
     * see this code too.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;
    private CardWebView cardWebView;
    private boolean ready = false;
    /**
     * Required for any web view setup. When it is null, onCreateView only builds the handlers and
     * the bridge, and loads nothing.
     */
    private Card card;
    private LoadingView loadingView;
    private TextView emptyTipView;
    /**
     * control, comeFrom and mirror are passed to the web view. comeFrom also picks the empty-tip
     * text. Only mirror == 1 loads card.description directly.
     */
    private String control;
    private int mirror;
    private String comeFrom;
    /**
     * Passed to loadChapterPage when mirror is not 1.
     */
    private int viewMode;
    /**
     * pendingRefresh and pendingAction hold a refresh for the next onResume. An action of -1 means
     * none has been stored since the last send.
     */
    private boolean pendingRefresh;
    private int pendingAction = -1;
    /**
     * Created in onCreateView and null before it. The list order matters, because
     * dispatchNotification stops at the first handler that accepts a name.
     */
    private List<JsProtocolCallback> webAppHandlers;
    private LayoutInflater layoutInflater;
    private String clazzId;
    private String courseId;

    /**
     * This is the constructor the framework uses when it recreates the fragment. In that case card
     * and the other arguments stay null or zero, and onCreateView skips the web view setup.
     */
    public CardContentFragment() {
    }

    /**
     * Only stores its arguments. The caller keeps ownership of loadingView, and this fragment only
     * calls loadBegin and loadEnd on it.
     */
    public CardContentFragment(Card card, String clazzId, String courseId,
                               LoadingView loadingView, String control,
                               String comeFrom, int viewMode, int mirror) {
        this.card = card;
        this.clazzId = clazzId;
        this.courseId = courseId;
        this.loadingView = loadingView;
        this.control = control;
        this.comeFrom = comeFrom;
        this.viewMode = viewMode;
        this.mirror = mirror;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field, although nothing else in this class reads it.
        layoutInflater = inflater;
        View v = inflater.inflate(R.layout.course_card_content_fragment, null);
        cardWebView = (CardWebView) v.findViewById(R.id.wvCard);
        // The web view must receive its card, ids and flags before a page is loaded, because both
        // load paths below run on the same configured view.
        if (card != null) {
            cardWebView.setKnowledgeId(card.knowledgeid);
            cardWebView.setClazzId(clazzId);
            cardWebView.setCourseId(courseId);
            cardWebView.setCard(card);
            cardWebView.setControl(control);
            cardWebView.setComeFrom(comeFrom);
            cardWebView.setIsMirror(mirror);
            // Uses the shared NetworkUtils.userAgent string as the user agent for every request
            // this web view makes.
            String ua = NetworkUtils.userAgent;
            cardWebView.getSettings().setUserAgentString(ua);
            // setAcceptThirdPartyCookies exists only from API 21. On older versions the call is
            // skipped and the platform default applies.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(
                        cardWebView, true);
            }
            cardWebView.setLoadingListener(new CardWebView.LoadingListener() {

                @Override
                public void onload(boolean complete) {
                    if (!complete) {
                        loadingView.loadEnd(true, null);
                    } else {
                        loadingView.loadBegin();
                    }
                }
            });
            cardWebView.setWebChromeClient(new WebChromeClient() {
                // url:加载的网页地址，message表示提示(不是title)，result参数决定是否提交
                @Override
                public boolean onJsAlert(WebView view, String url,
                                         String message, final JsResult result) {
                    // The dialog cannot be cancelled, so OK is the only way out. OK confirms the
                    // JsResult, which lets the page's alert() return. Returning true tells WebView
                    // that the app shows the dialog itself.
                    ConfirmDialog dialog = new ConfirmDialog(view.getContext());
                    dialog.setMessage(message);
                    dialog.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                    return true;
                }

                // 系统隐藏的文件选择回调，只允许选择图片
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    CardContentFragment.this.startActivityForResult(
                            Intent.createChooser(i, "完成操作需要使用"),
                            FILE_CHOOSER_REQUEST);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                            String acceptType) {
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    CardContentFragment.this.startActivityForResult(
                            Intent.createChooser(i, "完成操作需要使用"),
                            FILE_CHOOSER_REQUEST);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                            String acceptType, String capture) {
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    CardContentFragment.this.startActivityForResult(
                            Intent.createChooser(i, "完成操作需要使用"),
                            FILE_CHOOSER_REQUEST);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url,
                                           String message, final JsResult result) {
                    // OK confirms the result, and the neutral button or a dialog cancel cancels
                    // it, so each way of closing the dialog settles the JsResult exactly once. The
                    // page's confirm() returns true or false accordingly.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message).setPositiveButton(getString(R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setNeutralButton(getString(R.string.comment_cancle),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    // Returning true consumes every key, including Back, and only logs it. The
                    // user has to press a button to close the dialog.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        //处理按键事件
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                            return true;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogManager.getInstance().addDialog(dialog);
                    return true;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                    // The prompt uses a single-line EditText filled with the page's default value.
                    // OK returns the typed text to prompt(), and the neutral button cancels, which
                    // gives the page null.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message);
                    final EditText et = new EditText(view.getContext());
                    et.setSingleLine();
                    et.setText(defaultValue);
                    builder.setView(et).setPositiveButton(getString(R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm(et.getText().toString());
                                }
                            }).setNeutralButton(getString(R.string.comment_cancle),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    // As in onJsConfirm, every key is consumed, so Back cannot leave the prompt
                    // open-ended. This matters because no cancel listener is set here.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        //处理按键事件
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                            return true;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogManager.getInstance().addDialog(dialog);
                    return true;
                }
            });
            // With mirror 1, card.description is rendered as HTML. Its base URL comes from
            // AppConfig.useMooc1Api, so relative links resolve against the matching server. Any
            // other mirror value loads the chapter page in viewMode.
            if (mirror == 1) {
                if (AppConfig.useMooc1Api) {
                    cardWebView.loadHtml(card.description,
                            UrlConfig.MOOC1_API_URL, null);
                } else {
                    cardWebView.loadHtml(card.description,
                            UrlConfig.MOOC_URL, null);
                }
                // Only the HTML path shows an empty tip, because the description is the content
                // and may be blank. Passing false leaves the tip view untouched.
                updateEmptyTip(v, true);
            } else {
                cardWebView.loadChapterPage(viewMode);
                updateEmptyTip(v, false);
            }
        }
        // The handlers are built even when card is null. Each one gets this fragment and the web
        // view, so it can start activities and call back into the page.
        webAppHandlers = new ArrayList<JsProtocolCallback>();
        ReadBookHandler pb = new ReadBookHandler(this, cardWebView, comeFrom);
        webAppHandlers.add(pb);
        OpenTopicHandler ot = new OpenTopicHandler(this, cardWebView);
        webAppHandlers.add(ot);
        OpenUrlHandler ou = new OpenUrlHandler(this, cardWebView);
        webAppHandlers.add(ou);
        OpenLiveHandler oh = new OpenLiveHandler(this, cardWebView);
        webAppHandlers.add(oh);
        OpenCourseChapterHandler oc = new OpenCourseChapterHandler(this, cardWebView);
        webAppHandlers.add(oc);
        OpenNoteDetailHandler on = new OpenNoteDetailHandler(this, cardWebView);
        webAppHandlers.add(on);
        PreviewImagesHandler pi = new PreviewImagesHandler(this, cardWebView);
        webAppHandlers.add(pi);
        NoteEditorBridge ne = new NoteEditorBridge(this, cardWebView);
        webAppHandlers.add(ne);
        RichEditorCreateHandler ri = new RichEditorCreateHandler(this, cardWebView);
        webAppHandlers.add(ri);
        RefreshStatusProtocol rp = new RefreshStatusProtocol(this, cardWebView);
        webAppHandlers.add(rp);
        ScreenCastStatusHandler sc = new ScreenCastStatusHandler(this, cardWebView);
        webAppHandlers.add(sc);
        ScreenCastEventHandler se = new ScreenCastEventHandler(this, cardWebView);
        webAppHandlers.add(se);
        ChooseImageProtocol ci = new ChooseImageProtocol(this, cardWebView);
        webAppHandlers.add(ci);
        AudioRecordBridge ab = new AudioRecordBridge(this, cardWebView);
        webAppHandlers.add(ab);
        OpenResHandler or = new OpenResHandler(this, cardWebView);
        webAppHandlers.add(or);
        // The page reaches native code as window.androidjsbridge.postNotification(name, value).
        cardWebView.addJavascriptInterface(new CardContentFragment.JsInterfaceBridge(), "androidjsbridge");

        return v;
    }

    /**
     * Does nothing unless isPage is true. The tip is hidden when the card has a non-empty
     * description. Otherwise it is shown, and its text is set for "teacher" or "student". For any
     * other comeFrom value the layout's own text stays.
     */
    public void updateEmptyTip(View v, boolean isPage) {

        if (isPage) {
            emptyTipView = (TextView) v.findViewById(R.id.tvEmptyTip);
            if (card != null && !StringUtils.isEmpty(card.description)) {
                emptyTipView.setVisibility(View.GONE);
            } else {
                emptyTipView.setVisibility(View.VISIBLE);
                if (StringUtils.equals(comeFrom, "teacher")) {
                    emptyTipView.setText(R.string.teacher_chapter_empty);
                } else if (StringUtils.equals(comeFrom, "student")) {
                    emptyTipView.setText(R.string.student_chapter_empty);
                }
            }
        }
    }

    /**
     * Set by openFileChooser and cleared after one delivery, so a result is never sent twice to
     * the same file input.
     */
    private ValueCallback<Uri> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            // A cancelled pick or missing data delivers null. This still completes the callback,
            // so the page's file input is not left waiting.
            Uri result = (data == null || resultCode != android.app.Activity.RESULT_OK) ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        // Every handler gets every result, whatever the request code, and each handler has to
        // check the code itself.
        for (JsProtocolCallback cb : webAppHandlers) {
            cb.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Once pendingAction is 0, later calls keep it at 0 until onResume resets it to -1. For
     * example, setPending(true, 0) followed by setPending(true, 2) still sends type 0. A call with
     * false clears the flag but may still overwrite a non-zero action.
     */
    public void setPending(boolean isPendingSuperUpdate, int action) {
        pendingRefresh = isPendingSuperUpdate;
        if (pendingAction != 0) {
            pendingAction = action;
        }
    }

    /**
     * Asks each handler in list order and gives the value only to the first one whose
     * canHandle(name) is true. A name that no handler accepts is dropped silently.
     */
    public void dispatchNotification(final String name, final String value) {
        for (JsProtocolCallback cb : webAppHandlers) {
            if (cb.canHandle(name)) {
                cb.onMessage(value);
                break;
            }
        }
    }

    /**
     * Carries one page message from the bridge thread to the UI thread, where dispatchNotification
     * runs.
     */
    class DealNotificationRunnable implements Runnable {
        protected String name;
        protected String value;

        public DealNotificationRunnable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public void run() {
            dispatchNotification(name, value);
        }


    }

    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            Log.d(CardContentFragment.class.getSimpleName(), "jsBridge : " + name + " : " + value);
            getActivity().runOnUiThread(new DealNotificationRunnable(name, value));
        }

    }

    /**
     * A stored refresh is sent once, and then both fields are reset so it does not repeat on the
     * next resume. The registry entry is added on every resume and removed only in onDestroy.
     */
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            sendRefreshEvent(pendingAction);
            pendingRefresh = false;
            pendingAction = -1;
        }
        CardFragmentRegistry.getInstance().addFragment(this);
    }

    /**
     * Wraps the action as {"type": action}. For example, action 2 triggers
     * jsBridge.trigger('CLIENT_REFRESH_EVENT', {"type":2}).
     */
    public void sendRefreshEvent(int action) {
        try {
            JSONObject refreshMessage = new JSONObject();
            refreshMessage.put("type", action);

            triggerJsEvent("CLIENT_REFRESH_EVENT", refreshMessage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * param is inserted as a raw JavaScript expression, so it must already be valid script such as
     * a JSON object or a quoted string. event is placed inside single quotes. The call does
     * nothing before the web view exists.
     */
    public void triggerJsEvent(String event, String param) {
        String format = "jsBridge.trigger('%s', %s)";
        final String callback = String.format(format, event, param);
        if (cardWebView != null) {
            cardWebView.loadUrl("javascript:" + callback);
        }

    }

    /**
     * Destroys the web view and takes this fragment out of the registry, matching the add in
     * onResume.
     */
    public void onDestroy() {
        super.onDestroy();
        cardWebView.destroy();
        CardFragmentRegistry.getInstance().removeFragment(this);
    }
}

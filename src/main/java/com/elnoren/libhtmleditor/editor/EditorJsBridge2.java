/*
 * Drives the rich-text page in a WebView by building JavaScript calls, mostly on a page object HH,
 * and loading them as javascript: URLs through runJs. One-way calls pass their argument through
 * runFormattedJs: escaped with escapeJsString when it sits in a quoted string, inserted raw when
 * it is a JSON object. Calls that need a value register a JsCallback in a list capped at 10 and
 * wrap the expression so the page hands the value to JsResultReceiver.onResult. onResult matches
 * the callback by name, removes it and delivers the result on the handler's thread.
 */
package com.elnoren.libhtmleditor.editor;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.JsCallback;
import com.elnoren.mobile.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorJsBridge2 {

    private static final String JS_INTERFACE_NAME = "javaJs";
    private static final String CONTENT_PREF_KEY = "sp_html_editor_content";

    private WebView webView;
    private List<JsCallback> callbacks = new ArrayList<>();
    /**
     * new Handler() binds to the constructing thread's Looper, so the bridge must be built on a
     * Looper thread, and results are delivered on that thread.
     */
    protected Handler handler = new Handler();

    public EditorJsBridge2(WebView webView) {
        this.webView = webView;

        // The receiver is visible to the page as window.javaJs from the next page load on, and
        // only its @JavascriptInterface method can be called.
        webView.addJavascriptInterface(new JsResultReceiver(), JS_INTERFACE_NAME);
    }

    public void insertHtml(String html) {
        runFormattedJs("HH.insertHtml('%s')", escapeJsString(html));
    }

    public void insertImage(String url) {
        // Builds a one-element array literal, so insertImage("a.png") runs HH.insertImage([{src:
        // 'a.png', floatStyle : 'left'}]) with newlines between the parts.
        String format = "[{\n" +
                "src: '%s',\n" +
                "floatStyle : 'left'\n" +
                "}]";
        String image = String.format(format, escapeJsString(url));
        runFormattedJs("HH.insertImage(%s)", image);
    }

    public void requestContent() {
        // Calls a page-level getContent(), not HH.getContent(); its value is not passed back to
        // Java here.
        runJs("getContent()");
    }

    public void restoreSavedContent() {
        String content = PreferenceUtils.getString(webView.getContext(), CONTENT_PREF_KEY, "");
        runFormattedJs("HH.setContent('%s')", escapeJsString(content));
    }

    public void setContent(String html) {
        runFormattedJs("HH.setContent('%s')", escapeJsString(html));
    }

    public void fetchContent() {
        // The value is dropped here; getContent(JsCallback) is the variant that returns it.
        runJs("HH.getContent()");
    }

    public void getContent(JsCallback callback) {
        executeJsWithCallback("HH.getContent()", callback);
    }

    public void isDirty(JsCallback callback) {
        executeJsWithCallback("HH.isDirty()", callback);
    }

    public void hasContents(JsCallback callback) {
        executeJsWithCallback("HH.hasContents()", callback);
    }

    public void requestAttachments() {
        runJs("HH.getAttachments()");
    }

    public void getAttachments(JsCallback callback) {
        executeJsWithCallback("HH.getAttachments()", callback);
    }

    public void insertObject(String json) {
        // Here the JSON goes in as an escaped string literal, while the typed variants below pass
        // it unquoted as the second argument.
        runFormattedJs("HH.insertObject('%s')", escapeJsString(json));
    }

    public void insertCloudObject(String json) {
        // The json is inserted unescaped, so it must already be a valid JavaScript expression:
        // insertCloudObject("{\"id\":1}") runs HH.insertObject('cloud',{"id":1}).
        runFormattedJs("HH.insertObject('cloud',%s)", json);
    }

    public void insertMySpaceObject(String json) {
        runFormattedJs("HH.insertObject('mySpace',%s)", json);
    }

    public void insertNoteObject(String json) {
        runFormattedJs("HH.insertObject('note',%s)", json);
    }

    public void insertChapterObject(String json) {
        runFormattedJs("HH.insertObject('chapter',%s)", json);
    }

    public void insertQaObject(String json) {
        runFormattedJs("HH.insertObject('qa',%s)", json);
    }

    public void insertMicroCourseObject(String json) {
        runFormattedJs("HH.insertObject('microCourse',%s)", json);
    }

    public void insertBbsObject(String json) {
        runFormattedJs("HH.insertObject('bbs',%s)", json);
    }

    public void insertAudioObject(String json) {
        runFormattedJs("HH.insertObject('audio',%s)", json);
    }

    /*
     * The calls below are the names the rich-text page host (mobile.editor.HtmlEditorFragment)
     * uses; each inserts the typed object as above.
     */
    public void insertChapters(String json) {
        insertChapterObject(json);
    }

    public void insertQaAttachments(String json) {
        insertQaObject(json);
    }

    /** A discussion topic goes in as a 'bbs' object. */
    public void insertTopic(String json) {
        insertBbsObject(json);
    }

    public void insertResourceLibrary(String json) {
        insertResourceLibraryObject(json);
    }

    public void insertCloudFiles(String json) {
        insertCloudObject(json);
    }

    public void insertMicroCourses(String json) {
        insertMicroCourseObject(json);
    }

    public void insertVideo(String json) {
        insertVideoObject(json);
    }

    /** The user's own resources go in as 'mySpace' objects. */
    public void insertResources(String json) {
        insertMySpaceObject(json);
    }

    public void insertNotes(String json) {
        insertNoteObject(json);
    }

    public void insertVoice(String json) {
        insertAudioObject(json);
    }

    public void insertWork(String type) {
        runFormattedJs("HH.insertWork('%s')", escapeJsString(type));
    }

    public void executeMenuOption(String option) {
        runFormattedJs("HH.executeMenuOption('%s')", escapeJsString(option));
    }

    public void evaluateScript(String js) {
        runJs(js);
    }

    public void getEditState(JsCallback callback) {
        executeJsWithCallback("HH.getEditState()", callback);
    }

    public void getCreateState(JsCallback callback) {
        executeJsWithCallback("HH.getCreateState()", callback);
    }

    public void setPlaceholder(String val) {
        runFormattedJs("HH.setPlaceholder('%s')", escapeJsString(val));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertVideoObject(String json) {
        runFormattedJs("HH.insertObject('video',%s)", json);
    }

    public void insertResourceLibraryObject(String json) {
        runFormattedJs("HH.insertObject('resourceLibrary',%s)", json);
    }

    /**
     * Runs the given script as is, without formatting.
     *
     * @param css
     */
    public void runJavascript(String css) {
        runJs(css);
    }

    public void runRawJavascript(String js) {
        runJs(js);
    }

    public void runFormattedJs(String format, String param) {
        // param is a format argument, not part of the format, so a % inside it needs no doubling;
        // each format passed in here holds exactly one %s.
        String css = String.format(format, param);
        runJs(css);
    }

    public void runJs(String js) {
        // WebView calls belong on the thread the WebView was created on, so every method here that
        // reaches runJs carries that requirement.
        webView.loadUrl("javascript:" + js);
    }

    public void executeJsWithCallback(String js, JsCallback callback) {
        // Without a callback the expression simply runs and its value is dropped.
        if (null == callback) {
            runJs(js);
            return;
        }

        synchronized (callbacks) {
            callbacks.add(callback);
            // Caps pending callbacks at 10: adding an 11th drops the oldest, whose result is then
            // ignored when it arrives.
            if (callbacks.size() > 10) {
                callbacks.remove(0);
            }
        }

        // For a callback named c1 and HH.isDirty(), the page runs
        // javaJs.onResult('c1',HH.isDirty()), so the value comes back through JsResultReceiver.
        String command = "javascript:" + JS_INTERFACE_NAME
                + ".onResult('" + callback.getName() + "'," + js + ")";
        webView.loadUrl(command);
    }

    public class JsResultReceiver {

        @JavascriptInterface
        public void onResult(String name, final String result) {
            // onResult is called on the WebView's background bridge thread, hence the lock shared
            // with executeJsWithCallback and the hop to the handler.
            synchronized (callbacks) {
                for (int i = 0; i < callbacks.size(); i++) {
                    final JsCallback jsCallBack = callbacks.get(i);
                    // Only the first, oldest callback with a matching name gets the result and is
                    // removed; a name with no match is ignored.
                    if (TextUtils.equals(name, jsCallBack.getName())) {
                        // The result reaches the callback 10 ms later on the handler's thread,
                        // after the callback has already left the list.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jsCallBack.onResult(result);
                            }
                        }, 10);

                        callbacks.remove(i);
                        break;
                    }
                }
            }
        }

    }
}

/*
 * Handles CLIENT_OPEN_URL by parsing the page's JSON into WebViewerParams and routing it to one
 * opener. The targets are an offline course page, a new viewer activity, an external browser, a
 * background POST or GET whose outcome is reported back to the page, a local file under the
 * download directories, or the current web view. openParams first fills in and normalizes the
 * Referer before choosing the route. The toolbar choice useClientTool is shared state: the
 * constructor, setParams or a request's toolbarType sets it, and openViewerActivity reads it.
 * Viewer activities start with REQUEST_CODE_PAY, so onActivityResult can tell the page about a
 * successful payment.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.library.log.CLog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebJsonParser;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_OPEN_URL：打开链接
 */
@JsProtocol(protocolName = "CLIENT_OPEN_URL")
public class OpenUrlProtocol extends BaseJsProtocol {

    /**
     * loadType 1 starts a separate viewer activity; 3 sends the URL as a background request. The
     * values 2 (external browser) and 4 (local file) appear as literals in openParams.
     */
    public static final int LOAD_TYPE_ACTIVITY = 1;
    public static final int LOAD_TYPE_POST = 3;

    /**
     * Request code for viewer activities; onActivityResult matches on it to detect the payment
     * outcome.
     */
    public static final int REQUEST_CODE_PAY = 0x5055;

    private WebAppViewerFragment viewerFragment;
    /**
     * With the segment and suffix below, "123/chapters/456/course_detail.html" gives courseId
     * "123" and cardId "456", so the card URL is this prefix + "456?courseId=123".
     */
    private static final String TOCARD_URL_PREFIX = "https://course.example/mobile/mooc/tocard/";
    private static final String COURSE_ID_PARAM = "?courseId=";
    private static final String CHAPTERS_SEGMENT = "/chapters/";
    private static final String COURSE_DETAIL_SUFFIX = "/course_detail.html";

    public OpenUrlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Toolbar mode: 2 selects WebAppCommonViewer, and any other value selects
     * WebAppViewerActivity.
     */
    private int useClientTool;

    /**
     * The toolbar value given here can later be replaced by setParams or by a request's
     * toolbarType.
     */
    public OpenUrlProtocol(Activity activity, WebAppViewerFragment viewerFragment,
                           WebClient webClient, int useClientTool) {
        super(activity, webClient);
        this.viewerFragment = viewerFragment;
        this.useClientTool = useClientTool;
        this.webClient = webClient;
    }


    @Override
    public void setParams(WebViewerParams params) {
        super.setParams(params);

        // Null params leave the current toolbar choice unchanged.
        if (params != null) {
            this.useClientTool = params.getUseClientTool();
        }
    }

    @Override
    public void handleProtocol(String param) {
        openUrl(param);
    }

    public void openUrl(String param) {
        // Blank input, or input the parser cannot turn into params, is dropped without any reply
        // to the page.
        if (StringUtils.isBlank(param)) return;

        WebViewerParams u = WebJsonParser.parseFullViewerParams(param);
        if (u == null) return;

        openParams(u, true);
    }

    /**
     * Any Throwable from the routing below is caught and only printed, so a failing opener never
     * reaches the page.
     */
    public void openParams(WebViewerParams u, boolean classOffline) {
        try {
            CLog.debug("open url : " + u.getUrl());
            if (StringUtils.isBlank(u.getUrl())) {
                return;
            }

            // A missing Referer defaults to the URL of the page currently shown in the web client.
            if (u.getReferer() == null && webClient.getCurrentPage() != null) {
                u.setReferer(webClient.getCurrentPage().getUrl());
            }

            if (u.getReferer() != null) {
                String referer = u.getReferer().trim();
                if (u.getUrl().toLowerCase().trim().startsWith("http://")
                        && referer.length() > 5
                        && referer.substring(0, 5).equalsIgnoreCase("https")) {
                    referer = "http" + referer.substring(5);
                }
                u.setReferer(referer);
            }

            // isOffline 1 is checked first, so an offline request ignores its loadType entirely;
            // unknown loadTypes fall through to the web view.
            if (u.getIsOffline() == 1) {
                openOffline(u, classOffline);
            } else if (u.getLoadType() == LOAD_TYPE_ACTIVITY) {
                openViewerActivity(u);
            } else if (u.getLoadType() == 2) {
                openExternalBrowser(u.getUrl());
            } else if (u.getLoadType() == LOAD_TYPE_POST) {  //loadType=3 用post提交url
                openPostData(u);
            } else if (u.getLoadType() == 4) {
                openLocalFile(u);
            } else {
                //默认都打开网页
                openInWebView(u, classOffline);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * In online mode the URL is a path relative to COURSE_DIR. In offline mode only the part after
     * "/chapters/" is kept and resolved under CHAPTER_DIR, so "x/chapters/a/b.html" becomes
     * "a/b.html". Paths that resolve outside the directory load nothing.
     */
    private void openLocalFile(WebViewerParams u) {
        String url;
        if (!TopicTurnPageProtocol.offlineMode) {
            String dir = String.valueOf(DownloadPaths.COURSE_DIR);
            if (!isWithinDir(dir, u.getUrl())) {
                return;
            }
            url = "file://" + dir + u.getUrl();
        } else {
            int offlineIndex = u.getUrl().indexOf(CHAPTERS_SEGMENT);
            int chapIndex = CHAPTERS_SEGMENT.length();
            String path = u.getUrl().substring(offlineIndex + chapIndex);
            String dir = String.valueOf(DownloadPaths.CHAPTER_DIR);
            if (!isWithinDir(dir, path)) {
                return;
            }
            url = "file://" + dir + path;
        }
        webClient.loadUrl(url, u.getTitle(),null);
    }

    /**
     * Strips the query and fragment, percent-decodes the rest and canonicalizes dir + path. It
     * accepts only the base itself or paths under base plus a separator, so "/d" does not admit
     * "/dx", and "/../e" under "/d" resolves to "/e" and is rejected. Canonicalization errors
     * count as outside.
     */
    private static boolean isWithinDir(String dir, String relative) {
        int end = relative.length();
        int query = relative.indexOf('?');
        if (query >= 0) end = query;
        int hash = relative.indexOf('#');
        // The fragment only shortens the path when it comes before the query: in "a#b?c" the cut
        // is at '#'.
        if (hash >= 0 && hash < end) end = hash;
        String path = Uri.decode(relative.substring(0, end));
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 打开网页离线文章跳到相应客户端代码,不能进入原网页
     */

    private void openOffline(WebViewerParams u, boolean classOffline) {
        // A null URL does nothing. A URL without "/chapters/" opens in the web view like a normal
        // page.
        String url = u.getUrl();
        String title = u.getTitle();
        if (url != null) {
            if (url.contains(CHAPTERS_SEGMENT)) {
                //是章节id，便要跳转到相应的答题培训内容界面
                String courseId = url.substring(0, url.indexOf(CHAPTERS_SEGMENT));
                // The +10 skips the length of "/chapters/", so cardId is the text between that
                // segment and "/course_detail.html".
                String cardId = url.substring(url.indexOf(CHAPTERS_SEGMENT) + 10, url.indexOf(COURSE_DETAIL_SUFFIX));
                String extraUrl = TOCARD_URL_PREFIX + cardId + COURSE_ID_PARAM + courseId;
                String dir = String.valueOf(DownloadPaths.COURSE_DIR);
                if (!isWithinDir(dir, url)) {
                    return;
                }
                // The local path is the directory plus the whole URL, including any query, once
                // the containment check has passed.
                String path = dir + url;
                openLocalViewer(path, title, extraUrl);
            } else {
                //打开网页
                openInWebView(u, classOffline);
            }
        }
    }

    /**
     * With postDataJson, each top-level key becomes a form field holding its value's string form,
     * and the fields are POSTed. Without it, the URL is fetched with GET. Both run on a new thread
     * and default to result 1; a caught exception sets result 0 and an error message.
     */
    private void openPostData(final WebViewerParams u) {
        if (!StringUtils.isBlank(u.getPostDataJson())) {
            new Thread(new Runnable() {

                int result = 1;
                String errorMessage = "未知网络异常";

                @Override
                public void run() {

                    try {
                        JSONObject jsonObject = new JSONObject(u.getPostDataJson());
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String content = jsonObject.getString(key);
                            BasicNameValuePair nameValuePair = new BasicNameValuePair(key, content);
                            params.add(nameValuePair);
                        }
                        NetworkUtils.post(u.getUrl(), params, true, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = 0;
                        errorMessage = ActivityUtils.getErrorMessage(getActivity(), e);
                    }
                    // The reply is sent only while both the activity and the fragment are alive
                    // and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()
                            && getFragment() != null && !getFragment().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The same check is repeated on the UI thread because either one
                                // may finish between posting and running.
                                if (getActivity() != null && !getActivity().isFinishing()
                                        && getFragment() != null && !getFragment().isFinishing()) {
                                    sendResult(result, errorMessage);
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {

                int result = 1;
                String errorMessage = "未知网络异常";

                @Override
                public void run() {

                    try {
                        NetworkUtils.get(u.getUrl(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 0;
                        errorMessage = ActivityUtils.getErrorMessage(getActivity(), e);
                    }
                    if (getActivity() != null && !getActivity().isFinishing()
                            && getFragment() != null && !getFragment().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() != null && !getActivity().isFinishing()
                                        && getFragment() != null && !getFragment().isFinishing()) {
                                    sendResult(result, errorMessage);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Sends {"result":1} on success, or {"result":0,"errMsg":...} on failure, back to the page
     * under this protocol's name.
     */
    private void sendResult(int result, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            if (result == 0) {
                jsonObject.put("errMsg", errorMessage);
            }
            trigger(getProtocolName(), !(jsonObject instanceof JSONObject) ?
                    jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开web view
     */
    public void openInWebView(WebViewerParams u, boolean classOffline) {
        // A Referer header is sent only when a referer is set. Non-blank postData switches from a
        // plain load to a POST in the same web client.
        Map<String, String> headers = null;
        String referer = u.getReferer();
        if (referer != null) {
            headers = new HashMap<String, String>();
            headers.put("Referer", referer);
        }
        if (!StringUtils.isBlank(u.getPostData())) {
            webClient.postUrl(u.getUrl(), u.getTitle(), 1, u.getPostData(), headers);
        } else {
            webClient.loadUrl(u.getUrl(), u.getTitle(),headers);
        }
    }

    /**
     * 打开阅读器页面
     *
     * @param u 阅读器参数
     */
    public void openViewerActivity(WebViewerParams u) {
        // A non-empty action builds an implicit intent and skips the toolbar choice, but
        // useClientTool is still copied into the params.
        if (u != null) {
            Intent it;
            if (!StringUtils.isEmpty(u.getAction())) {
                it = new Intent(u.getAction());
            } else {
                // A toolbarType of 0 or more overwrites the field itself, so it also affects later
                // requests handled by this instance.
                if (u.getToolbarType() >= 0) {
                    useClientTool = u.getToolbarType();
                }
                if (useClientTool == 2) {
                    it = new Intent(getActivity(), WebAppCommonViewer.class);
                } else {
                    it = new Intent(getActivity(), WebAppViewerActivity.class);
                }
            }
            // Clears loadType so the params handed on no longer carry the activity type 1.
            u.setLoadType(0);
            //上面判断过的工具栏类型的情况下，穿入当前实际的导航栏类型
            u.setUseClientTool(useClientTool);
            it.putExtra("isNewWebPage", true);
            it.putExtra("webViewerParams", u);
            // Started for a result with REQUEST_CODE_PAY so that onActivityResult can see
            // "paySuccess".
            getActivity().startActivityForResult(it, REQUEST_CODE_PAY);

        }
    }

    /**
     * 打开第三方浏览器
     */
    public void openExternalBrowser(String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no app can handle the URL, a toast is shown instead of throwing
            // ActivityNotFoundException.
            if (it.resolveActivity(activity.getPackageManager()) == null) {
                ToastUtils2.showText(activity, "没有打开的应用");
            } else {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse(url));
                getActivity().startActivity(it);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开培训内容
     */
    private void openLocalViewer(String dir, String title, String tocard) {
        // Builds viewer params for a local file: isOffline 2, so it is not the offline route 1;
        // the card URL goes in extraUrl, with toolbar 1 and full screen enabled. It is started
        // without a request code, so no payment result comes back.
        String url = "file://" + dir;
        WebViewerParams u = new WebViewerParams();
        u.setTitle(title);
        u.setUrl(url);
        u.setUseClientTool(1);
        u.setIsOffline(2);
        u.setExtraUrl(tocard);
        u.setFullScreenEnable(1);
        Intent it = new Intent(activity, WebAppViewerActivity.class);
        it.putExtra("webViewerParams", u);
        it.putExtra("isLocal", true);
        activity.startActivity(it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付成功后通知网页
        if (requestCode == REQUEST_CODE_PAY && data != null) {
            boolean paySuccess = data.getBooleanExtra("paySuccess", false);
            if (paySuccess) {
                webClient.notifyProtocol("CLIENT_OPEN_PAY");
            }
        }
    }
}

/*
 * Routes the text of a scanned code to the screen that handles it. handleScanResult tests fixed
 * prefixes in a set order, then http links (sorted by their query parameters), then any
 * extractable link, and otherwise shows a toast. The host is an Activity or a support Fragment
 * given at construction, and getHost, getContext, launchActivity and launchForResult dispatch on
 * its type. Some branches require login through ensureLogin and give up if a login was started.
 * For course links, loadClazzes fetches the class list on a loader thread and posts back through
 * the handler to open the course directly or via a picker.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.main.ui.ClazzPickerDialog;
import com.elnoren.mobile.main.ui.ScanQrCodeMiddleActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.AttentionByScanCodeActivity;
import com.elnoren.mobile.resource.ui.ValidateUserCodeActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reserveseat.ui.QRcodeVerifyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.LinkParser;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultHandler {
    /**
     * Exactly one of activity and fragment is set, depending on which constructor ran.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Bound to the looper of the thread that constructs this object, so results from loadClazzes
     * run on that thread.
     */
    private Handler handler = new Handler();
    private ResourceOpener resourceOpener = new ResourceOpener();

    public ScanResultHandler(Activity activity) {
        this.activity = activity;
    }

    public ScanResultHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Order matters: the first test uses contains, so "BORROWMACHINE:" or "GEDE:" anywhere in the
     * text wins over every prefix check below. For example, "GROUP:x GEDE:y" goes to the first
     * branch, not the group screen.
     */
    public void handleScanResult(String content) {
        if (content == null) {
            return;
        }
        // A support Fragment that is not attached has no context, and the scan is then dropped.
        if (getContext() == null) {
            return;
        }
        // This intent, carrying the raw content, is used only by the first branch; the other
        // branches build their own intents.
        Intent intent = new Intent(getContext(), CaptureISBNLoading.class);
        intent.putExtra("CaptureIsbn", content);
        if (content.contains("BORROWMACHINE:") || content.contains("GEDE:")) {
            // Started for a result so the host's onActivityResult receives it under request code
            // 993.
            launchForResult(getHost(), intent, 993);
        } else if (content.startsWith("GROUP:")) {
            Intent intent2 = new Intent(getContext(), AddGroupByQRCodeActivity.class);
            intent2.putExtra("CaptureIsbn", content);
            launchActivity(getHost(), intent2);
        } else if (content.startsWith("userInfoQR:")) {
            // When login is needed, ensureLogin starts it and the scan is abandoned, not resumed
            // after login.
            if (ensureLogin(getContext())) return;
            // replace strips every occurrence of the prefix, not only the leading one;
            // "userInfoQR:123" becomes "123".
            String uid = content.replace("userInfoQR:", "");
            LoginInfoLauncher.startByUid(getContext(), uid);
        } else if (content.startsWith("userInviteCodeQR:")) {
            if (ensureLogin(getContext())) return;
            String inviteCode = content.substring("userInviteCodeQR:".length());
            intent = new Intent(getContext(), ValidateUserCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inviteCode", inviteCode);
            intent.putExtra("args", bundle);
            launchActivity(getHost(), intent);
        } else if (content.startsWith("SIGNIN:")) {
            try {
                WebViewerParams params = new WebViewerParams();
                // The whole scanned text, prefix included, is URL-encoded as UTF-8 and combined
                // with the account's puid to build the sign-in page URL. UTF-8 is always available
                // in Java, so the catch is not expected to run.
                String URL = ApiUrls.getSignInUrl(URLEncoder.encode(content, "utf-8")
                        , AccountManager.getInstance().getAccount().getPuid());
                params.setUseClientTool(0);
                params.setToolbarType(2);
                params.setUrl(URL);
                intent = new Intent(getContext(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                launchActivity(getHost(), intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (content.startsWith("seatQR:")) {
            String codeInfo = content.replace("seatQR:", "");
            intent = new Intent(getContext(), QRcodeVerifyActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("codeInfo", codeInfo);
            intent.putExtra("args", bundle);
            launchActivity(getHost(), intent);
        } else if (content.startsWith("http://weixin.qq.com/q")) {
            intent = new Intent(getContext(), ScanQrCodeMiddleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("codeUrl", content);
            intent.putExtras(bundle);
            launchActivity(getHost(), intent);
        } else if (LinkParser.isHttpUrl(content)) {
            // The parsed query drives the choice; getResultType falls back to -50 when _type is
            // absent or not a number.
            HashMap<String, String> params = parseQueryParams(content);
            int type = getResultType(params);
            String inviteCode = getInviteCode(params);
            // Type 1 with an invite code opens the attention page when the params JSON names a uid
            // or puid, and the code validation screen otherwise.
            if (type == 1 && !StringUtils.isEmpty(inviteCode)) {
                if (ensureLogin(getContext())) return;
                String[] value = parseUidAndPuid(params);
                // value is null when the params JSON failed to parse; both entries are empty when
                // the JSON has neither field.
                if (value == null || (StringUtils.isEmpty(value[0]) && StringUtils.isEmpty(value[1]))) {
                    intent = new Intent(getContext(), ValidateUserCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("inviteCode", inviteCode);
                    intent.putExtra("args", bundle);
                    launchActivity(getHost(), intent);
                } else {
                    openAttentionPage(getContext(), value[0], value[1]);
                }
            } else if (type == 3) {
                if (ensureLogin(getContext())) return;
                String courseId = getCourseId(params);
                String knowledgeId = getKnowledgeId(params);
                loadClazzes(getContext(), courseId, knowledgeId);
            } else {
                WebViewerParams params2 = new WebViewerParams();
                params2.setUseClientTool(1);
                params2.setUrl(content);
                Intent intent3 = new Intent(getContext(), WebAppViewerActivity.class);
                intent3.putExtra("webViewerParams", params2);
                launchActivity(getHost(), intent3);
            }
        } else if (LinkParser.extractLink(content) != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setCataId("100000009");
            appInfo.setAppId(getContext().getString(R.string.site_id_scan));
            appInfo.setResourceType(0);
            appInfo.setAvailable(1);
            appInfo.setNeedLogin(1);
            appInfo.setLoginId(1);
            appInfo.setDescription(content);
            if (resourceOpener != null) {
                resourceOpener.openResource(getContext(), null, ResourceUtils2.fromAppInfo(appInfo));
            }
        } else {
            ToastUtils2.showToast(getContext(), R.string.scan_result_cannot_process);
        }
    }

    /**
     * Returns true only when login was needed and has just been started, which tells callers to
     * stop.
     */
    private boolean ensureLogin(Context context) {
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().startLogin();
            return true;
        }
        return false;
    }

    private HashMap<String, String> parseQueryParams(String url) {
        if (StringUtils.isEmpty(url)) return null;
        HashMap<String, String> map = new HashMap<>();
        try {
            String str = url.substring(url.indexOf("?") + 1);
            String[] params = str.split("&");
            for (String param : params) {
                int index = param.indexOf("=");
                String key = index > 0 ? URLDecoder.decode(param.substring(0, index), "UTF-8") : param;
                String value = (index > 0 && param.length() > (index + 1)) ? URLDecoder.decode(param.substring(index + 1), "UTF-8") : null;
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private int getResultType(HashMap<String, String> params) {
        try {
            // Covers a null or empty map, a missing key, and a key with a null value
            // (parseInt(null) throws NumberFormatException); all return -50.
            return (params != null && params.size() != 0 && params.containsKey("_type")) ? Integer.parseInt(params.get("_type")) : -50;
        } catch (NumberFormatException e) {
            return -50;
        }
    }

    private void loadClazzes(final Context context, final String courseId, final String knowledgeId) {
        Bundle bundle = new Bundle();
        // The class list URL template is filled with courseId, an empty string and the account's
        // puid, in that order.
        bundle.putString("apiUrl", String.format(FanyaUrls.clazzPersonUrlByCourse(), courseId, "", AccountManager.getInstance().getAccount().getPuid()));
        DataLoadThread dataLoadThread = new DataLoadThread(context, 0, bundle);
        dataLoadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            // Runs on the loader's background thread, so JSON parsing happens here and all UI work
            // is posted to the handler.
            @Override
            public void onCompleteInBackground(Context loaderContext, boolean forceload, int actionCode, Result result) {
                // An empty body gives status 0 with an empty list, and malformed JSON gives status
                // 0. Otherwise the status is 1 even when "data" is missing or empty, which leaves
                // an empty list.
                String json = result.getRawData();
                List<Clazz> clazzList = new ArrayList<>();
                if (!StringUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataJson = jsonArray.getJSONObject(i);
                                String id = dataJson.optString("clazzid");
                                String name = dataJson.optString("clazzname");
                                Clazz clazz = new Clazz();
                                clazz.id = id;
                                clazz.name = name;
                                clazzList.add(clazz);
                            }
                        }
                        result.setStatus(1);
                        result.setData(clazzList);
                    } catch (JSONException e) {
                        result.setStatus(0);
                        e.printStackTrace();
                    }
                } else {
                    result.setStatus(0);
                    result.setData(clazzList);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens if the context is finishing or the load failed; no
                        // message is shown in either case.
                        if (!ActivityUtils.isFinishing(context)) {
                            if (result.getStatus() == 1 && result.getData() != null) {
                                List<Clazz> clazzList = (List<Clazz>) result.getData();
                                // With zero or one class the course opens without a class id; with
                                // 2 or more the user picks one.
                                if (clazzList.size() <= 1) {
                                    openCourse(context, knowledgeId, courseId);
                                } else {
                                    showClazzPicker(context, knowledgeId, courseId, clazzList);
                                }
                            }
                        }
                    }
                });
            }
        });
        dataLoadThread.start();
    }

    private void showClazzPicker(final Context context, final String knowledgeId, final String courseId, List<Clazz> clazzes) {
        // The picker is anchored to an Activity's decor view, so with any other kind of context no
        // picker is shown.
        View view = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
        if (view == null) return;
        final ClazzPickerDialog dialog = new ClazzPickerDialog();
        dialog.setClazzList(context, clazzes);
        dialog.show(view, Gravity.TOP);
        dialog.setOnClazzSelectListener(new ClazzPickerDialog.OnClazzSelectListener() {
            @Override
            public void onClazzSelected(Clazz clazz) {
                // The dialog is dismissed only after the course screen has been started.
                openCourse(context, knowledgeId, courseId, clazz != null ? clazz.id : null);
                dialog.dismiss();
            }
        });
    }

    private void openCourse(Context context, String knowledgeId, String courseId) {
        openCourse(context, knowledgeId, courseId, null);
    }

    /**
     * The class id keeps its default when none was chosen. The course is nested inside the clazz,
     * and the knowledge id travels both inside the clazz and as a separate extra.
     */
    private void openCourse(Context context, String knowledgeId, String courseId, String clazzId) {
        Course course = new Course();
        course.id = courseId;
        Clazz clazz = new Clazz();
        if (clazzId != null) clazz.id = clazzId;
        clazz.knowledgeId = knowledgeId;
        clazz.course = course;
        Intent intent = new Intent(context, StudentCourseActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("knowledgeId", clazz.knowledgeId);
        intent.putExtra("from", clazz.comeFrom);
        context.startActivity(intent);
    }

    private String getInviteCode(HashMap<String, String> params) {
        // Can also return null when the query had "inviteCode" with no value.
        return (params != null && params.size() != 0 && params.containsKey("inviteCode")) ? params.get("inviteCode") : null;
    }

    private String getCourseId(HashMap<String, String> params) {
        if (params == null) return null;
        return params.containsKey("courseId") ? params.get("courseId") : null;
    }

    private String getKnowledgeId(HashMap<String, String> params) {
        if (params == null) return null;
        return params.containsKey("knowledgeId") ? params.get("knowledgeId") : null;
    }

    /**
     * Returns null when there is no "params" key or when its JSON fails to parse. Any other
     * exception returns the two-element array with both entries null. The value is URL-decoded
     * here a second time, on top of the decoding parseQueryParams already did.
     */
    private String[] parseUidAndPuid(HashMap<String, String> params) {
        String[] result = null;
        if (params != null && params.size() != 0 && params.containsKey("params")) {
            result = new String[2];
            String jsonText = params.get("params");
            try {
                JSONObject jsonObject = new JSONObject(URLDecoder.decode(jsonText, "UTF-8"));
                String uid = jsonObject.optString("uid");
                String puid = jsonObject.optString("puid");
                result[0] = uid;
                result[1] = puid;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The activity takes precedence; null only when neither constructor argument was set.
     */
    private Object getHost() {
        if (activity != null) return activity;
        if (fragment != null) return fragment;
        return null;
    }

    /**
     * A support Fragment's getContext is null while it is detached, which makes handleScanResult
     * return early.
     */
    private Context getContext() {
        Object host = getHost();
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    /**
     * Does nothing for a null host, so the intent is simply not launched.
     */
    private void launchForResult(Object host, Intent intent, int requestCode) {
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    private void launchActivity(Object host, Intent intent) {
        if (host instanceof Activity) {
            ((Activity) host).startActivity(intent);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivity(intent);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivity(intent);
        }
    }

    /**
     * Passes uid and puid as extras together with an animType of -1.
     */
    private void openAttentionPage(Context context, String uid, String puid) {
        Intent intent = new Intent(context, AttentionByScanCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("puid", puid);
        intent.putExtra("animType", -1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

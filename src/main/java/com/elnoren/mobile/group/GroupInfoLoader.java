/*
 * Looks up a group from a link and reports its examEnc value. A singleton takes the bbsid query
 * parameter from the link, builds a request URL with the current account's puid, and fetches and
 * parses the response into a Group on a new thread. The LoadCallback then receives onStart, and
 * later onSuccess or onFailure. The same instance also tracks one loading dialog shared by every
 * caller, through showDialog and dismissDialog. It also offers a helper that builds
 * ParameterizedType values for generic reflection.
 */
package com.elnoren.mobile.group;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.LoadingDialog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GroupInfoLoader {
    /**
     * Holds at most one loading dialog. Since the loader is a singleton, every caller shares this
     * field.
     */
    private Dialog dialog;

    private GroupInfoLoader() {

    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees a single instance even across threads.
     */
    private static class SingletonHolder {
        private static final GroupInfoLoader instance = new GroupInfoLoader();
    }


    public static GroupInfoLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * onSuccess receives the group's examEnc value. onStart runs on the caller's thread, and the
     * other calls may come from a worker thread.
     */
    public interface LoadCallback {
        void onStart();

        void onSuccess(String url);

        void onFailure(String msg);
    }

    public void loadGroupInfo(final Context context, String param, final LoadCallback callback) {
        // Invalid arguments return silently, without calling any callback method.
        if (context == null || StringUtils.isEmpty(param) || callback == null) {
            return;
        }

        final String bbsId = extractBbsId(param);
        // A link without a usable bbsid fails at once, on the caller's thread, before onStart is
        // called.
        if (bbsId == null || StringUtils.isEmpty(bbsId)) {
            callback.onFailure("参数异常!!");
            return;
        }
        callback.onStart();
        // The worker keeps the application context instead of the caller's Context, so the thread
        // does not hold on to the passed Context.
        final Context appContext = context.getApplicationContext();
        final String url = ApiUrls.getCircleByBbsOrCircle(null, bbsId, AccountManager.getInstance().getCurrentAccount().getPuid(), 256);
        // Every callback call inside run happens on this new thread. Callers must post any UI work
        // to the main thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = NetworkUtils.fetchString(url);
                    if (StringUtils.isEmpty(json)) {
                        callback.onFailure("获取网络数据异常！");
                        return;
                    }

                    Result<Group> result = new Result<>();
                    result.setRawData(json);
                    DataParser.parseObject(appContext, result, Group.class);
                    // A status of 1 means success. Any other status passes the server's message to
                    // onFailure.
                    if (result.getStatus() == 1) {
                        Group group = result.getData();
                        if (group == null) {
                            callback.onFailure("解析数据异常！");
                            return;
                        } else {
                            GroupAuth auth = group.getGroupAuth();
                            // A group with no auth object, or an empty examEnc, is reported as a
                            // network-data failure, not a success.
                            if (auth == null || StringUtils.isEmpty(auth.getExamEnc())) {
                                callback.onFailure("获取网络数据异常！");
                            } else {
                                callback.onSuccess(auth.getExamEnc());
                            }
                        }
                    } else {
                        callback.onFailure(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("未知异常！");
                }
            }
        }).start();
    }

    /**
     * Builds a ParameterizedType from a raw class and type arguments. For example,
     * newParameterizedType(List.class, Group.class) describes List<Group>, and the null owner type
     * marks a top-level class.
     */
    public static ParameterizedType newParameterizedType(
            final Class rawType, final Type... typeArgs) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArgs;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    //解析bbsid
    private String extractBbsId(String param) {
        // The link must contain exactly one '?'. For "page?a=1&bbsid=42" the query is
        // "a=1&bbsid=42", and the first segment containing "bbsid=" yields "42". Everything after
        // "bbsid=" up to the next '&' is returned as is, without URL decoding.
        String temp[] = param.split("\\?");
        if (temp.length != 2) {
            return null;
        } else {
            if (StringUtils.isEmpty(temp[1])) {
                return null;
            } else {
                String temp2[] = temp[1].split("&");
                for (int i = 0; i < temp2.length; i++) {
                    int index = temp2[i].indexOf("bbsid=");
                    if (index != -1) {
                        return temp2[i].substring(index + 6);
                    }
                }
                return null;
            }
        }
    }

    /**
     * A second call dismisses the earlier dialog before replacing the field.
     */
    public void showDialog(Context context) {
        dismissDialog();
        // The dialog uses a transparent window-background style.
        dialog = new LoadingDialog(context, R.style.DialogTransparentWindowBg);
        dialog.show();
    }

    public void dismissDialog() {
        // The field is cleared only when the dialog is still showing; a dialog that is already
        // hidden stays referenced until the next showDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

/*
 * Checks the server for a newer app version and, on the UI thread, shows either an upgrade dialog
 * or an in-app page for switching to another package. checkUpdate runs the HTTP request on a new
 * thread, where parseUpdateResponse copies the response into static Global fields. It then posts
 * MSG_CHECK_RESULT so that handleCheckResult reads those fields on the handler's thread, after the
 * write has finished. When the update is forced, the dialog has no cancel or ignore button and
 * swallows the back key. A second back press within two seconds exits the whole app.
 */
package com.elnoren.mobile.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;

import com.elnoren.core.BaseApplication;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.document.Global;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.LogUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@NBSInstrumented
public class UpdateChecker{
	/**
	 * Posted by the worker thread after parsing, even when the request failed, so every check ends
	 * in handleCheckResult.
	 */
	public static final int MSG_CHECK_RESULT = 0;
	/**
	 * On this message the check is started for the puid of the account that is currently signed
	 * in.
	 */
	public static final int MSG_LOAD_PUID = 2;
    /**
     * Created by the no-argument Handler constructor in the constructor, so it is bound to the
     * Looper of the thread that builds this object, normally the main thread.
     */
    private Handler handler;
	private Activity activity;
	private UpdateVersionDialog  updateDialog;
	/**
	 * Timer that resets backPressCount two seconds after the first back press. It is replaced on
	 * each first press.
	 */
	private Timer exitTimer;
	/**
	 * Written both on the UI thread and on the Timer's own thread, which resets it to 0.
	 */
	private int backPressCount;
	private final String logTag = UpdateChecker.class.getName();

	public UpdateChecker(Activity activity) {
		super();
		this.activity = activity;
		initHandler();
	}

	private void initHandler() {
		handler  = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CHECK_RESULT:
		              handleCheckResult();
					break;
				case MSG_LOAD_PUID:
				    checkUpdate(AccountManager.getInstance().getCurrentAccount().getPuid());
                    break;
                default:
                    break;
				}
			}
		};
	}

    /**
     * The check must run off the main thread because parseUpdateResponse blocks on the network.
     * Only updateInfo, verName and isSwitchApk are reset first. After a failed request verName
     * therefore stays empty, and isNewerVersionAvailable returns false before any comparison.
     */
    public void checkUpdate(final String puid) {
        new Thread() {
            public void run() {
                Global.updateInfo = "";
                Global.verName = "";
                Global.isSwitchApk = false;
                String url = ApiUrls.getUpdateCheckUrl(AppConfig.APP_ID, puid);
                parseUpdateResponse(url);
                handler.obtainMessage(MSG_CHECK_RESULT).sendToTarget();
            }
        }.start();
    }
    
    /**
     * 处理联网结束后返回的结果
     */
    private void handleCheckResult() {
        // isSwitchApk is cleared before each check, so it is set only by the latest response.
        if(Global.isSwitchApk) {
            openSwitchApkPage();
        }else {
            showUpdateDialog();
        }
    }


    private void showSwitchApkDialog() {
        updateDialog = new UpdateVersionDialog(activity);
        updateDialog
        .setTitleText(R.string.switch_apk_title)
        .setContentText(Global.updateInfo)
        .setPositiveButton(activity.getString(R.string.update_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens switchApkUrl with an ACTION_VIEW intent, which the system resolves
                        // to an external handler such as a browser.
                        Intent intent = new Intent();        
                        intent.setAction("android.intent.action.VIEW");   
                        Uri content_url = Uri.parse(Global.switchApkUrl);   
                        intent.setData(content_url);   
                        activity.startActivity(intent);
                        ActivityUtils2.onExternalActivityStarted(activity);
                        // For a forced update the dialog stays open after the button, so the user
                        // cannot go back to the app without switching.
                        if(!Global.isForcedUpdate) {
                            updateDialog.dismiss();
                        }
                    }
                });

        // Without a cancel button, a forced dialog can be left only through the double back press
        // in handleBackPress.
        if(!Global.isForcedUpdate) {
            updateDialog.setNegativeButton(activity.getString(R.string.update_cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }else {
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is counted, so one physical press does not count twice.
                    // Returning true consumes the key so the dialog is not cancelled.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                        handleBackPress();
                        return true;
                    }
                    return false;
                }
            });
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        DialogManager.getInstance().addDialog(updateDialog);
    }

    /**
     * 有新版本时显示升级对话框
     */
    private void showUpdateDialog() {
        // The version check comes first, so nothing is built when no dialog will be shown.
        if (!isNewerVersionAvailable()) {
            return;
        }
        
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Message layout: update_tip1 and the version, a blank line, update_tip2, a newline, then
        // the release notes.
        String tip1 = activity.getString(R.string.update_tip1);
        String info = tip1 + Global.verName + "\n\n"
                + activity.getString(R.string.update_tip2) + "\n" + Global.updateInfo;

        // The start is the length of update_tip1, the version and the blank line, so the
        // smaller size starts at update_tip2.
        int start = tip1.length() + Global.verName.length() + 2;
        SpannableString s = new SpannableString(info);
        // Everything from update_tip2 to the end is drawn at 12dp, converted to pixels for this
        // activity. Example: tip1 of length 5 and version "3.10" give start 5 + 4 + 2 = 11, the
        // first character of update_tip2.
        s.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(activity, 12.0F)), start, info.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        
        updateDialog = new UpdateVersionDialog(activity);
        updateDialog
        .setTitleText(activity.getString(R.string.update_title))
        .setMessageText(s)
        .setPositiveButton(activity.getString(R.string.update_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();        
                        intent.setAction("android.intent.action.VIEW");   
                        Uri content_url = Uri.parse(Global.downloadUrl);   
                        intent.setData(content_url);
                        // NEW_TASK starts the download viewer in its own task, separate from this
                        // activity's task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ActivityUtils2.onExternalActivityStarted(activity);
                        if(!Global.isForcedUpdate) {
                            updateDialog.dismiss();
                        }
                    }
                });

        if(!Global.isForcedUpdate) {
            updateDialog.setNegativeButton(activity.getString(R.string.update_cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(activity.getString(R.string.update_ignore),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Storing the exact version string makes later checks skip only that
                            // version. A server version with any other string is offered again.
                            RssPrefs.saveIgnoredVersion(activity, Global.verName);
                            dialog.dismiss();
                        }
                    });
        }else {
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                        handleBackPress();
                        return true;
                    }
                    return false;
                }
            });
        }
        
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        DialogManager.getInstance().addDialog(updateDialog);
    }

    /**
     * 检测是否有新版本。
     * 
     * @return 当有新版本时返回true，否则false。
     */
    private boolean isNewerVersionAvailable() {
        // The checks run in this order: activity still usable, server version present, differs
        // from the installed version, not the ignored version, then numeric comparison.
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        String verName = null;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            verName = info.versionName;
            // Keeps only the part of versionName before the first space, e.g. "3.9 beta" becomes
            // "3.9", so that it matches the server's plain version string.
            verName = verName.split(" ")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d(logTag, "Global.verName:" + Global.verName 
                       + ", local version:" + verName 
                       + ", ignore version:" + RssPrefs.getIgnoredVersion(activity));
        if (CoreStringUtils.isEmpty(Global.verName)) {
            return false;
        } else if (Global.verName.equals(verName)) {
            return false;
        } else if (Global.verName.equals(RssPrefs.getIgnoredVersion(activity))) {
            return false;
        } else {
            // Compares segments numerically, e.g. remote 3.10 against local 3.9 gives 10 > 9, so
            // an update is shown. A non-numeric segment counts as no update.
            String[] local = verName.split("\\.");
            String[] remote = Global.verName.split("\\.");
            // Only the segments the two versions share are compared. For remote 3.9.1 against
            // local 3.9, two segments are equal, so the result falls to the segment count below.
            int len = remote.length > local.length ? local.length : remote.length;

            try {
                for (int i = 0; i < len; i++) {
                    if (Integer.parseInt(remote[i]) > Integer.parseInt(local[i])) {
                        return true;
                    } else if (Integer.parseInt(remote[i]) < Integer.parseInt(local[i])) {
                        return false;
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            }

            // 共同部分相同时，段数更多的版本更新
            return remote.length > local.length;
        }
    }

    /**
     * Opens the switch URL inside the app's own web viewer rather than in a dialog. The
     * isForcedTooltip value from the response is passed as-is to both back-button settings.
     */
    private void openSwitchApkPage() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(WebViewerParams.STATE_USE_CLIENT_TOOL);
        params.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        params.setSystemBtnCanBack(Global.isForcedSwitch
        );
        params.setUrl(Global.switchApkUrl);
        params.setTitle(activity.getResources().getString(R.string.switch_apk_title));
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Blocks on the calling thread while the request runs. Global fields change only when "result"
     * is 1 and both "msg" and "apkInfo" are objects. Any other result stores "errorMsg" in
     * updateInfo. A null body returns early and leaves the fields unchanged.
     */
    public static void parseUpdateResponse(String path) {
        try {
            String result = NetworkUtils.httpGet(path);
            if (result == null) {
                return;
            }
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            if (json == null) {
                return;
            }
            int flag = json.optInt("result");
            if (flag == 1) {
                JSONObject jMsg = json.optJSONObject("msg");
                if (jMsg != null) {
                    JSONObject jApkInfo = jMsg.optJSONObject("apkInfo");
                    if (jApkInfo != null) {
                        Global.downloadUrl = jApkInfo.optString("downloadurl");
                        Global.verName = jApkInfo.optString("version");
                        Global.updateInfo = jApkInfo.optString("message");
                        // optString turns a numeric 1 into "1", so both a string and a number in
                        // the JSON enable forced mode.
                        Global.isForcedUpdate = "1".equals(jApkInfo.optString("isForcedUpdate"));
                        // A missing "needTooltip" gives 0 from optInt, which means no switch.
                        Global.isSwitchApk = (1 == jApkInfo.optInt("needTooltip"));
                        Global.isForcedSwitch = jApkInfo.optInt("isForcedTooltip");
                        if(Global.isSwitchApk) {
                            // switchApkUrl is replaced only when switching is requested, so
                            // otherwise it keeps any earlier value.
                            Global.switchApkUrl = jApkInfo.optString("tooltipUrl");
                        }
                    }
                }
            } else {
                Global.updateInfo = json.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the activity used for later dialogs, intents and the exit call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * The first press shows a hint and starts a two-second window. A second press inside that
     * window dismisses the update dialog and exits the app. After the timer fires, the next press
     * counts as a first press again.
     */
    private void handleBackPress() {
        backPressCount++;
        
        if(backPressCount < 2) {
            ToastUtils2.showToast(activity, R.string.hint_app_exit);
            // Timer.cancel ends that timer's thread, so at most one reset task is pending.
            if (exitTimer != null) {
                exitTimer.cancel();
            }
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }else {
            if (exitTimer != null) {
                exitTimer.cancel();
            }
            // updateDialog is the forced dialog whose key listener called this method.
            updateDialog.dismiss();
            BaseApplication app = (BaseApplication) activity.getApplication();
            app.exitApp();
            backPressCount = 0;
        }
    }
}

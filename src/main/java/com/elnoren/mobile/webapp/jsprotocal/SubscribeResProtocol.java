/*
 * Adds a resource described by the web page to the user's collection. handleProtocol drops rapid
 * repeat calls, stops when the account is incomplete or the user name check fails, and then hands
 * the payload to subscribeResource. That method parses it into a Resource. The cataid "100000002"
 * is stored in the local course table. Any other cataid is added to a resource folder, either the
 * root folder or one the user picks, unless it is a tool written by the current user. On success
 * the page is told the key, cataid and status 1.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SUBSCRIBE_RES")
@NBSInstrumented
public class SubscribeResProtocol extends BaseJsProtocol {

    public SubscribeResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String data) {
        // A repeated rapid call for this protocol name is dropped before any account checks run.
        if (CommonUtils.isFastClick(protocolName))
            return;
        final AccountManager accountManager = AccountManager.getInstance();
        // An incomplete account ends the login flow through onLoginCancelled, and nothing is
        // subscribed.
        if (accountManager.isAccountIncomplete()) {
            accountManager.onLoginCancelled();
            return;
        }
        // When the user name check does not pass, the call stops here.
        if (!CompleteUserNameGuard.requireCompleteUserName(activity, false)) {
            return;
        }
        subscribeResource(data);
    }

    private void subscribeResource(final String data) {
        Resource resource = null;
        int ignoreFolder = 0;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            // Any value but 1, including a missing key, later sends the user to the folder
            // chooser.
            ignoreFolder = json.optInt("ignoreFolder", 0);
            json.optInt("collectionFolder", 0);
            Gson gson = GsonProvider.getGson();
            // The same raw payload is decoded into a Resource; a parse error leaves resource null,
            // and the null check below ends the call.
            resource = gson.fromJson(data, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resource == null) {
            return;
        }
        // This cataid goes to local storage and skips the author check and the folder choice.
        if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
            saveResourceLocally(resource);
        } else {
            // Check who publish this tool
            Object resourceData = resource.getContents();
            // The author check runs only when the contents are an AppInfo that has other configs.
            if (resourceData instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) resourceData;
                if (appInfo.getOtherConfigs() != null) {
                    String ownerPuid = appInfo.getOtherConfigs().getAuthorPuid();
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    // A tool whose author puid matches the current account is not added, and the
                    // page gets no reply.
                    if (StringUtils.isEqual(ownerPuid, puid)) {
                        return;
                    }
                }
            }
            // ignoreFolder 为 1 时添加到根目录,否则先选择文件夹
            if (ignoreFolder == 1) {
                // Saved straight into the account's root resource, with no chooser shown.
                saveToFolder(data, ResourceManager.getInstanceForAccount(getActivity()).getRootResource());
            } else {
                fetchAndSave(data);
            }
        }
    }

    /**
     * Nothing is saved until the user picks a folder; the raw payload is captured by the listener
     * so it is still available when the choice comes back.
     */
    private void fetchAndSave(final String data) {
        ResourceFolderChooser.start(getActivity(),
                new ResourceFolderChooser.OnResourceChosenListener() {

                    @Override
                    public void onResourceChosen(Resource resource) {
                        saveToFolder(data, resource);
                    }
                });// 获取文件夹列表
    }

    private void saveToFolder(String data, Resource resourceFolder) {
        // The raw payload string, not the parsed Resource, is what the collector receives together
        // with the target folder.
        ResourceCollector2.addToFolder(getActivity(), data,
                resourceFolder, new ResourceCollector2.ResultCallback() {

                    @Override
                    public void onMessage(String status, String message) {
                        // Empty messages are skipped so that no blank message is shown.
                        if (!StringUtils.isEmpty(message)) {
                            webClient.showMessage(message, true);
                        }
                    }

                    @Override
                    public void onResult(String status, Result result) {
                        // When the page or activity has gone, the result is dropped, and the
                        // loading indicator is not touched.
                        if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        webClient.hideLoading();
                        // Only status 1 notifies the page. For example, key "k1" and cataid "c1"
                        // send {"key":"k1", "cataid":"c1", "status":1}. Other statuses only hide
                        // the loading indicator.
                        if (result.getStatus() == 1) {
                            Resource resource = (Resource) result.getData();
                            triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 1));
                        }
                    }

                });
    }

    /**
     * Checks the cataid again, so a resource with any other cataid is ignored here.
     */
    private void saveResourceLocally(Resource resource) {
        // 保存至本地
        if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
            CourseResourceDao resourceDao = CourseResourceDao.getInstance(getActivity());
            // A resource already stored for this uid with the same cataid and key is skipped, with
            // no insert, no sync and no reply to the page.
            if (resourceDao.exists(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey())) {
                return;
            }
            // The owner is set to the current uid before the insert, so the new row belongs to
            // that account.
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resourceDao.insertResource(resource);
            // 更新本地数据
            MyCourseResourceManager.getInstance().syncFromServer(getFragment().getContext());
            triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 1));
            TaskStateNotifier.getInstance().notifyStateChanged(1);
        }
    }

}

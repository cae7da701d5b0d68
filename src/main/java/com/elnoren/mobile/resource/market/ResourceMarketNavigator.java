/*
 * Decides where a tapped market entry leads and opens it. openResource sends cataid "100000014"
 * resources down the folder path, which opens either a web viewer or a nested MarketFragment. All
 * other resources go to openApp. Each destination is shown as a fragment through the
 * FragmentListener when one was given, and otherwise launched as an activity through launchIntent.
 * openApp sends five special app ids to fixed activities before falling back to a web viewer.
 */
package com.elnoren.mobile.resource.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppHomeFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

public class ResourceMarketNavigator {

    private Activity activity;
    private BaseFragment.FragmentListener listener;

    public ResourceMarketNavigator(Activity activity, BaseFragment.FragmentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void openResource(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000014")) {
            FolderInfo folderInfo = ResourceUtils2.toFolderInfo(resource);
            // A hasSubItem of 0 opens the folder's resurl as a web page. Any other value opens a
            // nested market list built from the folder's cfid.
            if (folderInfo.getHasSubItem() == 0) {
                int useClientTool = folderInfo.getUseClientTool();
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(useClientTool);
                params.setUrl(folderInfo.getResurl());
                params.setTitle(folderInfo.getFolderName());
                WebAppViewerFragment fragment;
                // useClientTool 2 picks the home-style viewer and any other value the plain one.
                // The same rule is used in createAppFragment and createAppIntent.
                if (useClientTool == 2) {
                    fragment = WebAppHomeFragment.newInstance3(params);
                } else {
                    fragment = WebAppViewerFragment.newInstance(params);
                }

                // The activity path is also used if a listener exists but fragment creation
                // returned null.
                if (listener != null && fragment != null) {
                    listener.showFragment(fragment);
                } else {
                    Intent intent;
                    if (useClientTool == 2) {
                        intent = new Intent(activity, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(activity, WebAppViewerActivity.class);
                    }
                    intent.putExtra("webViewerParams", params);
                    launchIntent(intent);
                }
            } else {
                // The nested level reuses MarketFragment with a URL built from the folder's cfid,
                // so drilling down repeats the same load-and-render flow.
                String url = ApiUrls.updateTopicCountUrl(activity, folderInfo.getCfid());
                String title = folderInfo.getFolderName();

                if (listener != null) {
                    listener.showFragment(MarketFragment.newInstance(url, title));
                } else {
                    // The container activity receives the fragment class name plus the same "url"
                    // and "title" keys that newInstance puts in its arguments.
                    Intent intent = new Intent(activity, FragmentContainerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("fragment", MarketFragment.class.getName());
                    launchIntent(intent);
                }
            }
        } else {
            openApp(ResourceUtils2.toAppInfo(resource));
        }
    }

    public void openApp(AppInfo entry) {

        // The message is shown before the availability check, so an unavailable entry still shows
        // its message and then opens nothing.
        if (!StringUtils.isBlank(entry.getMsg())) {
            ToastUtils2.showToast(activity.getApplicationContext(), entry.getMsg());
        }

        int available = entry.getAvailable();
        // Only 0 blocks opening. Any other value proceeds.
        if (available == 0) {
            return;
        }

        // The special ids always launch activities, even when a FragmentListener is present.
        if (entry.getAppId().equals(activity.getString(R.string.site_id_my_newspaper))) {
            launchIntent(new Intent(activity, NpSubscribeMarketActivity.class));
            return;
        }

        if (entry.getAppId().equals(activity.getString(R.string.site_id_rss))) {
            launchIntent(new Intent(activity, RssSubscribeMarketActivity.class));
            return;
        }

        if (entry.getAppId().equals(activity.getString(R.string.site_id_app))) {
            launchIntent(new Intent(activity, AppSubscribeMarketActivity.class));
            return;
        }

        if (entry.getAppId().equals(activity.getString(R.string.site_id_my_video))) {
            launchIntent(createVideoIntent());
            return;
        }

        if (entry.getAppId().equals(activity.getString(R.string.site_id_my_audio))) {
            launchIntent(createAudioIntent());
            return;
        }

        // Generic apps open as fragments through the listener; with no listener they open as
        // a standalone activity built by createAppIntent.
        Fragment fragment = createAppFragment(entry);
        if (listener != null) {
            listener.showFragment(fragment);
        } else {
            launchIntent(createAppIntent(entry));
        }
    }

    /**
     * Builds an intent for ContentCenterResourceActivity with the library catalog's resource URL,
     * a fixed title and fixed resType and isCata extras.
     */
    public Intent createLibraryIntent() {
        Intent intent = new Intent(activity, ContentCenterResourceActivity.class);
        String url = ApiUrls.getCataResourceUrl(activity, activity.getString(R.string.app_cataid_library));
        intent.putExtra("url", url);
        intent.putExtra("title", "图书馆市场");
        intent.putExtra("resType", 15);
        intent.putExtra("isCata", 0);
        return intent;
    }

    /**
     * The video and audio screens receive a fixed RssCataInfo built here, not one taken from the
     * entry.
     */
    private Intent createVideoIntent() {
        Intent intent = new Intent(activity, ContentCenterVideoActivity.class);
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("视频");
        cata.setResourceType(3);
        cata.setCataId("-3");
        intent.putExtra("cata", cata);
        return intent;
    }

    private Intent createAudioIntent() {
        Intent intent = new Intent(activity, ContentCenterAudioActivity.class);
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("有声读物");
        cata.setResourceType(4);
        cata.setCataId("-4");
        intent.putExtra("cata", cata);
        return intent;
    }

    private Fragment createAppFragment(AppInfo entry) {
        int useClientTool = entry.getUseClientTool();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(useClientTool);
        params.setUrl(entry.getUrl());
        params.setTitle(entry.getName());

        if (useClientTool == 2) {
            return WebAppHomeFragment.newInstance3(params);
        } else {
            return WebAppViewerFragment.newInstance(params);
        }
    }

    private Intent createAppIntent(AppInfo entry) {
        int useClientTool = entry.getUseClientTool();
        Intent intent;
        if (useClientTool == 2) {
            intent = new Intent(activity, WebAppCommonViewer.class);
        } else {
            intent = new Intent(activity, WebAppViewerActivity.class);
        }

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(useClientTool);
        params.setUrl(entry.getUrl());
        params.setTitle(entry.getName());
        // Unlike the fragment path, the activity path sets showCloseBtnOnForwardPage to 1.
        params.setShowCloseBtnOnForwardPage(1);

        intent.putExtra("webViewerParams", params);
        return intent;
    }

    /**
     * Every activity launch in this class goes through here. The method is protected, so a
     * subclass can change how intents are started.
     */
    protected void launchIntent(Intent intent) {
        activity.startActivity(intent);
    }
}

/*
 * Turns taps on the app grid into navigation. The tapped position is first shifted past the header
 * rows, and then the adapter item at that position decides what happens. A null item opens the
 * app-market resource page if the network is available. An RssChannelInfo opens its channel
 * content screen, and an AppInfo is handed to onAppSelected. setAdapter must be called before the
 * first tap, taps are ignored while the adapter is in edit mode, and every return path closes the
 * instrumentation bracket that was opened on entry.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.DragGridView;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AppGridItemClickListener implements AdapterView.OnItemClickListener {

    private Activity activity;

    private AppGridAdapter adapter;

    public AppGridItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The parent must be a DragGridView because the header count is read from it; any other
        // AdapterView would fail this cast.
        DragGridView gridView = (DragGridView) parent;

        // 排除有header的位置,仅返回该item对应adapter实际位置处
        position -= (gridView.getHeaderViewCount() * gridView.getNumColumns());

        // Example: one header row on a 4-column grid turns a tapped position 5 into adapter
        // position 1. Taps on header cells 0 to 3 become negative and are dropped, and so are
        // positions at or past the adapter count.
        if (position < 0 || position >= adapter.getCount()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        // In edit mode the grid is being rearranged or items removed, so a tap must not open
        // anything.
        if (adapter.isEditMode()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        // Every adapter item is cast to IResourceInfo; a null item is the placeholder cell,
        // handled before any type check.
        IResourceInfo obj = (IResourceInfo) adapter.getItem(position);
        // 点击最后一个+号
        if (obj == null) {
            openAppMarket();
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        if (obj instanceof AppInfo)
            onAppSelected((AppInfo) obj);
        else if (obj instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) obj;
            // The add state is set to 2 on the object itself before it is packed as the
            // channelInfo extra, so the content screen receives it with that state.
            rssChannelInfo.setAddState(2);
            Intent intent = new Intent(activity, RssChannelContentActivity.class);
            intent.putExtra("channelInfo", rssChannelInfo);
            activity.startActivity(intent);
            // The slide-in and scale-out transition is applied right after the start call so it
            // belongs to this launch.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
            ActivityUtils2.onChannelOpened(activity);
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    public void onAppSelected(AppInfo app) {

    }

    public void openAppMarket() {
        // Connectivity is checked first; without a network only a toast is shown and no screen is
        // started.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }

        Intent intent = new Intent(activity, ContentCenterResourceActivity.class);
        // The URL is built for catalog "0", and the resource type 15, the catalog flag 0 and the
        // animation type 2 go with it as extras.
        intent.putExtra("url", ApiUrls.appInfos(activity, "0"));
        intent.putExtra("title", "\u5e94\u7528\u5e02\u573a");
        intent.putExtra("resType", 15);
        intent.putExtra("isCata", 0);
        intent.putExtra("animType", 2);
        activity.startActivity(intent);
    }

    protected void launchIntent(Intent intent) {
        activity.startActivity(intent);
    }

    public void setActionListener(BaseFragment.ActionListener actionListener) {
        // DO NOTHING
    }

    public void setAdapter(AppGridAdapter adapter) {
        this.adapter = adapter;
    }

    public void clear() {

    }

}

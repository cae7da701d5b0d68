/*
 * Opens one of three group screens chosen by the page's listType. A value of 1 shows the group
 * category fragment, 2 shows the group market web page, and any other value, including a missing
 * key, opens the group list. Any parse failure is logged and nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.GroupCategoryFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_GROUPLIST")
public class OpenGroupList extends BaseJsProtocol {
    public OpenGroupList(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        try {
            JSONObject jsContent = new JSONObject(paramJson);
            int listType = jsContent.optInt("listType", 0);
            if (listType == 1) {
                openGroupCategory();
            } else if (listType == 2) {
                // The market page is described by WebViewerParams and handed to
                // GroupInSupermaketActivity as a Parcelable inside its extras bundle.
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setLoadType(1);
                webViewerParams.setTitle("小组");
                webViewerParams.setUrl("http://group.portal.example/app/circle/market");
                webViewerParams.setToolbarType(2);
                openGroupMarket(webViewerParams);
            } else {
                Intent intent = new Intent(activity, GroupListActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ContainerFragmentActivity receives the fragment's class name under "class". It also gets a
     * bundle under "data" that holds the top-bar flag and the category to show.
     */
    private void openGroupCategory() {
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar", true);
        bundle.putSerializable("cate", cate);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openGroupMarket(WebViewerParams webViewerParams) {
        Intent i = new Intent(getActivity(), GroupInSupermaketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        i.putExtras(bundle);
        getActivity().startActivity(i);
    }
}

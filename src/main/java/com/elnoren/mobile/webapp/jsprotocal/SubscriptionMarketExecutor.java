/*
 * Opens the resource market. A blank payload opens ResourceMarketActivity. Otherwise the JSON must
 * set hasSubItem to 1 and give a positive folderId; then FragmentContainerActivity hosts
 * MarketFragment on the recommended-market URL for that folder, with folderName as its title.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.market.MarketFragment;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_SUBSCRIPTION_MARKET")
@NBSInstrumented
public class SubscriptionMarketExecutor extends BaseJsProtocol {

    public SubscriptionMarketExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isBlank(data)) {
            // 资源库
            activity.startActivity(new Intent(activity, ResourceMarketActivity.class));
        } else {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(data);
                int hasSubItem = json.optInt("hasSubItem");
                if (hasSubItem == 1) {
                    String folderName = json.optString("folderName");
                    int folderId = json.optInt("folderId");
                    // A folderId of 0 or less, or a hasSubItem other than 1, opens nothing and
                    // leaves the user on the page.
                    if (folderId > 0) {
                        // 推荐子标签的跳转
                        Intent intent = new Intent(activity, FragmentContainerActivity.class);
                        intent.putExtra("url", ApiUrls.getRecMarkets((Context) activity, (long) folderId));
                        intent.putExtra("title", folderName);
                        intent.putExtra("fragment", MarketFragment.class.getName());
                        activity.startActivity(intent);
                        // overridePendingTransition is called right after startActivity so that it
                        // applies to this transition, using the slide_in_right and alpha_out
                        // animations.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is caught and printed, so nothing opens.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Opens a group's topic list when the web page asks for it, driven by a JSON payload. When
 * GroupInfo is present, the raw group info goes to TopicListActivity along with the page's url,
 * toolbar flag and title taken from params. Otherwise a group id or bbs id is handed to
 * GroupNavigator to build the intent. Any parse or launch error is printed and swallowed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.TypeCodes;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_GROUP")
public class OpenGroupProtocol extends BaseJsProtocol {

    public OpenGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        // An empty payload starts nothing.
        if (StringUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject dataObject = new JSONObject(json);
            String opt_groupId = dataObject.optString("GroupId");
            String opt_bbsid = dataObject.optString("Groupbbsid");
            String opt_roupInfo = dataObject.optString("GroupInfo");
            String resourceType = null;
            // resourceType stays null when GroupInfo is empty, and null matches neither type code
            // below.
            if (!StringUtils.isEmpty(opt_roupInfo)) {
                JSONObject groupJsonObject = new JSONObject(opt_roupInfo);
                resourceType = groupJsonObject.optString("type");
            }
            dataObject.optInt("ctype", 1);


            final Activity activity = getActivity();
            Intent intent = new Intent(activity, TopicListActivity.class);
            Bundle args = new Bundle();
            if (!StringUtils.isBlank(opt_roupInfo)) {
                args.putString("groupInfo4Res", opt_roupInfo);
                args.putInt("from", 5);
                // When params is null, only the group info and the from value travel with the
                // intent.
                if (params != null) {
                    String url = params.getUrl();
                    int showClientToolbar = params.getUseClientTool();
                    String title = params.getTitle();

                    JSONObject resParams = new JSONObject();
                    resParams.put("url", url);
                    resParams.put("showClientToolbar", showClientToolbar);
                    resParams.put("title", title);

                    // Only these two type codes set a resourceType extra, mapping to 3 and 4. Any
                    // other type leaves it unset.
                    if (TypeCodes.CODE_3000.equals(resourceType)) {
                        args.putInt("resourceType", 3);
                    } else if (TypeCodes.CODE_3001.equals(resourceType)) {
                        args.putInt("resourceType", 4);
                    }

                    args.putString("resourceEntry", resParams.toString());
                    args.putBoolean("hideRight", true);
                }
                intent.putExtras(args);
            } else if (!StringUtils.isBlank(opt_groupId) || !StringUtils.isBlank(opt_bbsid)) {
                intent = GroupNavigator.createTopicListIntentById(getActivity(), opt_groupId, opt_bbsid, null);
            }
            getActivity().startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

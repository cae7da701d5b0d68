/*
 * Handles the CLIENT_SELECT_GROUP protocol by opening the group selector with the page's selection
 * limit and returning the chosen groups to the page as an event. handleProtocol passes a non-empty
 * payload to openGroupPicker, which registers groupListener on the shared GroupBranchManager
 * before opening the selector. When the user picks groups, the listener calls sendSelectedGroups,
 * which serializes the list and hands it to triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SELECT_GROUP")
@NBSInstrumented
public class SelectGroupJsProtocalExecutor extends BaseJsProtocol {

	public SelectGroupJsProtocalExecutor(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(String param) {
		if (StringUtils.isEmpty(param)) {
            return;
        }
        openGroupPicker(param);
	}

	private void openGroupPicker(String param) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(param);
            // optInt yields 0 when maxSelectLimitCount is absent or not numeric, and that 0 is
            // passed to the selector unchanged.
            int maxSelectLimitCount = jsonObject.optInt("maxSelectLimitCount");
            GroupBranchManager branchManager = GroupBranchManager.getInstance();
            // The listener is registered before the selector opens, so the selection callback
            // comes back to this executor.
            branchManager.setGroupSelectListener(groupListener);
            GroupBranchManager.openGroupSelector(activity, null, maxSelectLimitCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so the same listener instance is handed to the manager on each call.
     */
    private GroupBranchManager.GroupSelectListener groupListener = new GroupBranchManager.GroupSelectListener() {

        @Override
        public void onGroupsSelected(List<Group> groupList) {
            sendSelectedGroups(groupList);
        }
    };

    /**
     * A null list sends nothing. The list is serialized to a JSON string and stored as a string
     * under selectInfo, so the page receives e.g. {"selectInfo":"[...]"} and must parse the value
     * again.
     */
    public void sendSelectedGroups(List<Group> groupList) {
        if (groupList == null) {
            return;
        }
        try {
            Gson gson = GsonProvider.getGson();
            String objStr = NBSGsonInstrumentation.toJson(gson,groupList);
            JSONObject json = new JSONObject();
            json.put("selectInfo", objStr);
            triggerEvent(NBSJSONObjectInstrumentation.toString(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

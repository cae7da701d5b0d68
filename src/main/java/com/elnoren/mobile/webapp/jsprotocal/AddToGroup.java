/*
 * Handles CLIENT_ADDTO_GROUP by using Gson to parse a groupInfo JSON string into a Group, then
 * driving GroupJoinHelper to join it. The helper's join callback and apply callback both hide the
 * web client's loading indicator and pass their TData to sendJoinResult. sendJoinResult reports
 * the result, the message and, on success, the group id to the page. The parsed group is kept in a
 * field between handleProtocol, joinGroup and the callbacks. A listener is set on the
 * GroupBranchManager singleton on each call, and onDestroy releases that manager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.GroupApplyHelper;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_ADDTO_GROUP")
public class AddToGroup extends BaseJsProtocol {
    /**
     * Request code handed to GroupJoinHelper.create.
     */
    private static final int REQUEST_CODE_JOIN_GROUP = 0xff55;
    /**
     * Taken from the FragmentActivity in the constructor. This is why the constructor requires a
     * FragmentActivity rather than a plain Activity.
     */
    private LoaderManager loaderManager;
    /**
     * The group most recently parsed by handleProtocol. joinGroup and the callbacks it creates
     * read this field.
     */
    private Group group;

    public AddToGroup(FragmentActivity activity, WebClient webClient) {
        super(activity, webClient);
        loaderManager = activity.getSupportLoaderManager();
    }

    @Override
    public void handleProtocol(String params) {
        // Empty params return before the listener is registered.
        if (StringUtils.isEmpty(params)) {
            return;
        }
        // The listener is set before the JSON is parsed, so it is in place even when groupInfo
        // turns out to be empty or invalid.
        GroupBranchManager.getInstance().setGroupSelectListener(groupListener);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String groupInfo = jsonObject.optString("groupInfo");
            if (StringUtils.isEmpty(groupInfo)) {
                return;
            }
            // Gson maps the groupInfo string onto Group. A parse failure lands in the catch and is
            // only logged.
            group = GsonProvider.getGson().fromJson(groupInfo, Group.class);
            joinGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to a non-empty list whose first group has isFolder equal to 1.
     */
    private GroupBranchManager.GroupSelectListener groupListener = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            if (groups.isEmpty()) {
                return;
            }
            Group group = groups.get(0);
            if (group.getIsFolder() != 1) {
                return;
            }
            group.getId();
        }
    };

    private void joinGroup() {
        // No join is attempted when the group or its id is missing, or when status_join is already
        // 1. In those cases the page gets no reply.
        if (group == null || group.getId() == null || group.getStatus_join() == 1) {
            return;
        }
        GroupJoinHelper valuation = GroupJoinHelper.create(activity, group, loaderManager, REQUEST_CODE_JOIN_GROUP);
        valuation.setJoinCallback(new GroupJoinHelper.JoinCallback() {
            @Override
            public void onJoinStart() {
                // The loading indicator shown here is hidden again in onJoinResult or
                // onApplyResult.
                webClient.showLoading("正在加入小组...");
            }

            @Override
            public void onJoinResult(TData tTData) {
                webClient.hideLoading();
                sendJoinResult(group, tTData);
            }

            @Override
            public void onJoinEnd() {
            }

            @Override
            public void onJoinCancel() {
            }

            @Override
            public void onUpgrade(String upgrade) {
            }
        });

        // The root view of the activity window is the view passed to applyJoin.
        View v = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content).getRootView();
        valuation.applyJoin(v, new GroupApplyHelper.ApplyCallback() {

            @Override
            public void onApplyStart() {

            }

            @Override
            public void onApplySent(Group group, String result) {
            }

            @Override
            public void onApplyResult(TData<String> result) {
                // If the page or activity has gone by the time the application result arrives, the
                // result is dropped.
                if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                webClient.hideLoading();
                // This group is the field parsed in handleProtocol, since onApplyResult has no
                // group parameter of its own.
                sendJoinResult(group, result);
            }

            @Override
            public void onApplyCancel() {
            }

            @Override
            public void onApplyMessage(String message) {

            }
        });
    }

    /**
     * On success it builds, for example, result 1 with the message from getMsg and groupId.
     * Otherwise it builds the result with getErrorMsg as resultMsg.
     */
    private void sendJoinResult(Group group, TData<String> result) {
        try {
            JSONObject object = new JSONObject();
            int r = result.getResult();
            object.put("result", result.getResult());
            if (r == 1) {
                object.put("resultMsg", result.getMsg());
                object.put("groupId", group.getId());
            } else {
                object.put("resultMsg", result.getErrorMsg());
            }
            webClient.sendProtocolResult(protocolName, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the singleton manager that handleProtocol attached the listener to.
        GroupBranchManager.getInstance().release();
    }

}

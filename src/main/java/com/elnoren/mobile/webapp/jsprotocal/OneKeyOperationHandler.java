/*
 * Runs a one-key operation screen for the CLIENT_OPEN_ONEKEYOPERATION protocol and reports its
 * result to the page. handleProtocol decodes the query with Gson into a OneKeyOperationItem.
 * openOperation starts OneKeyOperationActivity for a result through getFragment().
 * onActivityResult then forwards a non-blank "msg" back under the same protocol name with type
 * "groupchat". The two confirm methods show a dialog whose confirm button calls openOperation with
 * the given item.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;
import com.elnoren.mobile.group.ui.OneKeyOperationActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;

@JsProtocol(name = "CLIENT_OPEN_ONEKEYOPERATION")
@NBSInstrumented
public class OneKeyOperationHandler extends BaseJsProtocol {

    /**
     * onActivityResult acts only on results that carry this request code, 0.
     */
    private static final int REQUEST_CODE = 0;

    public OneKeyOperationHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        // Gson decodes against the parameterized type built from the two classes, not against the
        // raw item class.
        ParameterizedType type=DataParser.type(OneKeyOperationItem.class, OneKeyOptCreateGroupItem.class);
        Gson gson = GsonProvider.getGson();
        OneKeyOperationItem item=(OneKeyOperationItem) NBSGsonInstrumentation.fromJson(gson,query, type);
        // A null decode result opens nothing.
        if (item!=null) {
            openOperation(item);
        }

    }
    private void openOperation(OneKeyOperationItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("oneKeyOperationItem",item);
        // The item is passed as a Parcelable; the activity's result later returns to
        // onActivityResult with REQUEST_CODE.
        OneKeyOperationActivity.startForResult(getFragment(), bundle, REQUEST_CODE);
    }

    /**
     * 确认创建小组
     */
    private void confirmCreateGroup(final OneKeyOperationItem item) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("是否确认创建小组?");
        // The cancel button has no listener, so only confirming runs openOperation.
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOperation(item);
            }
        }).setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * 确认创建群聊
     */
    private void confirmCreateChat(final OneKeyOperationItem item) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("是否确认创建群聊?");
        // As in confirmCreateGroup, only the confirm button launches the operation, and cancel has
        // no listener.
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOperation(item);
            }
        }).setNegativeButton("取消", null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result before the request code is checked here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A missing intent or any result other than RESULT_OK ends handling here.
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                String msg = bundle.getString("msg");
                // A null, empty or whitespace-only msg sends nothing to the page.
                if (StringUtils.isBlank(msg)) {
                    return;
                }
                // msg is appended without quotes, so it must itself be JSON text: msg {"id":1}
                // yields {"type":"groupchat","msg":{"id":1}}.
                trigger("CLIENT_OPEN_ONEKEYOPERATION", "{\"type\":\"groupchat\",\"msg\":"+msg+"}");
            }
        }
    }
}

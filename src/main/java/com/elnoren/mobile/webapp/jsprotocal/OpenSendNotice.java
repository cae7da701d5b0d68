/*
 * Starts a notice screen from a JSON payload. With showType 1 it opens NoticeListActivity with
 * fixed extras and returns. Otherwise it fills an intent for CreateNoticeActivity2 with send_type,
 * people from "uids" and subjects from "subject". A parse failure is caught, yet the intent built
 * so far still launches.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_SEND_NOTICE")
public class OpenSendNotice extends BaseJsProtocol {
    public OpenSendNotice(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        // The intent is created before the try, so the final launch still happens when parsing
        // throws.
        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int showType = jsonObject.optInt("showType");
            int sendType = jsonObject.optInt("send_type");
            // The list branch below swaps in a new intent, so this value does not reach
            // NoticeListActivity, which gets send_type 0 instead.
            intent.putExtra("send_type", sendType);
            if (showType == 1) {//调整到通知列表界面
                intent = new Intent(activity, NoticeListActivity.class);
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
                intent.putExtra("showType", 1);
                intent.putExtra("send_type", 0);
                activity.startActivity(intent);
                // Returning here skips the launch at the end, which would otherwise open a second
                // screen.
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("uids");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Each entry becomes a ContactPersonInfo with uid and name, and all of them are
                // gathered into one SelPersonInfo; a missing or empty array adds no extra.
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject targetInfo = jsonArray.optJSONObject(i);
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setUid(targetInfo.optString("uid"));
                    info.setName(targetInfo.optString("name"));
                    selPersonInfo.addItem(info);
                }
                intent.putExtra("selPersonInfo", selPersonInfo);
            }
            JSONArray subects = jsonObject.optJSONArray("subject");
            if (subects != null && subects.length() > 0) {
                ArrayList<ContactPersonInfo> arrayList = new ArrayList<>();
                for (int i = 0; i < subects.length(); i++) {
                    JSONObject subject = subects.optJSONObject(i);
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setUid(subject.optString("id"));
                    // Subjects map id to uid, so {"id":"7","name":"Math"} gives uid "7" and name
                    // "Math", and they go in their own parcelable list.
                    info.setName(subject.optString("name"));
                    arrayList.add(info);
                }
                intent.putParcelableArrayListExtra("selSubjectItems", arrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
        activity.startActivity(intent);
    }

}

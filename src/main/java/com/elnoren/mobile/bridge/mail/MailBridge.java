/*
 * Supplies the mail module with host data and actions: contact addresses as JSON, opening cloud
 * files by extension, the signed-in uid, a chat refresh event and the cloud file picker. The
 * methods share no state, and each call reads the contact list fresh from the contact DAO.
 */
package com.elnoren.mobile.bridge.mail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.email.host.MailHost;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.chat.event.ChatRefreshEvent;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailBridge implements MailHost {
    /**
     * 获取通讯录所有用户的邮箱列表
     */
    @Override
    public JSONArray getContactEmails(Context context) {
        List<ContactPersonInfo> persons = ContactPersonInfoDao.getInstance(context).getVisiblePersons();
        if (persons == null) {
            return null;
        }
        JSONArray resultEmails = new JSONArray();
        // Sorting uses the persons' natural order in place, so the JSON array follows that order
        // and keeps the first occurrence of each address.
        Collections.sort(persons);
        for (ContactPersonInfo p : persons) {
            if (!TextUtils.isEmpty(p.getEmail())) {
                // skip addresses already in the result
                boolean isAdd = false;
                // A linear scan of what was already added catches duplicates by exact string
                // match, costing up to n squared comparisons for n addresses. For example, two
                // contacts sharing a@x give one entry, which carries the name of the first one in
                // sorted order.
                for (int i = 0; i < resultEmails.length(); i++) {
                    if (TextUtils.equals(resultEmails.optJSONObject(i).optString("email"), p.getEmail())) {
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("email", p.getEmail());
                        object.put("name", p.getName());
                        object.put("fullpinyin", p.getFullpinyin());
                        object.put("simplepinyin", p.getSimplepinyin());
                        resultEmails.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultEmails;
    }

    @Override
    public void openCloudFile(Context context, String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        String fileSuffix = null;
        // A dot at index 0, or no dot, leaves the suffix null, and a trailing dot gives an empty
        // one; both end the call. For example, report.pdf gives pdf, while .bashrc gives nothing.
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex > 0) {
            fileSuffix = filePath.substring(dotIndex + 1);
        }

        if (StringUtils.isEmpty(fileSuffix)) {
            return;
        }

        CloudDiskFileUtils2.openFile(context, filePath, fileSuffix);
    }

    @Override
    public String getCurrentUid(Context context) {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    @Override
    public void postChatRefresh() {
        EventBus.getDefault().post(new ChatRefreshEvent());
    }

    @Override
    public void openCloudFileList(Activity activity, int requestCode) {
        CloudFileListActivity.openForSelect(activity, null, 1, 10, 1, 0, new ArrayList<>(), 1, requestCode);
    }
}

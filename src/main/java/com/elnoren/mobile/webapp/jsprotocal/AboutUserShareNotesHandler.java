/*
 * Opens a shared-notes list for the CLIENT_OPEN_ABOUTUSER_SHARENOTES protocol. handleProtocol
 * reads puid, realname and sex from the JSON query and picks a title string resource. openNoteList
 * then fills an argument Bundle with the puid, sex, a contact remark name and the title, and
 * starts ShareDynamicListFragment2 through FragmentLauncher. Exceptions are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.ShareDynamicListFragment2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
@NBSInstrumented
public class AboutUserShareNotesHandler extends BaseJsProtocol {

    public AboutUserShareNotesHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        if (StringUtils.isEmpty(query)) return;

        try {
            JSONObject jsonObject1 = NBSJSONObjectInstrumentation.init(query);
            int puid = jsonObject1.optInt("puid");
            String realname = jsonObject1.optString("realname");
            int sex = jsonObject1.optInt("sex");
            String title;
            // A matching puid picks mynote whatever the sex. Otherwise sex 0 picks hernote, 1
            // picks hisnote, and any other value picks himnote; a missing "sex" counts as 0.
            if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_mynote);
            } else {
                if (sex == 0) {
                    title = activity.getString(R.string.js_xuexitong_hernote);
                } else if (sex == 1) {
                    title = activity.getString(R.string.js_xuexitong_hisnote);
                } else {
                    title = activity.getString(R.string.js_xuexitong_himnote);
                }
            }
            // puid + "" is never empty, so the emptiness check in openNoteList passes for this
            // caller; a missing puid arrives as "0".
            openNoteList(activity, title, puid + "", realname, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNoteList(Activity activity, String title, String sharedPuid, String rawName, int sex) {
        Bundle args = new Bundle();
        // An empty id returns before any argument is added and before anything is launched.
        if (TextUtils.isEmpty(sharedPuid)) {
            return;
        }
        args.putString("puid", sharedPuid);
        args.putInt("gender", sex);
        // The shown name is the contact remark stored for this puid, or rawName when none exists.
        String remarkName = ContactManager.getInstance(activity).getPuidRemarkOrDefault(sharedPuid, rawName);
        args.putString("aboutUserName", remarkName);
        // AboutUserTopicsHandler sends the same fragment with this same tag; the two launches
        // differ only in their title strings.
        args.putString("tag", "note_topic");
        args.putString("title", title);
        FragmentLauncher.startFragment(activity, ShareDynamicListFragment2.class, args, true);
    }
}

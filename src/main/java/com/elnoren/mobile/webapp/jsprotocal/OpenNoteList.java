/*
 * Opens the note list for the signed-in account, passing its name and puid; nothing opens while
 * the account is incomplete.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.selnevio.recordereditor.NoteListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * 开启笔记本
 */
@JsProtocol(protocolName = "CLIENT_OPEN_HYNOTE")
public class OpenNoteList extends BaseJsProtocol {
    public OpenNoteList(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        // The check comes first because openNoteList reads the current account's name and puid;
        // the page's parameters are never read.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        openNoteList();
    }

    private void openNoteList() {
        Intent intent = new Intent(getActivity(), NoteListActivity.class);
        intent.putExtra("userName", AccountManager.getInstance().getCurrentAccount().getName());
        intent.putExtra("userId", AccountManager.getInstance().getCurrentAccount().getPuid());
        getActivity().startActivity(intent);
    }
}

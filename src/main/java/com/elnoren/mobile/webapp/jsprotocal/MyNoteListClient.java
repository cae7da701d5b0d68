/*
 * Opens the note list screen through launchFragment with an intent targeting NoteListFragment. The
 * page's payload is never read, and the bundle it attaches is empty.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName= "CLIENT_OPEN_MY_NOTE_LIST")
public class MyNoteListClient extends BaseJsProtocol {
    public MyNoteListClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        openMyNoteList(data);
    }

    private void openMyNoteList(String data) {
        Intent intent = new Intent(activity,NoteListFragment.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        launchFragment(intent);
    }
}

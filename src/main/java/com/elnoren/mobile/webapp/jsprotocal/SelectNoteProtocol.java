/*
 * Lets the web page pick notes from the note list and returns them as JSON. handleProtocol starts
 * NoteListFragment in choice mode for a result. onActivityResult accepts only its own request
 * code, with RESULT_OK and a non-null Intent. It converts the "listSelectedNote" parcelables with
 * buildSelectInfo and sends that text as this protocol's result through the WebClient.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS协议 -- 选择笔记
 */
@JsProtocol(protocolName = "CLIENT_SELECT_NOTE")
public class SelectNoteProtocol extends BaseJsProtocol {

    /**
     * The mask keeps the code within 0..65535. For example, if hashCode()+1 were 0x12345678, the
     * mask would give 0x5678.
     */
    public static final int REQUEST_CODE_SELECT_NOTE = ("CLIENT_SELECT_NOTE".hashCode()+1)&0xffff;
    private static final String KEY_NAME="name";
    private static final String KEY_LINK = "link";
    public SelectNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        Intent intent=new Intent(activity, NoteListFragment.class);
        intent.putExtra("choiceModel",true);
        intent.putExtra(CommonCodes.EXTRA_FROM,CommonCodes.CODE_32);
        launchFragmentForResult(intent,REQUEST_CODE_SELECT_NOTE);
    }

    /**
     * Returns "" for a null or empty list, and otherwise {"selectInfo":"[...]"}, with the note
     * array encoded as a string. If an exception is thrown while filling entries, root.put is
     * skipped and the result is "{}".
     */
    private String buildSelectInfo(List<Note> noteList) {
        if (noteList==null||noteList.isEmpty()){
            return "";
        }
        JSONObject root  = new JSONObject();
        JSONArray noteItems = new JSONArray();
        try {
            for (Note note:noteList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_NAME,note.getNoteTitle(activity));
                jsonObject.put(KEY_LINK,String.format("https://group.example/share/note/%s/note_detail?from=special",note.getCid()));
                jsonObject.put("title",note.getTitle());
                jsonObject.put("noteCid", note.getCid());
                jsonObject.put("shareUrl",note.getShareUrl());
                // Only NoteInfo carries creator data, so entries for plain notes have neither
                // creator key.
                if(note instanceof NoteInfo){
                    NoteInfo noteInfo =(NoteInfo)note;
                    jsonObject.put("createrName",noteInfo.getCreaterName());
                    jsonObject.put("createrId ",noteInfo.getCreaterId());
                }
                noteItems.put(jsonObject);
            }
            root.put("selectInfo",noteItems.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_CODE_SELECT_NOTE&&resultCode==Activity.RESULT_OK&&data!=null){
            String protoData=buildSelectInfo(data.<Note>getParcelableArrayListExtra("listSelectedNote"));
            webClient.sendProtocolResult(protocolName,protoData);
        }
    }
}

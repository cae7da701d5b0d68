/*
 * Lets the web page record audio in one of two modes, chosen by the audioType field of its JSON.
 * Mode 0 opens AudioRecordActivity for a result. When that returns OK, it sends back to the page
 * as JSON either a recorded attachment or a third-party cloud item, depending on the from field.
 * Mode 1 records in place through the RecordManager singleton, with this class as listener, and
 * sends the uploaded attachment from onAttachmentReady. An EventBus subscription, registered in
 * the constructor and removed in onDestroy, reopens the recorder page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.libhtmleditor.event.OpenRecordEvent;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.record.manager.RecordManager2;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开录音
 */
@JsProtocol(protocolName = "CLIENT_AUDIO_RECORD")
public class AudioRecordProtocol extends BaseJsProtocol implements RecordManager.RecordStateListener {

    private int REQUEST_CODE = 101;
    private int sourceType = 0;     //0:录音文件 1:三方云盘
    private int audioType = 0;      //0:原来的录音方式（含跳转界面）。1：直接录音
    /**
     * Set once the user confirms exit, so that later isEnabled calls return true instead of
     * showing the dialog again.
     */
    private boolean exitConfirmed = false;
    /**
     * True from onUploadStart until onAttachmentReady, onUploadFailed or onUploadCancelled; while
     * true, a new direct recording request is refused with a toast.
     */
    private boolean uploading = false;

    public AudioRecordProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
        EventBus.getDefault().register(this);
    }

    @Override
    public void handleProtocol(String args) {
        // Missing fields default to 0. Empty args or malformed JSON keep the values from the
        // previous call, since the fields are never reset.
        if (!StringUtils.isEmpty(args)) {
            try {
                JSONObject jsonObject = new JSONObject(args);
                sourceType = jsonObject.optInt("from", 0);
                audioType = jsonObject.optInt("audioType", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (audioType == 1) { //新的方式，直接录音
            if (uploading) {
                ToastUtils2.show(activity, "有录音正在上传，请稍后再试");
                return;
            }
            // A null instance is created with this activity first, so a direct recording works
            // without earlier setup.
            if (RecordManager.getInstance() == null) {
                RecordManager.create(activity);
            }
            RecordManager.getInstance().startWithPermission(fragment);
            // Registering this class routes the upload callbacks below, which drive the uploading
            // flag and the reply to the page.
            RecordManager.getInstance().setListener(this);
        } else {
            openRecorder(sourceType);
        }
    }

    @Override
    public boolean isEnabled() {
        // Example: with audioType 1, manager state 4 and exit not yet confirmed, the dialog is
        // shown and false is returned. After the user taps OK, later calls return true. In mode 0,
        // or with no manager, the result is always true.
        if (audioType == 1 && RecordManager.getInstance() != null && (RecordManager.getInstance().getState() == 1
                || RecordManager.getInstance().getState() == 4) && !exitConfirmed) {
            showExitConfirm();
            return false;
        } else {
            return true;
        }
    }

    public void showExitConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage("退出后录音将丢失，且无法恢复哦");
        confirmDialog.setNegativeButton(R.string.cancel, null
        ).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitConfirmed = true;
                activity.finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onDestroy() {
        // The EventBus registration made in the constructor is removed here, so a destroyed
        // instance no longer receives OpenRecordEvent.
        RecordManager2.release();
        RecordManager.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openRecorder(int from) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putInt("audioType", audioType);
        intent.putExtras(bundle);
        getFragment().startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(0, 0);
    }

    @Subscribe
    public void openRecordPage(OpenRecordEvent event) {
        // In direct mode the event is ignored, since recording happens without a page of its own.
        if (audioType == 1) { //新的录音方式不进行页面跳转
            return;
        }
        openRecorder(sourceType);
    }

    @Override
    public void onStop() {
        activity.overridePendingTransition(0, 0);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code is handled; a cancelled result or a null Intent
        // leaves the page without a reply.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // sourceType from the last handleProtocol call selects the extra: 1 reads
            // ThirdCloudData under "resultData", and any other value reads an Attachment under
            // "attachment".
            if (sourceType == 1) {       //三方云盘
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                ThirdCloudData thirdCloudData = bundle.getParcelable("resultData");
                if (thirdCloudData != null) {
                    sendCloudData(thirdCloudData);
                }
            } else { //录音文件
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = gson.toJson(attachment);
                    triggerEvent(json);
                }
            }
        }
    }

    /**
     * Builds {html, size, duration} from the cloud item and sends it to the page; an exception
     * while building is swallowed and nothing is sent.
     */
    private void sendCloudData(ThirdCloudData thirdCloudData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("html", thirdCloudData.getHtml());
            jsonObject.put("size", thirdCloudData.getSize());
            jsonObject.put("duration", thirdCloudData.getDuration());
            String data = jsonObject.toString();
            triggerEvent(data);
        } catch (Exception e) {

        }
    }

    @Override
    public void onUploadStart() {
        uploading = true;
        ToastUtils2.show(activity, "录音上传中.....");
    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // Direct-mode result: clears the upload flag and sends the attachment in the same JSON
        // form as mode 0.
        uploading = false;
        if (attachment != null) {
            Gson gson = GsonProvider.getGson();
            String json = gson.toJson(attachment);
            triggerEvent(json);
        }
    }

    @Override
    public void onUploadFailed() {
        uploading = false;
        // Failure and cancel both release the manager, and the next direct request checks for a
        // null instance before use.
        RecordManager.release();
    }

    @Override
    public void onUploadCancelled() {
        uploading = false;
        RecordManager.release();
    }

    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onRecordResumed() {

    }

    @Override
    public void onRecordPaused() {

    }

    @Override
    public void onRecordStopped() {

    }


    @Override
    public void onRecordReset() {

    }

    @Override
    public void onRecordError() {

    }

    @Override
    public void onRecordPrepared() {

    }
}

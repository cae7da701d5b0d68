package com.selnevio.recordereditor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.util.ClickThrottle;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;

import java.io.File;
import java.util.ArrayList;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * Item context menu; the ids are checked with separate ifs, and each acts on
 * items[selectedPosition].
 */
class RecorderEditorActivityClosure39 implements OptionMenuView.OnOptionMenuClickListener {
    final RecorderEditorActivity activity;

    RecorderEditorActivityClosure39(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onOptionMenuClick(int i, OptionMenu mb) {
        if (mb.getId() == R.id.menu_delete) {
            // Deletion runs only through the listener passed to this call, not immediately.
            RecorderEditorActivity.access$12800(
                    activity,
                    new RecorderEditorDeleteClickListener(this)
            );
        }
        if (mb.getId() == R.id.menu_view) {
            if (ClickThrottle.isFastClick()) {
                return true;
            }
            VoiceNoteItem item = activity.items.get(activity.selectedPosition);
            if (item.getFileType() == VoiceNoteItem.Type.IMAGE) {
                ArrayList<String> images = new ArrayList<>();
                int select = 0;
                // Starts at 1, so an image at index 0 is never included; select stays 0 if the
                // selected item is not found.
                for (int index = 1; index < activity.items.size(); index++) {
                    VoiceNoteItem it = activity.items.get(index);
                    if (it.getFileType() == VoiceNoteItem.Type.IMAGE) {
                        // The local file is preferred when it still exists; otherwise the remote
                        // URL is used.
                        if (!TextUtils.isEmpty(it.getLocalFileUrl())) {
                            if (new File(it.getLocalFileUrl()).exists()) {
                                images.add(it.getLocalFileUrl());
                            } else {
                                images.add(it.getFileUrl());
                            }
                        } else {
                            images.add(it.getFileUrl());
                        }
                        if (activity.selectedPosition == index) {
                            select = images.size() - 1;
                        }
                    }
                }
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("current", select);
                activity.startActivity(intent);
            } else if (item.getFileType() == VoiceNoteItem.Type.DOCUMENT ||
                    item.getFileType() == VoiceNoteItem.Type.OTHER ||
                    item.getFileType() == VoiceNoteItem.Type.VIDEO ||
                    item.getFileType() == VoiceNoteItem.Type.VOICE) {
                // Active recording is paused while media is viewed; resumeAfterView tells the
                // result handler to restart it.
                if ((item.getFileType() == VoiceNoteItem.Type.VIDEO || item.getFileType() == VoiceNoteItem.Type.VOICE) && activity.serviceHolder != null) {
                    if (activity.serviceHolder.getService().getStatus() == RecorderService.Status.STATUS_START) {
                        activity.resumeAfterView = true;
                        activity.serviceHolder.getService().pauseRecording();
                        activity.playIcon.setVisibility(View.GONE);
                        activity.pauseIcon.setVisibility(View.VISIBLE);
                    } else {
                        activity.resumeAfterView = false;
                    }
                }
                Intent intent = new Intent(activity, ViewSourceWebActivity.class);
                intent.putExtra("url", item.getFileUrl());
                intent.putExtra("title", item.getFileName());
                intent.putExtra("resId", item.getResId());
                activity.startActivityForResult(intent, RecorderEditorActivity.REQUEST_VIEW_SOURCE);
            }
        }
        // Upload is queued with the item's local path, which may be empty.
        if (mb.getId() == R.id.menu_upload) {
            VoiceNoteItem item = activity.items.get(activity.selectedPosition);
            UploadService.enqueueUpload(activity, activity.noteId, item.getId(), item.getLocalFileUrl());
        }
        if (mb.getId() == R.id.menu_broadcast) {
            // Skipped with no feedback if there is no target or broadcastStatus is 1.
            if (activity.broadcastTarget != null && activity.broadcastStatus != 1) {
                VoiceNoteItem item = activity.items.get(activity.selectedPosition);

                activity.broadcaster.sendSyncMessage(activity.broadcastTarget, JSONObject.toJSONString(item), new RecorderEditorBroadcastCallback(this));
            }
        }
        return true;
    }
}

/*
 * Turns reminder events into app navigation: a JSON attachment opens a topic, note or notice; a
 * RemindBean is forwarded as source data; a live description starts one of two live players; and a
 * changed-reminder URL is sent as an image through the chat helper. Each entry point works from
 * its own arguments with no shared state.
 */
package com.elnoren.mobile.reminder.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.ChatForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.listener.ReminderListener;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;

public class ReminderActionHandler implements ReminderListener {

    @Override
    public void notifyRemindJson(Context context, String json) {
        // Empty JSON returns before Gson parses it, and a null parse result is dropped below.
        if (StringUtils.isEmpty(json)) return;

        Attachment attachment = GsonProvider.getGson().fromJson(json, Attachment.class);
        if (attachment == null) return;
        // Attachment types other than topic, note and notice are ignored.
        switch (attachment.getAttachmentType()) {
            case Attachment.TYPE_TOPIC:
                openTopic(context, attachment.getAtt_topic());
                break;
            case Attachment.TYPE_NOTE:
                openNote(context, attachment.getAtt_note());
                break;
            case Attachment.TYPE_NOTICE:
                openNotice(context, attachment.getAtt_notice());
                break;
        }
    }

    @Override
    public void notifyReminder(Context context, RemindBean remindBean) {
        SourceData data = new SourceData();
        data.setSourceType(27);
        data.setReminder(remindBean);
        ForwardHelper2.forwardSource(context, data);
    }

    @Override
    public void notifyDescription(Context context, String description) {
        // The description is parsed only to pick a player; LiveLauncher still receives the
        // unparsed string.
        LiveParams liveParam = GsonProvider.getGson().fromJson(description, LiveParams.class);
        if (liveParam == null) return;
        // A getIsYunShi value of 1 hands the parsed params and title to RkLauncher; any other
        // value passes the raw JSON on.
        if (liveParam.getIsYunShi() == 1) {
            RkLauncher.startLivePlay(context, liveParam, liveParam.getLiveTitle());
        } else {
            LiveLauncher.launchLive(context, description, null);
        }
    }

    @Override
    public void notifyRemindChanged(Context context, String url) {
        ChatForwardHelper.sendImageByPath(context, url);
    }

    private void openNotice(Context context, NoticeInfo notice) {
        if (notice == null) return;
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        Bundle param = new Bundle();
        param.putInt("noticeId", notice.getId());
        intent.putExtras(param);
        context.startActivity(intent);
    }

    private void openNote(Context context, AttNote note) {
        if (note == null) return;
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("notebookCid", note.getNoteBookCid());
        intent.putExtra("notebookName", note.getNoteBookName());
        intent.putExtra("noteId", note.getCid());
        context.startActivity(intent);
    }

    private void openTopic(Context context, AttTopic topic) {
        if (topic == null) return;
        long topicId = topic.getId();
        // The group id comes from the topic's att_group, which must be non-null; both text
        // arguments are passed as empty strings.
        TopicBodyFragment.openTopic(
                context,
                topic.getAtt_group().getId(),
                "",
                "",
                topicId);
    }
}

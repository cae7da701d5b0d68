package com.selnevio.recordereditor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.selnevio.util.ClickThrottle;
import com.selnevio.util.TimeUtils;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * Menu handler for the player screen; every branch returns true, so the menu always treats the
 * click as consumed.
 */
class PlayerActivityClosure2 implements OptionMenuView.OnOptionMenuClickListener {
    private final PlayerActivity activity;

    PlayerActivityClosure2(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onOptionMenuClick(int i, OptionMenu mb) {
        if (mb.getId() == R.id.menu_edit) {
            // A rapid repeat tap is swallowed so the editor is not started twice.
            if (ClickThrottle.isFastClick()) {
                return true;
            }
            if (!activity.isLoaded) {
                Toast.makeText(activity, "正在加载音频，请稍后!", Toast.LENGTH_SHORT).show();
                return true;
            }
            // A status of 0 or 4 blocks editing; the toasts state what each of these values means
            // to the user.
            if (activity.status == 0) {
                Toast.makeText(activity, "音频合成中，暂时无法编辑，请稍后！", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (activity.status == 4) {
                Toast.makeText(activity, "音频上传中，暂时无法编辑，请稍后！", Toast.LENGTH_SHORT).show();
                return true;
            }
            Intent intent = new Intent(activity, RecorderEditorActivity.class);
            intent.putExtra("noteId", activity.noteId);
            intent.putExtra("local", true);
            // The duration is read back from the displayed text, so it is only as precise as that
            // text's format.
            intent.putExtra("mediaTime", TimeUtils.parseTimeToMillis(activity.durationText.getText().toString()));
            // Request code 2001 is what the activity's result handling has to match.
            activity.startActivityForResult(intent, 2001);
            // Playback is paused and the edit bar swapped in as soon as the editor is launched,
            // without waiting for its result.
            activity.playerHolder.getService().pause();
            activity.editBar.setVisibility(View.VISIBLE);
            activity.playerBar.setVisibility(View.GONE);
        } else if (mb.getId() == R.id.menu_delete) {
            activity.deleteNote();
        } else if (mb.getId() == R.id.menu_copy_link) {
            // A link is copied only when the status is 2; the toast treats every other value as
            // still uploading.
            if (activity.status != 2) {
                Toast.makeText(activity, "笔记正在上传，暂时无法复制哦", Toast.LENGTH_SHORT).show();
                return true;
            }
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            int duration = (int) (TimeUtils.parseTimeToMillis(activity.timeText.getText().toString()) / 1000);
            // The note id is Base64-encoded with NO_WRAP flags, so no newline enters the URL;
            // the duration is in whole seconds, so 90500 ms becomes 90.
            cm.setPrimaryClip(ClipData.newPlainText("text", "http://recordnote.example/viewRecordNote/" + Base64.encodeToString(activity.noteId.getBytes(), Base64.NO_WRAP) + "?duration=" + duration));
            Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
        } else {
            if (activity.status != 2) {
                Toast.makeText(activity, "笔记正在上传，暂时无法分享哦!", Toast.LENGTH_SHORT).show();
                return true;
            }
            // Sharing also needs a share URL, which may still be loading after the status reaches
            // 2.
            if (TextUtils.isEmpty(activity.shareUrl)) {
                Toast.makeText(activity, "数据加载中，请稍后尝试！", Toast.LENGTH_SHORT).show();
                return true;
            }
            activity.shareNote();
        }
        return true;
    }
}

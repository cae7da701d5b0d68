package com.selnevio.recordereditor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.widget.Toast;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * Handles menu item selection on the note detail screen and always reports the item as handled.
 */
class NoteDetailActivityClosure3 implements OptionMenuView.OnOptionMenuClickListener {
    final NoteDetailActivity this$0;
    
    NoteDetailActivityClosure3(NoteDetailActivity noteDetailActivity) {
        this$0 = noteDetailActivity;
    }
    
    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
        if (menuItem.getId() == R.id.menu_edit) {
            // Edit only shows a short toast. 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this$0, "手机端暂时不支持编辑功能", 0).show();
        } else if (menuItem.getId() == R.id.menu_delete) {
            this$0.deleteNote();
        } else if (menuItem.getId() == R.id.menu_copy_link) {
            // Copying is allowed only when uploadStatus is 2. Any other value shows a toast and
            // copies nothing.
            if (this$0.uploadStatus != 2) {
                Toast.makeText(this$0, "笔记正在上传，暂时无法复制哦!", 0).show();
                return true;
            } else {
                ClipboardManager clipboard = (ClipboardManager)this$0.getSystemService("clipboard");
                // The link ends with noteId encoded in Base64 with Base64.NO_WRAP.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", new StringBuilder().append("http://notes.example/viewnote/").append(Base64.encodeToString(this$0.noteId.getBytes(), Base64.NO_WRAP)).toString()));
                Toast.makeText(this$0, "复制成功！", 0).show();
            }
        } else {
            // Any other menu id is passed on to handleOtherMenuItem.
            this$0.handleOtherMenuItem();
        }
        return true;
    }
}

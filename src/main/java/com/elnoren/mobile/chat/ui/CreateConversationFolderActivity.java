/*
 * Builds a one-field form in code: the text box starts with the folder's name in rename mode and
 * empty otherwise. OK calls save, which asks the folder manager to rename or create, and only on
 * success posts a ConversationUpdateEvent, answers RESULT_OK and closes.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.gartetor.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * Names a new messages folder (under "pid", the top level without it), or renames the folder given as
 * "conversationFolder". The messages tab is told to redraw.
 */
public class CreateConversationFolderActivity extends SwipeBackActivity {
    private ConversationFolder folder;
    private String pid;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null folder puts the screen in rename mode; pid is then read but not used by save.
        folder = getIntent().getParcelableExtra("conversationFolder");
        pid = getIntent().getStringExtra("pid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        if (folder != null) {
            nameInput.setText(folder.getName());
        }
        root.addView(nameInput);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    void save() {
        // Surrounding spaces are dropped before the manager sees the name, so "  Work " is saved
        // as "Work".
        String name = nameInput.getText().toString().trim();
        ConversationFolderManager manager = ConversationFolderManager.getInstance(this);
        boolean saved = folder != null ? manager.renameFolder(folder, name) : manager.createFolder(name, pid);
        // A refused name leaves the screen open with the text as typed, so it can be corrected; no
        // event is posted and no result is set.
        if (!saved) {
            ToastUtils2.showToastRes(this, R.string.conversation_folder_name_invalid);
            return;
        }
        EventBus.getDefault().post(new ConversationUpdateEvent());
        setResult(Activity.RESULT_OK);
        finish();
    }
}

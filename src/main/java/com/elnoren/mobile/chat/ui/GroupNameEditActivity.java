package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

/**
 * Edits the name of the "group" of the "args" bundle (GroupProfileFragment): OK answers RESULT_OK
 * with a "data" bundle holding the "group" under its new name; the caller saves it. An empty name
 * is refused. Without a group (the messages tab's menus) it hands over to
 * CreateChatOrAddMemberActivity, which asks the new group chat's name and creates it.
 */
public class GroupNameEditActivity extends AppCompatActivity {

    private Group group;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        group = args == null ? null : (Group) args.getParcelable("group");
        if (group == null) {
            // No group yet: the new group chat is named and created there.
            startActivity(new Intent(this, CreateChatOrAddMemberActivity.class));
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setSingleLine(true);
        nameView.setText(group.getName());
        if (group.getName() != null) {
            nameView.setSelection(group.getName().length());
        }
        Button okButton = new Button(this);
        okButton.setId(R.id.btnRight);
        okButton.setText(R.string.comment_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(okButton);
        root.addView(nameView);
        setContentView(root);
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        group.setName(name);
        Bundle results = new Bundle();
        results.putParcelable("group", group);
        Intent data = new Intent();
        data.putExtra("data", results);
        setResult(RESULT_OK, data);
        finish();
    }
}

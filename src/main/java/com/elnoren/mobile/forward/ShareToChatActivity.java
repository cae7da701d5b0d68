/*
 * Builds its whole screen in code when it is created: it reads the intent extras, stacks a title,
 * an optional attachment line, an optional picture-count line, a message box and two buttons in a
 * vertical LinearLayout, then waits for a button press. Send and cancel each set a result and
 * finish, so the caller learns the outcome only from the activity result.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * Confirms a share to a chat ("title" names the chat; "attachment" is the first item shared, "pictureList" the
 * pictures): the user may add a message. Sending answers RESULT_OK with "content" (the message, when one was
 * typed); the caller sends the shared items with it.
 */
public class ShareToChatActivity extends SwipeBackActivity {

    /**
     * Read when send is pressed; it is created in onCreate before either listener is attached.
     */
    private EditText contentEdit;
    /**
     * Null when the intent carries no "pictureList" extra, and the count line is then skipped.
     */
    private ArrayList<ForwardPictureInfo> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pictures = intent.getParcelableArrayListExtra("pictureList");
        Attachment attachment = intent.getParcelableExtra("attachment");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra("title"));
        root.addView(titleView);
        // The attachment line appears only when an "attachment" extra was passed.
        if (attachment != null) {
            TextView attachmentView = new TextView(this);
            attachmentView.setText(attachment.getTitle());
            root.addView(attachmentView);
        }
        if (pictures != null && !pictures.isEmpty()) {
            TextView picturesView = new TextView(this);
            // The list size fills the format argument of share_picture_count; for example, three
            // pictures pass 3.
            picturesView.setText(getString(R.string.share_picture_count, pictures.size()));
            root.addView(picturesView);
        }
        contentEdit = new EditText(this);
        contentEdit.setHint(R.string.share_message_hint);
        root.addView(contentEdit);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.share_send);
        root.addView(sendButton);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.share_cancel);
        root.addView(cancelButton);
        setContentView(root);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Trimming makes a message of only spaces count as empty, so no "content" extra is
                // added and the result carries an empty Intent.
                String content = contentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    data.putExtra("content", content);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data Intent, so a caller can tell it apart from a send that
                // had no message.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

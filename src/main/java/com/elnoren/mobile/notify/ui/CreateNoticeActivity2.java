package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The notice composer: receivers (and copy receivers), title and text, opened empty, on a notice
 * to edit ("noticeInfo") or in reply to one ("replyNotice"). The text keeps the images picked for
 * it (at most maxImageCount). It saves the notice as a draft of the current account; sending is
 * done by the notice sender, which this tree does not hold yet.
 */
public class CreateNoticeActivity2 extends KeyboardAwareActivity {

    /** Images picked for the notice being written; the draft tips stop at maxImageCount. */
    static int selectedImageCount;

    /** One receiver row: its input of names. */
    static class ReceiverRow {
        ContactsCompletionInputView inputView;
    }

    /** The receiver rows: firstRow the receivers, secondRow the copy receivers. */
    static class InputHolder {
        final ReceiverRow firstRow = new ReceiverRow();
        final ReceiverRow secondRow = new ReceiverRow();
    }

    Context context;
    NoticeInfo originalNotice;
    NoticeInfo noticeToEdit;
    boolean autoFocus = true;
    int inputMode;
    int requestType;
    int maxImageCount = 9;
    DraftNoticeDao draftDao;
    final InputHolder inputHolder = new InputHolder();
    ListView listView;
    EditText titleEdit;
    EditText contentEdit;
    private final List<String> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        draftDao = DraftNoticeDao.getInstance(this);
        // Some callers pack their extras in an "args" bundle.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Bundle args = extras.getBundle("args") != null ? extras.getBundle("args") : extras;
        requestType = extras.getInt(CommonCodes.EXTRA_FROM, args.getInt(CommonCodes.EXTRA_FROM, 0));
        inputMode = args.getInt("inputMode", 0);
        noticeToEdit = args.getParcelable("noticeInfo");
        originalNotice = args.getParcelable("replyNotice");

        listView = new ListView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        inputHolder.firstRow.inputView = new ContactsCompletionInputView(this);
        inputHolder.firstRow.inputView.setHint(R.string.notice_receiver_hint);
        inputHolder.firstRow.inputView.setOnPopStateChangeListener(new CreateNoticeActivity2Closure34(this));
        form.addView(inputHolder.firstRow.inputView);
        inputHolder.secondRow.inputView = new ContactsCompletionInputView(this);
        inputHolder.secondRow.inputView.setHint(R.string.notice_cc_hint);
        inputHolder.secondRow.inputView.setOnPopStateChangeListener(new CreateNoticeActivity2Closure45(this));
        form.addView(inputHolder.secondRow.inputView);
        titleEdit = new EditText(this);
        titleEdit.setHint(R.string.notice_title_hint);
        form.addView(titleEdit);
        contentEdit = new EditText(this);
        contentEdit.setHint(R.string.notice_content_hint);
        contentEdit.setMinLines(5);
        form.addView(contentEdit);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.save_note_draft);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
            }
        });
        form.addView(saveButton);
        listView.addHeaderView(form, null, false);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        setContentView(listView);

        if (noticeToEdit != null) {
            titleEdit.setText(noticeToEdit.getTitle());
            contentEdit.setText(noticeToEdit.getContent());
            inputHolder.firstRow.inputView.setText(noticeToEdit.getToNamesStr());
        } else {
            String title = args.getString("title");
            if (title != null) {
                titleEdit.setText(title);
            }
        }
        selectedImageCount = 0;
        listView.post(new CreateNoticeActivity2Closure12(this));
    }

    /** Adds a picked image (a draft tip) to the notice. */
    private void addImage(String path) {
        if (!TextUtils.isEmpty(path) && selectedImages.size() < maxImageCount) {
            selectedImages.add(path);
            selectedImageCount = selectedImages.size();
        }
    }

    static void access$12100(CreateNoticeActivity2 activity, String path) {
        activity.addImage(path);
    }

    /** The kind of notice written here (the "tag" extra), or null for a plain notice. */
    protected String noticeTag() {
        String tag = getIntent().getStringExtra("tag");
        Bundle args = getIntent().getBundleExtra("args");
        return tag != null || args == null ? tag : args.getString("tag");
    }

    /** Keeps what is written as a draft of the current account (updated when it is one already). */
    private void saveDraft() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        NoticeInfo draft = noticeToEdit != null ? noticeToEdit : new NoticeInfo();
        if (TextUtils.isEmpty(draft.getUu_id())) {
            draft.setUu_id(UUID.randomUUID().toString());
        }
        draft.setTitle(title);
        draft.setContent(content);
        draft.setToNamesStr(inputHolder.firstRow.inputView.getText().toString());
        String tag = noticeTag();
        if (tag != null) {
            draft.setTag(tag);
        }
        draft.setInsertTime(System.currentTimeMillis());
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (!TextUtils.isEmpty(puid) && TextUtils.isDigitsOnly(puid)) {
            draft.setCreaterPuid(Integer.parseInt(puid));
        }
        draft.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        if (draftDao.save(draft)) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        selectedImageCount = 0;
        super.onDestroy();
    }
}

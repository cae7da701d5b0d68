/*
 * Builds the notice composer in code: a ListView whose single header holds two contact-completion
 * rows, the title and text fields and the save and send buttons. onCreate reads the intent,
 * directly or through an "args" bundle, for the notice to edit, the notice replied to and the
 * receivers already chosen in selPersonInfo. Picking a suggestion appends to that list and
 * rewrites the receiver row through showReceivers. saveDraft and send both call
 * dropErasedReceivers first, so the list matches the names still in the row, then either store a
 * NoticeInfo through DraftNoticeDao or post a NoticeUploadParam through a NoticeSender whose
 * callback closes the screen.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.app.SoftInputHelper;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.notify.ForwardSender;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSender;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.model.Placeholder;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The notice composer: receivers (and copy receivers), title and text, opened empty, on a draft
 * to edit ("noticeInfo", with the receivers it was saved with), on a sent notice to edit ("notice",
 * MODE_EDIT_NOTICE; sent again under its uuid, it changes that notice) or in reply to one ("replyNotice"). The text keeps the images
 * picked for it (at most maxImageCount). It saves the notice as a draft of the current account, or sends it
 * through the notice sender to the receivers it was opened with ("selPersonInfo") and those picked
 * from the receiver input's suggestions, while the receiver row shows their names; the server decides whether the user may send to them.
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
    /**
     * Notice from "replyNotice"; together with requestType MODE_FORWARD_NOTICE it turns send into
     * a forward, and it always makes the first layout hide the keyboard.
     */
    NoticeInfo originalNotice;
    /**
     * Draft or sent notice being edited; saveDraft writes into this same object, and its uuid is
     * reused on save and on send.
     */
    NoticeInfo noticeToEdit;
    boolean autoFocus = true;
    /**
     * Read only from "args"; 1 moves focus to the text field on the first layout.
     */
    int inputMode;
    int requestType;
    /**
     * Upper bound for addImage: a tenth image is ignored.
     */
    int maxImageCount = 9;
    DraftNoticeDao draftDao;
    final InputHolder inputHolder = new InputHolder();
    ListView listView;
    EditText titleEdit;
    EditText contentEdit;
    private final List<String> selectedImages = new ArrayList<>();
    /** The receivers chosen so far. */
    SelPersonInfo selPersonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        draftDao = DraftNoticeDao.getInstance(this);
        // Some callers pack their extras in an "args" bundle.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Bundle args = extras.getBundle("args") != null ? extras.getBundle("args") : extras;
        // A top-level EXTRA_FROM wins over the one in "args"; when neither is present the mode is
        // 0, which matches no special case.
        requestType = extras.getInt(CommonCodes.EXTRA_FROM, args.getInt(CommonCodes.EXTRA_FROM, 0));
        inputMode = args.getInt("inputMode", 0);
        // A draft comes as "noticeInfo"; a sent notice's page (Edit) passes the notice as "notice".
        noticeToEdit = args.getParcelable(requestType == CommonCodes.MODE_EDIT_NOTICE ? "notice" : "noticeInfo");
        originalNotice = args.getParcelable("replyNotice");
        selPersonInfo = args.getParcelable("selPersonInfo");
        // An empty SelPersonInfo stands in when no receivers were passed, so later code always has
        // an object to read.
        if (selPersonInfo == null) {
            selPersonInfo = new SelPersonInfo();
        }

        // The form sits in a ListView header so the whole form scrolls, which the pop listeners
        // rely on to lift a receiver row above its suggestions.
        listView = new ListView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        inputHolder.firstRow.inputView = new ContactsCompletionInputView(this);
        inputHolder.firstRow.inputView.setHint(R.string.notice_receiver_hint);
        inputHolder.firstRow.inputView.setOnPopStateChangeListener(new FirstRowPopListener(this));
        form.addView(inputHolder.firstRow.inputView);
        inputHolder.secondRow.inputView = new ContactsCompletionInputView(this);
        inputHolder.secondRow.inputView.setHint(R.string.notice_cc_hint);
        inputHolder.secondRow.inputView.setOnPopStateChangeListener(new SecondRowPopListener(this));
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
        Button sendButton = new Button(this);
        sendButton.setText(R.string.notice_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        form.addView(sendButton);
        // Each tap appends the person, even one already chosen, and rebuilds the row text from the
        // list, replacing anything typed by hand.
        inputHolder.firstRow.inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selPersonInfo.list_person.add((ContactPersonInfo) parent.getItemAtPosition(position));
                showReceivers();
            }
        });
        // A non-selectable header; the empty adapter gives the ListView something to wrap, so only
        // the form shows.
        listView.addHeaderView(form, null, false);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        setContentView(listView);

        if (noticeToEdit != null) {
            titleEdit.setText(noticeToEdit.getTitle());
            contentEdit.setText(noticeToEdit.getContent());
            // The saved row text is shown first; if the list below turns out non-empty,
            // showReceivers rewrites it from the list.
            inputHolder.firstRow.inputView.setText(noticeToEdit.getToNamesStr());
            if (!TextUtils.isEmpty(noticeToEdit.getSelPersonInfo())) {
                // The receivers saved as JSON by saveDraft replace those from the extras, but only
                // when the draft stored some.
                selPersonInfo = GsonProvider.getGson().fromJson(noticeToEdit.getSelPersonInfo(), SelPersonInfo.class);
            }
        } else {
            String title = args.getString("title");
            if (title != null) {
                titleEdit.setText(title);
            }
        }
        if (!selPersonInfo.list_person.isEmpty()) {
            showReceivers();
        }
        // The count is static and shared across screens, so each new composer starts it from zero.
        selectedImageCount = 0;
        // Posting defers the focus choice until the list has been laid out and the inputs are
        // attached.
        listView.post(new InitialFocusRunnable(this));
    }

    /** Adds a picked image (a draft tip) to the notice. */
    void addImage(String path) {
        // Empty paths are skipped; the static count mirrors the list size after each add.
        if (!TextUtils.isEmpty(path) && selectedImages.size() < maxImageCount) {
            selectedImages.add(path);
            selectedImageCount = selectedImages.size();
        }
    }

    /** The kind of notice written here (the "tag" extra), or null for a plain notice. */
    protected String noticeTag() {
        String tag = getIntent().getStringExtra("tag");
        Bundle args = getIntent().getBundleExtra("args");
        // A top-level "tag" wins; otherwise the one in "args"; null when neither bundle has it.
        return tag != null || args == null ? tag : args.getString("tag");
    }

    /** Keeps what is written as a draft of the current account (updated when it is one already). */
    private void saveDraft() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // With both fields blank the screen closes without saving and without setting a result.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        NoticeInfo draft = noticeToEdit != null ? noticeToEdit : new NoticeInfo();
        // A uuid is assigned only once, so later saves and the send keep it and the sent notice
        // can find this draft by it.
        if (TextUtils.isEmpty(draft.getUu_id())) {
            draft.setUu_id(UUID.randomUUID().toString());
        }
        draft.setTitle(title);
        draft.setContent(content);
        // The row text and the JSON of the remaining receivers are saved together, and onCreate
        // reads both back when this draft is opened.
        dropErasedReceivers();
        draft.setToNamesStr(inputHolder.firstRow.inputView.getText().toString());
        draft.setSelPersonInfo(GsonProvider.getGson().toJson(selPersonInfo));
        String tag = noticeTag();
        if (tag != null) {
            draft.setTag(tag);
        }
        draft.setInsertTime(System.currentTimeMillis());
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The creator id is set only from an all-digit puid, e.g. "12345" becomes 12345; any other
        // value leaves it as it was.
        if (!TextUtils.isEmpty(puid) && TextUtils.isDigitsOnly(puid)) {
            draft.setCreaterPuid(Integer.parseInt(puid));
        }
        draft.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        // The result and the event are posted only when the store reports success; the screen
        // closes either way.
        if (draftDao.save(draft)) {
            setResult(Activity.RESULT_OK);
            EventBus.getDefault().post(new Placeholder()); // the notices list counts its drafts again
        }
        finish();
    }

    /** A name erased from the receiver row is no longer a receiver. */
    private void dropErasedReceivers() {
        // Splitting on commas with any spaces around them turns "Ann, Bob ,Cy" into Ann, Bob and
        // Cy; a chosen Dee is then removed, and an empty row yields one empty name, which removes
        // every receiver with a non-empty name.
        List<String> rowNames = Arrays.asList(inputHolder.firstRow.inputView.getText().toString().trim().split("\\s*,\\s*"));
        // The iterator's remove lets entries be dropped while walking the list.
        for (Iterator<ContactPersonInfo> it = selPersonInfo.list_person.iterator(); it.hasNext(); ) {
            if (!rowNames.contains(it.next().getName())) {
                it.remove();
            }
        }
    }

    /** The chosen receivers' names, in the receiver row. */
    private void showReceivers() {
        StringBuilder names = new StringBuilder();
        for (ContactPersonInfo person : selPersonInfo.list_person) {
            // Joined with ", ", the form dropErasedReceivers splits, e.g. Ann and Bob give "Ann,
            // Bob".
            names.append(names.length() > 0 ? ", " : "").append(person.getName());
        }
        inputHolder.firstRow.inputView.setText(names);
    }

    /**
     * Sends what is written to the chosen people (a forward names the forwarded notice); a draft
     * being edited is dropped once the server has taken the notice, a refusal is shown.
     */
    private void send() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        dropErasedReceivers();
        StringBuilder puids = new StringBuilder();
        for (ContactPersonInfo person : selPersonInfo.list_person) {
            // Receiver puids are joined with commas, e.g. "101,102", in the order they were
            // chosen.
            puids.append(puids.length() > 0 ? "," : "").append(person.getPuid());
        }
        // A missing receiver or empty text stops the send with the matching hint as a toast; an
        // empty title is allowed.
        if (puids.length() == 0 || TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(this, getString(puids.length() == 0 ? R.string.notice_receiver_hint : R.string.notice_content_hint));
            return;
        }
        NoticeUploadParam param = new NoticeUploadParam();
        param.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        param.setTitle(title);
        param.setContent(content);
        param.setTopuids(puids.toString());
        param.setTag(noticeTag());
        // Reusing the edited notice's uuid lets the server treat the send as a change to that
        // notice; otherwise a fresh uuid is made.
        param.setUuid(noticeToEdit != null && !TextUtils.isEmpty(noticeToEdit.getUu_id())
                ? noticeToEdit.getUu_id() : UUID.randomUUID().toString());
        // A reply notice without the forward mode leaves the parameters unchanged.
        boolean forward = originalNotice != null && requestType == CommonCodes.MODE_FORWARD_NOTICE;
        if (forward) {
            param.setTonoticeid("" + originalNotice.getId());
            param.setTransfer("1");
        }
        NoticeSender sender = forward ? new ForwardSender(ApiUrls.sendNoticeUrl()) : new NoticeSender(ApiUrls.sendNoticeUrl());
        // Captured before the asynchronous send, so the callback deletes by the uuid the screen
        // was opened with.
        final String draftUuid = noticeToEdit != null ? noticeToEdit.getUu_id() : null;
        sender.setListener(new TaskCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                TData<NoticeInfo> sent = (TData<NoticeInfo>) result;
                // A null result shows the generic error and a result other than 1 the server's
                // message; either way the screen stays open so the user can try again.
                if (sent == null || sent.getResult() != 1) {
                    ToastUtils2.showToast(context, sent == null ? getString(R.string.exception_data_get_error) : sent.getErrorMsg());
                    return;
                }
                if (draftUuid != null) {
                    draftDao.deleteByUuid(draftUuid);
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        sender.send(param);
    }

    @Override
    protected void onDestroy() {
        // Cleared so the shared count does not carry over to the next composer.
        selectedImageCount = 0;
        super.onDestroy();
    }

    static class InitialFocusRunnable implements Runnable {
        final CreateNoticeActivity2 activity;

        InitialFocusRunnable(CreateNoticeActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Order matters: replying, editing or autoFocus off hide the keyboard before inputMode
            // or the request type are looked at.
            if (activity.originalNotice != null
                    || activity.noticeToEdit != null
                    || !activity.autoFocus) {
                ActivityUtils.hideSoftInput(activity.context, activity.contentEdit);
            }
            else if (activity.inputMode == 1) {
                activity.contentEdit.requestFocus();
                SoftInputHelper.showSoftInput(activity.inputHolder.firstRow.inputView);
            } else if (activity.requestType == CommonCodes.CODE_36) {
                ActivityUtils.hideSoftInput(activity.context, activity.contentEdit);
            }
            else {
                // Otherwise the receiver row gets focus and the keyboard.
                activity.inputHolder.firstRow.inputView.setFocusable(true);
                SoftInputHelper.showSoftInput(activity.inputHolder.firstRow.inputView);
            }
        }
    }

    static class FirstRowPopListener implements ContactsCompletionInputView.PopStateListener {
        final CreateNoticeActivity2 activity;

        FirstRowPopListener(CreateNoticeActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onPopStateChanged(boolean isPop) {
            // When suggestions open, the list scrolls so the row's top sits 86dp from the window
            // top: at density 3, a row at y 300px scrolls by 300 - 258 = 42px; a row above that
            // mark gives a negative distance and scrolls down.
            if (isPop) {
                int[] location = new int[2];
                activity.inputHolder.firstRow.inputView.getLocationInWindow(location);
                int y = location[1];
                int diff = y - DensityUtil.dp2px(activity.context, 86.0F);
                activity.listView.scrollListBy(diff);
            }
        }
    }

    static class SecondRowPopListener implements ContactsCompletionInputView.PopStateListener {
        final CreateNoticeActivity2 activity;

        SecondRowPopListener(CreateNoticeActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onPopStateChanged(boolean isPop) {
            // Same rule for the copy row, so its suggestions also open near the top of the window.
            if (isPop) {
                int[] location = new int[2];
                activity.inputHolder.secondRow.inputView.getLocationInWindow(location);
                int y = location[1];
                int diff = y - DensityUtil.dp2px(activity.context, 86.0F);
                activity.listView.scrollListBy(diff);
            }
        }
    }
}

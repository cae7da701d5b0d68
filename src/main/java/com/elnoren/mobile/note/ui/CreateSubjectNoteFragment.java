/*
 * Lets the user write a new note with a title and a body of content items, then posts it to the
 * server through a loader. Each change to the title or to the content re-evaluates the OK button,
 * which is enabled when the title or the content is non-empty. The title is cut to 200 characters
 * as the user types. Tapping OK builds the form pairs, shows the loading view and starts a
 * DataListLoader under LOADER_ID. NoteSubmitCallbacks then hides the loading view and either
 * starts both syncs and closes the activity, or shows the server's error.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//新建主题笔记
@NBSInstrumented
public class CreateSubjectNoteFragment extends KeyboardAwareFragment implements View.OnClickListener {

    /**
     * Connects the loader lifecycle to the submit result; it is created anew for each submit and
     * reads the fragment's fields directly.
     */
    private final class NoteSubmitCallbacks implements LoaderManager.LoaderCallbacks<TDataList<String>> {

        public NoteSubmitCallbacks() {
        }

        @Override
        public Loader<TDataList<String>> onCreateLoader(int id,
                                                        Bundle args) {
            // Only LOADER_ID gets a loader; any other id gets null.
            if (id == LOADER_ID) {
                // The args bundle built in submitNote carries "url" and "nameValuePairs", and the
                // response is read as a list of String.
                return new DataListLoader(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<String>> loader,
                                   TDataList<String> data) {
            onSubmitResult(loader, data);
        }

        public void onSubmitResult(Loader<TDataList<String>> loader,
                                   TDataList<String> data) {
            // Destroying the loader first means the next initLoader with the same id creates a new
            // request, instead of handing back this cached result again.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // A result code of 1 is the only success path; any other code falls through to the
            // error toast.
            if (data.getResult() == 1) {
                // Both the search index and the note store are told to sync before the activity
                // closes, so the new note shows up elsewhere.
                NoteSearchManager.getInstance(activity).startSync();
                NoteSyncManager.getInstance(activity).syncNow();
                activity.finish();
            } else {
                String errorInfo = data.getErrorMsg();
                // A null or empty server message is replaced by a fixed default text.
                if (TextUtils.isEmpty(errorInfo)) {
                    errorInfo = "笔记提交失败！";
                }
                ToastUtils2.showToast(activity, errorInfo);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<String>> loader) {
        }
    }

    /**
     * One fixed loader id is used for every submission, so at most one submit loader exists at a
     * time.
     */
    public static int LOADER_ID = 636;

    private Activity activity;
    private TextView titleView;
    private EditText titleEdit;
    private ContentView contentView;
    private TextView okButton;
    private LoaderManager loaderManager;
    private View loadingView;
    /**
     * The handler is bound to the looper of the thread that builds the fragment; it runs the
     * delayed focus requests.
     */
    private Handler handler = new Handler();
    /**
     * Stays null unless the fragment arguments hold a Parcelable under "attachment"; submitNote
     * sends it as JSON.
     */
    private Attachment attachment = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here and used later by the loader, the toasts and finish(); it is null until
        // the fragment is attached.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.create_subject_note_view, null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvNoteTitle);
        titleEdit = (EditText) rootView.findViewById(R.id.etTitle);
        contentView = (ContentView) rootView.findViewById(R.id.edit_contentView);
        // This hook is what re-runs updateOkButton when the body changes. contentListener is a
        // field initializer, so it is already set by the time the views are created.
        contentView.setContentItemListener(contentListener);
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.loading_view);
        contentView.setIsEdit(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loaderManager is only assigned here, so submitNote and the callbacks depend on this step
        // having run first.
        loaderManager = getLoaderManager();
        Bundle arguments = getArguments();
        if (arguments != null) {
            attachment = (Attachment) arguments.getParcelable("attachment");
        }
        // The editor starts with a single empty text item.
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText("");
        contentView.setContentItems(contentItems);
        // Focus is requested after a 300 ms delay rather than right away, so it lands after the
        // initial layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocus();
            }
        }, 300);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String content = s.toString();
                    // For example, pasting 250 characters keeps the first 200, puts the caret at
                    // 200 and shows a toast. The setText call fires this watcher again, but the
                    // length is then 200, so it does not truncate a second time.
                    if (content.length() > 200) {
                        titleEdit.setText(content.substring(0, 200));
                        titleEdit.setSelection(200);
                        ToastUtils2.showToast(activity, "标题限200字");
                    }
                }
                updateOkButton();
            }
        });
    }

    /**
     * The button is enabled when the title is non-empty or the content items are non-empty. An
     * empty title with empty items disables it.
     */
    private void updateOkButton() {
        String title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            setOkButtonEnabled(true);
        } else {
            ContentItems items = contentView.getContentItems();
            if (!items.isEmpty()) {
                setOkButtonEnabled(true);
            } else {
                setOkButtonEnabled(false);
            }
        }
    }

    /**
     * Besides the colors, this toggles clickability, so a disabled button ignores taps instead of
     * submitting.
     */
    private void setOkButtonEnabled(boolean enabled) {
        if (enabled) {
            okButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            okButton.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff_4);
            okButton.setClickable(true);
        } else {
            okButton.setTextColor(getResources().getColor(R.color.gray_999999));
            okButton.setBackgroundResource(R.drawable.bg_circular_bead_ff999999_3);
            okButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls wrap the click handling.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == okButton) {
            submitNote();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submitNote() {
        // Any earlier submit loader is cleared first, so initLoader below always starts a new
        // request.
        loaderManager.destroyLoader(LOADER_ID);
        String url = ApiUrls.getCreateNoteUrl();
        Bundle loaderArgs = new Bundle();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Assumes an account is logged in; getCurrentAccount() is dereferenced without a check.
        pairs.add(
                new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        // A fresh random id is generated on each tap, so two taps send two different ids.
        pairs.add(new BasicNameValuePair("cid", UUID.randomUUID().toString()));
        String title = titleEdit.getText().toString();
        pairs.add(new BasicNameValuePair("title", title));
        ContentItems contentItems = contentView.getContentItems();
        // The content stays "" when there are no items.
        String content = "";
        if (!contentItems.isEmpty()) {
            content = contentItems.getContentText();
        }
        // The length is checked before the loader starts. At 20001 characters, the toast shows and
        // nothing is sent, and the loading view stays hidden.
        if (content.length() > 20000) {
            ToastUtils2.showToast(activity, "正文不能超过20000字！");
            return;
        }
        pairs.add(new BasicNameValuePair("content", content));
        // "top" is always sent as "0" and "noteBookType" as "1".
        pairs.add(new BasicNameValuePair("top", "0"));
        // With no attachment, the field is sent as an empty string.
        String attachmentStr = "";
        if (attachment != null) {
            Gson gson = new Gson();
            attachmentStr = NBSGsonInstrumentation.toJson(gson, attachment);
        }
        pairs.add(new BasicNameValuePair("attachment", attachmentStr));
        pairs.add(new BasicNameValuePair("noteBookType", "1"));
        loaderArgs.putString("url", url);
        loaderArgs.putSerializable("nameValuePairs", (Serializable) pairs);
        // Shown here and hidden again only in onSubmitResult.
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ID, loaderArgs,
                new NoteSubmitCallbacks());
    }

    private ContentItemListener contentListener = new ContentItemListener() {
        @Override
        public void onTextItemClick(NoteText noteText, final int position) {
            // After 100 ms, the tapped text item gets focus only if the keyboard is not already
            // showing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isKeyboardVisible()) {
                        contentView.focusItem(position, false);
                    }
                }
            }, 100);
        }

        @Override
        public void onEditStart() {

        }

        @Override
        public void onItemsChanged() {
            // Adding or removing content items can change whether OK should be enabled.
            updateOkButton();
        }

        @Override
        public void onImageClick(NoteImage noteImage, int position) {

        }

        @Override
        public void onImageDelete(NoteImage noteImage, int position) {

        }

        @Override
        public void onPositionSelected(int position) {

        }
    };

    /**
     * Back always closes the host activity and reports the event as handled.
     */
    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

}

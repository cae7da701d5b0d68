/*
 * Lets the user create a notice folder, or rename one passed in as the "noticeFolder" parcelable
 * argument. A non-null folder means rename, and null means create. The title, the prefilled text
 * and the clear button are set up to match. A text watcher limits the name to 16 characters and
 * keeps the clear and save buttons in step with the input. Save sends a JsonTask request. When the
 * result is 1, the returned folder is put in the "folders" extra with RESULT_OK and the activity
 * finishes; any other result shows the server's error and allows another try. The canSubmit flag
 * is shared between the click handler and the task callbacks.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class NoticeFolderEditFragment extends BaseFragment implements View.OnClickListener {
    private Button leftButton;
    private Button saveButton;
    private TextView titleView;
    private ImageView clearButton;
    private EditText nameInput;
    private RadioGroup statusGroup;

    /**
     * Captured in onAttach. It is used for toasts and finish() both here and in the async
     * callbacks.
     */
    private Activity activity;
    private Bundle arguments;
    private View progressView;
    private TextView loadingText;

    /**
     * Guard for the save button. It is cleared when a save request is sent and set back when the
     * server returns an error, so presses while a request is running do nothing.
     */
    public boolean canSubmit = true;

    /**
     * This decides the mode. In onClick, any non-null value renames, even though the rename title
     * and the prefilled text only appear when its name is non-empty.
     */
    public Folders folders;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_noticefolder_edit, container, false);
        arguments = getArguments();
        if(arguments != null){
            folders = arguments.getParcelable("noticeFolder");
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        nameInput = (EditText) rootView.findViewById(R.id.editName);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();

        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        if (folders != null && !TextUtils.isEmpty(folders.getFolderName())) {
            titleView.setText(getString(R.string.note_Rename));
            nameInput.setText(folders.getFolderName());
            // Moves the cursor to the end of the existing name, so typing adds to it.
            nameInput.setSelection(folders.getFolderName().length());
            clearButton.setVisibility(View.VISIBLE);
        }else{
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        }
        
        clearButton.setOnClickListener(this);
        
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setTextSize(15);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        leftButton.setOnClickListener(this);
        saveButton = (Button) rootView.findViewById(R.id.btnRight);
        saveButton.setText(getString(R.string.note_Save));
        saveButton.setTextSize(15);
        saveButton.setVisibility(View.VISIBLE);
        // setOnClickListener makes the button clickable. It runs before the updateSaveButton call
        // at the end, which is what lets that call turn clicks off again; reversing the order
        // would undo the disabled state.
        saveButton.setOnClickListener(this);

        progressView = rootView.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存..");

        statusGroup = (RadioGroup) rootView.findViewById(R.id.rg_status);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is worked out from the text before any truncation. When the text is cut to
                // 16, setText fires this watcher again with the shorter text, and that nested pass
                // updates the button correctly.
                updateSaveButton();
                String inputStr = editable.toString().trim();
                if (editable != null) {
                    String tmpStr = editable.toString();
                    // The limit counts characters. For example, pasting a 20-character name keeps
                    // the first 16, puts the cursor at 16 and shows a toast.
                    if (tmpStr.length() > 16) {
                        nameInput.setText(tmpStr.substring(0, 16));
                        nameInput.setSelection(16);
                        ToastUtils2.showToast(activity, "最多16个字哦");
                    }
                }

                // The check uses the trimmed text, so a name made only of spaces hides the clear
                // button. The length check and the save button see the untrimmed text instead.
                if (StringUtils.isBlank(inputStr)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        updateSaveButton();
    }

    /**
     * Grey and not clickable when the field is empty, or when it equals the current folder name
     * (TextUtils.equals compares content). Blue and clickable otherwise. The button is made
     * visible in all three cases.
     */
    private void updateSaveButton() {
        saveButton.setText(getString(R.string.note_Save));
        if (nameInput.getText().length() > 0) {

            if (null != folders && TextUtils.equals(folders.getFolderName(), nameInput.getText())) {
                saveButton.setTextColor(Color.parseColor("#b3b3b3"));
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(false);
            } else {
                saveButton.setTextColor(Color.parseColor("#0099FF"));
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setClickable(true);
            }
        } else {
            saveButton.setTextColor(Color.parseColor("#b3b3b3"));
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            // Tells the caller that nothing changed before the host activity closes.
            getActivity().setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }else if(v.equals(saveButton)){
            // canSubmit is cleared only when renameFolder or createFolder actually sends a
            // request, not on an empty-name toast, no network or a needed login.
            if (canSubmit) {
                // Renaming does not check for an empty name here. This path relies on
                // updateSaveButton having made save unclickable for empty text.
                if (folders != null) {//重命名
                    renameFolder(folders, nameInput.getText().toString());
                }else{//新建文件夹
                    if(TextUtils.isEmpty(nameInput.getText())){
                        ToastUtils2.showToast(activity, "文件名不能为空");
                    }else {
                        createFolder(nameInput.getText().toString());
                    }
                }
            }
        }else if(v.equals(clearButton)){
            // Clearing the text fires the watcher, which hides the clear button and greys out
            // save.
            nameInput.setText("");
            nameInput.setSelection(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 重命名文件夹
     */
    private void renameFolder(Folders folders, String newName) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetworkToast(activity);
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().startLogin();
            return;
        }

        String loadFolderUrl = ApiUrls.getRenameFolderUrl(activity, folders.getUuid(), newName);
        canSubmit = false;

        new JsonTask<Folders>(activity, loadFolderUrl, Folders.class,
                new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(Object o) {
                        TData result = (TData) o;
                        // The cast happens before the result is checked. Only on success is the
                        // object passed back to the caller in the "folders" extra.
                        Folders folders = (Folders) result.getData();
                        if (result.getResult() == 1) {
                            Intent data = new Intent();
                            data.putExtra("folders", folders);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            ToastUtils2.showToast(activity, result.getErrorMsg());
                            // Save is enabled again only on a server error, so the user can retry
                            // after fixing the name.
                            canSubmit = true;
                        }
                    }
                }).execute(new String[0]);
    }

    /**
     * Follows the same check, lock and request order as renameFolder, but builds the URL from the
     * name alone.
     */
    private void createFolder(String folderName) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetworkToast(activity);
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().startLogin();
            return;
        }

        String loadFolderUrl = ApiUrls.getCreateFolderUrl(activity,folderName);
        canSubmit = false;

        new JsonTask<Folders>(activity, loadFolderUrl, Folders.class,
                new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(Object o) {
                        TData result = (TData) o;
                        if (result.getResult() == 1) {
                            Folders folders = (Folders) result.getData();
                            // The server message is shown only when folder data came back.
                            // RESULT_OK is returned either way, even if the folder is null.
                            if (folders != null) {
                                ToastUtils2.showToast(activity, result.getMsg());
                            }

                            Intent data = new Intent();
                            data.putExtra("folders", folders);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            ToastUtils2.showToast(activity, result.getErrorMsg());
                            canSubmit = true;
                        }
                    }
                }).execute(new String[0]);
    }
}

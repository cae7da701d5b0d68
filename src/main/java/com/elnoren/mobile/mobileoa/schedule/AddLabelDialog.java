/*
 * Shows a centered dialog where the user types a label name, capped at 16 characters as it is
 * typed. On OK the trimmed name is looked up for the current account. If it is absent, a new label
 * row is inserted, its id is copied into cid, a sync starts when the network is up, and the
 * listener gets the label with isRepeat false. If it is present, its doType may be reset and the
 * listener gets the stored label with isRepeat true. The dialog closes only after one of these
 * saves; empty input or a failed insert leaves it open.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AddLabelDialog extends Dialog implements View.OnClickListener {

    public Context context;

    public TextView cancelButton;
    public TextView okButton;

    public EditText labelInput;

    /**
     * Must be called before the user can press OK, since both save paths call listener with no
     * null check.
     */
    public void setListener(LabelSaveListener listener) {
        this.listener = listener;
    }

    public LabelSaveListener listener;

    public AddLabelDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    /**
     * requestWindowFeature has to run before setContentView, which is why the title is removed
     * between inflating the layout and attaching it.
     */
    public AddLabelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_scheduel_add_label_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configureWindow();
        bindViews(view);
        setContentView(view);
    }

    public void configureWindow() {
        final Window wd = getWindow();
        wd.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wd.setAttributes(lp);
        // Touching outside the dialog closes it like Cancel, without saving anything.
        this.setCanceledOnTouchOutside(true);
    }

    void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.add_label_cancle);
        okButton = (TextView) view.findViewById(R.id.add_label_ok);
        labelInput = (EditText) view.findViewById(R.id.add_label_content);
        labelInput.addTextChangedListener(new MaxLengthTextWatcher());
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every return path below calls onClickEventExit first, so each enter is matched by
        // exactly one exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.add_label_cancle) {
            dismiss();
        } else if (viewId == R.id.add_label_ok) {
            // Whitespace-only input is rejected, and the trimmed text is what gets looked up and
            // stored.
            if (StringUtils.isEmpty(labelInput.getText().toString().trim())) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_empty_label));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // The lookup is scoped to the current account's uid, so the same name under another
            // account counts as new.
            ScheduleLabelInfo checkLabel = ScheduleDao.getInstance(getContext()).getLabelByNameAndAccount(labelInput.getText().toString().trim(), AccountManager.getInstance().getCurrentAccount().getUid());
            if (checkLabel == null) {
                ScheduleLabelInfo labelInfo = new ScheduleLabelInfo(labelInput.getText().toString().trim());
                labelInfo.setAccount(AccountManager.getInstance().getCurrentAccount().getUid());
                labelInfo.setCreattime(System.currentTimeMillis());
                int id = ScheduleDao.getInstance(getContext()).insertLabel(labelInfo);
                // An id of -1 means the insert failed; the dialog stays open and the listener is
                // not called.
                if (id == -1) {
                    Log.i("scheduleLabel", "标签插入失败");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                labelInfo.setCid(id);

                // The sync callbacks do nothing, so the listener below is notified at once,
                // whatever the sync's outcome; with no network the label is only stored locally.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    ScheduleLabelSync.syncLabel(getContext(), labelInfo, new ScheduleSyncCallback() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(int code) {
                        }
                    });
                }

                listener.onLabelSaved(labelInfo, false);
            } else {
                // Only a doType of 3 is changed: it becomes 0 when the label has a nonzero sid and
                // 1 when sid is 0; other values are left as they are.
                int doType = ScheduleDao.getInstance(getContext()).getLabelDoType(checkLabel.getCid());
                if (doType == 3 && checkLabel.getSid() != 0) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(checkLabel.getCid(), 0);
                } else if (doType == 3 && checkLabel.getSid() == 0) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(checkLabel.getCid(), 1);
                }
                listener.onLabelSaved(checkLabel, true);
            }
            // The keyboard is hidden before dismiss, while the input still sits in a showing
            // window whose token is valid.
            hideKeyboard(labelInput, context);
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public static void hideKeyboard(EditText mEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    public interface LabelSaveListener {
        void onLabelSaved(ScheduleLabelInfo labelInfo, boolean isRepeat);
    }

    private class MaxLengthTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Pasting 20 characters, for example, shows the tip and deletes positions 16 to 19,
            // leaving 16; the delete fires this method again with length 16, which does nothing,
            // so there is no loop.
            if (editable.toString().length() > 16) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_max_length_tip));
                editable.delete(16, editable.length());
            }
        }
    }
}

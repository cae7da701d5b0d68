/*
 * Dialog for jumping to a page of a Book. showForBook opens it, shows the valid start-end range
 * and fills in the current page number. Typing is checked in afterTextChanged, which removes the
 * last typed character when the number goes past the last page or to 0 or below. OK calls
 * submitPage, which checks the full start-end range and then reports the page through
 * OnPageSelectListener. The dialog is dismissed on OK whether or not the page was accepted.
 */
package com.elnoren.reader.pdz.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 实现页码跳转的对话框
 */
@NBSInstrumented
public class GotoPageDialog extends AlertDialog implements TextWatcher, View.OnClickListener {

    private TextView pageTip;
    private EditText pageInput;
    private Button okButton, cancelButton;

    private Context context;
    private OnPageSelectListener listener;
    private Book book;

    public GotoPageDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_pdz_dialog_book_goto_page);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside
        // this AlertDialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        pageTip = findViewById(R.id.tv_page_tip);
        pageInput = findViewById(R.id.et_page_no);
        okButton = findViewById(R.id.btnOK);
        cancelButton = findViewById(R.id.btnCancel);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pageInput.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        int selStart = pageInput.getSelectionStart();
        int selEnd = pageInput.getSelectionEnd();
        String input = s.toString().trim();
        if (input.length() > 0) {

            try {
                int page = Integer.parseInt(input);
                if (page > book.getEndPage() || page <= 0) {
                    // A character is deleted only when the cursor is past the first one. For
                    // example, with end page 300, typing 1 after 300 gives 3001; the character
                    // before the cursor is deleted, the text goes back to 300 and the cursor moves
                    // to 3. A lone out-of-range first digit such as 0 is kept.
                    if (selStart > 1 && selEnd >= selStart) {
                        s.delete(selStart - 1, selEnd);
                        // setText fires afterTextChanged again with the shortened text, which is
                        // now in range.
                        pageInput.setText(s);
                        pageInput.setSelection(selStart - 1);
                        Toast.makeText(context, "页码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (NumberFormatException e) {
                // Non-numeric text, or a number too large for int, ends here: a toast is shown and
                // the text is left as it is.
                Toast.makeText(context, "页码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnOK) {
            submitPage();
            dismiss();
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submitPage() {
        // With no listener, the entered page is neither checked nor reported.
        if (listener == null) return;

        hideKeyboard(pageInput);

        String pageNo = pageInput.getText().toString().trim();
        if (TextUtils.isEmpty(pageNo)) {
            return;
        }

        try {
            int page = Integer.parseInt(pageNo);
            // Unlike the typing check, this also rejects pages below the book's start page.
            if (page > book.getEndPage() || page < book.getStartPage()) {
                Toast.makeText(context, "页码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
            } else {
                listener.onPageSelected(page);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, "页码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showForBook(Book book) {
        // show() comes first because it runs onCreate, which finds the views used below. book is
        // assigned before setText because setText triggers afterTextChanged, which reads book.
        super.show();

        this.book = book;
        pageTip.setText(String.format("%d-%d", this.book.getStartPage(), this.book.getEndPage()));
        String pageNo = String.valueOf(this.book.getCurrentPage().getPageNo());
        pageInput.setText(pageNo);
        pageInput.setSelection(pageNo.length());
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPageSelectListener {
        void onPageSelected(int pageNo);
    }
}

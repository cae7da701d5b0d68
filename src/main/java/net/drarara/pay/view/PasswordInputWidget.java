/*
 * Password entry panel inflated from a layout: a field whose text mirrors a buffer filled only by
 * the embedded number keyboard, plus a back button. Digit taps append while the buffer is shorter
 * than the field's password length, delete drops the last character, and each change rewrites the
 * field. The field's watcher then reports completion to the listener.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.drarara.pay.lib.R;

public class PasswordInputWidget extends LinearLayout {

	/**
	 * The field's text always comes from this buffer; text put into passwordEdit any other way is
	 * overwritten at the next key press.
	 */
	private StringBuilder inputBuffer = new StringBuilder();

	private PasswordEditText passwordEdit;

	private ImageView backButton;

	private InputCompleteListener completeListener;

	public interface InputCompleteListener {
		public void onInputComplete();
	}

	public PasswordInputWidget(Context context) {
		super(context);
		initView();
	}

	public PasswordInputWidget(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public PasswordInputWidget(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View layoutView = LayoutInflater.from(getContext()).inflate(
				R.layout.xq_layout_input_pwd, this);

		bindViews(layoutView);
	}

	private void bindViews(View layoutView) {

		NumberKeyboardView keyboard = (NumberKeyboardView) layoutView
				.findViewById(R.id.number_keyboard);

		passwordEdit = (PasswordEditText) layoutView
				.findViewById(R.id.edittext_password);

		// TYPE_NULL gives input methods no editable text type, which leaves the number keyboard as
		// the way to enter digits.
		passwordEdit.setInputType(InputType.TYPE_NULL); 

		backButton = (ImageView) layoutView.findViewById(R.id.iv_back);

		// Blanks the hide key and removes its handler, so tapping it no longer hides the keyboard.
		keyboard.setHideButton("", null);

		keyboard.setOnNumberKeyboardListener(new NumberKeyboardView.KeyboardListener() {

			@Override
			public void onNumberClick(String s) {

				if (inputBuffer.length() < passwordEdit.getPasswordLength()) {
					inputBuffer.append(s);
					passwordEdit.setText(inputBuffer.toString());
				}

			}

			@Override
			public void onDelete() {
				if (inputBuffer.length() >= 1) {
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					passwordEdit.setText(inputBuffer.toString());
				}

			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Fires when the field reaches exactly six characters. Deleting back to five and
				// typing again fires it again.
				if (s.length() == 6 && completeListener != null) {
					completeListener.onInputComplete();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public String getInputContent() {
		return passwordEdit.getText().toString();
	}

	public void setOnBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setOnInputCompleteListener(InputCompleteListener listener) {
		this.completeListener = listener;
	}

}

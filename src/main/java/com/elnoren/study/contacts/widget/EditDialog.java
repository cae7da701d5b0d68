/*
 * A modal dialog with a title, a text input and optional cancel and OK buttons, whose widgets are
 * looked up by resource name at runtime through ResourceUtil. Both constructors build the views in
 * initViews. Callers then chain the setters, each of which returns the dialog, to fill in the
 * title, hint and buttons. show both displays the dialog and adds it to the shared DialogManager
 * instance. A single ButtonClickHandler serves both buttons: it forwards the click to the stored
 * DialogInterface listener and then dismisses, and getInputText reads back what was typed.
 */
package com.elnoren.study.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.util.DialogManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class EditDialog extends Dialog {
	/**
	 * Kept for the resource-name lookups in initViews, which both constructors call only after
	 * super has run.
	 */
	private Context context;
	
	private TextView titleView;
	private Button cancelButton;
	private Button okButton;
	private LinearLayout contentView;

	private EditText inputView;
	private ImageView clearButton;
	
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	@Override
	public void show() {
		super.show();
        // The dialog is added to DialogManager only after super.show() returns, so a show that
        // throws leaves it out.
        DialogManager.getInstance().add(this);
	}

	/**
	 * Uses the platform's default dialog theme, unlike the single-argument constructor; cancelable
	 * and cancelListener go straight to Dialog.
	 */
	public EditDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}

	public EditDialog(Context context) {
		// The theme is the style named customer_dialog, resolved by name at runtime rather than
		// through a generated id.
		super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
		this.context = context;
		initViews();
	}

	private void initViews() {
		// setContentView must come before every findViewById below, otherwise each lookup returns
		// null and the listener wiring throws.
		super.setContentView(ResourceUtil.getResourceId(context, "layout", "persongroup_dialog"));
		titleView = (TextView)findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
		cancelButton = (Button)findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
		okButton = (Button)findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
		contentView = (LinearLayout)findViewById(ResourceUtil.getResourceId(context, "id", "vContent"));
		inputView = (EditText)findViewById(ResourceUtil.getResourceId(context, "id", "etContent"));
		clearButton = (ImageView)findViewById(ResourceUtil.getResourceId(context, "id", "ivDel"));
		
		// One handler instance for both buttons; it tells them apart by comparing the clicked view
		// with the two fields.
		ButtonClickHandler clickHandler = new ButtonClickHandler();
		cancelButton.setOnClickListener(clickHandler);
		okButton.setOnClickListener(clickHandler);
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Clearing the text fires afterTextChanged below, which hides this clear button
				// again.
				inputView.setText("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
        inputView.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input of only spaces also hides the clear button,
                // while getInputText still returns those spaces. The else branch only switches
                // GONE to VISIBLE, so a button in any other state keeps it.
                if (CoreStringUtils.isEmpty(s.toString().trim())) {
                	clearButton.setVisibility(View.GONE);
                }
                else if (clearButton.getVisibility() == View.GONE) {
                	clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
	}
	
	/**
	 * Each title setter also makes the title view visible, so a title hidden in the layout appears
	 * once one of them is called.
	 */
	public EditDialog setTitleText(String text) {
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}
	
	public EditDialog setTitleText(int resourceId) {
		titleView.setText(resourceId);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public EditDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		return applyPositiveButton(text, 0, listener);
	}

	public EditDialog setPositiveButton(int resourceId, DialogInterface.OnClickListener listener) {
		return applyPositiveButton(null, resourceId, listener);
	}
	
	/**
	 * Non-null text wins; otherwise resourceId is used as a string resource. The listener may be
	 * null, in which case a click only dismisses.
	 */
	private EditDialog applyPositiveButton(String text, int resourceId, DialogInterface.OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		if (text != null) {
			okButton.setText(text);
		}
		else {
			okButton.setText(resourceId);
		}
		positiveListener = listener;
		return this;
	}

	public EditDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		return applyNegativeButton(text, 0, listener);
	}

	public EditDialog setNegativeButton(int resourceId, DialogInterface.OnClickListener listener) {
		return applyNegativeButton(null, resourceId, listener);
	}

	private EditDialog applyNegativeButton(String text, int resourceId, DialogInterface.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		if (text != null) {
			cancelButton.setText(text);
		}
		else {
			cancelButton.setText(resourceId);
		}
		negativeListener = listener;
		return this;
	}
	
	/**
	 * A null or empty hint leaves the current hint unchanged, but the input field is still made
	 * visible.
	 */
	public EditDialog setInputHint(String text) {
		if (!CoreStringUtils.isEmpty(text)) {
			inputView.setHint(text);
		}
		inputView.setVisibility(View.VISIBLE);
		return this;
	}
	
	public String getInputText() {
		return inputView.getText().toString();
	}

	@NBSInstrumented
	class ButtonClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The stored listener runs before dismiss, and the dialog is dismissed whether or not
			// a listener was set.
			NBSActionInstrumentation.onClickEventEnter(v, this);
			if (v.equals(okButton)) {
				if (positiveListener != null) {
					positiveListener.onClick(EditDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				EditDialog.this.dismiss();
			}
			else if (v.equals(cancelButton)) {
				if (negativeListener != null) {
					negativeListener.onClick(EditDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				EditDialog.this.dismiss();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}

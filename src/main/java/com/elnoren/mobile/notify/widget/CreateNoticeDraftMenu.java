/*
 * Shows a full-screen, transparent popup with three actions (give up, save draft, cancel) and
 * reports the chosen one to an OnDraftMenuListener. The constructor inflates the layout, wires
 * every button and the root view to the single onClick handler, and configures the window. onClick
 * closes the popup and then calls the matching listener method.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CreateNoticeDraftMenu extends PopupWindow implements View.OnClickListener {

	private View rootView;
	public TextView giveUpButton, saveDraftButton, cancelButton;

	/**
	 * May stay null; each button then only closes the menu.
	 */
	public OnDraftMenuListener listener;

	public interface OnDraftMenuListener {
		void onGiveUp();
		void onSaveDraft();
		void onCancel();
	}

	public void setListener(OnDraftMenuListener listener) {
		this.listener = listener;
	}

	public CreateNoticeDraftMenu(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.create_notice_draft_menu, null);
		giveUpButton = (TextView) rootView.findViewById(R.id.btnGive_up);
		saveDraftButton = (TextView) rootView.findViewById(R.id.btnSave_draft);
		cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
		giveUpButton.setOnClickListener(this);
		saveDraftButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The root fills the screen, so a tap on its empty area outside the buttons reaches
		// onClick and closes the menu without any listener call.
		rootView.setOnClickListener(this);
		setContentView(rootView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);

		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(dw);

		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The window is dismissed before the callback, so listener code runs with the menu already
		// closed.
		if (v.equals(giveUpButton)) {
			dismiss();
			if (listener != null)
				listener.onGiveUp();
		} else if (v.equals(saveDraftButton)) {
			dismiss();
			if (listener != null)
				listener.onSaveDraft();
		} else if (v.equals(cancelButton)) {
			dismiss();
			if (listener != null)
				listener.onCancel();
		} else if (v.equals(rootView)) {
			dismiss();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

}

/*
 * A selectable row for a ConversationInfo whose check box is driven from code rather than by taps.
 * setSelect turns select mode on or off by showing or hiding the box. toggleSelection flips the
 * box and reports the new state to the listener only while select mode is on.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GropChatItemView extends LinearLayout implements View.OnClickListener {

	public CheckBox selectBox;

	/**
	 * Mirrors the last setSelect call; toggleSelection flips the box only while it is true.
	 */
	private boolean selected = false;

	private Context context;

	private ConversationInfo conversationInfo;

	public static boolean enabled = true;

	public GropChatItemView(Context context) {
		this(context, null);
	}

	public GropChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

	}

	public void setPersonInfo(ConversationInfo info) {
		this.conversationInfo = info;
	}

	/**
	 * 获取会话对象
	 */
	public ConversationInfo getDepartmentInfo() {
		return conversationInfo;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectBox = (CheckBox) findViewById(R.id.cb_selected);
		// Taps on the box itself are ignored, so its state changes only through toggleSelection or
		// setChecked.
		selectBox.setClickable(false);
	}

	/**
	 * Only visibility changes; the checked state stays, so hiding and reshowing the box keeps its
	 * tick.
	 */
	public void setSelect(boolean selected) {
		this.selected = selected;

		if (selected) {
			selectBox.setVisibility(View.VISIBLE);
		} else {
			selectBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		NBSActionInstrumentation.onClickEventExit();
	}



	/**
	 * 切换选择状态
	 */
	public void toggleSelection() {

		// Outside select mode getType is called, so conversationInfo must first be set with
		// setPersonInfo.
		if (!selected) {
			if(conversationInfo.getType()==0x04){
				return;
			}
		} else {

			if (selectBox.isChecked()) {
				selectBox.setChecked(false);
			} else {
				selectBox.setChecked(true);
			}

			// The listener receives the state after the flip; for example, a box that was
			// unchecked reports true.
			if (listener != null) {
				listener.onItemChecked(conversationInfo, selectBox.isChecked());
			}
		}
	}

	public boolean isChecked() {
		return selectBox.isChecked();
	}

	public void setChecked(boolean checked) {
		selectBox.setChecked(checked);
	}

	public void setPersonItemListener(ConversationSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Optional; toggleSelection skips the callback while it is null.
	 */
	private ConversationSelectListener listener;

	public interface ConversationSelectListener {
		void onItemChecked(ConversationInfo conversationInfo, boolean chacked);
	}
}

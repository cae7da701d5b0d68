/*
 * A selectable row for a ContactsDepartmentInfo, with a name and a check box that is driven from
 * code. setSelect turns select mode on or off by showing or hiding the box. While select mode is
 * on, both a click on the name and toggleSelection flip the box and report the new state to the
 * listener.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LieaveItemView extends LinearLayout implements View.OnClickListener {

	public CheckBox selectBox;
	public TextView nameText;

	/**
	 * Mirrors the last setSelect call; onClick and toggleSelection flip the box only while it is
	 * true.
	 */
	private boolean selected = false;

	private Context context;

	private ContactsDepartmentInfo departmentInfo;

	public static boolean enabled = true;

	public LieaveItemView(Context context) {
		this(context, null);
	}

	public LieaveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

	}

	public void setPersonInfo(ContactsDepartmentInfo info) {
		this.departmentInfo = info;
	}

	/**
	 * 获取部门对象
	 */
	public ContactsDepartmentInfo getDepartmentInfo() {
		return departmentInfo;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameText = (TextView) findViewById(R.id.tv_name);
		selectBox = (CheckBox) findViewById(R.id.cb_selected);
		// The box ignores its own taps, so its state changes only through onClick, toggleSelection
		// or setChecked.
		selectBox.setClickable(false);
	}

	/**
	 * Only visibility changes; the checked state is kept while the box is hidden.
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
		// Acts only on clicks from nameText, so this view must be registered as nameText's click
		// listener. Clicks from other views, and clicks outside select mode, are ignored.
		if ((v == nameText) && selected) {
			if (selectBox.isChecked()) {
				selectBox.setChecked(false);
			} else {
				selectBox.setChecked(true);
			}

			// The listener receives the state after the flip.
			if (listener != null) {
				listener.onItemChecked(departmentInfo, selectBox.isChecked());
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}



	/**
	 * 切换选择状态
	 */
	public void toggleSelection() {

		if (!selected) {
			// Outside select mode getType is called, so setPersonInfo must have run first.
			if(departmentInfo.getType()==0x04){
				return;
			}
		} else {

			if (selectBox.isChecked()) {
				selectBox.setChecked(false);
			} else {
				selectBox.setChecked(true);
			}

			if (listener != null) {
				listener.onItemChecked(departmentInfo, selectBox.isChecked());
			}
		}
	}

	public boolean isChecked() {
		return selectBox.isChecked();
	}

	public void setChecked(boolean checked) {
		selectBox.setChecked(checked);
	}

	public void setPersonItemListener(DepartmentSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Optional; both toggling paths skip the callback while it is null.
	 */
	private DepartmentSelectListener listener;

	public interface DepartmentSelectListener {
		void onItemChecked(ContactsDepartmentInfo personInfo, boolean chacked);
	}
}

/*
 * Edits the text of one TagLayer: setTarget loads the tag's text into the inflated edit field, and
 * a touch release on the editor writes the text back, shortens the tag's label, releases the tag's
 * bitmaps and hides the keyboard. The delete button deletes the bound tag and then notifies the
 * NoteMenuAction listener, if one is set. Until setTarget is called, both saving and deleting do
 * nothing.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.pdz.note.widget.NoteEditText;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 功能：自定义TagEditor
 */

public class TagEditor extends LinearLayout {
	// 关联的笔记对象
	public NoteView noteView;
	// 标签编辑控件
	public NoteEditText tagText;
	// 删除按钮
	private Button deleteButton;
	// 是否新的标签
	private boolean newAdd = false;
	
	private NoteMenuAction mListener;
	// 标签父对象
	public NoteContainer noteContainer;
	// 标签对象
	private TagLayer target;
	/**
	 * 功能：view的设置点击的监听器
	 */
	private OnClickListener onclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// The button id is looked up by resource name at click time and compared with the
			// clicked view's id.
			if (v.getId() == ResourceUtil.getResourceId(v.getContext(), "id", "btn_note_tag_del") && target != null) {
				// target is only set by setTarget, so the delete button does nothing until a tag
				// has been bound.
				target.delete();

				if (mListener != null) {
					mListener.onAction();
				}
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	public TagEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagEditor(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化控件,并把按钮设置到自定义的LinearLayout中
	 */
	public void init() {
		// Both constructors run this; the layout inflates straight into this LinearLayout, so its
		// children become this view's children.
		newAdd = false;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceUtil.getResourceId(getContext(), "layout", "tagedt"), this);
		
		tagText = (NoteEditText) findViewById(ResourceUtil.getResourceId(getContext(), "id", "mTagText"));
		tagText.setLineColor(Color.rgb(179, 179, 179));
		deleteButton = (Button) findViewById(ResourceUtil.getResourceId(getContext(), "id", "btn_note_tag_del"));
		deleteButton.setOnClickListener(onclickListener);
	}

	/**
	 * 设置目标对象
	 * 
	 * @param tag
	 */
	public void setTarget(TagLayer tag) {
		target = tag;
		tagText.setText(target.text);
	}

	public void setNoteContainer(NoteContainer noteContainer) {
		this.noteContainer = noteContainer;
	}

	public void setNoteView(NoteView noteView) {
		this.noteView = noteView;
	}
  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so it does not reach the page underneath; only the release saves.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			saveTag();
			break;
		}
		return true;
	}
	
	/**
	 * 设置标签的标题
	 * 
	 * @param tag
	 */
	public void setTitle(TagLayer tag) {
		// Texts of up to 5 characters are shown whole; "bookmarks" becomes "bookm ...".
		if (tag.text.length() <= 5) {
			tag.label.setText(tag.text);
		} else {
			tag.label.setText( tag.text.substring(0, 5) 
					+ " ...");
		}
	}
	
	public boolean isNewAdd() {
		return newAdd;
	}
	
	/**
	 * 设置是否新的标签
	 * 
	 * @param newAdd
	 */
	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}

	/**
	 * 保存标签
	 */
	public void saveTag() {
		// Saving without a bound tag does nothing.
		if (target == null) {
			return;
		}
		
		//保存编辑器内容
		target.text = tagText.getText().toString();

		setTitle(target);
		target.releaseBitmaps();
		hideKeyboard();
		
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Uses this view's window token, so it works only while the editor is attached to a
		// window.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	
	/**
	 * 添加动作监听器
	 * @param dt
	 */
	public void setNoteMenuAction(NoteMenuAction dt){
		mListener = dt;
	}

	
}

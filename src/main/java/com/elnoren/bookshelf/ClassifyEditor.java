/*
 * EditText that acts as a label until edit mode is on: setEditMode swaps between the normal and
 * edit backgrounds, and focus is granted only when a touch ends while in edit mode. Such a touch
 * also sets the dirty flag. Back, loss of focus and IME actions report to an EditorCallback, which
 * decides whether the edit is finished or cancelled.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.core.ResourceUtil;

public class ClassifyEditor extends EditText {

	private boolean editMode;
	private Drawable editDrawable;
	private Drawable normalDrawable;
	EditorCallback callback;
	private boolean dirty;
	
	public ClassifyEditor(Context context, AttributeSet as, int style) {
		super(context, as, style);
		// Attributes come from a styleable found by name; when no editModeDrawable is given, the
		// platform edit_text drawable is used.
		int[] attrs = ResourceUtil.getStyleableArray(context, "ClassifyEditor");
		TypedArray a = context.obtainStyledAttributes(as, attrs, style, 0);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		editDrawable = a.getDrawable(ResourceUtil.getStyleableIndex(context, "ClassifyEditor_editModeDrawable"));
		a.recycle();
		if (editDrawable == null) {
			editDrawable = context.getResources().getDrawable(android.R.drawable.edit_text);
		}
		// Captured before any swap so setEditMode(false) can restore the background the view was
		// created with.
		normalDrawable = this.getBackground();
		// Starts unfocusable; only a touch in edit mode makes it focusable.
		disableFocus();
	}
	
	public ClassifyEditor(Context context, AttributeSet as) {
		// Uses the button style as the default style attribute, so a plain XML tag is styled like
		// a button.
		this(context, as, android.R.attr.buttonStyle);
	}
	
	public ClassifyEditor(Context context) {
		this(context, null);
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		Log.e("ime", "onKeyPreIme");
		if (callback != null) {
			// Only the release of Back acts: after a touch set the flag, the first Back just
			// clears it, and a Back with the flag clear reports cancellation; the event still goes
			// to the superclass in both cases.
			if (event.getAction() == KeyEvent.ACTION_UP 
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				if (!isDirty()) {
					callback.onEditCancelled(this);
				} else {
					setDirty(false);
				}
			}
		}
		
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		Log.e("ime", "onFocusChanged");
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus while still in edit mode counts as finishing the edit; dirty is cleared
		// only if the callback accepts.
		if(!focused && editMode) {
			if(callback != null){
				if(callback.onEditFinished(this) )setDirty(false);
			}
		}
	}

	@Override
	public void onEditorAction(int actionCode) {
		// Any of these five IME actions submits; other codes go straight to the superclass.
		if(callback != null && (
			actionCode == EditorInfo.IME_ACTION_DONE
			|| actionCode == EditorInfo.IME_ACTION_GO
			|| actionCode == EditorInfo.IME_ACTION_NEXT
			|| actionCode == EditorInfo.IME_ACTION_SEARCH
			|| actionCode == EditorInfo.IME_ACTION_SEND
		)){
			Log.e("ime", "onEditorAction");
			submitEdit();
		}
		super.onEditorAction(actionCode);
	}

	/**
	 * A callback must be set before this is called directly; onEditorAction checks for one before
	 * calling.
	 */
	public void submitEdit() {
		if(callback.onEditFinished(this) )setDirty(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Log.e("ime", "onTouchEvent");
		// Focus is enabled before the superclass handles the lift, so this same tap can give the
		// view focus.
		if(editMode && e.getAction() == MotionEvent.ACTION_UP){
			enableFocus();
			setDirty(true);
		}
		return super.onTouchEvent(e);
	}

	public void setFinishedCallback(EditorCallback callback){ 
		Log.e("ime", "setFinishedCallback");
		this.callback = callback;
	}

	public interface EditorCallback{
		/**
		 * invoked when this editor will leave edit mode
		 * 
		 * @param sender
		 * @return true if you conform this editor to leave edit mode
		 * 		   false if you have something flux
		 */
		boolean onEditFinished(ClassifyEditor sender);
		void onEditCancelled(ClassifyEditor sender);
	}

	public void setEditMode(boolean editMode) {
		if(editMode != this.editMode){
			this.editMode = editMode;
			setBackgroundDrawable(this.editMode ? editDrawable : normalDrawable);
			// Leaving edit mode removes focusability; entering it grants none until the next
			// touch.
			if(!editMode) disableFocus();
		}
	}
	
	@Override
	public boolean isInEditMode(){
		return editMode;
	}
	
	private void enableFocus(){
		if(editMode){
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}
		
	}

	public void disableFocus() {
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}

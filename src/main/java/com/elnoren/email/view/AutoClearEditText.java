/*
 * The clear icon is taken once, at construction, from the right compound drawable. After that,
 * updateIcon puts it in or takes it out of that slot on every text change and on each
 * setClearIconVisible call. Touch handling clears the text only while the icon is actually
 * showing.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon (its right compound drawable) that empties the text when tapped.
 * The icon shows while the field has text, unless turned off with setClearIconVisible(false).
 */
public class AutoClearEditText extends EditText {

    private Drawable clearIcon;
    private boolean clearIconEnabled = true;

    public AutoClearEditText(Context context) {
        this(context, null);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable; it must be read before updateIcon may remove it from the
        // slot.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set once
            // here.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateIcon();
    }

    public void setClearIconVisible(boolean visible) {
        clearIconEnabled = visible;
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = clearIconEnabled && clearIcon != null && length() > 0;
        // The left, top and bottom drawables are passed back unchanged; only the right slot
        // toggles.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a tap on the icon only on release inside the band between the icon's left edge
        // and the right padding; with width 300, total right padding 60 and right padding 10, x
        // must lie between 240 and 290.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still reaches EditText, so focus and cursor handling work as usual.
        return super.onTouchEvent(event);
    }
}

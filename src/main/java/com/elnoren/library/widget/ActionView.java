/*
 * Shows a toolbar action as a text view with an optional left icon and text, and hides itself
 * whenever it has neither. Each setter changes one part, then checks isContentEmpty to switch
 * between GONE and VISIBLE, so the view stays visible while either the icon or the text remains.
 * clearAction empties both and so leaves the view GONE.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elnoren.library.util.RunUtil;

public class ActionView extends AppCompatTextView {

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A zero id makes the lambda return null, which removes the icon. This call also sets the top,
     * right and bottom compound drawables to null.
     */
    public void setActionIcon(@DrawableRes int resId) {
        final int id = resId;
      Drawable drawable = RunUtil.getOrElse(null, ()->{
            if (id != 0) {
                return getResources().getDrawable(id);
            }
            return null;
        });
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (isContentEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setActionIcon(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (isContentEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * A zero id yields null text, which the text view shows as empty.
     */
    public void setActionText(@StringRes int resId) {
        final int id = resId;
        String text = RunUtil.getOrElse(null, ()->{
            if (id != 0) {
                return getResources().getString(id);
            }
            return null;
        });
        setText(text);
        if (isContentEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setActionText(String text) {
        setText(text);
        if (isContentEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * The view counts as empty only when all four compound drawables are null and the text has
     * zero length.
     */
    protected boolean isContentEmpty() {
        Drawable[] drawables = getCompoundDrawables();
        return drawables[0] == null
                && drawables[1] == null
                && drawables[2] == null
                && drawables[3] == null
                && getText().length() == 0;
    }

    public void clearAction() {
        setActionIcon((Drawable) null);
        setActionText((String) null);
    }
}

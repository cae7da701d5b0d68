/*
 * A Drawable that paints a text string, either as a StaticLayout sized to the text or along a
 * Path. The constructor takes size, typeface, style and color from the theme's textAppearance.
 * Each setter that changes how the text measures calls rebuildLayout, which recreates the layout
 * and resets the bounds that the intrinsic size reports. Color comes from a ColorStateList matched
 * against the drawable state, so it can change with the state.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class StyledTextDrawable extends Drawable {
    private static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textAppearance
    };
    /**
     * The order matters: getIndex in the constructor returns positions in this array, so 0 is
     * size, 1 typeface, 2 style and 3 color.
     */
    private static final int[] TEXT_STYLE_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
    };
    /**
     * Any typeface value other than these three leaves the typeface null in the constructor.
     */
    private static final int TYPEFACE_SANS = 1;
    private static final int TYPEFACE_SERIF = 2;
    private static final int TYPEFACE_MONOSPACE = 3;
    private Resources resources;
    private TextPaint textPaint;
    private StaticLayout staticLayout;
    private ColorStateList textColors;
    private Rect bounds;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text = "";
    private Path path;

    public StyledTextDrawable(Context context) {
        resources = context.getResources();
        bounds = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setDither(true);

        TypedArray ta = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // -1 means the theme sets no textAppearance. In that case ta stays null and the defaults
        // below are kept.
        int ap = ta.getResourceId(0, -1);
        ta.recycle();
        ta = null;
        if (ap != -1) {
            ta = context.obtainStyledAttributes(ap, TEXT_STYLE_ATTRS);
        }

        // The fallback of 15 is in pixels, since applyTextSize takes a pixel size.
        int textSize = 15;
        int typefaceIndex = -1;
        int styleIndex = -1;
        ColorStateList colors = null;
        if (ta != null) {
            for (int i = 0; i < ta.getIndexCount(); ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = ta.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        typefaceIndex = ta.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        styleIndex = ta.getInt(attr, styleIndex);
                        break;
                    case 3:
                        colors = ta.getColorStateList(attr);
                        break;
                }
            }
            ta.recycle();
            ta = null;
        }

        if (colors == null) {
            // With no color in the appearance, one fixed color is used for every state.
            colors = ColorStateList.valueOf(0xff000000);
        }
        setTextColorList(colors);

        applyTextSize(textSize);

        Typeface typeface = null;
        switch (typefaceIndex) {
            case TYPEFACE_SANS:
                typeface = Typeface.SANS_SERIF;
                break;
            case TYPEFACE_SERIF:
                typeface = Typeface.SERIF;
                break;
            case TYPEFACE_MONOSPACE:
                typeface = Typeface.MONOSPACE;
                break;
        }
        // styleIndex stays -1 when unset, which applyStyle treats as no style.
        applyStyle(typeface, styleIndex);
    }

    public void setText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        rebuildLayout();
    }

    public CharSequence getText() {
        return text;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Takes the size in sp. setTextSizeWithUnit converts any TypedValue unit to pixels with the
     * display metrics.
     */
    public void setTextSize(float size) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        final float pixels = TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics());
        applyTextSize(pixels);
    }

    private void applyTextSize(float size) {
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            rebuildLayout();
        }
    }

    public float getTextScaleX() {
        return textPaint.getTextScaleX();
    }

    public void setTextScaleX(float size) {
        if (size != textPaint.getTextScaleX()) {
            textPaint.setTextScaleX(size);
            rebuildLayout();
        }
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            rebuildLayout();
        }
    }

    public void setTypeface(Typeface tf) {
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            rebuildLayout();
        }
    }

    /**
     * Picks a typeface variant for the style, then fakes whatever the chosen typeface still lacks.
     * For example, style 3 (bold and italic) on a typeface whose style is 1 (bold) gives need = 3
     * & ~1 = 2, so only italic is faked, with a skew of -0.25.
     */
    public void applyStyle(Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            setTypeface(typeface);
            // A null typeface counts as having no style, so every requested bit is faked.
            int need = style & ~(typeface != null ? typeface.getStyle() : 0);
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setTextColor(int color) {
        setTextColorList(ColorStateList.valueOf(color));
    }

    public void setTextColorList(ColorStateList colors) {
        textColors = colors;
        updateColor(getState());
    }

    public void setPath(Path path) {
        if (this.path != path) {
            this.path = path;
            rebuildLayout();
        }
    }

    /**
     * With a path there is no layout and the bounds are empty, so both intrinsic sizes report -1.
     * Otherwise the layout width is the text's desired width, cast to int, and the bounds match
     * the laid-out size.
     */
    private void rebuildLayout() {
        if (path != null) {
            staticLayout = null;
            bounds.setEmpty();
        } else {
            float boundWidth = Layout.getDesiredWidth(text, textPaint);
            staticLayout = new StaticLayout(text, textPaint, (int)boundWidth, alignment, 1.0f, 0.0f, false);
            bounds.set(0, 0, staticLayout.getWidth(), staticLayout.getHeight());
        }
        invalidateSelf();
    }

    private boolean updateColor(int[] state) {
        // -1 is the fallback when no entry matches the state. The return value tells onStateChange
        // whether the color changed and a redraw is needed.
        int color = textColors.getColorForState(state, -1);
        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // setBounds overwrites the size that rebuildLayout computed, so the intrinsic width and
        // height follow the last bounds set until the next rebuild.
        this.bounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        // The drawable is stateful only when the color list is, so state changes reach
        // onStateChange only when they can change the color.
        return textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return updateColor(state);
    }

    @Override
    public int getIntrinsicHeight() {
        if (bounds.isEmpty()) {
            return -1;
        }
        return bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        if (bounds.isEmpty()) {
            return -1;
        }
        return bounds.right - bounds.left;
    }

    @Override
    public void draw(Canvas canvas) {
        if (path == null) {
            // Fills this drawable's bounds before the text.
            canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(0xeeeeeeee);
            canvas.restore();

            // The layout draws from the canvas origin, not from the bounds' left and top.
            staticLayout.draw(canvas);
        } else {
            // The path branch draws plain characters: toString drops any spans, and no fill is
            // painted.
            canvas.drawTextOnPath(text.toString(), path, 0, 0, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter change only the paint and do not call invalidateSelf.
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (textPaint.getColorFilter() != cf) {
            textPaint.setColorFilter(cf);
        }
    }
}

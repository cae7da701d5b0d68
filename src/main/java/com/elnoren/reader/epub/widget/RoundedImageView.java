/*
 * An ImageView that wraps its image, and optionally its background, in the library's
 * RoundedDrawable. It pushes the view's corner radius, border, oval flag, scale type and tile
 * modes onto that wrapper. Attributes are read once in the constructor. After that, each setter
 * stores the new value, reapplies it to both drawables through applyDrawable and
 * updateBackgroundDrawable(false), and invalidates. For centring and fitting scale types,
 * ImageView itself is told FIT_XY, and the requested type goes to the drawable. getScaleType still
 * returns the requested value. A color filter is kept here and reapplied to each image through
 * mutateDrawable.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.elnoren.reader.R;
import com.makeramen.roundedimageview.RoundedDrawable;

public class RoundedImageView
        extends AppCompatImageView {
    public static final String TAG = "RoundedImageView";

    public static final float DEFAULT_CORNER_RADIUS = 0.0f;
    public static final float DEFAULT_BORDER_WIDTH = 0.0f;
    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    /**
     * Used as the getInt default, so an absent tile attribute leaves the current tile mode alone.
     */
    private static final int TILE_MODE_UNDEFINED = -2;
    private static final int TILE_MODE_CLAMP = 0;
    private static final int TILE_MODE_REPEAT = 1;
    private static final int TILE_MODE_MIRROR = 2;

    /**
     * The scaleType attribute's integer value indexes this array; for example, 6 selects
     * CENTER_CROP.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private float mCornerRadius = DEFAULT_CORNER_RADIUS;
    private float mBorderWidth = DEFAULT_BORDER_WIDTH;
    private ColorStateList mBorderColor = ColorStateList.valueOf(-16777216);
    private boolean mOval = false;
    private boolean mMutateBackground = false;
    /**
     * Zero whenever the image came from a drawable, bitmap or URI. This lets setImageResource skip
     * a reload only when the same id is set twice in a row.
     */
    private int mResourceId;
    /**保存图片资源*/
    private Drawable mDrawable;
    private Drawable mBackgroundDrawable;
    /**
     * The scale type the caller asked for, which can differ from the one given to ImageView.
     */
    private ScaleType mScaleType;
    private Shader.TileMode mTileModeX = DEFAULT_TILE_MODE;
    private Shader.TileMode mTileModeY = DEFAULT_TILE_MODE;
    private boolean mColorModified;
    private ColorFilter mColorFilter = null;
    /**
     * Stays false until setColorFilter runs, and until then mutateDrawable does nothing.
     */
    private boolean mHasColorFilter;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lib_reader_RoundedImageView, defStyle, 0);

        // A result of -1 means the attribute is absent.
        int index = a.getInt(R.styleable.lib_reader_RoundedImageView_lib_reader_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // A result of -1 marks an absent dimension, and the checks below turn it into the 0
        // default.
        mCornerRadius = a.getDimensionPixelSize(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_corner_radius, -1);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_border_width, -1);

        // don't allow negative values for radius and border
        if (mCornerRadius < 0) {
            mCornerRadius = DEFAULT_CORNER_RADIUS;
        }
        if (mBorderWidth < 0) {
            mBorderWidth = DEFAULT_BORDER_WIDTH;
        }

        // The color given in the field initializer is replaced here either way: by the attribute,
        // or by the divider color resource.
        mBorderColor = a.getColorStateList(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_border_color);
        if (mBorderColor == null) {
            mBorderColor = ColorStateList.valueOf(getContext().getResources().getColor(R.color.lib_reader_dash_divider_color));
        }

        mMutateBackground = a.getBoolean(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_mutate_background, false);
        // Unless the attribute says otherwise, the view uses its corner radius rather than an oval.
        mOval = a.getBoolean(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_oval, false);

        // The combined tile mode is set on both axes first, and then the per-axis attributes
        // override it. For example, tile_mode=repeat with tile_mode_y=mirror gives X REPEAT and Y
        // MIRROR.
        final int tileMode = a.getInt(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_tile_mode, TILE_MODE_UNDEFINED);
        if (tileMode != TILE_MODE_UNDEFINED) {
            setTileModeX(parseTileMode(tileMode));
            setTileModeY(parseTileMode(tileMode));
        }

        final int tileModeX = a.getInt(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_tile_mode_x, TILE_MODE_UNDEFINED);
        if (tileModeX != TILE_MODE_UNDEFINED) {
            setTileModeX(parseTileMode(tileModeX));
        }

        final int tileModeY = a.getInt(R.styleable.lib_reader_RoundedImageView_lib_reader_riv_tile_mode_y, TILE_MODE_UNDEFINED);
        if (tileModeY != TILE_MODE_UNDEFINED) {
            setTileModeY(parseTileMode(tileModeY));
        }

        // Applies the parsed values to whatever image and background the ImageView constructor
        // already set, wrapping the background when mutation is on.
        applyDrawable();
        updateBackgroundDrawable(true);

        a.recycle();
    }

    /**
     * Maps the attribute values 0, 1 and 2 to CLAMP, REPEAT and MIRROR; any other value gives
     * null.
     */
    private static Shader.TileMode parseTileMode(int tileMode) {
        switch (tileMode) {
            case TILE_MODE_CLAMP:
                return Shader.TileMode.CLAMP;
            case TILE_MODE_REPEAT:
                return Shader.TileMode.REPEAT;
            case TILE_MODE_MIRROR:
                return Shader.TileMode.MIRROR;
            default:
                return null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * The six centring and fitting types reach ImageView as FIT_XY, so ImageView stretches the
     * wrapper to the view's bounds. The requested type goes to the RoundedDrawable in
     * updateDrawableAttrs. MATRIX and FIT_XY pass straight through. Setting the same type again
     * does nothing.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            applyDrawable();
            updateBackgroundDrawable(false);

            invalidate();
        }
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        mResourceId = 0;
        mDrawable = RoundedDrawable.fromDrawable(drawable);
        applyDrawable();
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mResourceId = 0;
        mDrawable = RoundedDrawable.fromBitmap(bitmap);
        applyDrawable();
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Repeating the current id does nothing.
        if (mResourceId != resId) {
            mResourceId = resId;
            mDrawable = loadResourceDrawable();
            applyDrawable();
            super.setImageDrawable(mDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Lets ImageView decode the URI, then sends the result back through setImageDrawable to be
        // wrapped.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /**
     * Returns null when there are no resources. A failed lookup is logged and leaves d null, which
     * is still passed to RoundedDrawable.fromDrawable.
     */
    private Drawable loadResourceDrawable() {
        Resources rsrc = getResources();
        if (rsrc == null) return null;

        Drawable d = null;

        if (mResourceId != 0) {
            try {
                d = rsrc.getDrawable(mResourceId);
            } catch (Exception e) {
                Log.w(TAG, "Unable to find resource: " + mResourceId, e);
                // Don't try again.
                mResourceId = 0;
            }
        }

        return RoundedDrawable.fromDrawable(d);
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }


    private void applyDrawable() {
        updateDrawableAttrs(mDrawable);
    }

    /**
     * Does nothing unless mMutateBackground is set. isNeedCopy=true re-wraps mBackgroundDrawable;
     * this is used when a background is newly set or mutation is switched on. false only pushes
     * the current attributes onto the existing background, which is what the setters do.
     */
    private void updateBackgroundDrawable(boolean isNeedCopy) {
        if (mMutateBackground) {
            if (isNeedCopy){
                mBackgroundDrawable =  RoundedDrawable.fromDrawable(mBackgroundDrawable);
            }
            updateDrawableAttrs(mBackgroundDrawable);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mColorFilter != cf) {
            mColorFilter = cf;
            mColorModified = true;
            mHasColorFilter = true;
            mutateDrawable();
            invalidate();
        }
    }

    /**
     * Drawable.mutate() stops the filter from reaching other drawables that share the same
     * constant state. updateDrawableAttrs also calls this method, so a newly set image gets the
     * filter already in place.
     */
    private void mutateDrawable() {
        if (mDrawable != null && mHasColorFilter) {
            mDrawable = mDrawable.mutate();
            if (mColorModified) {
                mDrawable.setColorFilter(mColorFilter);
            }
        }
    }


    @SuppressWarnings("ConstantConditions")
    private void updateDrawableAttrs(Drawable dr) {
        if (dr == null) {
            return;
        }

        if (dr instanceof RoundedDrawable) {
            ((RoundedDrawable) dr)
                    .setScaleType(mScaleType)
                    .setCornerRadius(mCornerRadius)
                    .setBorderWidth(mBorderWidth)
                    .setBorderColor(mBorderColor)
                    .setOval(mOval)
                    .setTileModeX(mTileModeX)
                    .setTileModeY(mTileModeY);
            mutateDrawable();

        } else if (dr instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) dr;
            int layers = ld.getNumberOfLayers();
            for (int i = 0; i < layers; i++) {
                updateDrawableAttrs(ld.getDrawable(i));
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Stored before wrapping, so updateBackgroundDrawable(true) wraps this new background
        // rather than the old one.
        mBackgroundDrawable = background;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(mBackgroundDrawable);
    }


    /**获取圆角半径*/
    public float getCornerRadius() {
        return mCornerRadius;
    }

    /**设置圆角半径*/
    public void setCornerRadiusDimen(int rid) {
        // getDimension converts the resource to pixels as a float.
        setCornerRadius(getResources().getDimension(rid));
    }

    /**设置圆角半径*/
    public void setCornerRadius(float cornerRadius) {
        if (mCornerRadius == cornerRadius) {
            return;
        }
        mCornerRadius = cornerRadius;
        applyDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**获取边框宽度*/
    public float getBorderWidth() {
        return mBorderWidth;
    }

    /**设置边框宽度*/
    public void setBorderWidth(int rid) {
        setBorderWidth(getResources().getDimension(rid));
    }

    /**设置边框宽度*/
    public void setBorderWidth(float borderWidth) {
        if (mBorderWidth == borderWidth) {
            return;
        }
        mBorderWidth = borderWidth;
        applyDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**获取边框颜色*/
    public int getBorderColor() {
        return mBorderColor.getDefaultColor();
    }

    /**设置边框颜色*/
    public void setBorderColor(int borderColor) {
        setBorderColor(ColorStateList.valueOf(borderColor));
    }

    /**获取边框多组颜色*/
    public ColorStateList getBorderColors() {
        return mBorderColor;
    }

    /**设置边框多组颜色*/
    public void setBorderColor(ColorStateList borderColors) {
        // A null argument becomes the default color. The redraw only happens when a border is
        // visible, that is, when the width is above 0.
        if (mBorderColor.equals(borderColors)) {
            return;
        }

        mBorderColor = (borderColors != null) ? borderColors : ColorStateList.valueOf(-16777216);
        applyDrawable();
        updateBackgroundDrawable(false);
        if (mBorderWidth > 0) {
            invalidate();
        }
    }

    /**圆自适应*/
    public boolean isOval() {
        return mOval;
    }

    /**圆自适应*/
    public void setOval(boolean oval) {
        // Unlike the other setters there is no equality check, so each call reapplies the
        // attributes and redraws.
        mOval = oval;
        applyDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**获取图片X轴填充模式*/
    public Shader.TileMode getTileModeX() {
        return mTileModeX;
    }

    /**设置图片X轴填充模式*/
    public void setTileModeX(Shader.TileMode tileModeX) {
        if (mTileModeX == tileModeX) {
            return;
        }
        mTileModeX = tileModeX;
        applyDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**获取图片Y轴填充模式*/
    public Shader.TileMode getTileModeY() {
        return mTileModeY;
    }

    /**设置图片Y轴填充模式*/
    public void setTileModeY(Shader.TileMode tileModeY) {
        if (mTileModeY == tileModeY) {
            return;
        }
        mTileModeY = tileModeY;
        applyDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**获取mutateBackground的状态,值为true就适用于背景色,否则仅仅适用于前景图片*/
    public boolean getMutateBackground() {
        return mMutateBackground;
    }

    /**设置mutateBackground的状态,值为true就适用于背景色,否则仅仅适用于前景图片*/
    public void setMutateBackground(boolean mutate) {
        // Switching mutation on wraps the current background and hands the result to ImageView
        // again.
        if (mMutateBackground == mutate) {
            return;
        }
        mMutateBackground = mutate;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(mBackgroundDrawable);
        invalidate();
    }

}

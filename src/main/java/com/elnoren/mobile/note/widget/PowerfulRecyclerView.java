/*
 * Sets up its own layout manager and divider decoration from XML attributes when constructed.
 * Attributes are read once into fields, then setupLayoutManager builds a grid or staggered grid
 * manager and setupDecoration adds an ItemDividerDecoration using either an image or a colour.
 * There are no setters, so the look is fixed after construction.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

public class PowerfulRecyclerView extends RecyclerView{
    private int dividerSize = 1;
    private int dividerColor;
    private int spanCount = 1;
    private int orientation = VERTICAL;
    private boolean staggered;
    private Drawable dividerDrawable, dividerImage;
    private RecyclerView.LayoutManager layoutManager;
    private ItemDividerDecoration decoration;
    private Context context;
    private int leftPadding;
    private int rightPadding;

    /**
     * Reads attributes by index within the PowerfulRecyclerView styleable. Defaults: colour
     * #ffd8d8d8, size 1dp, no image, not staggered, span 1, VERTICAL, side padding 0. The shorter
     * constructors pass null attrs and defStyleAttr 0.
     */
    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerfulRecyclerView);
        dividerColor = typedArray.getColor(0, Color.parseColor("#ffd8d8d8"));
        dividerSize = typedArray.getDimensionPixelSize(4, DensityUtils.dp2px(context, 1f));
        dividerImage = typedArray.getDrawable(1);
        staggered = typedArray.getBoolean(7, staggered);
        spanCount = typedArray.getInt(5, spanCount);
        orientation = typedArray.getInt(6, orientation);
        leftPadding = typedArray.getDimensionPixelSize(2, 0);
        rightPadding = typedArray.getDimensionPixelSize(3, 0);

        // Recycled only after every value has been copied into fields, since the array must not be
        // used afterwards.
        typedArray.recycle();

        // The layout manager is set before the decoration is added.
        setupLayoutManager();
        setupDecoration();
    }

    public PowerfulRecyclerView(Context context) {
        this(context, null);
    }

    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void setupDecoration(){
        // A divider image, when given, takes the place of the colour.
        if(dividerImage == null){
            decoration = new ItemDividerDecoration(context, orientation, dividerColor, dividerSize, leftPadding, rightPadding);
        }
        else{
            decoration = new ItemDividerDecoration(context, orientation, dividerImage, dividerSize, leftPadding, rightPadding);
        }

        addItemDecoration(decoration);
    }

    private void setupLayoutManager() {
        // A vertical grid uses the two-argument constructor, which is vertical by default.
        // Horizontal passes the orientation and no reversal. A span count of 1 gives a plain list.
        if (!staggered){
            if(orientation == VERTICAL){
                layoutManager = new GridLayoutManager(context, spanCount);
            }
            else{
                layoutManager = new GridLayoutManager(context, spanCount, orientation, false);
            }
        }
        else{
            layoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
        }

        setLayoutManager(layoutManager);
    }
}

/*
 * Lays out adapter items in a grid with a fixed number of columns. measureItems makes one child
 * per item, reusing the child at the same index and replacing it when the adapter returns a
 * different view. It measures each child and takes the row height, column width and total height
 * from the first child. layoutChildren then places children row by row at those sizes, using
 * spacing fields shared with AbsAdapterView.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.elnoren.core.ResourceUtil;

public class GridView extends AbsAdapterView<Adapter>
{
	int verticalSpacing;
	private int columnWidth;
	private int rowHeight;
	int rowCount;

	@Override
	protected void layoutChildren()
	{
		super.layoutChildren();
		final int itemCount = getItemCount();
		if (itemCount == 0)
		{
			return;
		}
		final int childrenCount = getChildCount();
		View child;
		int index = 0;
		int top = getPaddingTop();
		// The first column starts half a horizontalSpacing in from the left padding, and each
		// later column is offset by gridSpacing plus horizontalSpacing; the loops stop when
		// children run out, so the last row may be partial.
		for (int row = 0; row < rowCount && index < childrenCount; row++)
		{
			child = getChildAt(index);
			int left = horizontalSpacing / 2 + getPaddingLeft();
			child.layout(left, top, left + columnWidth, top + rowHeight);
			left += columnWidth;
			index++;
			for (int col = 1; col < columnCount && index < childrenCount; col++, index++)
			{
				child = getChildAt(index);
				left = left + gridSpacing + horizontalSpacing;
				child.layout(left, top, left + columnWidth, top + rowHeight);
				left += columnWidth;
			}
			top += rowHeight + verticalSpacing;
		}
	}
	
	@Override
	protected void measureItems(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getItemCount();
		if (columnCount <= 0 || count <= 0)
		{
			return;
		}
		final int mode = MeasureSpec.getMode(widthMeasureSpec);
		View child;
		// Rounds up: 7 items in 3 columns give 2 full rows plus a remainder, so 3 rows.
		rowCount = count / columnCount;
		if (count % columnCount > 0)
		{
			rowCount += 1;
		}
		for (int i = 0; i < count; i++)
		{
			child = getChildAt(i);
			if (child == null)
			{
				// No child at this index yet, so a new view is created and inserted at index i
				// without a layout request.
				child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null)
				{
					lp = generateDefaultLayoutParams();
					child.setLayoutParams(lp);
				}
				measureChild(child, mode | widthSpecFlags, heightMeasureSpec);
				addViewInLayout(child, i, lp, true);
			} else
			{
				View newView = adapter.getView(i, child, this);
				if (newView != child)
				{
					removeDetachedView(child, false);
					removeViewInLayout(child);
					ViewGroup.LayoutParams lp = newView.getLayoutParams();
					if (lp == null)
					{
						lp = generateDefaultLayoutParams();
						newView.setLayoutParams(lp);
					}
					measureChild(newView, mode | widthSpecFlags, heightMeasureSpec);
					addViewInLayout(newView, i, lp, true);
				} else
				{
					measureChild(child, mode | widthSpecFlags, heightMeasureSpec);
				}
			}
			
		}
		// Every cell takes child 0's measured size, so items of differing sizes are laid out as if
		// all matched the first.
		child = getChildAt(0);
		rowHeight = child.getMeasuredHeight();
		columnWidth = child.getMeasuredWidth();
		// For example, a row height of 100, 3 rows, a vertical spacing of 10 and no padding give
		// 320.
		measuredHeight = rowHeight * rowCount + verticalSpacing * (rowCount - 1)
				+ getPaddingTop() + getPaddingBottom();
		horizontalSpacing += widthSpecFlags - columnWidth;
	}
	

	public GridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Only verticalSpacing is read here, defaulting to 0 when the attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceUtil.getStyleableArray(context, "GridView"), defStyle, 0);
		verticalSpacing = a.getDimensionPixelOffset(
				ResourceUtil.getStyleableIndex(context, "GridView_verticalSpacing"), 0);
		a.recycle();
		

	}
	
	public GridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public GridView(Context context)
	{
		super(context);
	}

	
	
}

/*
 * Turns the TextView children of a horizontal LinearLayout into a tab-like selector with a sliding
 * underline drawable. A click or setCurItem picks an index, recolors every label so only the
 * chosen one uses the selected color, and moves targetRect to that child's bounds. onDraw then
 * steps currentRect toward targetRect a fifth of the bar width per frame, invalidating until they
 * meet, and draws the drawable under the selected label's text. The listener hears each click and,
 * after a click-driven move, one end-of-animation callback.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class EpubSelectBar extends LinearLayout
{
	protected static final String TAG = "EpubSelectBar";

	private Rect currentRect;//当前的左右两边位置的对象

	private Rect targetRect;//目标的左右两边位置的对象

	/**
	 * Holds only the TextView children, in child order; each label's tag is its index in this
	 * list, which can differ from its child index when other views sit between labels.
	 */
	private List<TextView> textViews;

	private int targetPosition = 0;//从左向右开始数

	/**
	 * A color resource id, resolved through getResources() wherever it is used.
	 */
	private int textSelectColor = R.color.epub_seekbar_blue;

	/**
	 * Set by changeSelectedView and cleared in onDraw once the underline arrives, so
	 * moveAnimationOver fires once per click and never for setCurItem.
	 */
	private boolean moveOver = false;

	private Paint paint;

	private SelectedViewOnClickListener selectedViewOnClick;

	public int offSetX;

	public EpubSelectBar(Context context)
	{
		this(context, null);
	}

	public EpubSelectBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this the underline is never drawn.
		setWillNotDraw(false);
		textViews = new ArrayList<TextView>();
		paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔的抗锯齿效果
		offSetX = this.computeVerticalScrollOffset();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initView();
	}

	private void initView()
	{
		int childCount = getChildCount();
		if (childCount == 0)
		{
			throw new RuntimeException("at least put one text view in the xml for SelectBar");
		}
		for (int i = 0; i < childCount; i++)
		{
			if (getChildAt(i) instanceof TextView)
			{
				final TextView textView = (TextView) getChildAt(i);
				OnClickListener onClickListener = new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NBSActionInstrumentation.onClickEventEnter(v, this);
						changeSelectedView((Integer) v.getTag());
						if (EpubSelectBar.this.selectedViewOnClick != null)
						{
							selectedViewOnClick.onClick(v);
						}
						else
						{
							Log.e(TAG, "selectedViewOnClick is null, is it should be null?");
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				};
				// Uses the list size before adding, so labels are tagged 0, 1, 2 in order; the
				// click handler reads the tag back as the index.
				textView.setTag(textViews.size());
				textView.setOnClickListener(onClickListener);
				textViews.add(textView);
			}
		}
		setTextColor(getTextViewAt(0));

	}

	public TextView getTextViewAt(int index)
	{
		return textViews.get(index);
	}

	/**
	 * Only targetRect moves here while currentRect keeps the old position, so onDraw slides the
	 * underline across.
	 */
	public void changeSelectedView(int targetPosition)
	{
		TextView target = getTextViewAt(targetPosition);
		this.targetPosition = targetPosition;
		setRectLocation(target, targetRect);
		setTextColor(target);
		moveOver = true;
		invalidate();
	}

	private void setRectLocation(View targetView, Rect rect)
	{
		rect.left = initLeft(targetView);
		rect.right = initRight(targetView);
		rect.top = initTop(targetView);
		rect.bottom = initBottom(targetView);
	}

	private void setTextColor(View target)
	{
		for (int i = 0; i < textViews.size(); i++)
		{
			TextView text = getTextViewAt(i);
			if (text != null && text instanceof TextView)
			{
				if (text.equals(target))
				{
					(text).setTextColor(getResources().getColor(textSelectColor));
				}
				else
				{
					(text).setTextColor(getResources().getColor(R.color.color_666666));
				}
			}
		}
	}

	/**
	 * Jumps without animation. The work is posted so it runs after layout, when children have real
	 * bounds; setting both rects to the same bounds leaves onDraw nothing to animate.
	 */
	public void setCurItem(final int position)
	{
		this.targetPosition = position;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				setRectLocation(getTextViewAt(position), targetRect);
				setRectLocation(getTextViewAt(position), currentRect);
				setTextColor(getTextViewAt(position));
				invalidate();
			}
		});
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener selectedViewOnClickListener)
	{
		this.selectedViewOnClick = selectedViewOnClickListener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Example: width 500 gives a step of 100, so from left 0 to target 250 the underline goes
		// 100, 200, then snaps to 250 because the remaining 50 is under one step.
		int drawSpeed = getWidth() / 5;
		paint.setColor(getResources().getColor(textSelectColor));
		paint.setStyle(Paint.Style.FILL);
		// Creates both rects on the first draw, at the selected child's bounds; later calls keep
		// the existing rects.
		initRect(getTextViewAt(targetPosition));

		// Snapping first makes both shift branches below skip once the gap is under a step, which
		// ends the invalidate loop.
		if (Math.abs(currentRect.left - targetRect.left) < drawSpeed)
		{
			currentRect.left = targetRect.left;
			currentRect.right = targetRect.right;
		}
		if (currentRect.left > targetRect.left)
		{// 当现在看到的位置在目标位置的右面，则绘制左移动画
			currentRect.left -= drawSpeed;
			currentRect.right -= drawSpeed;

			invalidate();
		}
		if (currentRect.left < targetRect.left)
		{ // 当现在看到的位置在目标位置的左面，则绘制右移动画
			currentRect.left += drawSpeed;
			currentRect.right += drawSpeed;
			invalidate();
		}
		if (currentRect.left == targetRect.left && moveOver)
		{
			if (selectedViewOnClick != null)
			{
				selectedViewOnClick.moveAnimationOver();
			}
			else
			{
				Log.e(TAG, "selectedViewOnClick is null, is it should be null?");
			}
			moveOver = false;
		}

		int textLength = getTextLength(getTextViewAt(targetPosition));
		// Example: a 200 px wide label with 120 px of text gives padding 40, so the underline
		// spans 40 to 160 from the label's left, 5 px tall at its bottom.
		int padding = (currentRect.right - currentRect.left - textLength) / 2;
		selectedDrawable.setBounds((currentRect.left + padding), currentRect.bottom - 5, currentRect.left + padding + textLength, currentRect.bottom);
		selectedDrawable.draw(canvas);
	}

	private int getTextLength(TextView textView)
	{
		// Measures at a fixed size on the shared paint, then scales through dip2px, so the width
		// follows screen density rather than the label's own text size.
		paint.setTextSize(16);
		float textWidth = paint.measureText(textView.getText().toString());
		return DensityUtil.dip2px(getContext(), textWidth);
	}

	private void initRect(View target)
	{
		if (currentRect == null)
		{
			currentRect = new Rect(initLeft(target), initTop(target), initRight(target), initBottom(target));
		}
		if (targetRect == null)
		{
			targetRect = new Rect(initLeft(target), initTop(target), initRight(target), initBottom(target));
		}
	}

	private int initBottom(View target)
	{
		return target.getBottom();
	}

	private int initTop(View target)
	{
		return target.getTop();
	}

	private int initRight(View target)
	{
		return target.getRight();
	}

	private int initLeft(View target)
	{
		return target.getLeft();
	}

	public interface SelectedViewOnClickListener
	{
		void onClick(View v);

		void moveAnimationOver();
	}

	/**
	 * 选中项下方绘制的 Drawable
	 */
	private Drawable selectedDrawable;

	public Drawable getSelectedDrawable()
	{
		return selectedDrawable;
	}

	public void setSelectedDrawable(Drawable drawable)
	{
		this.selectedDrawable = drawable;
	}
}

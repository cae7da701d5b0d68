/*
 * Draws a horizontal track with seven evenly spaced ticks and a draggable thumb bitmap, and maps
 * the tick the thumb rests on to a font level. onSizeChanged derives the track length and tick
 * spacing from the view width and thumb width, then applies any level stored earlier with
 * setFontLevel. Touches move the thumb freely; on finger up it snaps to the nearest tick and the
 * listener receives getFontLevel. The seven ticks map in order to levels -1, 0, 1, 2, 4, 7 and 10.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 功能简要:调整字体界面上面自定义View
 **/
@NBSInstrumented
public class FontSizeSelectView extends View
{
	private FontSizeChangeListener mOnFontSizeChangeListener;//字体大小改变监听

	private Bitmap thumbBitmap;//拖动条上圆点的bitmap

	/**
	 * Half the thumb width, so the tick at this offset plus i * margin lines up with the thumb's
	 * center when mLeft equals i * margin.
	 */
	private float mDividerLineLeft;//分隔线距离左边的x坐标值

	/**
	 * The thumb's left edge, kept between 0 and mLineWidth.
	 */
	private float mLeft;//滑块距离左边的x坐标值

	private float mHeight;//view的高度

	private float mLineWidth;//线的长度

	private float margin;//间隔

	private float centerY;//view中部的Y坐标值

	private float thumbWidth;//滑块宽度

	private float thumbHeight;//滑块高度

	private static final int DIVIDER_LINE_COUNT = 6;//分割线的数量

	private static final int DEFAULT_HEIGHT = 24;//默认高度

	/**
	 * -4 marks that no level was set; onSizeChanged positions the thumb only for other values.
	 */
	private int mFontLevel = -4;//字体大小

	private int bgColor;//拖动条的颜色

	public FontSizeSelectView(Context context)
	{
		this(context, null);
	}

	public FontSizeSelectView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FontSizeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		// Decoded here so the thumb size is known before the first onSizeChanged, which needs it.
		thumbBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_white_thumb);
		thumbWidth = thumbBitmap.getWidth();
		thumbHeight = thumbBitmap.getHeight();
		mLeft = 0;
		mDividerLineLeft = thumbWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		//画背景
		drawBg(canvas);
		//画分隔线
		drawDividerLine(canvas);
		//画滑块
		drawThumb(canvas);
	}

	public void setThumbBitmap(Bitmap thumbBitmap)
	{
		this.thumbBitmap = thumbBitmap;
		thumbWidth = thumbBitmap.getWidth();
		thumbHeight = thumbBitmap.getHeight();
		mDividerLineLeft = thumbWidth / 2;
		// Before the first layout the width is 0 and the normal size callback will do this work,
		// so it is rerun only on a view already laid out.
		if (getWidth() > 0)
		{
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		invalidate();
	}

	public void setThumbBgColor(int bgColor)
	{
		this.bgColor = bgColor;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: width 360 with a 40 px thumb gives a track of 320 and margin about 53.3, so
		// ticks sit at x 20, 73.3 and on up to 340, and the thumb's left ranges 0 to 320.
		mHeight = h;
		// 这里要减去滑块的宽度，否则无法绘制完全
		mLineWidth = w - thumbBitmap.getWidth();
		// 六条分割线的间距
		margin = mLineWidth / DIVIDER_LINE_COUNT;
		centerY = mHeight / 2;
		//设置字体大小
		if (mFontLevel != -4)
		{
			// The stored level is applied here, not in setFontLevel, because it needs margin.
			setAccuracyThumbPosition(mFontLevel);
		}
	}

	/**
	 * 构造初始化画笔
	 *
	 * @return
	 */
	private Paint createPaint()
	{
		@SuppressWarnings("deprecation")
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);
		int color = this.getResources().getColor(R.color.thumb_white_color);
		mPaint.setColor(color);
		mPaint.setDither(true);
		return mPaint;
	}

	private void drawThumb(Canvas canvas)
	{
		Paint mThumbPaint = createPaint();
		float top = (mHeight - thumbHeight) / 2;
		canvas.drawBitmap(thumbBitmap, mLeft, top, mThumbPaint);
	}

	private void drawBg(Canvas canvas)
	{
		Paint bgPaint = createPaint();
		bgPaint.setColor(bgColor);
		// The track runs from the first tick to the last, 2 px tall around the vertical center.
		canvas.drawRect(
				new RectF(thumbWidth / 2, centerY - 1, mLineWidth + thumbWidth / 2,
						centerY + 1), bgPaint);
	}

	private void drawDividerLine(Canvas canvas)
	{
		Paint linePainter = createPaint();
		linePainter.setColor(bgColor);
		linePainter.setStrokeWidth(3);
		float startY = centerY - 4;
		float endY = centerY + 4;
		// The inclusive bound draws DIVIDER_LINE_COUNT + 1 ticks, one at each end of the six gaps.
		for (int i = 0; i <= DIVIDER_LINE_COUNT; i++)
		{
			canvas.drawLine(mDividerLineLeft + i * margin, startY, mDividerLineLeft + i * margin,
					endY, linePainter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// 如果不具体指定高度，则进行默认
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED)
		{
			// Height falls back to exactly 24dp when the parent does not fix it; width is measured
			// normally.
			int dp24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					DEFAULT_HEIGHT, getContext().getResources().getDisplayMetrics());
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp24, MeasureSpec.EXACTLY));
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				calculationThumbLeftRange(event.getX());
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				calculationThumbLeftRange(event.getX());
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The raw finger x, not the clamped mLeft, is what gets snapped;
				// accuracyThumbPosition handles values off either end.
				calculationThumbLeftRange(event.getX());
				fingerUpAccuracyThumbPosition(event.getX());
				invalidate();
				break;
			default:
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/*
	 *移动滑块位置，控制范围
	 */
	private void calculationThumbLeftRange(float x)
	{
		// 当滑块宽度都不在可移动的区域内
		if (x <= mDividerLineLeft)
		{
			// The finger x is used directly as the thumb's left edge; anything at or left of the
			// first tick pins the thumb at 0.
			this.mLeft = 0;
		}
		else if (x >= mLineWidth)
		{// 大于最大可移动区域
			this.mLeft = mLineWidth;
		}
		else
		{// 落在可移动区域内
			this.mLeft = x;
		}
	}

	private void fingerUpAccuracyThumbPosition(float x)
	{
		// The listener is told only here, after snapping, never during the drag.
		this.mLeft = accuracyThumbPosition(x);
		if (mOnFontSizeChangeListener != null)
		{
			mOnFontSizeChangeListener.onFontSizeChange(getFontLevel());
		}
	}

	/**
	 * Only stores the level; the thumb moves at the next onSizeChanged or through
	 * setAccuracyThumbPosition.
	 */
	public void setFontLevel(int fontLevel)
	{
		this.mFontLevel = fontLevel;
	}

	/**
	 * 根据等级直接设置位置
	 */
	public void setAccuracyThumbPosition(int level)
	{
		// A level outside the seven listed leaves mLeft where it is but still redraws.
		if (level == -1)
		{
			mLeft = 0;
		}
		else if (level == 0)
		{
			mLeft = margin;
		}
		else if (level == 1)
		{
			mLeft = 2 * margin;
		}
		else if (level == 2)
		{
			mLeft = 3 * margin;
		}
		else if (level == 4)
		{
			mLeft = 4 * margin;
		}
		else if (level == 7)
		{
			mLeft = 5 * margin;
		}
		else if (level == 10)
		{
			mLeft = 6 * margin;
		}
		invalidate();
	}

	public int getFontLevel()
	{
		int level = 0;
		// Exact float comparison holds because snapping and setAccuracyThumbPosition write the
		// same multiples of margin; a thumb left between ticks falls to the last branch and reads
		// as level 1.
		if (mLeft == 0)
		{
			level = -1;
		}
		else if (mLeft == margin)
		{
			level = 0;
		}
		else if (mLeft == 2 * margin)
		{
			level = 1;
		}
		else if (mLeft == 3 * margin)
		{
			level = 2;
		}
		else if (mLeft == 4 * margin)
		{
			level = 4;
		}
		else if (mLeft == 5 * margin)
		{
			level = 7;
		}
		else if (mLeft == 6 * margin)
		{
			level = 10;
		}
		else
		{
			level = 1;
		}
		return level;
	}

	/**
	 * @return 最后生成等分的实际x坐标
	 */
	private float accuracyThumbPosition(float x)
	{
		// Rounds to the nearest tick, a point exactly halfway going down: with margin 50, x 70
		// gives 50, x 75 gives 50, x 80 gives 100, and anything past 300 gives 300.
		if ((x >= 0 && x <= margin / 2) || x < 0)
		{
			return 0;
		}
		else if (x > margin / 2 && x <= margin)
		{
			return margin;
		}
		else if (x > margin && x <= 1.5 * margin)
		{
			return margin;
		}
		else if (x > 1.5 * margin && x <= 2 * margin)
		{
			return 2 * margin;
		}
		else if (x > 2 * margin && x <= 2.5 * margin)
		{
			return 2 * margin;
		}
		else if (x > 2.5 * margin && x <= 3 * margin)
		{
			return 3 * margin;
		}
		else if (x > 3 * margin && x <= 3.5 * margin)
		{
			return 3 * margin;
		}
		else if (x > 3.5 * margin && x <= 4 * margin)
		{
			return 4 * margin;
		}
		else if (x > 4 * margin && x <= 4.5 * margin)
		{
			return 4 * margin;
		}
		else if (x > 4.5 * margin && x <= 5 * margin)
		{
			return 5 * margin;
		}
		else if (x > 5 * margin && x <= 5.5 * margin)
		{
			return 5 * margin;
		}
		else if (x > 5.5 * margin && x <= 6 * margin)
		{
			return 6 * margin;
		}
		else if (x > 6 * margin || x >= mLineWidth)
		{
			return 6 * margin;
		}
		return x;
	}

	public void setOnFontSizeChangeListener(FontSizeChangeListener onFontSizeChangeListener)
	{
		this.mOnFontSizeChangeListener = onFontSizeChangeListener;
	}

	public interface FontSizeChangeListener
	{
		void onFontSizeChange(int fontLevel);
	}
}

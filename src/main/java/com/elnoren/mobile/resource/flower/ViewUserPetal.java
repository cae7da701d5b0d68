/*
 * Renders five petals around a small centre dot into one square bitmap on a shared executor, then
 * sets it as this ImageView's image on the thread that built the view. Petals go into the
 * upper-left quadrant, and the canvas turns 72 degrees between them, so five petals fill the
 * circle. Stage picks each petal's drawable and ratio its scale, while an unlit petal is drawn at
 * a fixed small scale. An atomic generation counter lets only the latest request set the image,
 * and a failed render leaves the current image in place.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.common.ExecutorFactory;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

@NBSInstrumented
public class ViewUserPetal extends ImageView {

	/**
	 * Static, so every instance queues its renders on the same executor; the arguments go to
	 * ExecutorFactory as is.
	 */
	private static Executor executor = ExecutorFactory.newExecutor(5, 10, 45);

	/**
	 * Adds anti-aliasing and bitmap filtering to every draw on the render canvas, which smooths
	 * the rotated petals.
	 */
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Gap in pixels between each petal's lower-right corner and the canvas centre.
	 */
	private float offset = 0.8f;
	private Handler handler = new Handler();
	/**
	 * Scale for the unlit-petal bitmap; a 100px-wide source is drawn 26px wide.
	 */
	private float subPetalScale = 0.26f;
	private int canvasSize;
	/**
	 * Atomic because callers increment it while the handler thread reads it.
	 */
	private final AtomicInteger drawGeneration = new AtomicInteger();

	public ViewUserPetal(Context context) {
		this(context, null);
	}

	public ViewUserPetal(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewUserPetal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default side is 24dp; the canvasSize attribute of userPetal overrides it.
		canvasSize = DensityUtil.dip2px(getContext(), 24);
        if(attrs != null) {
        	TypedArray array = context.obtainStyledAttributes(attrs,
            		R.styleable.userPetal);
            canvasSize = array.getDimensionPixelSize(
            		R.styleable.userPetal_canvasSize, canvasSize);
            array.recycle();
        }
		drawFilter = new PaintFlagsDrawFilter(0,
	            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * 更新五个花瓣
	 *
	 * @param ratios
	 *            0 - 1.0f。花瓣只显示"朵儿"部分。如 0.3f 显示该颜色花瓣的 30%
	 *            ，0.5f 显示 50%...
	 * @param stages
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：未点亮花瓣
	 */
	public void drawPetals(float[] ratios, int[] stages) {
		drawPetalsAsync(canvasSize, ratios, stages);
	}

	/**
	 * 重绘花瓣
	 *
	 * @param sizeInDp
	 *            整个花的大小； 单位：dp
	 * @param ratios
	 *            0 - 1.0f。花瓣只显示"朵儿"部分。如 0.3f 显示该颜色花瓣的 30%
	 *            ，0.5f 显示 50%...
	 * @param stages
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：未点亮花瓣
	 */
	public void drawPetalsInDp(int sizeInDp, float[] ratios, int[] stages) {
		canvasSize = DensityUtil.dip2px(getContext(), sizeInDp);
		drawPetalsAsync(canvasSize, ratios, stages);
	}

	/**
	 * 重绘花瓣
	 *
	 * @param sizeInPixel
	 *            整个花的大小； 单位：px
	 * @param ratios
	 *            0 - 1.0f。花瓣只显示"朵儿"部分。如 0.3f 显示该颜色花瓣的 30%
	 *            ，0.5f 显示 50%...
	 * @param stages
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：未点亮花瓣
	 */
	public void drawPetalsInPx(int sizeInPixel, float[] ratios, int[] stages) {
		canvasSize = sizeInPixel;
		drawPetalsAsync(canvasSize, ratios, stages);
	}

	/**
	 * 异步更新五个花瓣
	 */
	public void drawPetalsAsync(final int size, final float[] ratios, final int[] stages) {
		// Taken before queuing, so a later call supersedes this one even if that call's render
		// finishes first.
		final int generation = drawGeneration.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If rendering runs out of memory, the catch below posts nothing and the view
					// keeps its current image.
					final Bitmap bitmap = renderPetals(size, ratios, stages);
					if(bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(generation == drawGeneration.get() && bitmap != null && !bitmap.isRecycled()) {
									setImageBitmap(bitmap);
								}
								
							}
						});
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
		});
	}

	/**
	 * Returns null instead of throwing on any Exception, and drawPetalsAsync skips a null result;
	 * ratios and stages need at least five entries.
	 */
	private Bitmap renderPetals(int size, float[] ratios, int[] stages) {
		try {
			Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.setDrawFilter(drawFilter);

			Bitmap nullPetalBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.user_flower_null);
			// Each later decode offers the previous petal bitmap for reuse; it has already been
			// drawn onto the canvas, so its pixels may be overwritten.
			Bitmap markSrcBitmap = decodeReusableBitmap(
					getContext(), getPetalDrawable(stages[0]), null);
			drawPetal(markSrcBitmap, ratios[0], canvas, size, nullPetalBitmap);
			// 72 = 360 / 5 degrees about the centre, placing the next petal one fifth of a turn
			// clockwise.
			canvas.rotate(72, size / 2, size / 2);

			markSrcBitmap = decodeReusableBitmap(
					getContext(), getPetalDrawable(stages[1]), markSrcBitmap);
			drawPetal(markSrcBitmap, ratios[1], canvas, size, nullPetalBitmap);
			canvas.rotate(72, size / 2, size / 2);

			markSrcBitmap = decodeReusableBitmap(
					getContext(), getPetalDrawable(stages[2]), markSrcBitmap);
			drawPetal(markSrcBitmap, ratios[2], canvas, size, nullPetalBitmap);
			canvas.rotate(72, size / 2, size / 2);

			markSrcBitmap = decodeReusableBitmap(
					getContext(), getPetalDrawable(stages[3]), markSrcBitmap);
			drawPetal(markSrcBitmap, ratios[3], canvas, size, nullPetalBitmap);
			canvas.rotate(72, size / 2, size / 2);

			markSrcBitmap = decodeReusableBitmap(
					getContext(), getPetalDrawable(stages[4]), markSrcBitmap);
			drawPetal(markSrcBitmap, ratios[4], canvas, size, nullPetalBitmap);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.parseColor("#B11B1B"));
			// A 3px-radius dot at the centre; the canvas has turned 288 degrees by now, but a
			// circle at the centre of rotation is not moved by it.
			canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getWidth() / 2.0f, 3, paint);

			// Freed after drawing because the canvas keeps its own pixels.
			markSrcBitmap.recycle();
			nullPetalBitmap.recycle();
			return canvasBitmap;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Stages 1 to 6 share the first drawable, and 7, 8 and 9 each have their own; any other stage
	 * gives the same unlit drawable used for ratio <= 0 petals.
	 */
	private int getPetalDrawable(int color) {
		if (color <= 6 && color > 0) {
			return R.drawable.user_flower_first;
		} else if (color == 7) {
			return R.drawable.user_flower_second;
		} else if (color == 8) {
			return R.drawable.user_flower_third;
		} else if (color == 9) {
			return R.drawable.user_flower_forth;
		} else {
			return R.drawable.user_flower_null;
		}
	}

	/**
	 * Places the petal in the upper-left quadrant with its lower-right corner offset pixels short
	 * of the centre. ratio <= 0 draws the unlit petal at subPetalScale whatever the stage, and
	 * ratio >= 1 draws the stage drawable unscaled. For 0 < ratio < 1 the stage drawable is
	 * scaled: 0.5 on a 40px petal in a 72px canvas gives 20px at 36-20-0.8 = 15.2.
	 */
	private void drawPetal(Bitmap petal, float ratio, Canvas canvas,
			int size, Bitmap nullPetalBitmap) {
		if(ratio <= 0) {
			Matrix matrixNull = new Matrix();
			matrixNull.postScale(subPetalScale, subPetalScale);
			Bitmap nullPetal = Bitmap.createBitmap(nullPetalBitmap, 0, 0,
					nullPetalBitmap.getWidth(), nullPetalBitmap.getHeight(), matrixNull, true);
			float x = (size / 2.0f) - nullPetal.getWidth() - offset;;
			float y = (size / 2.0f) - nullPetal.getHeight() - offset;;
			canvas.drawBitmap(nullPetal, x, y, null);
			nullPetal.recycle();
		}
		else if (ratio < 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			Bitmap ratioPetal = Bitmap.createBitmap(petal, 0, 0,
					petal.getWidth(), petal.getHeight(), matrix, true);
			float x = (size / 2.0f) - ratioPetal.getWidth() - offset;;
			float y = (size / 2.0f) - ratioPetal.getHeight() - offset;;
			canvas.drawBitmap(ratioPetal, x, y, null);
			ratioPetal.recycle();
		}
		else {
			float x = (size / 2.0f) - petal.getWidth() - offset;;
			float y = (size / 2.0f) - petal.getHeight() - offset;;
			canvas.drawBitmap(petal, x, y, null);
		}
	}

	/**
	 * Same two-pass decode as ViewSubPetal: bounds first for the reuse check, then the real decode
	 * into a mutable bitmap.
	 */
	public static Bitmap decodeReusableBitmap(Context context, int resId,
			Bitmap inBitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (canReuseBitmap(inBitmap, options)) {
				options.inBitmap = inBitmap;
			}
		}
		options.inJustDecodeBounds = false;
		return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Accepts only a live, mutable bitmap with inSampleSize exactly 1 and dimensions equal to the
	 * decoded bounds.
	 */
	private static boolean canReuseBitmap(final Bitmap bitmap,
			final BitmapFactory.Options options) {
		if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || options.inSampleSize != 1) {
			return false;
		}
		// This is the required size of the reusable bitmap.
		int width = (options.inSampleSize == 0 ? options.outWidth
				: options.outWidth / options.inSampleSize);
		int height = (options.inSampleSize == 0 ? options.outHeight
				: options.outHeight / options.inSampleSize);
		return bitmap.getWidth() == width && bitmap.getHeight() == height;
	}
}

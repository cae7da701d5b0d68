/*
 * Renders four petals into one square bitmap on a new background thread, then sets it as this
 * ImageView's image on the thread that built the view. Each petal goes into the upper-left
 * quadrant with its corner at the centre, and the canvas turns 90 degrees before the next, placing
 * petals at four quarter turns. A petal's drawable comes from its stage and its drawn size from
 * its ratio. A generation counter lets only the latest request's result show.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ViewSubPetal extends ImageView {

    /**
     * Gives the turn between petals in renderPetals, 360 / 4 = 90 degrees; ratios and stages need
     * at least four entries.
     */
    private static int petalCount = 4;
	/**
	 * Side of the rendered bitmap in pixels; the drawPetalsIn* methods overwrite it, so later
	 * drawPetals calls keep that size.
	 */
	private int canvasSize;
    /**
     * A Handler built without arguments uses the constructing thread's Looper, normally the main
     * thread, where setImageBitmap must run.
     */
    private Handler handler = new Handler();
    private int drawGeneration;

	public ViewSubPetal(Context context) {
		this(context, null);
	}

	public ViewSubPetal(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewSubPetal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default side is 28dp; a size at index 0 of the userPetal attributes overrides it.
		canvasSize = DensityUtil.dip2px(getContext(), 28);
        if(attrs != null) {
        	TypedArray array = context.obtainStyledAttributes(attrs,
            		R.styleable.userPetal);
            canvasSize = array.getDimensionPixelSize(0, canvasSize);
            array.recycle();
        }
	}

	/**
	 * 更新四个花瓣
	 *
	 * @param ratios
	 *            0 - 1.0f。花瓣只显示"朵儿"部分。如 0.3f 显示该颜色花瓣的 30%
	 *            ，0.5f 显示 50%...
	 * @param stages
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：空心花瓣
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
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：空心花瓣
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
	 *            图片阶段。1 - 6：第一阶段。7、8、9：后续阶段。其他：空心花瓣
	 */
	public void drawPetalsInPx(int sizeInPixel, float[] ratios, int[] stages) {
		canvasSize = sizeInPixel;
		drawPetalsAsync(canvasSize, ratios, stages);
	}

	/**
	 * 异步更新四个花瓣
	 */
	public void drawPetalsAsync(final int size, final float[] ratios, final int[] stages) {
		// Each call starts a new thread; with several calls in flight only the latest call sets
		// the image.
		final int generation = ++drawGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = renderPetals(size, ratios, stages);
				if(bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(generation == drawGeneration && bitmap != null && !bitmap.isRecycled()) {
								setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	private Bitmap renderPetals(int size, float[] ratios, int[] stages) {
		// A new ARGB_8888 bitmap is made for each render, so an image already on screen is never
		// drawn over.
		Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.drawColor(Color.TRANSPARENT);

		Bitmap nullPetalBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.sub_flower_null);
		// Each later decode offers the previous petal bitmap for reuse; that petal is already
		// copied onto the canvas, so overwriting its pixels cannot change the result.
		Bitmap markSrcBitmap = decodeReusableBitmap(
				getContext(), getPetalDrawable(stages[0]), null);
		drawPetal(markSrcBitmap, ratios[0], canvas, size, nullPetalBitmap);
		// The turn is about the centre, so the next petal lands in the previous quadrant turned 90
		// degrees clockwise.
		canvas.rotate(360 / petalCount, size / 2, size / 2);
		
		markSrcBitmap = decodeReusableBitmap(
				getContext(), getPetalDrawable(stages[1]), markSrcBitmap);
		drawPetal(markSrcBitmap, ratios[1], canvas, size, nullPetalBitmap);
		canvas.rotate(360 / petalCount, size / 2, size / 2);
		
		markSrcBitmap = decodeReusableBitmap(
				getContext(), getPetalDrawable(stages[2]), markSrcBitmap);
		drawPetal(markSrcBitmap, ratios[2], canvas, size, nullPetalBitmap);
		canvas.rotate(360 / petalCount, size / 2, size / 2);
		
		markSrcBitmap = decodeReusableBitmap(
				getContext(), getPetalDrawable(stages[3]), markSrcBitmap);
		drawPetal(markSrcBitmap, ratios[3], canvas, size, nullPetalBitmap);
		// The canvas keeps its own copy of the pixels, so the last petal bitmap can be freed once
		// drawn.
		markSrcBitmap.recycle();
		return canvasBitmap;
	}

	/**
	 * Draws into the upper-left quadrant with the bitmap's lower-right corner 0.5px short of the
	 * centre. ratio <= 0 draws the unlit petal unscaled, and ratio >= 1 draws the petal at full
	 * size. For 0 < ratio < 1 it draws a scaled copy: ratio 0.5 of a 40px petal on an 84px canvas
	 * is 20px, placed at 42-20-0.5 = 21.5.
	 */
	private void drawPetal(Bitmap petal, float ratio, Canvas canvas, int size, Bitmap nullPetalBitmap) {
		if(ratio <= 0) {
			float x = (size / 2.0f) - nullPetalBitmap.getWidth() - 0.5f;
			float y = (size / 2.0f) - nullPetalBitmap.getHeight() - 0.5f;
			canvas.drawBitmap(nullPetalBitmap, x, y, null);
		}
		else if(ratio < 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			Bitmap ratioPetal = Bitmap.createBitmap(petal, 0, 0,
					petal.getWidth(), petal.getHeight(), matrix, true);
			float x = (size / 2.0f) - ratioPetal.getWidth() - 0.5f;;
			float y = (size / 2.0f) - ratioPetal.getHeight() - 0.5f;
			canvas.drawBitmap(ratioPetal, x, y, null);
			// Only the temporary scaled copy is recycled; the source petal is still used by
			// renderPetals.
			ratioPetal.recycle();
		}
		else {
			float x = (size / 2.0f) - petal.getWidth() - 0.5f;;
			float y = (size / 2.0f) - petal.getHeight() - 0.5f;
			canvas.drawBitmap(petal, x, y, null);
		}
	}

	/**
	 * Decodes a resource as a mutable bitmap and hands inBitmap to the decoder only when
	 * canReuseBitmap accepts it. The first decode with inJustDecodeBounds only fills outWidth and
	 * outHeight, which that check needs.
	 */
	public static Bitmap decodeReusableBitmap(Context context, int resId,
			Bitmap inBitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A mutable result can pass the mutability check when it is offered for reuse on the next
		// call.
		options.inMutable = true;
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
		// inBitmap exists from Honeycomb on, so older versions always get a new bitmap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (canReuseBitmap(inBitmap, options)) {
				options.inBitmap = inBitmap;
			}
		}
		options.inJustDecodeBounds = false;
		return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Accepts only a live, mutable bitmap with inSampleSize exactly 1 whose width and height equal
	 * the bounds just decoded.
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

	/**
	 * Stages 1 to 6 share the first drawable, and 7, 8 and 9 each have their own; anything else,
	 * such as 0 or 10, gives the hollow petal.
	 */
	private int getPetalDrawable(int color) {
		if (color <= 6 && color > 0) {
			return R.drawable.flower_sub_first;
		} else if (color == 7) {
			return R.drawable.flower_sub_second;
		} else if (color == 8) {
			return R.drawable.flower_sub_third;
		} else if (color == 9) {
			return R.drawable.flower_sub_forth;
		}
		else {
			return R.drawable.flower_sub_hollow;
		}
	}
	
}

package com.elnoren.core.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Helpers for GL textures, whose sides must be powers of two.
 */
public class TextureUtil {

	/** The smallest power of two not below value (1 for values below 1). */
	public static int nextPowerOfTwo(int value) {
		int result = 1;
		while (result < value) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * Draws the view, laid out at width x height if it has no size yet, into the top-left corner
	 * of a textureWidth x textureHeight bitmap.
	 */
	public static Bitmap captureView(View view, int width, int height, int textureWidth, int textureHeight) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, textureWidth), Math.max(1, textureHeight), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}

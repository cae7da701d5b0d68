/*
 * ImageView that loads its picture from a URL and can keep a fixed width-to-height ratio. The
 * constructor reads the plain attributes width_height_ratio and ratio_reference. onMeasure then
 * derives one side from the other, and loadImage shows a placeholder before handing the URL to
 * ActivityUtils.loadImage.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.common.utils.LogUtils;
import com.gartetor.util.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片是由url生成并异步加载的ImageView
 */
public class AsyncImageView extends ImageView implements ImageLoadingListener {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Which measured side is kept while the other is derived. 0 is width, 1 is height.
	 */
	private int ratioReference;//0:width;1:height
	/**
	 * Width divided by height of the area inside the padding. 0 means no ratio, and measuring is
	 * left to ImageView.
	 */
	private float ratio;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read without a namespace. A value that does not parse is logged and becomes 0, which
		// turns the ratio off.
		String s = attrs.getAttributeValue(null, "width_height_ratio");
		if (s != null) {
			try {
				ratio = Float.parseFloat(s);
			} catch (NumberFormatException e) {
				ratio = 0f;
				LogUtils.e("width_height_ratio must be float:"+e.toString());
			}
		}
		// ratio_reference is read only when a ratio is set. A missing or unknown value falls back
		// to width.
		if (ratio != 0f) {
			s = attrs.getAttributeValue(null, "ratio_reference");
			if ("width".equalsIgnoreCase(s)) {
				ratioReference = 0;
			} else if ("height".equalsIgnoreCase(s)) {
				ratioReference = 1;
			} else {
				ratioReference = 0;
				LogUtils.e("ratio_reference must be width or heigth:ratio_reference=\""+s+'"');
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio == 0f) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and -1 for UNSPECIFIED. A
		// side with no known size therefore fails the "> 0" tests below.
		int width = getDefaultSize(-1, widthMeasureSpec);
		int height = getDefaultSize(-1, heightMeasureSpec);
		if (ratio != 0f) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			// Example: width 300, 10 padding on every side, ratio 1.4 gives height (280/1.4)+20 =
			// 220. If the width is unknown, the height branch is tried instead.
			if (ratioReference == 0 && width > 0) {
				height = (int)((width-paddingLeft-paddingRight) / ratio)+paddingTop+paddingBottom;
			} else if (height > 0) {
				width = (int)((height-paddingTop-paddingBottom) * ratio)+paddingLeft+paddingRight;
			}
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setImageUrl(String src) {
		loadImage(src,0);
	}

	/**
	 * Shows loadingImage at once, or clears the bitmap when it is 0. Any exception from building
	 * options or loading is caught and logged.
	 */
	public void loadImage(String src, int loadingImage) {
		if (loadingImage != 0) {
			setImageResource(loadingImage);
		} else {
			setImageBitmap(null);
		}
		try {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565);
			if (loadingImage != 0) {
				builder.showStubImage(loadingImage)
				.showImageForEmptyUri(loadingImage)
				.showImageOnFail(loadingImage);
			}
			builder.build();
			ActivityUtils.loadImage(getContext(), src, this,loadingImage);
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
}

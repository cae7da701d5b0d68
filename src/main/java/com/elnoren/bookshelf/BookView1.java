/*
 * BookView variant for list rows: once inflated it finds its author label and info container by
 * resource name, shows the cover or the fallback bitmap with the author for a bound book, and
 * places download progress in the info container using its own layout. Rows alternate background
 * by the parity of the value given to onProgressReset.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.document.Book;

public class BookView1 extends BookView {
	
	private TextView authorView;
	private ViewGroup infoContainer;//下载等信息的容器
	/**
	 * Kept from the constructor because every resource id here is resolved by name at runtime
	 * through ResourceUtil.
	 */
	private Context context2;

	public BookView1(Context context, AttributeSet as, int style) {
		super(context, as, style);
		context2 = context;
	}

	public BookView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;
	}

	public BookView1(Context context) {
		super(context);
		context2 = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children exist; bindBook and getProcessContainer rely on these
		// fields, so they must not be used before inflation finishes.
		authorView = (TextView) ViewFinder.findView(this, ResourceUtil.getResourceId(context2, "id", "author"));
		infoContainer = (ViewGroup) ViewFinder.findView(this, ResourceUtil.getResourceId(context2, "id", "info"));
	}
	
	@Override
	public void bindBook(Book book, Bitmap coverBitmap, Bitmap defaultBitmap) {
		Log.i(tag, "change out info in book view 1");
		if (coverBitmap != null) {
			coverImage.setImageBitmap(coverBitmap);
		} else {
			coverImage.setImageBitmap(defaultBitmap);
		}
		authorView.setText(book.author);
	}

	@Override
	protected int getProcessLayoutId() {
		return ResourceUtil.getResourceId(context2, "layout", "book_dl_process1");
	}

	@Override
	protected ViewGroup getProcessContainer() {
		return infoContainer;
	}

	@Override
	public void onProgressReset(int type) {
		super.onProgressReset(type);
		// Even values get list_bg1 and odd values list_bg0, e.g. 4 gives list_bg1 and 7 gives
		// list_bg0.
		if ((type & 1) == 0) {
			setBackgroundResource(ResourceUtil.getResourceId(context2, "drawable", "list_bg1"));
		} else {
			setBackgroundResource(ResourceUtil.getResourceId(context2, "drawable", "list_bg0"));
			
		}
	}
	
	@Override
	public void resetLoadingState() {
		super.resetLoadingState();
	}
}

/*
 * Caches decoded book cover bitmaps in memory, keyed by ssid, and fills misses from cover files on
 * disk. Both lookups are synchronized on the cache, so a miss decodes the file while holding the
 * lock and stores the bitmap for later calls. An OutOfMemoryError during decoding is logged, and
 * null is returned without caching anything.
 */
package com.elnoren;

import android.graphics.Bitmap;
import android.util.Log;

import com.elnoren.core.util.MemoryLruCache;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileLocator;
import com.elnoren.util.ViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

@NBSInstrumented
public class CoverBitmapCache extends MemoryLruCache<String, Bitmap> {
	public CoverBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public synchronized Bitmap get(String ssid) {
		Bitmap bitmap = super.get(ssid);
		if (bitmap == null) {
			File coverFile = BookFileLocator.getCoverFile(ssid);
			if (coverFile != null && coverFile.exists()) {
				try {
					bitmap = NBSBitmapFactoryInstrumentation.decodeFile(coverFile.getAbsolutePath());
					put(ssid, bitmap);
				} catch (OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Tries the locator's cover file first and falls back to the one derived from book.bookPath,
	 * caching the result under book.ssid. It calls super.get so the overridden get does not repeat
	 * the disk lookup.
	 */
	public synchronized Bitmap getCoverByBook(Book book) {
		if (book == null) {
			return null;
		}
		Bitmap bitmap = null;
		String ssid = book.ssid;
		bitmap = super.get(ssid);
		if (bitmap == null) {
			File coverFile = BookFileLocator.getCoverFile(ssid);
			if ((coverFile == null || !coverFile.exists())
					&& book.bookPath != null) {
				coverFile = ViewUtils.getBookCoverFile(book.bookPath);
			}
			if (coverFile != null && coverFile.exists()) {
				try {
					bitmap = NBSBitmapFactoryInstrumentation.decodeFile(coverFile.getAbsolutePath());
					put(ssid, bitmap);
				} catch (OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}
			}
		}
		return bitmap;
	}
}

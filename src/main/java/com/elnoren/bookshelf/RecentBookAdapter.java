/*
 * Shows a short row of recently read books as BookView items, at most four of them. The adapter
 * keeps its own list, filled by setBooks, and gives each item a width and height from resource
 * arrays by position. Binding looks up a cached or on-disk cover, decodes a default cover every
 * time, and passes both, plus the listener and cover cache, to the BookView.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.callback.BookActionListener;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近阅读适配器
 *
 */
@NBSInstrumented
public class RecentBookAdapter extends BaseAdapter {

    /**
     * Filled by field injection after the constructor runs; bindView reads and fills it, keyed by
     * ssid.
     */
    @Inject
    private CoverBitmapCache CACHE;
    private LayoutInflater inflater;
    private Context context;
    private List<Book> books;

    private int[] widths;
    private int[] heights;

    private BookActionListener eventListener;

    @Inject
    public RecentBookAdapter(Context context) {
        this.context = context;
        this.books = new ArrayList<Book>();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Values are in dp and indexed by position, so each array needs an entry for every
        // position getCount can return, up to four.
        widths = context.getResources().getIntArray(R.array.recentViewWidths);
        heights = context.getResources().getIntArray(R.array.recentViewHeights);
    }

    public void setBooks(List<Book> newBooks) {
        // Entries are copied into the adapter's own list, so later changes to newBooks are not
        // seen until setBooks is called again.
        books.clear();
        books.addAll(newBooks);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Books beyond the first four are kept in the list but never shown.
        return books.size() <= 4 ? books.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.book_list, null);
        }
        // Layout params are set on every call because a recycled view may have been sized for
        // another position.
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(context, widths[position]),
                DensityUtil.dp2px(context, heights[position])));
        bindView(view, context, position);
        return view;
    }

    public void bindView(View view, Context context, int position) {
        // The book_list layout root has to be a BookView for this cast to hold.
        BookView book = (BookView) view;
        Book bookItem = books.get(position);
        // Each bound book is marked completed with 1 before it reaches the view.
        bookItem.setCompleted(1);
        book.setEventAdapter(eventListener);
        Bitmap coverBitmap = CACHE.get(bookItem.ssid);
        // The memory cache is checked first, then the cover file on disk; a decoded file is cached
        // so the next bind skips the disk read.
        if (coverBitmap == null) {
            String coverPath = CachePaths.getOpdsCoverPath(bookItem.getSsid());
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                coverBitmap = BitmapUtil.decodeFile(coverPath);
                if (coverBitmap != null) {
                    CACHE.put(bookItem.ssid, coverBitmap);
                }
            }
        }
        String[] covers = context.getResources().getStringArray(
                R.array.default_book_covers);
        // The default cover is picked the same way as in BookShelfAdapter2: the absolute hash
        // modulo the number of names.
        String picName = covers[Math.abs(bookItem.hashCode()) % covers.length];
        int coverResId = ResourceUtil.getDrawableId(this.context, picName);
        Bitmap defaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(),
                coverResId);
        book.bindBook(bookItem, coverBitmap, defaultBitmap);
        book.onProgressReset(position);
        book.clearBook();
        book.setBook(bookItem);
        book.setOnClickListener(book);
        book.setCoverCacheContainer(CACHE);
        book.refreshState();
    }

    public void setListener(BookActionListener listener) {
        this.eventListener = listener;
    }
}

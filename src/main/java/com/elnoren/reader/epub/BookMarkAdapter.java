/*
 * Feeds a RecyclerView with one row per bookmark, showing the bookmark content, the title of its
 * catalog entry and its note count. Row colours follow the reader theme, which is read through the
 * BookMarkListener on every bind. A row click hands the bookmark back to that same listener. The
 * listener also supplies the catalog entry and the note count, so setListener must run before the
 * first bind.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy. A null list is allowed and reports zero rows.
     */
    private List<BookMarks> bookMarks = new ArrayList<>();

    public BookMarkAdapter(List<BookMarks> marks) {
        this.bookMarks = marks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        return new BookMarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_epub_bookmark_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        BookMarkViewHolder viewHolder = (BookMarkViewHolder) holder;
        BookMarks mark = bookMarks.get(position);
        Context context = viewHolder.itemView.getContext();
        // Theme value 3 selects the night text colours. For the divider, values 2 and 3 both
        // select the night colour.
        int theme = listener.getReaderContext().getRenderer().getTheme();
        if(theme == 3){
            viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
            viewHolder.fileView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
            viewHolder.pageNoView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
        }else{
            viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
            viewHolder.fileView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            viewHolder.pageNoView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
        }

        if(theme == 3 || theme == 2){
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color_night));
        }else{
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color));

        }
        viewHolder.contentView.setText(mark.getContent());
        // The count is appended only when positive: 4 notes show 4, while 0 leaves the text
        // without digits.
        int noteCount = listener.countNotes(mark);
        String pageNo = "";
        if(noteCount >0){
            pageNo += noteCount;
        }
        viewHolder.pageNoView.setText(pageNo);
        // With no catalog entry the title is null, and the TextView is given null, which it shows
        // as empty.
        Catalog catalog = listener.getCatalog(mark);
        String title = catalog != null ? catalog.title : null;

        viewHolder.fileView.setText(title);
        // The click reads the bookmark at the position captured at bind time and skips the
        // callback when no listener is set.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onBookMarkClick(bookMarks.get(position));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == bookMarks ? 0 : bookMarks.size();
    }

    /**
     * No bounds check is made; an invalid index throws as List.get does.
     */
    public BookMarks getBookMark(int index) {
        return bookMarks.get(index);
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    static class BookMarkViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView pageNoView;
        TextView fileView;
        /**
         * Redeclares itemView alongside the base class field and points it at the same view.
         */
        View itemView;
        ImageView divider;

        public BookMarkViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentView = itemView.findViewById(R.id.tv_content);
            pageNoView = itemView.findViewById(R.id.tv_pageNo);
            fileView = itemView.findViewById(R.id.tv_fileId);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private BookMarkListener listener;

    public void setListener(BookMarkListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies what the adapter cannot compute itself: click handling, the catalog entry and note
     * count for each bookmark, and the reader context that holds the theme.
     */
    public interface BookMarkListener {
        void onBookMarkClick(BookMarks bookMark);

        Catalog getCatalog(BookMarks bookMark);

        int countNotes(BookMarks bookMark);

        ReaderContext getReaderContext();
    }
}

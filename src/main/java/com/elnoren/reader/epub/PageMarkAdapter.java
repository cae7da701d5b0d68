/*
 * Lists a book's page marks with excerpt, creation time, chapter heading, page number and any
 * attached note. Binding a row first colors it by theme and fills text from the PageMark. It then
 * asks CReader to load the note for the mark and shows that note from the callback. Page number
 * and chapter come from the listener, through a BookMarks built from the mark's file id, content
 * id and offset. A single shared click listener serves both the row and its note area, finding the
 * mark through the position stored in each view's tag. The listener must be set before binding,
 * since bind reads the theme from it.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.util.ContentFormatter;
import com.elnoren.reader.util.CommonUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PageMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set in the constructor; getItemCount calls size on it, so it must not be null.
     */
    private List<PageMark> marks;
    private PageMarkListener listener;

    public PageMarkAdapter(List<PageMark> marks) {
        this.marks = marks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageMarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_epub_dash_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final PageMarkViewHolder h = (PageMarkViewHolder) holder;
        // With an empty list no text is set, but the row still receives its click listener and tag
        // at the end of bind.
        if (!com.elnoren.reader.util.CollectionUtils.isEmpty(marks)) {
            Context context = h.root.getContext();
            int theme = listener.getReaderContext().getRenderer().getTheme();
            // theme 3 is the night theme
            if (theme == 3) {
                h.contentView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                h.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                h.noteView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                h.markTitleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                h.timeView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
            } else {
                h.contentView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
                h.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_color_333333));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                h.noteView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                h.markTitleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                h.timeView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            }

            // themes 2 and 3 use the dark divider
            if (theme == 3 || theme == 2) {
                h.dividerView.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color_night));
            } else {
                h.dividerView.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_dash_divider_color));
            }

            final PageMark mark = marks.get(position);

            String content = mark.getContent();
            if (!TextUtils.isEmpty(content)) {
                h.contentView.setVisibility(View.VISIBLE);
                h.contentView.setText(ContentFormatter.format(content));
            } else {
                // INVISIBLE keeps the excerpt's space in the layout, unlike the GONE used for the
                // other optional fields.
                h.contentView.setVisibility(View.INVISIBLE);
            }
            // The chapter heading, note and note title start hidden. The rules below show the
            // heading, and the note callback shows the note, so a recycled row does not keep old
            // content.
            h.chapterView.setVisibility(View.GONE);
            h.noteLayout.setVisibility(View.GONE);
            h.markTitleView.setVisibility(View.GONE);
            h.timeView.setText(CommonUtil.formatDateTime(mark.getCreateTime()));

            // This bookmark carries only the location fields the listener needs to look up the
            // page number and the chapter.
            BookMarks bookmark = new BookMarks();
            bookmark.setFileId(mark.getFileId());
            bookmark.setContentId(mark.getContentId());
            bookmark.setOffset(mark.getOffset());


            // The context is cast to Activity, so rows must be inflated from an Activity context
            // or this cast throws.
            CReader.get().loadNote((Activity) context, null, mark, new MarkNoteListener() {
                @Override
                public void onNoteSelected(MarkNote note) {
                    // A null note hides the note area. A note with empty content leaves the area
                    // hidden, as bind already set it.
                    if (note != null) {
                        if (!TextUtils.isEmpty(note.getContent())) {
                            // The position tag lets the shared click listener find this mark when
                            // the note area is tapped.
                            h.noteLayout.setTag(position);
                            h.noteLayout.setOnClickListener(clickListener);
                            h.noteLayout.setVisibility(View.VISIBLE);
                            h.noteView.setText(ContentFormatter.format(note.getContent()));
                        }
                        if (!TextUtils.isEmpty(note.getTitle())) {
                            h.markTitleView.setVisibility(View.VISIBLE);
                            h.markTitleView.setText(ContentFormatter.format(note.getTitle()));
                        } else {
                            h.markTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        h.noteLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNotesLoaded(List<MarkNote> notes) {

                }
            });

            // The value from countMarks is shown as the page number; zero or less leaves the field
            // blank.
            int bookmarkPageIndex = listener.countMarks(bookmark);
            String pageBookmark = bookmarkPageIndex > 0 ? bookmarkPageIndex + "" : "";
            Catalog catalog = listener.findCatalog(bookmark);
            // With no matching catalog entry the heading text is set to null.
            String title = catalog != null ? catalog.title : null;
            h.chapterView.setText(title);
            h.pageNumberView.setText(pageBookmark);

            // A heading is shown on the first row and wherever the file id differs from the
            // previous row's, so consecutive marks in one file share a heading. For file ids 1, 1,
            // 2, headings appear on rows 0 and 2.
            if (position == 0) {
                h.chapterView.setVisibility(View.VISIBLE);
            } else if (position <= marks.size() - 1) {
                h.chapterView.setVisibility(marks.get(position - 1).getFileId() == mark.getFileId() ? View.GONE : View.VISIBLE);
            }

        }
        // The row and the note area both use clickListener; the tag set next tells it which mark
        // was tapped.
        h.root.setOnClickListener(clickListener);
        h.root.setTag(position);
    }

    /**
     * Reads an Integer position from the tapped view's tag, so every view given this listener must
     * carry one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) {
                // The note layout is a RelativeLayout and the row root is not, so its type tells
                // the two click targets apart. A RelativeLayout click sends a rebuilt bookmark to
                // the note handler; any other click opens the mark.
                if (!(v instanceof RelativeLayout)) {
                    int i = (Integer) v.getTag();
                    listener.onMarkClick(marks.get(i));
                } else {
                    int i = (Integer) v.getTag();
                    PageMark mark = marks.get(i);
                    // Rebuilt from the same three location fields that bind uses for its lookups.
                    BookMarks bookmark = new BookMarks();
                    bookmark.setOffset(mark.getOffset());
                    bookmark.setContentId(mark.getContentId());
                    bookmark.setFileId(mark.getFileId());
                    listener.onMarkNoteClick(bookmark);
                }

            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Throws for a position outside the list.
     */
    public PageMark getPageMark(int pos) {
        return marks.get(pos);
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    static class PageMarkViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView chapterView;
        private TextView contentView;
        private TextView pageNumberView;
        private TextView noteView;
        private RelativeLayout noteLayout;
        private TextView timeView;
        private ImageView dividerView;
        private TextView markTitleView;

        public PageMarkViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            chapterView = root.findViewById(R.id.tv_fileId);
            contentView = root.findViewById(R.id.tv_content);
            pageNumberView = root.findViewById(R.id.tv_pageNo);
            noteView = root.findViewById(R.id.tv_mark_note);
            noteLayout = root.findViewById(R.id.markNoteLayout);
            timeView = root.findViewById(R.id.tv_create_time);
            dividerView = root.findViewById(R.id.divider);
            markTitleView = root.findViewById(R.id.tv_mark_title);
        }
    }

    public void setListener(PageMarkListener listener) {
        this.listener = listener;
    }

    /**
     * bind displays countMarks as the row's page number and findCatalog's title as its chapter
     * heading.
     */
    public interface PageMarkListener {

        ReaderContext getReaderContext();

        void onMarkClick(PageMark mark);

        int countMarks(BookMarks bookmark);

        Catalog findCatalog(BookMarks bookmark);

        void onMarkNoteClick(BookMarks highlight);
    }
}

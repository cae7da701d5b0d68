/*
 * Shows a book's table of contents in a RecyclerView, one row per Catalog entry. Each row indents
 * its title by nesting level and colors its title and page number by two things: the night theme,
 * and whether the entry matches the listener's current catalog. Each row also shows the entry's
 * absolute page number, taken from the ReaderContext. The listener supplies the reader context and
 * current entry and receives row taps, so setListener must be called before any row is bound.
 * setCatalogs only swaps the list reference and does not notify the view.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.DeviceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Catalog> catalogs;
    private CatalogListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CatalogViewHolder h = (CatalogViewHolder) holder;

        final Catalog catalog = getCatalog(position);
        Context context = h.root.getContext();
        // theme 3 is the night theme
        if (listener.getReaderContext().getRenderer().getTheme() == 3) {
            if (isSelected(catalog)) {
                h.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_selected_night));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_selected_night));
            } else {
                h.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
            }
        } else {
            if (isSelected(catalog)) {
                h.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_selected));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_selected));
            } else {
                h.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
                h.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            }
        }
        // Indent grows by 10 dp per level: level 0 gets no padding, and level 2 gets twice the
        // pixel value of 10 dp.
        int padding = 0;
        for (int i = 0; i < catalog.level; i++) {
            padding += DeviceUtil.dpToPx(holder.itemView.getContext(), 10);
        }
        h.titleView.setPadding(padding, 0, 0, 0);
        h.titleView.setText(CollectionUtils.cleanText(catalog.title));
        // getBookmarkPageIndex returns 0 when the book is not paginated or the bookmark has no
        // page, and the text is then left blank instead of showing 0.
        int pageIndex = listener.getReaderContext().getBookmarkPageIndex(catalog.bookmark);
        h.pageNumberView.setText(pageIndex > 0 ? pageIndex + "" : "");

        // A new click listener is set on every bind, so a recycled row opens the catalog entry it
        // now shows.
        h.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Instrumentation enter and exit calls bracket the actual handler.
                NBSActionInstrumentation.onClickEventEnter(view, this);
                listener.onCatalogClick(catalog);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public Catalog getCatalog(int position) {
        return catalogs.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before setCatalogs is first called, counts as an empty table.
        return catalogs == null ? 0 : catalogs.size();
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    /**
     * Entries match only on both index and level; a null current catalog selects nothing.
     */
    private boolean isSelected(Catalog catalog) {
        Catalog current = listener.getCurrentCatalog();
        return current != null && current.index == catalog.index && current.level == catalog.level;
    }

    static class CatalogViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;
        TextView pageNumberView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleView = itemView.findViewById(R.id.tv_catalog);
            pageNumberView = itemView.findViewById(R.id.tv_page_number);
        }
    }

    public void setListener(CatalogListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the adapter depends on for theme, page numbers, the selected entry and navigation.
     */
    public interface CatalogListener {
        ReaderContext getReaderContext();

        Catalog getCurrentCatalog();

        void onCatalogClick(Catalog catalog);
    }
}

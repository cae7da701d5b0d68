/*
 * A table-of-contents panel: a vertical RecyclerView of BookAnnotation entries set by
 * updateCatalog, whose taps go to the shared menu listener. The highlight is stored on the items
 * themselves through setLocked. highlightCatalog rewrites those flags, scrolls to the match and
 * refreshes the list, and CatalogViewHolder reads the flag back when binding. In each entry, the
 * alpha value serves as the page type and the line width as the page number.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookAnnotation;
import com.elnoren.reader.pdz.bean.Catalog2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/*
  目录列表
 */
public class BookCatalogView extends RelativeLayout implements BaseRecyclerAdapter.ItemClickListener {

    private CatalogAdapter adapter;
    private RecyclerView catalogList;
    private LinearLayoutManager layoutManager;

    /**
     * Null until setListener is called; row taps are dropped while it is null.
     */
    private BookMenuView.MenuItemClickListener listener;

    public BookCatalogView(Context context) {
        super(context);
    }

    public BookCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListener();
    }

    private void initViews() {
        catalogList = (RecyclerView) findViewById(R.id.rv_read_catalog);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        catalogList.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(R.color.lib_reader_color_pdz_item_divider, 1);
        catalogList.addItemDecoration(divider);
        adapter = new CatalogAdapter(getContext());
        catalogList.setAdapter(adapter);
    }

    private void bindListener() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onAnnotationClick(adapter.getItems().get(position));
        }
    }

    /**
     * Rewrites the locked flag on every entry, which clears any earlier highlight. For page type
     * 6, an entry matches when its type is equal and pageIndex lies in [its page number, the next
     * entry's page number). With entries at 10 and 25, page 17 matches the first one. In this
     * branch the last entry is never matched. For other types, every entry of that type is locked
     * and the index of the last one is returned. Returns -1 when the list is null or nothing
     * matches.
     */
    private int findCatalogIndex(int pageType, int pageIndex) {
        int catalogIndex = -1;
        List<BookAnnotation> catalogs = adapter.getItems();
        if (catalogs == null) return catalogIndex;
        for (int i = 0; i < catalogs.size(); i++) {
            BookAnnotation item = catalogs.get(i);
            int itemPgType = item.getAlpha();
            int itemPgIndex = item.getLineWidth();
            if (pageType == 6) {
                if (i >= (catalogs.size() - 1)) {
                    item.setLocked(false);
                    continue;
                }
                int nextPgIndex = catalogs.get(i + 1).getLineWidth();
                if (pageIndex >= itemPgIndex &&
                        pageIndex < nextPgIndex &&
                        pageType == itemPgType) {
                    catalogIndex = i;
                    item.setLocked(true);
                } else {
                    item.setLocked(false);
                }
            } else {
                if (pageType == itemPgType) {
                    item.setLocked(true);
                    catalogIndex = i;
                } else {
                    item.setLocked(false);
                }
            }
        }
        return catalogIndex;
    }

    public void updateCatalog(Catalog2 catalog2) {
        adapter.setItems(catalog2.bookmarks);
    }

    public void highlightCatalog(int pageType, int pageIndex) {
        int pageTypeIndex = findCatalogIndex(pageType, pageIndex);
        if (pageTypeIndex != -1) {
            // Puts the matched entry at the top of the list with no offset; the full refresh
            // redraws the changed highlight colours.
            layoutManager.scrollToPositionWithOffset(pageTypeIndex, 0);
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(BookMenuView.MenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates catalog rows and binds each annotation by position.
     */
    class CatalogAdapter extends BaseRecyclerAdapter<BookAnnotation> {

        private Context context;

        public CatalogAdapter(Context context) {
            this.context = context;
        }

        @Override
        protected BaseViewHolder<BookAnnotation> newHolder(@NonNull ViewGroup parent, int viewType) {
            return new CatalogViewHolder(LayoutInflater.from(context).inflate(R.layout.lib_reader_pdz_item_book_catalog, parent, false));
        }

        @Override
        protected void fillHolder(@NonNull BaseViewHolder<BookAnnotation> holder, int position) {
            BookAnnotation cat = getItems().get(position);
            holder.bindItem(cat);
        }
    }


    @NBSInstrumented
    class CatalogViewHolder extends BaseViewHolder<BookAnnotation> {


        private TextView titleView, pageNumView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_title);
            pageNumView = (TextView) itemView.findViewById(R.id.tv_catalog_page_num);
        }

        @Override
        protected void setupViews() {

        }

        @Override
        public void setItemClickListener(BaseRecyclerAdapter.ItemClickListener clickListener) {

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * The indent is two spaces per font-size level, so level 2 gives four spaces. The selected
         * colour follows the locked flag. The page number is shown only for type 6. Other rows use
         * INVISIBLE rather than GONE, so that they keep their space.
         */
        @Override
        public void bindItem(BookAnnotation data) {
            String indent = indent(data.getFontSize());
            titleView.setText(indent + data.getSummary());
            Resources resource = BookCatalogView.this.getContext().getResources();
            int color = data.isLocked() ? R.color.lib_reader_color_pdz_item_text_selected :
                    R.color.lib_reader_color_pdz_item_text_normal;
            titleView.setTextColor(resource.getColor(color));

            boolean visible = data.getAlpha() == 6;
            pageNumView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            pageNumView.setText(String.valueOf(data.getLineWidth()));
            pageNumView.setTextColor(resource.getColor(color));
        }

        private String indent(int count) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < count; index++) {
                builder.append("  ");
            }
            return builder.toString();
        }
    }
}

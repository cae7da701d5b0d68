/*
 * Shows a grid whose first rows are full-width header views, ahead of the items of the adapter set
 * on it. The grid keeps its headers in one list and hands that same list to the wrapper adapter,
 * so header changes reach the wrapper once it is notified. Each header takes as many positions as
 * the grid has columns: the first position holds the header's container and the rest are invisible
 * fillers. onMeasure passes the measured column count to the wrapper. The wrapped adapter's items
 * follow with their positions shifted back by headers × columns.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items, each header as wide as the grid. The adapter set
 * on it is wrapped (createHeaderAdapter / wrapAdapter) so that the first rows are the headers;
 * a header fills the first column of its row and the other columns of that row stay empty.
 */
public class HeaderGridView extends GridView {

    /** A header view, the data it stands for, and whether it can be selected. */
    public static class HeaderViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * Passed by reference to each HeaderViewGridAdapter built by wrapAdapter, so adding or
     * removing here changes the wrapper's counts as soon as it is notified.
     */
    protected ArrayList<HeaderViewInfo> headerViewInfos = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /** Adds a header; call before setAdapter, so that the adapter is wrapped. */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderViewInfo info = new HeaderViewInfo();
        // The header sits in a FullWidthFixedViewLayout so it is measured across the grid's whole
        // content width, not the width of one column.
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);
        // A grid whose adapter was set while it had no headers holds the plain adapter, so nothing
        // is notified here and the header shows only after a later setAdapter.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View v) {
        // Matches by identity against the view given to addHeaderView, not its container, and
        // removes only the first match.
        for (int i = 0; i < headerViewInfos.size(); i++) {
            if (headerViewInfos.get(i).view == v) {
                headerViewInfos.remove(i);
                ListAdapter adapter = getAdapter();
                if (adapter instanceof HeaderViewGridAdapter) {
                    ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no header, or a null adapter, the adapter is set as is, so getAdapter returns it
        // unwrapped and later header changes never reach it.
        if (headerViewInfos.size() > 0 && adapter != null) {
            HeaderViewGridAdapter wrapper = createHeaderAdapter(adapter);
            int columns = getNumColumns();
            // A count of 1 or less leaves the wrapper at its default of one column; onMeasure sets
            // the real count once the grid has measured.
            if (columns > 1) {
                wrapper.setNumColumns(columns);
            }
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Wraps the adapter so that the headers come first; subclasses give their own wrapper. */
    protected HeaderViewGridAdapter createHeaderAdapter(ListAdapter adapter) {
        return wrapAdapter(adapter);
    }

    protected HeaderViewGridAdapter wrapAdapter(ListAdapter adapter) {
        return new HeaderViewGridAdapter(headerViewInfos, adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After measuring, the grid's column count is known; if it changed, e.g. from 1 to 3, two
        // headers grow from 2 to 6 positions and the wrapper notifies its observers.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /** Holds a header and measures it as wide as the grid's content. */
    public class FullWidthFixedViewLayout extends FrameLayout {

        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its side padding, e.g. 1080 with 16 on each side
            // gives 1048; the spec's mode is kept. Before the grid has a width this is 0 or less
            // and the incoming spec is used.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The adapter the grid shows: a row per header, then the wrapped adapter's items. */
    public static class HeaderViewGridAdapter implements WrapperListAdapter, Filterable {

        /**
         * Observers registered on the wrapper hear header and column changes from here, and, being
         * registered on the wrapped adapter too, its data changes as well.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private final ListAdapter adapter;
        private final ArrayList<HeaderViewInfo> headerViewInfos;
        private final boolean isFilterable;
        /**
         * Starts at one column so position arithmetic works before the first measure.
         */
        private int numColumns = 1;

        public HeaderViewGridAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter adapter) {
            this.adapter = adapter;
            this.isFilterable = adapter instanceof Filterable;
            // Given null, the wrapper gets its own empty list, shared with no grid.
            this.headerViewInfos = headerViewInfos != null ? headerViewInfos : new ArrayList<HeaderViewInfo>();
        }

        public int getHeadersCount() {
            return headerViewInfos.size();
        }

        public void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                return;
            }
            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        /**
         * Example: 2 headers in 3 columns take positions 0 to 5, header 0 at 0, header 1 at 3,
         * fillers at 1, 2, 4 and 5.
         */
        private int headerPositions() {
            return getHeadersCount() * numColumns;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are neither headers nor items.
            return (adapter == null || adapter.isEmpty()) && getHeadersCount() == 0;
        }

        @Override
        public int getCount() {
            return headerPositions() + (adapter != null ? adapter.getCount() : 0);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = headerPositions();
            if (position < headers) {
                // Only a header's first cell can be enabled, and only if it is selectable;
                // position 4 with 3 columns gives 4 % 3 = 1, a filler, so false.
                return position % numColumns == 0 && headerViewInfos.get(position / numColumns).isSelectable;
            }
            // With 6 header positions, grid position 7 is item 1 of the wrapped adapter; positions
            // past its count are disabled.
            int adjusted = position - headers;
            return adapter != null && adjusted < adapter.getCount() && adapter.isEnabled(adjusted);
        }

        @Override
        public Object getItem(int position) {
            int headers = headerPositions();
            if (position < headers) {
                // A header cell answers the data given with addHeaderView; fillers and positions
                // past the end answer null.
                return position % numColumns == 0 ? headerViewInfos.get(position / numColumns).data : null;
            }
            int adjusted = position - headers;
            return adapter != null && adjusted < adapter.getCount() ? adapter.getItem(adjusted) : null;
        }

        @Override
        public long getItemId(int position) {
            int headers = headerPositions();
            if (adapter != null && position >= headers) {
                int adjusted = position - headers;
                if (adjusted < adapter.getCount()) {
                    return adapter.getItemId(adjusted);
                }
            }
            // Header positions, fillers and positions past the end all answer -1.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerPositions();
            if (position < headers) {
                ViewGroup header = headerViewInfos.get(position / numColumns).viewContainer;
                if (position % numColumns == 0) {
                    return header;
                }
                // A filler reuses convertView when given one; it stays INVISIBLE so it still takes
                // space, and takes the header's current height as its minimum so the row's other
                // cells line up with the header.
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            // Every position past the header rows goes to the wrapped adapter, shifted back by the
            // header positions.
            return adapter.getView(position - headers, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerPositions();
            if (position < headers) {
                // Header containers get IGNORE so the grid never recycles them; fillers get the
                // extra last type, so a convertView handed over for a filler comes from recycled
                // fillers.
                return position % numColumns == 0 ? AdapterViewTypes.IGNORE : getViewTypeCount() - 1;
            }
            return adapter != null ? adapter.getItemViewType(position - headers) : AdapterViewTypes.IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            // One type more than the wrapped adapter has, reserved for fillers.
            return (adapter != null ? adapter.getViewTypeCount() : 1) + 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both means one observer hears changes from either the wrapper or the
            // wrapped adapter.
            dataSetObservable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Filter getFilter() {
            // Whether the wrapped adapter is Filterable is checked once at construction; otherwise
            // there is no filter.
            return isFilterable ? ((Filterable) adapter).getFilter() : null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }

        private static final class AdapterViewTypes {
            static final int IGNORE = android.widget.AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
    }
}

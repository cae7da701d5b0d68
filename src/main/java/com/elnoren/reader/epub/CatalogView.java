/*
 * A frame view that shows the book's table of contents as a vertical list and highlights the entry
 * for the reading position. The host must call setCatalogViewCallback before loadCatalog or
 * selectCurrentCatalog, because the list reads reader state through that callback and reports taps
 * back to it. loadCatalog copies the catalog list from the reader layout into the adapter, and
 * selectCurrentCatalog works out which entry matches the last bookmark. Both end with
 * refreshCatalog, which posts the redraw for later while the RecyclerView is in a layout pass.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;

public class CatalogView extends FrameLayout {

    /**
     * Entry matching the last bookmark; null until selectCurrentCatalog runs. The adapter reads it
     * through getCurrentCatalog.
     */
    private Catalog currentCatalog;

    public interface CatalogCallback {
        ReaderContext getReaderState();
        void setCurrentCatalog(Catalog catalog);
    }

    /**
     * Forwards adapter requests to the host callback, so catalogCallback must be set before rows
     * bind or taps arrive.
     */
    private CatalogAdapter.CatalogListener adapterCallback = new CatalogAdapter.CatalogListener() {
        @Override
        public ReaderContext getReaderContext() {
            return catalogCallback.getReaderState();
        }

        @Override
        public void onCatalogClick(Catalog catalog) {
            catalogCallback.setCurrentCatalog(catalog);
        }

        @Override
        public Catalog getCurrentCatalog() {
            return currentCatalog;
        }
    };

    private ObjectCallback settingsListener = new ObjectCallback() {
        @Override
        public void onObject(ReaderSettings settings) {
            // RecyclerView forbids notifying the adapter during a layout pass, so the redraw is
            // queued with post to run after it.
            if (recyclerView.isComputingLayout()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private CatalogAdapter adapter;
    private RecyclerView recyclerView;
    private CatalogCallback catalogCallback;

    public CatalogView(@NonNull Context context) {
        this(context, null);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_catelog_view, this);

        recyclerView = findViewById(R.id.rv_catalog);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        adapter = new CatalogAdapter();
        adapter.setListener(adapterCallback);
        recyclerView.setAdapter(adapter);
    }

    public void refreshCatalog() {
        if (recyclerView.isComputingLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the callback and a non-null layout in the reader state. The copy gives the adapter its
     * own list, and a null catalog list just gives an empty one.
     */
    public void loadCatalog() {

        ArrayList<Catalog> catalogs = new ArrayList<>();
        if (catalogCallback.getReaderState().getLayout().getCatalogs() != null) {
            catalogs.addAll(catalogCallback.getReaderState().getLayout().getCatalogs());
        }
        adapter.setCatalogs(catalogs);
        refreshCatalog();
    }

    /**
     * Recomputes the highlighted entry from the last bookmark on every call, then redraws all rows
     * so the adapter picks up the new currentCatalog.
     */
    public void selectCurrentCatalog() {
        ReaderContext state = catalogCallback.getReaderState();
        Bookmark bookmark = state.getLastBookmark();
        currentCatalog = state.findCatalogByBookmark(bookmark);
        refreshCatalog();
    }

    public void setCatalogViewCallback(CatalogCallback callback) {
        this.catalogCallback = callback;
    }

    /**
     * Returned so the host can register it for settings changes; it only redraws rows and leaves
     * the catalog list as it is.
     */
    public ObjectCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

}

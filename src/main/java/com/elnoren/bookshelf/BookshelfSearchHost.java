/*
 * Gives bookshelf activities a search button that shows and hides a search bar. A subclass calls
 * setupSearchButton once its layout is in place. The first click inflates a ViewStub and builds a
 * SearchBar from the injected history list, with this activity as its listener; later clicks only
 * toggle visibility. Closing hides the bar, and subclasses handle submitted queries.
 */
package com.elnoren.bookshelf;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.elnoren.core.BaseActivity;
import com.elnoren.core.ResourceUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 书架搜索主机，提供一个搜索按钮以切换搜索条。
 */
public abstract class BookshelfSearchHost extends BaseActivity implements SearchBar.Listener {

    private SearchBar searchBar;
    private ImageButton searchButton;

    @Inject
    @Named("cloudSearchHistory")
    private List historyList;

    protected void setupSearchButton() {
        this.searchButton = (ImageButton) view(ResourceUtil.getResourceId(this, "id", "search"));
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A ViewStub can be inflated only once, so the bar is built on first use and kept
                // in the field for every later toggle.
                if (searchBar == null) {
                    View container = ((ViewStub) view(ResourceUtil.getResourceId(BookshelfSearchHost.this, "id", "bookshelf_search_bar_stub"))).inflate();
                    searchBar = new SearchBar(container, historyList);
                    searchBar.setListener(BookshelfSearchHost.this);
                }

                final boolean toShown = !searchBar.isShown();
                searchBar.setShown(toShown);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public abstract void onSearchSubmit(SearchBar searchBar, String key);

    @Override
    public void onSearchClose(SearchBar searchBar) {
        searchBar.setShown(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

/*
 * Shows a plain ListView with the titles of all the libraries LibraryDao returns. The DAO is
 * created in onCreate and closed in onDestroy.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartetor.bookstore.dao.LibraryDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store: lists the OPDS libraries the user has added.
 */
public class BookStoreActivity extends Activity {

    private ListView listView;
    private LibraryDao libraryDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        libraryDao = new LibraryDao(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so libraries added on another screen appear on return; a null
        // result shows an empty list.
        List<String> titles = new ArrayList<String>();
        List<OpdsLibraryInfo> libraries = libraryDao.getAllLibraries();
        if (libraries != null) {
            for (OpdsLibraryInfo library : libraries) {
                titles.add(library.getTitle());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onDestroy() {
        libraryDao.close();
        super.onDestroy();
    }
}

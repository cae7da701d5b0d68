/*
 * Builds its screen in code, starts a background scan of the primary storage, and fills a
 * multiple-choice list with the names of the found files while keeping the files themselves in a
 * parallel list. The confirm button stays disabled until the scan finds something. Pressing it
 * imports the ticked files on a background task, then returns RESULT_OK and closes the screen.
 */
package com.elnoren.bookshelf.imports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.util.StorageLocator;
import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.dao.SqliteBookDao;
import com.gartetor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports books from local storage (the bookshelf's "+" menu): scans the storage for book files,
 * lists them, and puts the ones the user ticks on the shelf.
 */
public class ImportLocalBooksActivity extends BaseFragmentActivity {

    private ImportHelper importHelper;
    /**
     * Kept in the same order as the adapter's rows, so a checked list position is also an index
     * into this list.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView titleView;
    private Button importButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        importHelper = new ImportHelper(new BookShelfDao(this), new SqliteBookDao(this));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(R.string.includ_book_by_local);
        root.addView(titleView);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take whatever space is left between the title and
        // the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        importButton = new Button(this);
        importButton.setText(android.R.string.ok);
        // Stays disabled until ScanTask reports at least one file.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importChecked();
            }
        });
        root.addView(importButton);
        setContentView(root);

        new ScanTask().execute(StorageLocator.getPrimaryDir());
    }

    private void importChecked() {
        final List<File> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            // A position the user never touched reads as false, so only ticked rows are taken.
            if (checked.get(i)) {
                chosen.add(files.get(i));
            }
        }
        if (chosen.isEmpty()) {
            return;
        }
        // Left disabled for the rest of the screen's life, so a second tap cannot start a second
        // import of the same files.
        importButton.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (File file : chosen) {
                    // The boolean each import returns is not checked; a file that fails does not
                    // stop the loop, and the remaining files are still imported.
                    importHelper.importBook(file);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }

    private class ScanTask extends AsyncTask<File, Void, List<File>> {
        @Override
        protected List<File> doInBackground(File... roots) {
            List<File> found = new ArrayList<>();
            for (File root : roots) {
                found.addAll(importHelper.scan(root));
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<File> found) {
            // The scan can end after the user has left the screen; a finishing activity is not
            // updated.
            if (isFinishing()) {
                return;
            }
            files.clear();
            files.addAll(found);
            adapter.clear();
            for (File file : found) {
                adapter.add(file.getName());
            }
            // Enabled only when the scan found files, so pressing it always has rows to choose
            // from.
            importButton.setEnabled(!found.isEmpty());
        }
    }
}

/*
 * Builds the whole screen in code: a bar with back, search, history and menu buttons, the option
 * menu, the location box, the history list and two result lists that share one slot by visibility.
 * A search reads the input, adds the keyword to the stored set, then asks NoteDataManager for a
 * page of notes and refills one of the two lists in place when the callback returns. The keyword
 * field is the shared state that ties each reply to the latest search. The editor (request 2001)
 * and history management (request 1009) report back through onActivityResult, which repeats the
 * search or reloads the history.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnevio.recordereditor.adapter.NoteInfoAdapter;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.listener.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * Searches the user's notes by keyword through NoteDataManager and lists the matches; a match
 * opens in the editor. An empty keyword clears the list. Each keyword searched is kept in the search
 * history ("history_datas" in the user preferences), listed under the bar (a tap searches it again)
 * and managed in HistoryManagementActivity. The menu (menuResId) clears the search and its filters
 * (ResetMenuClickListener). The "with location" box switches to the second result list; the notes
 * carry no location, so both lists hold the keyword's matches.
 */
public class SearchActivity extends Activity {
    /**
     * search always sends currentPage 0 with this size, so only one page of matches is asked for.
     */
    private static final int PAGE_SIZE = 20;

    EditText searchInput;
    /**
     * Trimmed text of the latest search, or empty after a reset; pending replies compare against
     * it, so search sets it before calling loadNoteList.
     */
    String keyword = "";
    /**
     * Backs resultAdapter1, the list shown while the box is unchecked; search clears and refills
     * only the list that matches the box and leaves the other as it was.
     */
    final List<NoteInfo> results = new ArrayList<>();
    /**
     * Backs resultAdapter2, the list shown while the box is checked.
     */
    final List<NoteInfo> locResults = new ArrayList<>();
    NoteInfoAdapter resultAdapter1;
    NoteInfoAdapter resultAdapter2;
    ArrayAdapter<String> historyAdapter;
    OptionMenuView menuView;
    /**
     * ShowMenuClickListener inflates this menu layout into menuView on every tap of the menu
     * button.
     */
    int menuResId = R.menu.recorder_search;
    CheckBox withLocCheck;
    String locationFilter;
    String subjectFilter;
    String gradeFilter;
    String typeFilter;
    private SharedPreferences preferences;
    private NoteDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new NoteDataManager(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        bar.addView(searchInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(Buttons.of(this, getString(R.string.search), new SearchClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_history), new HistoryClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_menu), new ShowMenuClickListener(this)));
        root.addView(bar);
        menuView = new OptionMenuView(this);
        menuView.setOnOptionMenuClickListener(new ResetMenuClickListener(this));
        root.addView(menuView);
        withLocCheck = new CheckBox(this);
        withLocCheck.setText(R.string.recorder_with_location);
        withLocCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two ids are the ones resultList gives the result lists, so toggling the box
                // swaps which list is visible and reruns the search into the newly visible one.
                findViewById(R.id.with_loc_data).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                findViewById(R.id.widthout_loc_data).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                search(isChecked);
            }
        });
        root.addView(withLocCheck);
        // History is kept under the key history_datas in this private preferences file, which
        // loadHistory and search both read.
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView historyView = new ListView(this);
        historyView.setAdapter(historyAdapter);
        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry goes into the input because submitSearch reads the keyword from
                // there, not from the history list.
                searchInput.setText(historyAdapter.getItem(position));
                submitSearch();
            }
        });
        root.addView(historyView);
        loadHistory();
        // Both lists get equal weight below the history list; the one without location is created
        // first and is the one shown at start.
        resultAdapter1 = resultList(root, R.id.widthout_loc_data, results);
        resultAdapter2 = resultList(root, R.id.with_loc_data, locResults);
        setContentView(root);
        // Starts with only the list without location visible, matching the box's unchecked
        // default.
        findViewById(R.id.with_loc_data).setVisibility(View.GONE);
    }

    /** Adds a result list under the id; a row opens its note in the editor. */
    private NoteInfoAdapter resultList(LinearLayout root, int id, final List<NoteInfo> notes) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setId(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NoteInfoAdapter adapter = new NoteInfoAdapter(this, notes, new NoteInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                Object tag = view.getTag();
                // The row's tag is used as an index into notes; a missing or non-Integer tag, or
                // an index past the current size (e.g. tag 5 after the list was refilled with 3
                // notes), is ignored.
                if (tag instanceof Integer && (Integer) tag < notes.size()) {
                    Intent intent = new Intent(SearchActivity.this, RecorderEditorActivity.class);
                    intent.putExtra("noteId", notes.get((Integer) tag).getNoteId());
                    // With request code 2001, onActivityResult fetches the matches again when the
                    // editor returns.
                    startActivityForResult(intent, 2001);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return adapter;
    }

    /**
     * Replaces the displayed history with the stored set; a set has no defined order, so entries
     * are not listed by age.
     */
    private void loadHistory() {
        historyAdapter.clear();
        historyAdapter.addAll(preferences.getStringSet("history_datas", new HashSet<String>()));
    }

    /**
     * Static entry point that ResetMenuClickListener uses to search into a chosen list without
     * reading the box.
     */
    static void searchOn(SearchActivity activity, boolean withLocation) {
        activity.search(withLocation);
    }


    /**
     * Searches into the list that matches the box's current state; the search button, history taps
     * and onActivityResult all use it.
     */
    void submitSearch() {
        search(withLocCheck.isChecked());
    }

    /** Searches the input's keyword into the result list with or without location. */
    void search(boolean withLocation) {
        final List<NoteInfo> shown = withLocation ? locResults : results;
        final NoteInfoAdapter resultAdapter = withLocation ? resultAdapter2 : resultAdapter1;
        keyword = searchInput.getText().toString().trim();
        // Input that is empty or only whitespace trims to empty: only the visible list is cleared,
        // no history entry is written and nothing is loaded.
        if (TextUtils.isEmpty(keyword)) {
            shown.clear();
            resultAdapter.notifyDataSetChanged();
            return;
        }
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back; add returns false for a keyword already stored, which skips both the write and the
        // reload.
        Set<String> history = new HashSet<>(preferences.getStringSet("history_datas", new HashSet<String>()));
        if (history.add(keyword)) {
            preferences.edit().putStringSet("history_datas", history).commit();
            loadHistory();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", 0);
        params.put("pageSize", PAGE_SIZE);
        params.put("isRefresh", true);
        params.put("searchkeyword", keyword);
        // Captured copy of this search's keyword, compared against the field, which a later search
        // or a reset changes. E.g. searching "cat" and then "cow" before the first reply arrives:
        // the "cat" reply finds keyword "cow" and is discarded.
        final String searched = keyword;
        dataManager.loadNoteList(params, new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onResult(List<NoteInfo> result) {
                // A reply to an older keyword is dropped.
                if (!searched.equals(keyword)) {
                    return;
                }
                shown.clear();
                // A null result leaves the list empty instead of failing.
                if (result != null) {
                    shown.addAll(result);
                }
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                // A failure for a stale keyword is discarded as well, so no toast appears for it.
                if (!searched.equals(keyword)) {
                    return;
                }
                shown.clear();
                resultAdapter.notifyDataSetChanged();
                Toast.makeText(SearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the editor triggers a new search, but only when a keyword was
        // searched; submitSearch rereads the input rather than keyword.
        if (requestCode == 2001 && !TextUtils.isEmpty(keyword)) {
            submitSearch();
        }
        // History management may have changed the stored set, so the list is rebuilt from
        // preferences.
        if (requestCode == 1009) {
            loadHistory();
        }
    }

    /**
     * Closes the search screen.
     */
    static class BackClickListener implements View.OnClickListener {
        private final SearchActivity activity;

        BackClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    /**
     * Runs the search with the current input.
     */
    static class SearchClickListener implements View.OnClickListener {
        private final SearchActivity activity;

        SearchClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.submitSearch();
        }
    }

    /**
     * Opens history management; request code 1009 must match the search screen's result handling.
     */
    static class HistoryClickListener implements View.OnClickListener {
        private final SearchActivity activity;

        HistoryClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, HistoryManagementActivity.class);
            activity.startActivityForResult(intent, 1009);
        }
    }

    /**
     * Shows the option menu from the layout given by menuResId.
     */
    static class ShowMenuClickListener implements View.OnClickListener {
        private final SearchActivity activity;

        ShowMenuClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.menuView.inflate(activity.menuResId);
        }
    }

    /**
     * Menu choice that resets every search filter and result, whatever position is chosen.
     */
    static class ResetMenuClickListener implements OptionMenuView.OnOptionMenuClickListener {
        private final SearchActivity activity;

        ResetMenuClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menuItem) {
            // Input and keyword are emptied first: unchecking the box below fires its listener,
            // and both that search and the searchOn call then see empty input and only clear a
            // list. The empty keyword also causes any pending reply to be discarded.
            activity.searchInput.setText(null);
            activity.keyword = "";
            // Only the displayed history is cleared; the stored set stays, and loadHistory shows
            // it again after a new keyword or a return from history management.
            activity.historyAdapter.clear();

            activity.locationFilter = null;
            activity.withLocCheck.setChecked(false);
            activity.subjectFilter = null;
            activity.gradeFilter = null;
            activity.typeFilter = null;
            // The layout switches back to the view without location data, to match the unchecked box.
            activity.findViewById(R.id.with_loc_data).setVisibility(View.GONE);
            activity.findViewById(R.id.widthout_loc_data).setVisibility(View.VISIBLE);
            activity.resultAdapter1.clear();
            activity.resultAdapter2.clear();

            // Called with false after all filters are cleared.
            SearchActivity.searchOn(activity, false);
            return true;
        }
    }
}

package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnevio.recordereditor.adapter.NoteInfoAdapter;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.listener.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the user's notes by keyword through NoteDataManager and lists the matches; a match
 * opens in the editor. An empty keyword clears the list.
 */
public class SearchActivity extends Activity {
    private static final int PAGE_SIZE = 20;

    EditText searchInput;
    String keyword = "";
    final List<NoteInfo> results = new ArrayList<>();
    private NoteInfoAdapter resultAdapter;
    private NoteDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new NoteDataManager(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button(getString(R.string.back), new SearchActivityClosure(this)));
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        bar.addView(searchInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(getString(R.string.search), new SearchActivityClosure4(this)));
        root.addView(bar);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new NoteInfoAdapter(this, results, new NoteInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Integer && (Integer) tag < results.size()) {
                    Intent intent = new Intent(SearchActivity.this, RecorderEditorActivity.class);
                    intent.putExtra("noteId", results.get((Integer) tag).getNoteId());
                    startActivityForResult(intent, 2001);
                }
            }
        });
        recyclerView.setAdapter(resultAdapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    void submitSearch() {
        keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            results.clear();
            resultAdapter.notifyDataSetChanged();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", 0);
        params.put("pageSize", PAGE_SIZE);
        params.put("isRefresh", true);
        params.put("searchkeyword", keyword);
        final String searched = keyword;
        dataManager.loadNoteList(params, new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onResult(List<NoteInfo> result) {
                // A reply to an older keyword is dropped.
                if (!searched.equals(keyword)) {
                    return;
                }
                results.clear();
                if (result != null) {
                    results.addAll(result);
                }
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && !TextUtils.isEmpty(keyword)) {
            submitSearch();
        }
    }
}

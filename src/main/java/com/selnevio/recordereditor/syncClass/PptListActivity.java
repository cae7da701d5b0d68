package com.selnevio.recordereditor.syncClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.syncClass.adapter.PptAdapter;
import com.selnevio.recordereditor.syncClass.entity.PptItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The slides of a synced class, in their shortest form: loads the slides shown in the class named by
 * the "synccode" extra (NoteDataManager.fetchDistributeContents from offset 0), lets the user tick
 * some, and returns the ticked slides' picture addresses, in list order, under "pptList".
 */
public class PptListActivity extends Activity {
    public static final String EXTRA_SYNC_CODE = "synccode";
    public static final String EXTRA_PPT_LIST = "pptList";

    List<PptItem> items = new ArrayList<>();
    Map<Integer, PptItem> selectedItems = new TreeMap<>();
    PptAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_list);
        findViewById(R.id.ppt_back).setOnClickListener(new PptListActivityClosure(this));
        findViewById(R.id.ppt_submit).setOnClickListener(new PptListActivityClosure2(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ppt_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PptAdapter(this, items, new PptListActivityClosure3(this));
        recyclerView.setAdapter(adapter);
        new NoteDataManager(this).fetchDistributeContents(getIntent().getStringExtra(EXTRA_SYNC_CODE), 0,
                new PptListActivityClosure4(this));
    }

    void submitSelection() {
        ArrayList<String> pictures = new ArrayList<>();
        for (PptItem item : selectedItems.values()) {
            pictures.add(item.getPptpicsrc());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PPT_LIST, pictures));
        finish();
    }
}

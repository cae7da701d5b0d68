/*
 * Lets the user pick slides from a synced class and hands their picture addresses back to the
 * caller. onCreate builds a linear list over items and starts an asynchronous fetch; its
 * SlidesCallback appends the server's "infos" entries and refreshes the adapter. Taps go through
 * SlideClickListener, which toggles a slide's selected flag and its entry in selectedItems, keyed
 * by position. Submit turns selectedItems into an ArrayList set as an OK result, while back
 * finishes without one. GridSourceActivity reuses all of this in a grid.
 */
package com.selnevio.recordereditor.syncClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.listener.ResultCallback;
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
    /**
     * Extra keys shared with callers: the incoming class code and the outgoing picture list.
     */
    public static final String EXTRA_SYNC_CODE = "synccode";
    public static final String EXTRA_PPT_LIST = "pptList";

    /**
     * The adapter is built on this same list, which is changed in place (addAll, set), so notify
     * calls are enough for the adapter to see new data.
     */
    List<PptItem> items = new ArrayList<>();
    /**
     * Keyed by adapter position, and a TreeMap iterates in ascending key order. Submission
     * therefore follows list order whatever the tap order: tapping position 5 then 2 yields the
     * pictures of 2, then 5.
     */
    Map<Integer, PptItem> selectedItems = new TreeMap<>();
    PptAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_list);
        findViewById(R.id.ppt_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.ppt_submit).setOnClickListener(new SubmitClickListener(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ppt_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PptAdapter(this, items, new SlideClickListener(this));
        recyclerView.setAdapter(adapter);
        // The 0 is the starting offset. Results arrive later through SlidesCallback, so items is
        // still empty when the list is first drawn.
        new NoteDataManager(this).fetchDistributeContents(getIntent().getStringExtra(EXTRA_SYNC_CODE), 0,
                new SlidesCallback(this));
    }

    void submitSelection() {
        // An empty selection still returns RESULT_OK, with an empty list.
        ArrayList<String> pictures = new ArrayList<>();
        for (PptItem item : selectedItems.values()) {
            pictures.add(item.getPptpicsrc());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PPT_LIST, pictures));
        finish();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final PptListActivity activity;

        BackClickListener(PptListActivity pptListActivity) {
            this.activity = pptListActivity;
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class SubmitClickListener implements View.OnClickListener {
        final PptListActivity activity;

        SubmitClickListener(PptListActivity pptListActivity) {
            this.activity = pptListActivity;
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            this.activity.submitSelection();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    static class SlideClickListener implements PptAdapter.OnItemClickListener {
        final PptListActivity activity;

        SlideClickListener(PptListActivity pptListActivity) {
            this.activity = pptListActivity;
        }

        @Override
        public void onItemClick(int position) {
            PptItem pptItem = this.activity.items.get(position);
            // A present key means the slide is ticked, so a second tap unticks it. The item's
            // selected flag and the map entry change together, so the adapter's drawing and
            // submitSelection agree.
            if (this.activity.selectedItems.containsKey(position)) {
                this.activity.selectedItems.remove(Integer.valueOf(position));
                pptItem.setSelected(false);
                this.activity.items.set(position, pptItem);
            } else {
                this.activity.selectedItems.put(position, pptItem);
                pptItem.setSelected(true);
                this.activity.items.set(position, pptItem);
            }
            // Redraws only the tapped row so its new check state shows.
            this.activity.adapter.notifyItemChanged(position);
        }
    }

    static class SlidesCallback implements ResultCallback<JSONObject> {
        final PptListActivity activity;

        SlidesCallback(PptListActivity pptListActivity) {
            this.activity = pptListActivity;
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            if (jsonObject != null) {
                // Appends rather than replaces, mapping each element onto PptItem's fields by
                // name. selected starts false unless the JSON carries it.
                this.activity.items.addAll(JSONObject.parseArray(jsonObject.getJSONArray("infos").toJSONString(), PptItem.class));
                this.activity.adapter.notifyDataSetChanged();
                return;
            }
            // A null response shows a short "data is empty" toast and leaves the list as it was.
            Toast.makeText(this.activity, "获取的数据为空！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String error) {
            // The data layer's error text is shown as given, and the list stays unchanged.
            Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show();
        }
    }
}

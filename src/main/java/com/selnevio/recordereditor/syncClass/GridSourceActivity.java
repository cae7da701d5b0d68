/*
 * Shows its parent's slide picker in a three-column grid. The parent's onCreate inflates the
 * layout, wires its listeners and starts loading. This class then replaces both button listeners
 * with its own and swaps the list's layout manager.
 */
package com.selnevio.recordereditor.syncClass;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.recordereditor.R;

/**
 * The synced class's slides as a grid of three: loads and ticks them as PptListActivity does; the back button
 * closes it, submit returns the ticked slides' pictures under "pptList".
 */
public class GridSourceActivity extends PptListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it calls setContentView, so the views looked up below exist only
        // afterwards, and it also sets the adapter and starts the fetch.
        super.onCreate(savedInstanceState);
        // Replaces the parent's back listener; finishing without setResult leaves the caller with
        // RESULT_CANCELED and no data.
        findViewById(R.id.ppt_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.ppt_submit).setOnClickListener(new SubmitClickListener(this));
        ((RecyclerView) findViewById(R.id.ppt_list)).setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * Goes through submitSelection, so the grid returns the same "pptList" result as the list,
     * ordered by position.
     */
    void submit() {
        submitSelection();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final GridSourceActivity activity;

        BackClickListener(GridSourceActivity gridSourceActivity) {
            this.activity = gridSourceActivity;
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
        final GridSourceActivity activity;

        SubmitClickListener(GridSourceActivity gridSourceActivity) {
            this.activity = gridSourceActivity;
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            this.activity.submit();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}

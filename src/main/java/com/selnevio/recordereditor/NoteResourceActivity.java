/*
 * Builds its screen in code: a bar with back and confirm buttons above a list that takes the rest
 * of the height, with an adapter over resourceList. Both buttons use instrumented listeners that
 * hold the activity.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.recordereditor.adapter.NoteResourceAdapter;
import com.selnevio.recordereditor.entity.NoteResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes offered as resources, in their shortest form: a list of NoteResourceAdapter rows, a back button that
 * closes the screen and a confirm button that does nothing yet (as its listener says).
 */
public class NoteResourceActivity extends Activity {
    /**
     * Final and handed to the adapter by reference, so any rows must go into this same list,
     * followed by a notify call on adapter.
     */
    final List<NoteResource> resourceList = new ArrayList<>();
    NoteResourceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(R.string.back);
        back.setOnClickListener(new BackClickListener(this));
        bar.addView(back);
        Button confirm = new Button(this);
        confirm.setText(R.string.resource_confirm);
        confirm.setOnClickListener(new ConfirmClickListener(this));
        bar.addView(confirm);
        root.addView(bar);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoteResourceAdapter(this, resourceList);
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list fill whatever height the bar leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final NoteResourceActivity activity;

        /**
         * Keeps the activity so the click can close it.
         */
        BackClickListener(NoteResourceActivity noteResourceActivity) {
            activity = noteResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // finish() runs without a prior setResult, so a caller sees RESULT_CANCELED; it sits
            // between the enter and exit calls, so the instrumentation covers the whole click.
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ConfirmClickListener implements View.OnClickListener {
        final NoteResourceActivity activity;

        ConfirmClickListener(NoteResourceActivity noteResourceActivity) {
            activity = noteResourceActivity;
        }

        @Override
        public void onClick(View v) {
            // Enter and exit run back to back with no action between them, so a tap on confirm
            // only passes through the instrumentation.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}

package com.selnevio.recordereditor.syncClass;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selnevio.recordereditor.R;

/**
 * The synced class's slides as a grid of three: loads and ticks them as PptListActivity does; the back button
 * closes it, submit returns the ticked slides' pictures under "pptList".
 */
public class GridSourceActivity extends PptListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ppt_back).setOnClickListener(new GridSourceActivityClosure(this));
        findViewById(R.id.ppt_submit).setOnClickListener(new GridSourceActivityClosure2(this));
        ((RecyclerView) findViewById(R.id.ppt_list)).setLayoutManager(new GridLayoutManager(this, 3));
    }

    void submit() {
        submitSelection();
    }
}

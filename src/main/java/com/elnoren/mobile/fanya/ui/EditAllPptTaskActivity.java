package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.PptListHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The courseware tasks of a folder in one list, as the list screen posts them (a sticky
 * PptListHolder, pinned rows left out).
 */
public class EditAllPptTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<>();
        PptListHolder holder = EventBus.getDefault().removeStickyEvent(PptListHolder.class);
        if (holder != null && holder.getPptList() != null) {
            for (ClassPPT ppt : holder.getPptList()) {
                titles.add(ppt.getTitle());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(listView);
    }
}

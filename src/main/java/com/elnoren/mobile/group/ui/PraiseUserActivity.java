package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.PraiseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Who praised a topic ("topicId", "praiseCount"): the praising users the topic body carries
 * ("praiseUsers"), by name and unit, under a title with the praise count.
 */
public class PraiseUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int praiseCount = getIntent().getIntExtra("praiseCount", 0);
        setTitle(praiseCount + "人赞过");
        List<PraiseUser> users = getIntent().getParcelableArrayListExtra("praiseUsers");
        List<String> rows = new ArrayList<>();
        if (users != null) {
            for (PraiseUser user : users) {
                String unit = user.getSchoolName();
                rows.add(unit == null || unit.isEmpty() ? user.getUname() : user.getUname() + "  " + unit);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}

package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.loader.ContactInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Who praised a topic ("topicId", "praiseCount"): the praising users the topic body carries
 * ("praiseUsers") in PraiseUserAdapter's rows (name, school, time, whether each follows the user), under a title
 * with the praise count.
 */
public class PraiseUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int praiseCount = getIntent().getIntExtra("praiseCount", 0);
        setTitle(praiseCount + "人赞过");
        List<PraiseUser> users = getIntent().getParcelableArrayListExtra("praiseUsers");
        PraiseUserAdapter adapter = new PraiseUserAdapter(this, users != null ? users : new ArrayList<PraiseUser>(),
                new ArrayList<UserFlower>());
        adapter.setFriendChecker(ContactInfoLoader.getInstance(this));
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }
}

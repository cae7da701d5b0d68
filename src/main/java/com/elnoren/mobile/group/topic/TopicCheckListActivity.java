package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;

/**
 * A group's topics waiting for review (the group profile's review row): hosts {@link TopicCheckListFragment} with
 * the given bundle ("group", "courseGroupItem") as its arguments.
 */
public class TopicCheckListActivity extends ContainerFragmentActivity {

    public static void start(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, TopicCheckListActivity.class);
        intent.putExtra("class", TopicCheckListFragment.class.getName());
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }
}

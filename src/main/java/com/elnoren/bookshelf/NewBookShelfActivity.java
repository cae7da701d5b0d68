/*
 * Starts the batch edit screen with the category in the "classify" extra and fills the whole
 * content area with BookShelfEditFragment, which takes the intent's extras as its arguments.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseFragmentActivity;

/**
 * The shelf's batch edit screen: hosts BookShelfEditFragment for the books of one category
 * ("classify"; none for the books outside every category).
 */
public class NewBookShelfActivity extends BaseFragmentActivity {

    public static void start(Context context, String classify) {
        Intent intent = new Intent(context, NewBookShelfActivity.class);
        intent.putExtra("classify", classify);
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the fragment itself, so one is added only
        // on first creation; otherwise two would stack.
        if (savedInstanceState == null) {
            BookShelfEditFragment fragment = new BookShelfEditFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}

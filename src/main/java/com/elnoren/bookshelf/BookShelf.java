/*
 * Opens the bookshelf screen: launch starts it from any context, and onCreate places a
 * BookShelfFragment over the whole content area.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseFragmentActivity;

/**
 * The bookshelf screen: hosts BookShelfFragment, which takes the Intent's extras ("title",
 * "classify") as its arguments.
 */
public class BookShelf extends BaseFragmentActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, BookShelf.class);
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            BookShelfFragment fragment = new BookShelfFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}

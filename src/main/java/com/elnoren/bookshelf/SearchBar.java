/*
 * Wires a search bar inside any container by finding its first EditText and its first ImageView,
 * searching depth first. A keyboard search, done or enter release submits the trimmed text: it
 * moves to the front of the history list passed in, which is cut to ten entries, and is then
 * handed to the listener. The image view only asks the listener to close; showing and hiding
 * switch the container between VISIBLE and GONE.
 */
package com.elnoren.bookshelf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The bookshelf's search bar over an inflated container: its text field submits the typed key
 * (keyboard search or enter), which goes to the front of the shared search history; its image
 * button closes it.
 */
public class SearchBar {

    public interface Listener {
        void onSearchSubmit(SearchBar searchBar, String key);

        void onSearchClose(SearchBar searchBar);
    }

    private static final int MAX_HISTORY = 10;

    private final View container;
    private final List<String> history;
    private final EditText editText;
    private Listener listener;

    @SuppressWarnings("unchecked")
    public SearchBar(View container, List history) {
        this.container = container;
        this.history = history;
        this.editText = findFirst(container, EditText.class);
        ImageView closeButton = findFirst(container, ImageView.class);
        if (editText != null) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the key-up of enter counts, so one press gives one submit instead of
                    // two.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_UP)) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchClose(SearchBar.this);
                    }
                }
            });
        }
    }

    private void submit() {
        // Blank text is ignored: nothing is stored and the listener is not called.
        String key = editText.getText().toString().trim();
        if (key.length() == 0) {
            return;
        }
        if (history != null) {
            // Removing first keeps each key once: history [a, b, c] with b submitted becomes [b,
            // a, c]; an eleventh distinct key drops the oldest one from the end.
            history.remove(key);
            history.add(0, key);
            while (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
        }
        if (listener != null) {
            listener.onSearchSubmit(this, key);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShown() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void setShown(boolean shown) {
        // GONE lets a hidden bar take no space; showing it also moves focus to the text field.
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown && editText != null) {
            editText.requestFocus();
        }
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        // The view itself is checked before its children, so the first match in layout order wins;
        // null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/* Stand-in for lujun's tag container view (androidtagview, not served): a column of tags; a tap selects or
 * deselects one. Like the library it keeps the list handed to setTags and removes from it. */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends LinearLayout {
    private List<String> tags = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tags are stacked one per row here, whereas the library lays them out in wrapping rows.
        setOrientation(VERTICAL);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        selected.clear();
        show();
    }

    public List<String> getTags() {
        return tags;
    }

    public void selectTagView(int position) {
        if (position < tags.size() && !selected.contains(position)) {
            selected.add(position);
            show();
        }
    }

    public void deselectTagView(int position) {
        selected.remove(Integer.valueOf(position));
        show();
    }

    public List<Integer> getSelectedTagViewPositions() {
        return new ArrayList<>(selected);
    }

    public void removeTag(int position) {
        tags.remove(position);
        List<Integer> kept = new ArrayList<>();
        for (int i : selected) {
            if (i != position) {
                kept.add(i > position ? i - 1 : i);
            }
        }
        selected.clear();
        selected.addAll(kept);
        show();
    }

    private void show() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextColor(selected.contains(i) ? Color.BLUE : Color.DKGRAY);
            tag.setOnClickListener(v -> {
                if (selected.contains(position)) {
                    deselectTagView(position);
                } else {
                    selectTagView(position);
                }
            });
            addView(tag);
        }
    }
}

package com.gartetor.widget;

/**
 * An ActionPopup whose listener is told the text of the tapped item.
 */
public class ListPopupMenu extends ActionPopup {

    public interface ListPopupListener {
        void onItemClick(String name);
    }

    public void setListener(final ListPopupListener listener) {
        setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(String action) {
                listener.onItemClick(action);
            }
        });
    }
}

/*
 * Shows the rows of the forward/share chat picker, each built in code and kept in a RowHolder
 * reused through the row's tag. A row whose type is 21 is drawn as a folder, with a fixed picture,
 * an arrow and no tick box. Any other row loads its picture and shows a tick box when choiceModel
 * or selectModel is on. A box's tick comes from matching ids in the caller's selectedItems, which
 * the adapter only reads. A tap on a box tells the listener and then redraws, so the ticks show
 * whatever the listener did to that list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

/**
 * The chats to pick from when forwarding or sharing: each row a picture and a title, with a tick box in multi-pick
 * (ticked for the chats already picked; a tap on it tells the listener). A folder row (type 21) opens the folder.
 */
public class ConversationSelectAdapter extends BaseAdapter {

    /**
     * The type value of rows drawn as folders.
     */
    private static final int TYPE_FOLDER = 21;

    private final Context context;
    private final List<ConversationInfo> conversations;
    /**
     * Owned by the caller and only read here; null means no row is ticked.
     */
    private List<ConversationInfo> selectedItems;
    private boolean choiceModel;
    private boolean selectModel;
    /**
     * May be null; then box taps only redraw and folder arrows get no click listener.
     */
    private ConversationAdapter.ConversationSelectListener listener;

    public ConversationSelectAdapter(Context context, List<ConversationInfo> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    public void setSelectedItems(List<ConversationInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /** Picking only (no forwarding): the boxes show as in multi-pick. */
    public void setSelectModel(boolean selectModel) {
        this.selectModel = selectModel;
    }

    public void setConversationListener(ConversationAdapter.ConversationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a row.
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches by id, not identity: with picked ids [a, b], a row whose id is b is ticked; two null
     * ids also match, since TextUtils.equals treats them as equal.
     */
    private boolean isSelected(ConversationInfo info) {
        if (selectedItems == null) {
            return false;
        }
        for (ConversationInfo item : selectedItems) {
            if (TextUtils.equals(item.getId(), info.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A recycled row keeps its holder in its tag, so its child views are not built again.
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final ConversationInfo info = conversations.get(position);
        holder.title.setText(info.getTitle());
        // Folder rows skip the picture loading and the tick box and return early.
        boolean folder = info.getType() == TYPE_FOLDER;
        if (folder) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.avatar.setImageResource(R.drawable.ic_group_head_item);
            // The arrow listener is set only when the row's tag object is a FolderCache and a
            // listener is present; the folder handed on is the cache's folder.
            if (info.getTagObj() instanceof ConversationFolderManager.FolderCache && listener != null) {
                // The list's item click opens the folder; the listener hears it too.
                final ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) info.getTagObj();
                holder.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFolderClick(cache.folder);
                    }
                });
            }
            return convertView;
        }
        holder.arrow.setVisibility(View.GONE);
        ActivityUtils.loadImage(context, info.getPic(), holder.avatar, R.drawable.ic_group_head_item);
        // Either mode shows the box; with both off it is hidden but still set below.
        holder.checkBox.setVisibility(choiceModel || selectModel ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isSelected(info));
        // A CheckBox toggles itself when tapped; the redraw then resets every box from
        // selectedItems, so the tick follows the listener's change to that list rather than the
        // tap.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConversationSelected(info);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static final class RowHolder {
        final LinearLayout row;
        final CheckBox checkBox;
        final ImageView avatar;
        final TextView title;
        final TextView arrow;

        RowHolder(Context context) {
            // Vertical padding is half the side padding: if 12dp comes to 24 pixels, top and
            // bottom each get 12.
            int pad = DensityUtils.dp2px(context, 12);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            checkBox = new CheckBox(context);
            // In a ListView, a focusable child in a row stops the row from taking item clicks, so
            // the box is made non-focusable to keep row taps working.
            checkBox.setFocusable(false);
            row.addView(checkBox);
            avatar = new ImageView(context);
            int size = DensityUtils.dp2px(context, 40);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            title = new TextView(context);
            title.setPadding(pad, 0, pad, 0);
            title.setSingleLine();
            // Width 0 with weight 1 gives the title the space between the picture and the arrow,
            // and the single-line title is cut to fit instead of pushing the arrow off the row.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            arrow = new TextView(context);
            arrow.setText(">");
            row.addView(arrow);
        }
    }
}

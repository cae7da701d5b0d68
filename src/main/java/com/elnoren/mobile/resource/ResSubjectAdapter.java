/*
 * Shows a list of resources as rows with an icon, a name, a pin tag and four swipe buttons, and
 * hands each button press to one ItemActionListener together with that row's resource. getView
 * treats a row as a folder when its catalogue id equals ResourceCata.CATA_17; only folders get the
 * folder icon and the edit button. titleOf picks the row's name from the parsed content, and
 * highlight colours the first case-insensitive match of the keyword when search mode is on. Search
 * mode and keyword are plain fields read only during getView, so a caller changes them and then
 * refreshes the list.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import java.util.List;

/**
 * The rows of the subject folders (FolderFragment) and of their search (SubjectSearchFragment):
 * folders (catalogue 100000017) and subjects, each with its name, a pin tag and the swipe
 * actions pin, edit, move and delete. In search mode the keyword is highlighted in the name.
 */
public class ResSubjectAdapter extends BaseAdapter {

    /**
     * Opaque blue used only for the keyword span in highlight.
     */
    private static final int HIGHLIGHT_COLOR = 0xff0099ff;

    private final Context context;
    /**
     * Held by reference, not copied: the caller's changes to this list show on the next refresh.
     */
    private final List<Resource> resources;
    private ItemActionListener itemActionListener;
    private boolean searchMode;
    private String keyword;

    public ResSubjectAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Only stored; rows already on screen keep their old text until the list redraws them.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * May be null or empty; highlight then leaves titles plain.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its views are looked up once into a ViewHolder kept as
        // the view's tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_res_subject, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.topTag = convertView.findViewById(R.id.tv_top_tag);
            holder.btnTop = (TextView) convertView.findViewById(R.id.btn_top);
            holder.btnEdit = convertView.findViewById(R.id.btn_edit);
            holder.btnMove = convertView.findViewById(R.id.btn_move);
            holder.btnDelete = convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Resource resource = getItem(position);
        // Decided per bind, since a recycled row may have shown a folder before.
        boolean folder = ResourceCata.CATA_17.equals(resource.getCataid());
        holder.icon.setImageResource(folder ? R.drawable.ic_folder_private : R.drawable.ic_resource_default);
        holder.title.setText(highlight(titleOf(resource)));
        // Only a topsign of exactly 1 counts as pinned; the same test picks the pin button's
        // label, so the tag and the button text always agree.
        holder.topTag.setVisibility(resource.getTopsign() == 1 ? View.VISIBLE : View.GONE);
        holder.btnTop.setText(resource.getTopsign() == 1 ? R.string.cancel_top : R.string.set_top);
        // Folders are edited (renamed) here; subjects are edited in their own pages.
        holder.btnEdit.setVisibility(folder ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so a recycled row acts on its current resource,
        // not the one it last showed.
        holder.btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing.
                if (itemActionListener != null) {
                    itemActionListener.onToggleTop(resource);
                }
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onEdit(resource);
                    itemActionListener.onRename(resource);
                }
            }
        });
        holder.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onMove(resource);
                }
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onDelete(resource);
                }
            }
        });
        return convertView;
    }

    /** A folder's name, a subject's name, else the catalogue name. */
    static String titleOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        }
        return resource.getCataName();
    }

    private CharSequence highlight(String title) {
        // Returns the title unchanged outside search mode, for an empty keyword or for a null
        // title.
        if (!searchMode || TextUtils.isEmpty(keyword) || title == null) {
            return title;
        }
        // Matching is case-insensitive and finds only the first match. Example: title "Math
        // Notes", keyword "note" gives index 5 in "math notes", so the span covers 5 to 9, the
        // word "Note".
        int start = title.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return title;
        }
        SpannableString text = new SpannableString(title);
        // The span's length is the keyword's length, measured on the keyword as typed.
        text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + keyword.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Caches the row's views so a recycled row skips the view lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        View topTag;
        TextView btnTop;
        View btnEdit;
        View btnMove;
        View btnDelete;
    }

    /** The row actions; each screen takes those it offers. */
    public interface ItemActionListener {
        default void onOpen(Resource resource) {
        }

        default void onEdit(Resource resource) {
        }

        default void onRename(Resource resource) {
        }

        default void onToggleTop(Resource resource) {
        }

        default void onMove(Resource resource) {
        }

        default void onDelete(Resource resource) {
        }
    }
}

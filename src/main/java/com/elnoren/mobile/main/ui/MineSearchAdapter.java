/*
 * Flattens the search results of several sections into one list of rows and shows each row as a
 * plain TextView, with a label picked by the item's type. The constructor registers, in order,
 * resources, courses, groups, notebooks, notes and contacts, each as a header, preview and more
 * list. buildRows joins these lists end to end, and notifyDataSetChanged rebuilds the rows so that
 * changes to them show. Only rows from a more list get a click listener, which passes the
 * OptionItem to the SeparatorClickListener.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.common.OptionItem;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of MineSearchFragment: per section its header separator, its preview rows and its
 * "more" separator (a tap on which goes to the SeparatorClickListener). The lists are the
 * fragment's own, read afresh on every notifyDataSetChanged.
 */
public class MineSearchAdapter extends BaseAdapter {

    public interface ResourceActionListener {
        Resource getParentFolder(Resource resource);

        void onOpenResource(Resource resource);
    }

    public interface AddFriendListener {
        void onAddFriend(ContactPersonInfo contactPersonInfo, boolean isFriend);
    }

    public interface SeparatorClickListener {
        void onSeparatorClick(OptionItem optionItem);
    }

    private final Context context;
    /** Section by section, the lists whose items make the rows, in order. */
    private final List<List<?>> sections = new ArrayList<>();
    /**
     * Holds only the non-null more lists, which getView consults to tell which OptionItem rows are
     * clickable.
     */
    private final List<List<OptionItem>> moreSeparators = new ArrayList<>();
    /**
     * The flattened rows that getCount, getItem and getView index into.
     */
    private final List<Object> rows = new ArrayList<>();

    private ResourceActionListener resourceActionListener;
    private AddFriendListener addFriendListener;
    private SeparatorClickListener separatorClickListener;

    public MineSearchAdapter(Context context, List<Resource> matchedResources, List<Resource> previewResources,
                             List<OptionItem> resourceHeaders, List<OptionItem> resourceMores,
                             List<OptionItem> courseHeaders, List<Resource> matchedCourses, List<Resource> previewCourses,
                             List<OptionItem> courseMores,
                             List<OptionItem> groupHeaders, List<Group> matchedGroups, List<Group> previewGroups,
                             List<OptionItem> groupMores,
                             List<OptionItem> noteHeaders, List<Note> matchedNotes, List<Note> previewNotes,
                             List<NoteBook> matchedNoteBooks, List<NoteBook> previewNoteBooks, List<OptionItem> noteMores,
                             List<OptionItem> contactHeaders, List<ContactPersonInfo> matchedContacts,
                             List<ContactPersonInfo> previewContacts, List<OptionItem> contactMores) {
        this.context = context;
        addSection(resourceHeaders, previewResources, resourceMores);
        addSection(courseHeaders, previewCourses, courseMores);
        addSection(groupHeaders, previewGroups, groupMores);
        // Notes are split into two sections: notebooks under the note header with no more rows,
        // then notes with no header and the note more rows, so one header leads both lists.
        addSection(noteHeaders, previewNoteBooks, null);
        addSection(null, previewNotes, noteMores);
        addSection(contactHeaders, previewContacts, contactMores);
        buildRows();
    }

    private void addSection(List<OptionItem> headers, List<?> items, List<OptionItem> mores) {
        for (List<?> list : new List<?>[]{headers, items, mores}) {
            // A missing list is replaced by a new empty one, so every section adds three lists and
            // buildRows needs no null checks; the given lists are kept by reference, not copied.
            sections.add(list != null ? list : new ArrayList<>());
        }
        if (mores != null) {
            moreSeparators.add(mores);
        }
    }

    /**
     * Joins the section lists in order; for example, one resource header, two previews and one
     * more row give rows 0 to 3, and the course header becomes row 4.
     */
    private void buildRows() {
        rows.clear();
        for (List<?> list : sections) {
            rows.addAll(list);
        }
    }

    public void setResourceActionListener(ResourceActionListener listener) {
        this.resourceActionListener = listener;
    }

    public void setAddFriendListener(AddFriendListener listener) {
        this.addFriendListener = listener;
    }

    public void setSeparatorClickListener(SeparatorClickListener listener) {
        this.separatorClickListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the base call so that the list view's next getCount and
        // getView see the current lists.
        buildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final Object item = rows.get(position);
        view.setText(label(item));
        // A recycled view may still hold a separator's listener, so the listener is cleared and
        // the view made unclickable before binding.
        view.setOnClickListener(null);
        view.setClickable(false);
        if (item instanceof OptionItem && isMoreSeparator(item) && separatorClickListener != null) {
            // Setting a listener makes the view clickable again.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    separatorClickListener.onSeparatorClick((OptionItem) item);
                }
            });
        }
        return view;
    }

    private boolean isMoreSeparator(Object item) {
        for (List<OptionItem> mores : moreSeparators) {
            // contains compares with equals, so an OptionItem equal to one in a more list counts
            // as a more row.
            if (mores.contains(item)) {
                return true;
            }
        }
        return false;
    }

    private static String label(Object item) {
        if (item instanceof OptionItem) {
            return ((OptionItem) item).getText();
        } else if (item instanceof Resource) {
            return ((Resource) item).getDataName();
        } else if (item instanceof Group) {
            return ((Group) item).getName();
        } else if (item instanceof NoteBook) {
            return ((NoteBook) item).getName();
        } else if (item instanceof Note) {
            return ((Note) item).getTitle();
        } else if (item instanceof ContactPersonInfo) {
            return ((ContactPersonInfo) item).getName();
        }
        // Any other type falls back to its toString, and a null row shows the text null.
        return String.valueOf(item);
    }
}

/*
 * Keeps the rows either as one flat list or as groups, and rows() turns either form into the
 * single ordered row list that the ListView methods, getCurrentPosition and the positions handed
 * to listeners all index into. In grouped mode the ListView methods see each group's head followed
 * by its children, while the ExpandableListView methods walk the groups directly; in flat mode
 * each chapter acts as a group with no children. Every row view is a TextView filled by bind,
 * which also wires taps to the ChapterClickListener with the row's flat position. The check
 * listener is only stored and handed back.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.fanya.common.model.NewKnowledge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A student's chapter list: units and chapters with their number and unfinished job count. Shown
 * flat in a ListView (made from the course's chapters) or grouped in an ExpandableListView (made
 * from NewKnowledge groups). The current chapter is the first one with jobs left to do.
 */
public class ChapterAdapter extends BaseExpandableListAdapter implements ListAdapter {

    public interface ChapterClickListener {
        void onKnowledgeClick(Knowledge k, int position);

        boolean onKnowledgeLongClick(Knowledge k, int position);
    }

    public interface ChapterCheckListener {
        void showCheckPopup(Knowledge k);
    }

    private final Context context;
    /**
     * Exactly one of flat and groups is non-null, as the constructor chose; the dual-mode methods
     * test one or the other to pick their branch.
     */
    private final List<Knowledge> flat;
    private final List<NewKnowledge> groups;
    private ChapterClickListener clickListener;
    private ChapterCheckListener checkListener;
    /**
     * While this view is visible, row taps are dropped (see bind).
     */
    private View loadingView;
    /**
     * Only the value "Dot", in any case, changes how labels are drawn.
     */
    private String bulletFormat;

    public ChapterAdapter(Context context, Collection<Knowledge> chapters) {
        this.context = context;
        // A List is kept as is rather than copied, so later changes to the caller's list show on
        // the next redraw; any other collection is copied, and null becomes an empty list.
        this.flat = chapters instanceof List ? (List<Knowledge>) chapters
                : chapters == null ? new ArrayList<Knowledge>() : new ArrayList<>(chapters);
        this.groups = null;
    }

    public ChapterAdapter(Context context, List<NewKnowledge> groups) {
        this.context = context;
        // The group list is likewise kept rather than copied; null becomes empty.
        this.groups = groups == null ? new ArrayList<NewKnowledge>() : groups;
        this.flat = null;
    }

    public void setClickListener(ChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckListener(ChapterCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public ChapterCheckListener getCheckListener() {
        return checkListener;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setBulletFormat(String bulletFormat) {
        this.bulletFormat = bulletFormat;
    }

    /**
     * In grouped mode a new list is built on every call, so getCount, getItem and getView each
     * pass over all groups. A group with a null head adds only its children. Example: groups [U1
     * with c1, c2] and [U2 with c3] give U1, c1, c2, U2, c3.
     */
    private List<Knowledge> rows() {
        if (flat != null) {
            return flat;
        }
        List<Knowledge> list = new ArrayList<>();
        for (NewKnowledge group : groups) {
            if (group.getGroup() != null) {
                list.add(group.getGroup());
            }
            list.addAll(group.getChildList());
        }
        return list;
    }

    /**
     * The position of the first chapter (not a unit) with unfinished jobs, or 0.
     */
    public int getCurrentPosition() {
        // Layer 1 rows are units and never count. Example: rows [unit with 3 jobs, chapter with 0,
        // chapter with 2] give 2. A result of 0 can mean either the first row or that nothing is
        // left.
        List<Knowledge> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Knowledge k = rows.get(i);
            if (k.layer != 1 && k.jobUnfinishedCount > 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same value as getCurrentPosition.
     */
    public int getSelectedIndex() {
        return getCurrentPosition();
    }

    private View bind(final Knowledge k, final int position, View convertView) {
        // A recycled view is reused only when it is a TextView; anything else is replaced with a
        // fresh one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        String label = k.label == null ? "" : k.label;
        if ("Dot".equalsIgnoreCase(bulletFormat)) {
            // Example: label "1.2" is shown as "1·2".
            label = label.replace('.', '·');
        }
        // A null label or name becomes empty text. Example: label "1.2", name "Intro" and 3
        // unfinished jobs give "1.2 Intro (3)"; a unit never shows a count.
        String text = label + " " + (k.name == null ? "" : k.name);
        if (k.layer != 1 && k.jobUnfinishedCount > 0) {
            text += " (" + k.jobUnfinishedCount + ")";
        }
        view.setText(text);
        // Units (layer 1) are bold; every other row is set back to the default face, which a
        // recycled view needs.
        view.setTypeface(k.layer == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Rows the student may not look at are shown disabled; Android doesn't deliver clicks to a
        // disabled view.
        view.setEnabled(k.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK);
        // Listeners are replaced on every bind so a recycled view carries the current row's
        // Knowledge and position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the loading view is on screen, so a second chapter can't
                // be opened during a load.
                if (clickListener != null && (loadingView == null || loadingView.getVisibility() != View.VISIBLE)) {
                    clickListener.onKnowledgeClick(k, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener this returns false, leaving the long press unconsumed.
                return clickListener != null && clickListener.onKnowledgeLongClick(k, position);
            }
        });
        return view;
    }

    // ListView

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, which hasStableIds reports as not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(rows().get(position), position, convertView);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    // ExpandableListView

    @Override
    public int getGroupCount() {
        // In flat mode each chapter is its own group with no children.
        return groups != null ? groups.size() : flat.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups != null ? groups.get(groupPosition).getChildList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition).getGroup() : flat.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only reached in grouped mode: in flat mode getChildrenCount is 0, so the view never asks
        // for a child.
        return groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private int flatPosition(int groupPosition, int childPosition) {
        // Counts one row for each earlier group plus its children, then steps past this group's
        // head; childPosition -1 gives the head itself. Example: with groups of 2 and 3 children,
        // group 1's head is (1+2)+1-1 = 3 and its first child (1+2)+1+0 = 4. In flat mode the
        // result is just groupPosition.
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += 1 + getChildrenCount(i);
        }
        return position + 1 + childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A head is bound with childPosition -1, which flatPosition turns into the position of the
        // group row itself.
        return bind((Knowledge) getGroup(groupPosition), flatPosition(groupPosition, -1), convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bind((Knowledge) getChild(groupPosition, childPosition), flatPosition(groupPosition, childPosition), convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

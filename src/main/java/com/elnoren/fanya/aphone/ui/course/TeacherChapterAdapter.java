/*
 * Shows a course's chapter list, one row per Knowledge, each built afresh in getView with label
 * and name, units (layer 1) in bold and the selected chapter marked. A tap on the name goes to
 * ListActionListener, split by layer. The add, rename, settings and delete actions appear only
 * when the adapter is editable, mirror is not 1 and a ChapterActionListener is set, and they pass
 * the row's Knowledge on. The setters only store values, so a change shows once the list redraws
 * its rows.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * A teacher's chapter list: units (layer 1) and their chapters, with the edit actions (add,
 * rename, settings, delete) where the course may be edited and is no mirror.
 */
public class TeacherChapterAdapter extends BaseAdapter {

    /**
     * Receives a row's edit actions, each call carrying that row's Knowledge.
     */
    public interface ChapterActionListener {
        void onDeleteClick(Knowledge knowledge);

        void onAddClick(Knowledge knowledge);

        void onAddMenuClick(Knowledge knowledge);

        void onChapterInfoClick(Knowledge knowledge);

        void onRenameClick(Knowledge knowledge);

        boolean isLastUnit(Knowledge knowledge);
    }

    /**
     * Receives taps on a row's name: units go to onKnowledgeClick, every other layer to
     * onKnowledgeOpen.
     */
    public interface ListActionListener {
        void onKnowledgeClick(Knowledge knowledge);

        void onKnowledgeOpen(Knowledge knowledge);

        void onReloadRequested(boolean fromRetryButton);
    }

    private final Context context;
    /**
     * Kept as given; a null list counts as no rows in getCount.
     */
    private final List<Knowledge> chapters;
    private final Course course;
    private boolean editable;
    /**
     * Value 1 hides every edit action, whatever editable says.
     */
    private int mirror;
    /**
     * Id of the chapter drawn as selected; null or empty selects none.
     */
    private String selectedKnowledgeId;
    private String bulletFormat;
    private ChapterActionListener chapterActionListener;
    private ListActionListener listActionListener;

    public TeacherChapterAdapter(Context context, List<Knowledge> chapters, Course course) {
        this.context = context;
        this.chapters = chapters;
        this.course = course;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public void setSelectedKnowledgeId(String selectedKnowledgeId) {
        this.selectedKnowledgeId = selectedKnowledgeId;
    }

    /**
     * "Number" or "Dot": how the course numbers its chapters (the label as sent, or dotted).
     */
    public void setBulletFormat(String bulletFormat) {
        this.bulletFormat = bulletFormat;
    }

    public void setChapterActionListener(ChapterActionListener chapterActionListener) {
        this.chapterActionListener = chapterActionListener;
    }

    public void setListActionListener(ListActionListener listActionListener) {
        this.listActionListener = listActionListener;
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, expects a non-null list and an in-range position.
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the position, not the chapter.
        return position;
    }

    /**
     * A null label becomes empty. In the Dot format (any letter case) every period becomes a
     * middle dot, e.g. "1.2" becomes "1·2"; any other format, null included, keeps the label as
     * sent.
     */
    private String labelOf(Knowledge knowledge) {
        String label = knowledge.label == null ? "" : knowledge.label;
        if ("Dot".equalsIgnoreCase(bulletFormat)) {
            label = label.replace('.', '·');
        }
        return label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Knowledge knowledge = chapters.get(position);
        // convertView is never reused, so each row's action buttons match the adapter's current
        // state.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView nameView = new TextView(context);
        // Label and name are joined by a space, e.g. "1.2" and "Intro" give "1.2 Intro"; a null
        // name leaves the label and the space.
        nameView.setText(labelOf(knowledge) + " " + (knowledge.name == null ? "" : knowledge.name));
        if (knowledge.layer == 1) {
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // A row is selected when its id equals selectedKnowledgeId.
        nameView.setSelected(!TextUtils.isEmpty(selectedKnowledgeId) && selectedKnowledgeId.equals(knowledge.id));
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listActionListener != null) {
                    // With no listener set, a tap does nothing.
                    if (knowledge.layer == 1) {
                        listActionListener.onKnowledgeClick(knowledge);
                    } else {
                        listActionListener.onKnowledgeOpen(knowledge);
                    }
                }
            }
        });
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // All four actions appear together or none do.
        if (editable && mirror != 1 && chapterActionListener != null) {
            row.addView(action(R.string.common_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterActionListener.onAddClick(knowledge);
                }
            }));
            row.addView(action(R.string.common_rename, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterActionListener.onRenameClick(knowledge);
                }
            }));
            row.addView(action(R.string.common_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterActionListener.onChapterInfoClick(knowledge);
                }
            }));
            row.addView(action(R.string.common_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterActionListener.onDeleteClick(knowledge);
                }
            }));
        }
        return row;
    }

    private TextView action(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(textRes);
        // Raw pixels, 16 on the left and right, not scaled by density.
        view.setPadding(16, 0, 16, 0);
        view.setOnClickListener(listener);
        return view;
    }
}

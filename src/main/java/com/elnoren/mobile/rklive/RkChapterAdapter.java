/*
 * Binds a list of chapter entities to RecyclerView rows showing the index, title, size in
 * megabytes and teacher name. The list is kept by reference as passed in, so changes to it appear
 * once the owner notifies the adapter.
 */
package com.elnoren.mobile.rklive;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程章节Adapter
 */
@NBSInstrumented
class RkChapterAdapter extends RecyclerView.Adapter {

    private List<RkChapterEntity> chapters;

    public RkChapterAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_rk_offline_download_chapter, null);
        return new ChapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The untyped adapter entry point forwards here. The cast holds because onCreateViewHolder
        // only returns ChapterViewHolder.
        onBindViewHolder((ChapterViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        // Position must be within the list; there is no bounds check.
        RkChapterEntity chapter = chapters.get(position);
        holder.chapterIndex.setText(String.valueOf(chapter.getChapterIndex()));
        holder.chapterTitle.setText(chapter.getChapterName());
        // For example, a total size of 1,572,864 bytes shows as 1.5M.
        holder.sizeText.setText(formatSize(chapter) + "M");
        try {
            // Teacher is stored as JSON text; on a parse failure the name view is cleared.
            JSONObject teacher = NBSJSONObjectInstrumentation.init(chapter.getTeacher());
            holder.teacherName.setText(teacher.getString("teacherName"));
        } catch (JSONException e) {
            holder.teacherName.setText("");
            Log.e("rk", Log.getStackTraceString(e));
        }
    }

    /**
     * Converts bytes to megabytes by dividing by 1024 twice and keeps one decimal digit with a
     * leading zero. So 0 bytes gives 0.0, and 104,858 bytes rounds to 0.1.
     */
    private String formatSize(RkChapterEntity chapter) {
        DecimalFormat fnum = new DecimalFormat("#0.0");
        return fnum.format(chapter.getTotalSize() / 1024.0 / 1024.0);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return chapters == null ? 0 : chapters.size();
    }

    /**
     * Holds the four text views of one row so binding does not repeat the lookups.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView chapterIndex, chapterTitle, teacherName, sizeText;

        ChapterViewHolder(View itemView) {
            super(itemView);
            chapterIndex = (TextView) itemView.findViewById(R.id.chapter_index);
            chapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            sizeText = (TextView) itemView.findViewById(R.id.size);
        }
    }
}

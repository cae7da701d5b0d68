/*
 * Binds a caller-supplied list of Clazz objects into rows that show the class name and a
 * student-count label, with the chat, discuss and statistic icons hidden. The adapter keeps the
 * list reference passed to its constructor, so changes the caller makes to that list show after a
 * notify call.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

class ClazzListAdapter extends RecyclerView.Adapter {

    /**
     * The empty initial list is replaced by the constructor argument, so data must not be null;
     * getItemCount calls size on it.
     */
    private List<Clazz> clazzes = new ArrayList<>();
    private Context context;

    public ClazzListAdapter(Context context, List<Clazz> data) {
        this.clazzes = data;
        this.context = context;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and no parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_clazz, null);
        return new ClazzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder from onCreateViewHolder is a ClazzViewHolder, so this check passes for all
        // rows here.
        if (holder instanceof ClazzViewHolder) {
            Clazz clazz = clazzes.get(position);
            bindClazz((ClazzViewHolder) holder, clazz);
        }
    }

    private void bindClazz(ClazzViewHolder holder, Clazz clazz) {
        holder.nameView.setText(clazz.name);
        // The label is the string resource followed directly by the count. For example, a resource
        // "Students:" with a count of 30 gives "Students:30".
        holder.memberCountView.setText(context.getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);
        // The invite-code view is made visible with whatever text the layout gives it, because
        // bindClazz sets none.
        holder.inviteCodeView.setVisibility(View.VISIBLE);

        holder.discussIcon.setVisibility(View.GONE);
        holder.chatIcon.setVisibility(View.GONE);
        holder.statisticIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    /**
     * Looks up the row's views once per holder, so rebinding a recycled row skips the findViewById
     * calls.
     */
    static class ClazzViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView memberCountView;
        TextView inviteCodeView;
        TextView optionView;
        TextView option2View;
        ImageView chatIcon;
        ImageView discussIcon;
        ImageView statisticIcon;

        public ClazzViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            optionView = itemView.findViewById(R.id.tv_option);
            option2View = itemView.findViewById(R.id.tv_option2);

            inviteCodeView = itemView.findViewById(R.id.invite_code);
            chatIcon = itemView.findViewById(R.id.iv_chat);
            discussIcon = itemView.findViewById(R.id.iv_discuss);
            statisticIcon = itemView.findViewById(R.id.iv_statistic);
        }
    }
}

/*
 * Binds the USER row, showing the author's avatar, name, a time and the read count, all taken from
 * the item's NoteInfo. The row looks the same in every status: curStatus is not read, and the
 * stored listener is never called. The time shown is the update time when present, otherwise the
 * create time, each converted to local time only when getStatu() returns 2.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.util.RoundedCornersTransformation;
import com.selnevio.util.TimeUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.NoteItemListener;

import java.util.List;

public class UserInfoDelegate implements ItemHandler {
    private VoiceNoteItem.Type type;
    private Context context;
    private NoteItemListener listener;

    public UserInfoDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener noteItemListener) {
        this.type = type;
        this.context = context;
        this.listener = noteItemListener;
    }

    @Override
    public int getViewType() {
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> dataList, int pos) {
        // A USER row must carry a NoteInfo, because bindViewHolder dereferences it without a null
        // check.
        return dataList.get(pos).getFileType() == VoiceNoteItem.Type.USER;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new UserInfoHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_userinfo, parent, false));
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> dataList, final int pos, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status curStatus) {
        final NoteInfo noteInfo = dataList.get(pos).getNoteInfo();
        UserInfoHolder userInfoHolder = (UserInfoHolder) holder;
        // The avatar address is the fixed prefix, then the user id, then a "_50" suffix.
        String iconUrl = "http://photo.example/p/" + noteInfo.getUserId() + "_50";
        // Glide loads the image asynchronously and applies RoundedCornersTransformation with 20 as
        // its argument before it reaches avatarView.
        Glide.with(context).load(iconUrl).bitmapTransform(new RoundedCornersTransformation(context, 20)).into(userInfoHolder.avatarView);
        // 设置用户名称
        userInfoHolder.nameText.setText(noteInfo.getUsername());

        // The update-time block runs second, so a non-empty update time overrides the create time.
        // When getStatu() is 2, each block shows its own time through TimeUtils.toLocalTime.
        if (!TextUtils.isEmpty(noteInfo.getCreateTime())) {
            if (noteInfo.getStatu() == 2) {
                userInfoHolder.timeText.setText(TimeUtils.toLocalTime(noteInfo.getCreateTime()));
            } else {
                userInfoHolder.timeText.setText(noteInfo.getCreateTime());
            }
        }
        // When both times are empty, timeText is not set at all, so a reused holder keeps the time
        // from its previous bind.
        if (!TextUtils.isEmpty(noteInfo.getUpdateTime())) {
            if (noteInfo.getStatu() == 2) {
                userInfoHolder.timeText.setText(TimeUtils.toLocalTime(noteInfo.getUpdateTime()));
            } else {
                userInfoHolder.timeText.setText(noteInfo.getUpdateTime());
            }
        }

        // The count is joined to a fixed label through string concatenation, so a count of 7 shows
        // as the label followed by 7.
        userInfoHolder.readCountText.setText("阅读数:" + noteInfo.getReadnum());
    }

    public class UserInfoHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView timeText;
        TextView nameText;
        TextView readCountText;

        /**
         * The views are found once per holder and reused on every bind.
         */
        public UserInfoHolder(View root) {
            super(root);
            rootView = root.findViewById(R.id.root_view);
            avatarView = (ImageView) root.findViewById(R.id.user_avatar);
            timeText = (TextView) root.findViewById(R.id.time_tv);
            nameText = (TextView) root.findViewById(R.id.user_name);
            readCountText = (TextView) root.findViewById(R.id.read_count_tv);
        }
    }
}

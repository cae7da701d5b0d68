/*
 * Renders playlist rows with a title and duration and highlights the row whose position equals the
 * item provider's active index. Rows reuse their views through a holder stored as the view tag.
 * The active row gets an animated or a still indicator on the right, chosen by animationEnabled,
 * and each other row is reset so reused views lose the highlight.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.library.util.TimeUtil;
import com.elnoren.mobile.R;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Audio> {

    private PlaylistItemProvider itemProvider;

    /**
     * Chooses the animated or the still playing indicator; takes effect when rows are next bound.
     */
    private boolean animationEnabled;

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public PlaylistAdapter(@NonNull Context context, List<Audio> objects) {
        super(context, R.layout.item_playlist, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PlaylistViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist, null);
            holder = new PlaylistViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        Audio audio = getItem(position);
        holder.titleView.setText(audio.getTitle());
        // Falls back to formatting getDuration when no duration string is given; when that is 0 or
        // less the text is set to null and the view shows nothing.
        String duration = audio.getDurationStr();
        if (duration == null) {
            long time = audio.getDuration();
            if (time > 0) {
                duration = TimeUtil.format(time, TimeUtil.Format.TT_TT);
            }
        }
        holder.durationView.setText(duration);
        // With no provider set, no row is highlighted.
        if (itemProvider != null && itemProvider.getActiveIndex() == position) {
            holder.titleView.setTextColor(0xff5abcfe);
            if (animationEnabled) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.frame_audio_playing, 0);
                // The array holds left, top, right and bottom drawables, so index 2 is the one
                // just set; it is started on each bind of the active row.
                Drawable[] drawables = holder.titleView.getCompoundDrawables();
                if (drawables != null && drawables.length == 4) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawables[2];
                    if (animationDrawable != null) {
                        animationDrawable.start();
                    }
                }
            } else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_frame_audio_playing_2, 0);
            }
            holder.durationView.setTextColor(0xff5abcfe);
        } else {
            // Resetting colour and indicator is needed because a reused view may still carry the
            // active row's highlight.
            holder.titleView.setTextColor(0xffe5e5e5);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationView.setTextColor(0xffe5e5e5);
        }
        return convertView;
    }

    public void setItemProvider(PlaylistItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    static class PlaylistViewHolder {

        View itemView;
        TextView titleView;
        TextView durationView;

        PlaylistViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface PlaylistItemProvider {

        int getActiveIndex();

        Audio getActiveAudio();
    }
}

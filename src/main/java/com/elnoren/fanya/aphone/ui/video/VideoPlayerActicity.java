package com.elnoren.fanya.aphone.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.PlayerActivity;
import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.common.model.VideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the "video" extra in a MoocVideoView, with the option list of a question asked in the
 * video under it (showQuestion): one leading title row, then the options ("name",
 * "questionType"); a multiple-choice question collects selectedAnswers, any other selectedAnswer.
 * PlayerActivity.ACTION_CLOSE closes it.
 */
public class VideoPlayerActicity extends Activity {

    final Handler handler = new Handler();
    MoocVideoView player;
    ListView optionListView;
    OptionAdapter optionAdapter;
    final List<Object> selectedAnswers = new ArrayList<>();
    String selectedAnswer;
    private TextView questionView;
    private VideoPlayerActicityClosure closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        player = new MoocVideoView(this);
        root.addView(player, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        optionListView = new ListView(this);
        questionView = new TextView(this);
        optionListView.addHeaderView(questionView, null, false);
        optionAdapter = new OptionAdapter(this);
        optionListView.setAdapter(optionAdapter);
        optionListView.setOnItemClickListener(new VideoPlayerActicityClosure12(this));
        root.addView(optionListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        VideoBean video = (VideoBean) getIntent().getSerializableExtra("video");
        if (video != null) {
            player.setVideo(video);
            player.setVideoPath(video.getUrl());
            player.start();
        }
        closeReceiver = new VideoPlayerActicityClosure(this);
        registerReceiver(closeReceiver, new IntentFilter(PlayerActivity.ACTION_CLOSE));
    }

    /** Shows a question's title and options; what was chosen before is cleared. */
    public void showQuestion(String title, List<Map<String, Object>> options) {
        questionView.setText(title);
        selectedAnswers.clear();
        selectedAnswer = null;
        optionAdapter.options.clear();
        optionAdapter.options.addAll(options);
        optionAdapter.clearChecked();
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /** The options of the question, each a row with its name and a check box. */
    static class OptionAdapter extends BaseAdapter {

        final List<Map<String, Object>> options = new ArrayList<>();
        /** Checked states by option index (list position less the title row). */
        final SparseBooleanArray checkedStates = new SparseBooleanArray();
        private final Context context;

        OptionAdapter(Context context) {
            this.context = context;
        }

        void clearChecked() {
            checkedStates.clear();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LineViewHolder holder;
            if (convertView == null) {
                holder = new LineViewHolder();
                holder.checkBox = new CheckBox(context);
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);
                convertView = holder.checkBox;
                convertView.setTag(holder);
            } else {
                holder = (LineViewHolder) convertView.getTag();
            }
            holder.checkBox.setText(String.valueOf(options.get(position).get("name")));
            holder.checkBox.setChecked(checkedStates.get(position));
            return convertView;
        }

        static class LineViewHolder {
            CheckBox checkBox;
        }
    }
}

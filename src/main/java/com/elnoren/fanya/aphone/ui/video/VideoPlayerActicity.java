/*
 * Builds a vertical screen split evenly between a MoocVideoView and a list of answer options, then
 * plays the video extra if there is one. showQuestion fills the shared OptionAdapter and resets
 * the activity's answer fields. Taps reach OptionClickListener, which updates the adapter's
 * checkedStates and the activity's selectedAnswers or selectedAnswer together, then redraws.
 * CloseReceiver is registered in onCreate and unregistered in onDestroy, and it finishes the page
 * on the activity's handler.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.PlayerActivity;
import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.common.model.VideoBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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

    /**
     * Created with the activity on the main thread, so work posted to it, such as CloseReceiver's
     * finish, runs on that thread as a later message.
     */
    final Handler handler = new Handler();
    MoocVideoView player;
    ListView optionListView;
    OptionAdapter optionAdapter;
    /**
     * Holds Object because option maps hold Object values. Names are added in the order they were
     * checked, and unchecking removes the first equal entry.
     */
    final List<Object> selectedAnswers = new ArrayList<>();
    /**
     * Null until a single-choice option is tapped, and reset to null by showQuestion.
     */
    String selectedAnswer;
    private TextView questionView;
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        player = new MoocVideoView(this);
        // A height of 0 with weight 1, matched by the list below, gives the player and the options
        // half the height each.
        root.addView(player, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        optionListView = new ListView(this);
        questionView = new TextView(this);
        // Added before setAdapter, which older ListView versions require. The header is not
        // selectable and carries null data, so every option's list position is its adapter index
        // plus one.
        optionListView.addHeaderView(questionView, null, false);
        optionAdapter = new OptionAdapter(this);
        optionListView.setAdapter(optionAdapter);
        optionListView.setOnItemClickListener(new OptionClickListener(this));
        root.addView(optionListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        VideoBean video = (VideoBean) getIntent().getSerializableExtra("video");
        // Without a video extra the player stays empty, but the page still opens and can show
        // questions.
        if (video != null) {
            player.setVideo(video);
            player.setVideoPath(video.getUrl());
            player.start();
        }
        closeReceiver = new CloseReceiver(this);
        registerReceiver(closeReceiver, new IntentFilter(PlayerActivity.ACTION_CLOSE));
    }

    /** Shows a question's title and options; what was chosen before is cleared. */
    public void showQuestion(String title, List<Map<String, Object>> options) {
        questionView.setText(title);
        // Every earlier answer and check is dropped first, so a tick from the last question cannot
        // reappear on the option at the same index.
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

        /**
         * Filled only through showQuestion. Each map's "name" value is the row text and the answer
         * value.
         */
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
                // A focusable or clickable child in a row would swallow the tap, and onItemClick
                // would not fire. OptionClickListener does all the toggling instead.
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);
                // The check box is the whole row. The holder sits in its tag, which is where
                // OptionClickListener finds it through view.getTag().
                convertView = holder.checkBox;
                convertView.setTag(holder);
            } else {
                holder = (LineViewHolder) convertView.getTag();
            }
            // A map without "name" shows the text "null".
            holder.checkBox.setText(String.valueOf(options.get(position).get("name")));
            // Missing keys read as false, so rows start unchecked after clearChecked.
            holder.checkBox.setChecked(checkedStates.get(position));
            return convertView;
        }

        static class LineViewHolder {
            CheckBox checkBox;
        }
    }

    static class CloseReceiver extends BroadcastReceiver {
        final VideoPlayerActicity activity;

        CloseReceiver(VideoPlayerActicity videoPlayerActicity) {
            this.activity = videoPlayerActicity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // finish is deferred to a handler message rather than called inside onReceive.
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @NBSInstrumented
    static class OptionClickListener implements AdapterView.OnItemClickListener {
        final VideoPlayerActicity activity;

        OptionClickListener(VideoPlayerActicity videoPlayerActicity) {
            this.activity = videoPlayerActicity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Every path out of onItemClick, including the early return, calls onItemClickExit, so
            // enter and exit stay paired.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The item at this position is expected to be a Map with "questionType" and "name" keys, or
            // null.
            Map map = (Map) this.activity.optionListView.getItemAtPosition(position);
            VideoPlayerActicity.OptionAdapter.LineViewHolder lineViewHolder = (VideoPlayerActicity.OptionAdapter.LineViewHolder) view.getTag();
            // The title row has null data, so a tap on it changes nothing.
            if (map == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if ("多选题".equals(map.get("questionType"))) {
                // The holder's box is toggled first, and its new state is what gets recorded. For
                // example, tapping the second option arrives as position 2, is stored under index
                // 1, and is read back by getView at adapter position 1.
                lineViewHolder.checkBox.toggle();
                // Checked states are keyed by position - 1, so list position 1 maps to option index 0; this
                // assumes one leading row before the options.
                this.activity.optionAdapter.checkedStates.put(position - 1, lineViewHolder.checkBox.isChecked());
                if (lineViewHolder.checkBox.isChecked()) {
                    this.activity.selectedAnswers.add(map.get("name"));
                } else {
                    this.activity.selectedAnswers.remove(map.get("name"));
                }
                // Redrawing from checkedStates keeps recycled rows in step with the recorded
                // states.
                this.activity.optionAdapter.notifyDataSetChanged();
            } else {
                // Clearing every state before setting one leaves exactly one row checked for a
                // single-choice question.
                this.activity.optionAdapter.clearChecked();
                this.activity.selectedAnswer = (String) map.get("name");
                this.activity.optionAdapter.checkedStates.put(position - 1, true);
                this.activity.optionAdapter.notifyDataSetChanged();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    }
}

package com.elnoren.fanya.aphone.ui.video;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Map;

@NBSInstrumented
class VideoPlayerActicityClosure12 implements AdapterView.OnItemClickListener {
    final VideoPlayerActicity activity;

    VideoPlayerActicityClosure12(VideoPlayerActicity videoPlayerActicity) {
        this.activity = videoPlayerActicity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        // The item at position i is expected to be a Map with "questionType" and "name" keys, or
        // null.
        Map map = (Map) this.activity.optionListView.getItemAtPosition(i);
        VideoPlayerActicity.OptionAdapter.LineViewHolder lineViewHolder = (VideoPlayerActicity.OptionAdapter.LineViewHolder) view.getTag();
        // A null row (such as a non-option header) is ignored, but the instrumentation exit must
        // still be called before returning.
        if (map == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Multiple-choice rows toggle independently; any other type behaves as single choice.
        if ("多选题".equals(map.get("questionType"))) {
            lineViewHolder.checkBox.toggle();
            // Checked states are keyed by i - 1, so list position 1 maps to option index 0; this
            // assumes one leading row before the options.
            this.activity.optionAdapter.checkedStates.put(i - 1, lineViewHolder.checkBox.isChecked());
            if (lineViewHolder.checkBox.isChecked()) {
                // selectedAnswers tracks the option names that are currently checked, so the add
                // and remove calls must stay matched to the toggle.
                this.activity.selectedAnswers.add(map.get("name"));
            } else {
                this.activity.selectedAnswers.remove(map.get("name"));
            }
            this.activity.optionAdapter.notifyDataSetChanged();
        } else {
            // Single choice clears every other check first, so exactly one option stays checked.
            this.activity.optionAdapter.clearChecked();
            this.activity.selectedAnswer = (String) map.get("name");
            this.activity.optionAdapter.checkedStates.put(i - 1, true);
            this.activity.optionAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }
}

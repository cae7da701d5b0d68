/*
 * Shows a full-screen popup where the user picks an integer score by typing or with minus and plus
 * buttons, and reports the confirmed value to a ScoreListener. The starting text is read once from
 * currentScore in setupViews, while the range is read live by the text watcher and the buttons. A
 * TextWatcher on the input clamps typed values into the range and strips leading zeros, and the
 * click listener steps the value by one and leaves the clamping to the watcher.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class ScoreDialog {
    /**
     * Inclusive bounds, both truncated to int by setScoreRange.
     */
    private int maxScore = 100;
    private int minScore = 0;
    private PopupWindow popupWindow;
    /**
     * Created with the constructing thread's Looper, so the dialog must be built on a thread that
     * has one, usually the main thread.
     */
    private Handler handler = new Handler();
    private EditText scoreInput;
    private TextView messageView;
    private TextView titleView;
    private int currentScore = 0;
    private ScoreListener scoreListener;

    public void show(View anchorView, final Context context) {
        showWithTitle(anchorView, context, "评分");
    }

    public void showWithTitle(View anchorView, final Context context, String title) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.layout_mark_score, null);
        setupViews(contentView, context, title);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        DialogManager.getInstance().addPopupWindow(popupWindow);
        // The keyboard is requested 200 ms later, after the popup has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, scoreInput);
            }
        }, 200);
    }

    public void setupViews(View contentView, final Context context, String title) {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        if (!StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        View dialogLayout = contentView;
        // A listener makes the root view clickable, so taps that miss every control are consumed
        // and do nothing.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RelativeLayout reduce = (RelativeLayout) contentView.findViewById(R.id.rlReduce);
        RelativeLayout add = (RelativeLayout) contentView.findViewById(R.id.rlAdd);
        TextView cancel = (TextView) contentView.findViewById(R.id.tvCancel);
        TextView sure = (TextView) contentView.findViewById(R.id.tvSure);
        scoreInput = (EditText) contentView.findViewById(R.id.etScore);
        messageView = (TextView) contentView.findViewById(R.id.tvMessage);
        messageView.setVisibility(View.GONE);
        // Buttons get the application context, which dismiss uses to hide the keyboard; with a
        // null context no button is wired and the buttons do nothing.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            reduce.setOnClickListener(new ScoreClickListener(appContext));
            add.setOnClickListener(new ScoreClickListener(appContext));
            cancel.setOnClickListener(new ScoreClickListener(appContext));
            sure.setOnClickListener(new ScoreClickListener(appContext));
        }
        // The field starts at currentScore with the cursor at the end, so setCurrentScore must run
        // before show to take effect.
        scoreInput.setText("" + currentScore);
        Editable etext = scoreInput.getText();
        Selection.setSelection(etext, etext.length());
        scoreInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each setText below fires this watcher again with the new text, so a correction
                // is checked once more.
                String textString = s.toString();
                if (StringUtils.isBlank(textString)) {
                    // A cleared field is reset to 0, which re-enters the watcher and is then
                    // clamped like any typed value.
                    scoreInput.setText("0");
                    return;
                }
                boolean zeroHeader = false;
                if (textString.startsWith("0")) {
                    zeroHeader = textString.length() > 1;
                }
                // A lone sign is left as typed so the user can go on to type a number.
                if (textString.equalsIgnoreCase("-") || textString.equalsIgnoreCase("+")) {
                    return;
                }
                int parseInt = Integer.parseInt(textString);
                messageView.setVisibility(View.GONE);
                // With the default range 0 to 100, typing 150 replaces the text with 100 and shows
                // the over-maximum message; a value below minScore is raised to minScore with its
                // own message.
                if (parseInt > maxScore) {
                    scoreInput.setText("" + maxScore);
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag1) + maxScore + context.getString(R.string.topiclist_markscore_tag2));
                    messageView.setVisibility(View.VISIBLE);
                } else if (parseInt < minScore) {
                    scoreInput.setText("" + minScore);
                    messageView.setText(context.getString(R.string.topiclist_markscore_tag3));
                    messageView.setVisibility(View.VISIBLE);
                }
                // For 05, parseInt gives 5 and the field is rewritten as 5.
                if (zeroHeader) {
                    // 去除10前面的0
                    scoreInput.setText("" + parseInt);
                }
                //確保光標放在文本的最後
                Editable etext = scoreInput.getText();
                Selection.setSelection(etext, etext.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setCurrentScore(double currentPoint) {
        // Truncates toward zero, so 7.9 becomes 7.
        this.currentScore = (int) currentPoint;
    }

    public void dismiss(Context context) {
        if (null != context) {
            ActivityUtils.hideSoftInput(context, scoreInput);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setScoreRange(float minSpotScore, float maxSpotScore) {
        // Both bounds are truncated toward zero, so 99.5 becomes 99.
        this.maxScore = (int) maxSpotScore;
        this.minScore = (int) minSpotScore;
    }

    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    private int parseScore(String text) {
        // A lone sign counts as an empty field, which the watcher turns into 0 clamped to range.
        if (text.equals("-") || text.equals("+")) {
            // With a range of 10 to 100 this gives max(10, min(0, 100)) = 10.
            return Math.max(minScore, Math.min(0, maxScore));
        }
        return Integer.parseInt(text);
    }


    @NBSInstrumented
    public class ScoreClickListener implements View.OnClickListener {
        private final Context context;

        public ScoreClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            int scoreNumber = 0;
            int id = v.getId();
            if (id == R.id.rlReduce) {
                scoreNumber = parseScore(scoreInput.getText().toString());
                // The new value is not clamped here; the watcher does it, so minus at 0 with
                // minScore 0 writes -1, which the watcher turns back to 0 with the below-minimum
                // message.
                scoreInput.setText("" + (scoreNumber - 1));
            } else if (id == R.id.rlAdd) {
                scoreNumber = parseScore(scoreInput.getText().toString());
                scoreInput.setText("" + (scoreNumber + 1));
            } else if (id == R.id.tvCancel) {
                dismiss(context);
            } else if (id == R.id.tvSure) {
                if (scoreListener != null) {
                    // The confirmed value is whatever the field holds after the watcher's
                    // corrections, and the popup closes whether or not a listener is set.
                    scoreListener.onScoreSelected(parseScore(scoreInput.getText().toString()));
                }
                dismiss(context);
            }
        }
    }

    public interface ScoreListener {
        void onScoreSelected(int point);
    }
}

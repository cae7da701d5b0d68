/*
 * Runs a hold-to-talk panel that records audio to a file, streams the same audio into a speech
 * recognizer and shows the text as it arrives. A press on the record button moves the state from
 * READY to RECORDING and starts both SpeechRecognizerHelper and PcmRecorder. Each recorded buffer
 * is fed to the recognizer, and its volume goes to the button. Releasing the finger, the time
 * limit or an error moves the state to STOPED, and the recognizer's last result moves it to
 * FINISHED, where the user confirms or clears. Clearing goes back to READY.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.libspeechrecognizer.PcmRecorder;
import com.elnoren.libspeechrecognizer.R;
import com.elnoren.libspeechrecognizer.ResultCallback;
import com.elnoren.libspeechrecognizer.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

/**
 * 录音控制面板，合并 PcmRecorder 和 SpeechRecognizerHelper
 */
@NBSInstrumented
public class RecordPanelView extends RelativeLayout implements View.OnClickListener {
    private final static int MSG_STOP_RECORD = 1;
    private final static int MSG_COUNTDOWN = 2;
    /**
     * The current phase. Touch handling, clicks, countdown ticks and the recorder's volume
     * callback all branch on it. It is only assigned in setState, which keeps the widgets in step.
     */
    private int state = STATE_READY;
    /** 没录制时 */
    private final static int STATE_READY = 0;
    /** 正在录制 */
    private final static int STATE_RECORDING = 1;
    /** 结束录制 */
    private final static int STATE_STOPED = 2;
    /** 识别完成 */
    private final static int STATE_FINISHED = 3;

    private RecordTextView voiceText;
    private TextView timeText;
    private TextView leftButton;
    private RecordBtnView recordButton;
    private TextView rightButton;

    /**
     * Zero or less means no time limit and no countdown.
     */
    private long maxRecordTime;
    private File audioFile;
    private ResultCallback listener;
    /**
     * Collects each recognizer result string in arrival order. clearRecord replaces it with a new
     * builder.
     */
    private StringBuilder resultBuilder = new StringBuilder();

    /**
     * True from a press that started recording until the matching up or cancel, so that release is
     * consumed even if recording already stopped or never started.
     */
    private boolean pressed = false;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * view. stopRecord and the cancel and confirm paths remove its pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_RECORD:
                    // 录制时间到，停止录制
                    stopRecord();
                    break;
                case MSG_COUNTDOWN:
                    updateCountdown(msg.arg1);
                    break;
            }
        }
    };
    @ColorInt
    private int recordingBackgroundColor = 0;
    private long recordedDuration = 0;

    public RecordPanelView(Context context) {
        this(context, null);
    }

    public RecordPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void bindViews() {
        voiceText = (RecordTextView) findViewById(R.id.tvVoiceText);
        timeText = (TextView) findViewById(R.id.tvTime);
        leftButton = (TextView) findViewById(R.id.btnRecordLeft);
        recordButton = (RecordBtnView) findViewById(R.id.rbvRecord);
        rightButton = (TextView) findViewById(R.id.btnRecordRight);

        voiceText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_panel, this);
        recordingBackgroundColor = getResources().getColor(R.color.trans_black);
        bindViews();

        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Applies the READY look once the views are bound, because setState touches every bound
        // view.
        setState(STATE_READY);
    }

    /**
     * 设置录音结果监听
     */
    public void setOnRecognizerListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置要输出的录音文件，无论点击“取消”还是“完成”都会保存这个录音文件
     */
    public void setAudioRecordFile(File audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * 设置最大录音时长
     */
    public void setMaxRecrodTime(long time) {
        maxRecordTime = time;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            if (state == STATE_READY) {
                // 没录制时，左边是“取消”
                cancelRecord();
            } else if (state == STATE_FINISHED) {
                // 识别完成时，左边是“清除”
                clearRecord();
            }
        } else if (v == rightButton) {
            if (state == STATE_FINISHED) {
                // 识别完成时，右边是“完成”
                confirmRecord();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press while stopped or finished is refused. Returning false means the rest of
                // that gesture is not delivered here.
                if (state != STATE_READY) {
                    return false;
                }
                setState(STATE_RECORDING); // 先切换状态，以便UI变化
                pressed = true;
                startRecognition();
                return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Up and cancel are caught at the panel level, so lifting the finger anywhere, even off
        // the record button, stops the recording. The event is then consumed, and child views do
        // not see it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_RECORDING) {
                    stopRecord();
                    pressed = false;
                    return true;
                } else if (pressed) {
                    pressed = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRecognition() {
        // The state is already RECORDING here, so it goes back to READY when nothing is started.
        if (audioFile == null) {
            // 没有设置导出文件，直接不录制
            setState(STATE_READY);
            return;
        }
        // The recognizer is started before PcmRecorder, whose onVolume writes every buffer into it
        // with writeAudio.
        SpeechRecognizerHelper.getInstance().start(getContext(), new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                //不用它，要用自制的PcmRecorder获得音量，然后统一交给RecordBtnView来显示
            }

            @Override
            public void onBeginOfSpeech() {
                Log.d("RecordPanelView", "onBeginOfSpeech()");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("RecordPanelView", "onEndOfSpeech()");
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (results == null) {
                    return;
                }
                // Partial results are appended and shown with the animated dots. The last one ends
                // the session through finishRecording.
                resultBuilder.append(results.getResultString());
                if (isLast) {
                    finishRecording();
                } else {
                    updateResultText(true);
                }
            }

            @Override
            public void onError(SpeechError error) {
                onRecognizeError(error);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        PcmRecorder.getInstance().start(audioFile, new PcmRecorder.RecordListener() {
            @Override
            public void onVolume(byte[] buffer, double volume) {
                // Buffers that arrive after the state leaves RECORDING are dropped, so nothing
                // reaches the recognizer or the button after a stop.
                if (state != STATE_RECORDING) {
                    return;
                }
                SpeechRecognizerHelper.getInstance().writeAudio(buffer);
                recordButton.setVolume(volume);
            }

            @Override
            public void onError(Throwable error) {
                SpeechRecognizerHelper.getInstance().stop();
                onRecordError(error);
            }

            @Override
            public void onFinished(File file, long time) {
                // 这里结束有几种可能：
                // 1、录制超时，自动结束
                // 2、结束按钮导致录制结束
                SpeechRecognizerHelper.getInstance().stop();
                // Saved for confirmRecord. The state moves to FINISHED on the recognizer's last
                // result, not here.
                recordedDuration = time;
            }
        });
        startCountdown();
        // 文字变化
        updateResultText(true);
    }

    /**
     * Stops PcmRecorder and switches to STOPED. It then drops pending time-limit and countdown
     * messages, so they cannot fire after the stop.
     */
    public void stopRecord() {
        Log.d("RecordPanelView", "stopRecord()");
        PcmRecorder.getInstance().stop();
        setState(STATE_STOPED);
        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_STOP_RECORD);
    }

    /**
     * Schedules the stop at maxRecordTime, with ten countdown ticks one second apart before it.
     * With 60000 ms, tick 10 arrives at 50000, tick 1 at 59000 and the stop at 60000. With a limit
     * under ten seconds, the early ticks get negative delays, which Handler delivers at once.
     */
    private void startCountdown() {
        if (maxRecordTime > 0) {
            // 延时停止录制
            handler.sendEmptyMessageDelayed(MSG_STOP_RECORD, maxRecordTime);
            // 倒计时
            for (int i = 1; i < 11; i++) {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = i;
                handler.sendMessageDelayed(msg, maxRecordTime - i * 1000);
            }
        }
    }

    /**
     * FINISHED relies on the STOPED setup that stopRecord applies just before, such as the
     * transparent background and the hidden time text. setState for FINISHED does not set these
     * itself.
     */
    private void finishRecording() {
        stopRecord();
        setState(STATE_FINISHED);
        updateResultText(false);
    }

    /**
     * Each branch sets only what changes for that state, so each one builds on the state before it
     * in the normal cycle. READY resets everything the other states change.
     */
    private void setState(int state) {
        this.state = state;
        if (this.state == STATE_READY) {
            voiceText.setHint("");
            leftButton.setText(R.string.cancel);
            leftButton.setVisibility(VISIBLE);
            rightButton.setVisibility(GONE);
            recordButton.setImageResource(R.drawable.icon_audio_record);
            recordButton.setVolume(-1);

            timeText.setVisibility(VISIBLE);
            timeText.setText(R.string.push_to_talk);
            setBackgroundColor(Color.TRANSPARENT);
        } else if (this.state == STATE_RECORDING) {
            leftButton.setVisibility(GONE);
            timeText.setVisibility(INVISIBLE);

            voiceText.setHint(R.string.please_speak);
            setBackgroundColor(recordingBackgroundColor);
        } else if (this.state == STATE_STOPED) {
            voiceText.setHint(R.string.no_content);

            timeText.setVisibility(INVISIBLE);

            recordButton.setVolume(-1);
            setBackgroundColor(Color.TRANSPARENT);

            recordButton.setImageResource(R.drawable.icon_audio_record_disable);
        } else if (this.state == STATE_FINISHED) {
            voiceText.setHint(R.string.no_content);

            leftButton.setVisibility(VISIBLE);
            rightButton.setVisibility(VISIBLE);

            leftButton.setText(R.string.clear);

            recordButton.setImageResource(R.drawable.icon_audio_record_disable);
        }
    }

    /**
     * Cancel sends no result. It only calls onStart, which RecordPanelDialog uses to close itself,
     * and then drops pending timers.
     */
    private void cancelRecord() {
        if (listener != null) {
            listener.onStart();
        }
        handler.removeMessages(MSG_STOP_RECORD);
        handler.removeMessages(MSG_COUNTDOWN);
    }

    private void confirmRecord() {
        if (listener != null) {
            // Sends the text as shown in voiceText, which after finishRecording is the result
            // without the animated dots.
            listener.onResult(audioFile, voiceText.getText().toString(), recordedDuration);
        }
        handler.removeMessages(MSG_STOP_RECORD);
        handler.removeMessages(MSG_COUNTDOWN);
    }

    private void clearRecord() {
        // 清空文字，删除录音文件
        resultBuilder = new StringBuilder();
        voiceText.setText(null);
        if (audioFile != null && audioFile.isFile()) {
            audioFile.delete();
        }
        setState(STATE_READY);
    }

    /**
     * A recording failure throws everything away. The caller gets onError, then clearRecord
     * deletes the file and returns to READY.
     */
    private void onRecordError(Throwable error) {
        Log.d("RecordPanelView", "error()");
        updateResultText(false);
        stopRecord();
        if (listener != null) {
            listener.onError(error);
        }
        clearRecord();
    }

    /**
     * A recognition failure keeps the recorded file and text. After onError the panel goes to
     * FINISHED, so the user can still confirm or clear.
     */
    private void onRecognizeError(Throwable error) {
        Log.d("RecordPanelView", "error()");
        updateResultText(false);
        stopRecord();
        if (listener != null) {
            listener.onError(error);
        }
        finishRecording();
    }

    private void updateCountdown(int second) {
        if (state != STATE_RECORDING) {
            return;
        }
        timeText.setVisibility(VISIBLE);
        timeText.setText(getResources().getString(R.string.can_speak_times, second));
    }

    private void updateResultText(boolean animate) {
        voiceText.showText(resultBuilder, animate);
        scrollToBottom(voiceText);
    }

    private void scrollToBottom(TextView textView) {
        // Estimates content height as line count times line height. Once that comes within one
        // line plus 20 px of the view height, it scrolls so the last line has that margin below
        // it. For example, 10 lines of 40 px in a 300 px view gives 400 > 240, so it scrolls to
        // 400 - 300 + 40 + 20 = 160.
        int textHeight = textView.getLineCount() * textView.getLineHeight();
        if (textHeight > textView.getHeight() - textView.getLineHeight() - 20) {
            textView.scrollTo(0, textHeight - textView.getHeight() + textView.getLineHeight() + 20);
        }
    }
}

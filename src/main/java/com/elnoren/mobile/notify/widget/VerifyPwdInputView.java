/*
 * Shows up to six typed characters in a row of equal cells with dividers between them. appendText
 * puts a character in the next cell and posts a delayed message, after which the handler masks
 * that cell with a dot if it still holds input. getInputText returns the typed characters, not the
 * dots.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;

/**
 * 输入验证密码视图
 */
public class VerifyPwdInputView extends LinearLayout {
    public static final int MAX_LENGTH = 6;
    private static final int MSG_SHOW_DOT = 1;
    private StringBuilder inputBuilder = new StringBuilder();
    private TextView[] textViews = new TextView[MAX_LENGTH];

    public VerifyPwdInputView(Context context) {
        super(context);
        initViews();
    }

    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.setBackgroundResource(R.drawable.border_verify_pwd_input_view);
        // Width 0 with weight 1 splits the row evenly among the cells; dividers are 1 pixel wide
        // and the same 47 dp tall.
        LayoutParams layoutParams = new LayoutParams(0, DensityUtil.dp2px(getContext(), 47.0f));
        layoutParams.weight = 1;
        LayoutParams divLineLayoutParam = new LayoutParams(1, DensityUtil.dp2px(getContext(), 47.0f));
        for (int i = 0; i < MAX_LENGTH; i++) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(0xff333333);
            addView(textView, layoutParams);
            textViews[i] = textView;
            // A divider follows every cell but the last, so six cells get five dividers.
            if (i < MAX_LENGTH - 1) {
                View divView = new View(getContext());
                divView.setBackgroundColor(0xffb3b3b3);
                addView(divView, divLineLayoutParam);
            }
        }
    }

    public String getInputText() {
        return inputBuilder.toString();
    }

    public void clear() {
        inputBuilder = new StringBuilder();
        // Pending mask messages are dropped so no dot reappears in cleared cells.
        handler.removeMessages(MSG_SHOW_DOT);
        for (TextView textView : textViews) {
            textView.setText("");
        }
    }

    public void appendText(String text) {
        int curLength = inputBuilder.length();
        // Input is ignored once full, so at most MAX_LENGTH appends are kept.
        if (curLength == MAX_LENGTH) {
            return;
        }
        inputBuilder.append(text);
        TextView textView = textViews[curLength];
        textView.setText(text);

        Message message = new Message();
        message.what = MSG_SHOW_DOT;
        // The cell index travels in arg1 so the handler masks the right cell after 500 ms.
        message.arg1 = curLength;
        handler.sendMessageDelayed(message, 500);
    }

    public void deleteLast() {
        int curLength = inputBuilder.length();
        if (curLength == 0) {
            return;
        }
        TextView textView = textViews[curLength - 1];
        textView.setText("");
        inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    }

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DOT) {
                // Typing into index 2 and deleting within 500 ms leaves length 2, not above 2, so
                // no dot is drawn.
                if (inputBuilder.length() > msg.arg1) {
                    textViews[msg.arg1].setText("●");
                }
            }
        }
    };

}

/*
 * Shows the result of a punch: the time, an icon and a hint text. The success flag picks blue with
 * the success icon and string, or yellow with the after-work icon and string. The nested builder
 * supplies context, time and flag to the private constructor. Views are bound in onCreate, and a
 * tap on either registered view dismisses the dialog inside the instrumentation enter and exit
 * calls.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PunchSuccessDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String timeText;
    private boolean isSuccess;

    private PunchSuccessDialog(@NonNull Context context, ReminderDialogBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        // Taken from the builder rather than the parameter. build passes the builder's own
        // context, so the two are the same object.
        this.context = builder.context;
        this.timeText = builder.time;
        this.isSuccess = builder.success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_success_dialog);
        initView();
    }

    private void initView() {
        TextView hintText = (TextView) findViewById(R.id.punch_card_hint_textview);
        TextView iknowTV = (TextView) findViewById(R.id.iknowTv);
        TextView timeTV = (TextView) findViewById(R.id.timeTv);
        ImageView wifiIcon = (ImageView) findViewById(R.id.punch_card_iv);
        iknowTV.setOnClickListener(this);
        timeTV.setOnClickListener(this);
        // A null or empty time keeps the layout's default text.
        if (!TextUtils.isEmpty(timeText)) {
            timeTV.setText(timeText);
        }

        // The builder's flag defaults to false, so skipping setSuccess yields the after-work
        // variant.
        if (isSuccess) {
            timeTV.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            wifiIcon.setImageResource(R.drawable.wifi_punch_success_location_icon);
            hintText.setText(context.getResources().getString(R.string.punch_card_success));
        } else {
            timeTV.setTextColor(context.getResources().getColor(R.color.color_ffd400));
            wifiIcon.setImageResource(R.drawable.punch_after_work_icon);
            hintText.setText(context.getResources().getString(R.string.punch_after_work_success));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No identity check is needed because only the two views above use this listener.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    public static class ReminderDialogBuilder {
        private Context context;
        private String time;
        private boolean success;

        public ReminderDialogBuilder(Context context) {
            this.context = context;
        }

        public ReminderDialogBuilder setTime(String time) {
            this.time = time;
            return this;
        }

        public ReminderDialogBuilder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PunchSuccessDialog build() {
            return new PunchSuccessDialog(context, this);
        }
    }
}

/*
 * Shows a full-screen, transparent menu with saveReply, saveAll, saveRelay and cancel entries and
 * passes the choice to an OnReplyMenuListener. The constructor inflates and wires the views,
 * configures the window, and reads a stored preference once to decide whether the saveAll entry
 * appears. onClick then closes the window and calls the matching listener method.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ReplyMenu extends PopupWindow implements View.OnClickListener {

    private View rootView;
    public TextView saveReplyButton, cancelButton,saveAllButton;
    private TextView saveRelayButton;
    private View dividerView;
    private Context context;

    /**
     * Optional; with no listener every button only closes the menu.
     */
    public OnReplyMenuListener listener;

    public interface OnReplyMenuListener {
        void onSaveReply();
        void onSaveAll();
        void onSaveRelay();
        void onCancel();
    }

    public void setListener(OnReplyMenuListener listener) {
        this.listener = listener;
    }

    public ReplyMenu(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.notify_reply_menu, null);
        saveReplyButton = (TextView) rootView.findViewById(R.id.btn_save_reply);
        saveAllButton = (TextView) rootView.findViewById(R.id.btn_save_all);
        saveRelayButton = (TextView) rootView.findViewById(R.id.btn_save_relay);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        dividerView = rootView.findViewById(R.id.divider_replay_all);
        cancelButton.setOnClickListener(this);
        saveReplyButton.setOnClickListener(this);
        saveAllButton.setOnClickListener(this);
        saveRelayButton.setOnClickListener(this);
        // The root fills the screen, so it receives taps that land outside the four buttons.
        rootView.setOnClickListener(this);
        setContentView(rootView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);

        // Focusable so the window takes the back key and outside touches can close it.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);

        setOutsideTouchable(true);

        // Read once here, so a later change to the preference only shows in menus built after it.
        String isShowReply = PreferenceUtils.getString(this.context,"isShowReply","0");
        // "1" hides saveAll and its divider. "2", the default "0" when the key is absent, and any
        // other value keep saveAll and saveReply visible. The divider is only touched in the "1"
        // case, and saveRelayButton keeps the visibility set in the layout.
        if("1".equals(isShowReply)){
            saveAllButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            saveReplyButton.setVisibility(View.VISIBLE);
        }else if("2".equals(isShowReply)){
            saveAllButton.setVisibility(View.VISIBLE);
            saveReplyButton.setVisibility(View.VISIBLE);
        }else{
            saveAllButton.setVisibility(View.VISIBLE);
            saveReplyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each branch dismisses before calling the listener; a tap on the root outside the buttons
        // only dismisses.
        if (v.equals(saveReplyButton)) {
            dismiss();
            if (listener != null)
                listener.onSaveReply();
        } else if (v.equals(cancelButton)) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (v.equals(saveAllButton)) {
            dismiss();
            if (listener != null)
                listener.onSaveAll();
        }else if (v.equals(saveRelayButton)) {
            dismiss();
            if (listener != null)
                listener.onSaveRelay();
        }  else if (v.equals(rootView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

}

/*
 * Shows a full-screen filter popup over an anchor view with five choices (all, notice, letter,
 * approval, unread), marks the currently selected one, and reports choices and closing to an
 * OnPopupActionListener. showPopup builds a fresh PopupWindow on each call, wires every row to
 * call its listener method and then dismiss(), and records the open state in showing. The showing
 * flag is shared between dismiss() and the window's own dismiss listener, so a close through
 * dismiss() and a close by an outside touch or the back key each produce one onDismiss call.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NoticeTitlePopup {
    private final Context context;
    private final View anchorView;
    private PopupWindow popupWindow;
    private OnPopupActionListener listener;
    /**
     * Set true on show and false when the window closes, whether through dismiss(), an outside
     * touch or the back key.
     */
    private boolean showing = false;

    /**
     * Type codes accepted by showPopup to choose which row shows its check mark.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_LETTER = 2;
    public static final int TYPE_APPROVAL = 3;
    public static final int TYPE_UNREAD = 4;

    public interface OnPopupActionListener {
        void onAllClick();

        void onNoticeClick();

        void onLetterClick();

        void onApprovalClick();

        void onUnreadClick();

        void onDismiss();
    }

    public NoticeTitlePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void showPopup(int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notice_title_pop, null);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the screen.
        popupWindow = new PopupWindow(view, -1, -1);

        RelativeLayout all = view.findViewById(R.id.tvAll);
        RelativeLayout notice = view.findViewById(R.id.tvNotice);
        RelativeLayout letter = view.findViewById(R.id.tvLetter);
        RelativeLayout approval = view.findViewById(R.id.tvApproval);
        RelativeLayout unread = view.findViewById(R.id.tvUnread);

        all.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The choice callback runs before dismiss(), so the listener sees the click first and
            // onDismiss second.
            if (listener != null) listener.onAllClick();
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        notice.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) listener.onNoticeClick();
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        letter.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) listener.onLetterClick();
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        approval.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) listener.onApprovalClick();
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        unread.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (listener != null) listener.onUnreadClick();
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        // Taps on the content outside the five rows close the popup without choosing anything.
        view.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        });

        // 选中状态处理
        ImageView iv_all = view.findViewById(R.id.iv_All);
        ImageView iv_notice = view.findViewById(R.id.iv_Notice);
        ImageView iv_letter = view.findViewById(R.id.iv_Letter);
        ImageView iv_approval = view.findViewById(R.id.iv_Approval);
        ImageView iv_unread = view.findViewById(R.id.iv_Unread);

        // Exactly one check mark is made visible. For example, type 2 (TYPE_LETTER) shows
        // iv_letter and hides the other four. A type outside 0 to 4 matches no branch and leaves
        // the marks as the layout defines them.
        if (type == TYPE_ALL) {
            iv_all.setVisibility(View.VISIBLE);
            iv_notice.setVisibility(View.INVISIBLE);
            iv_letter.setVisibility(View.INVISIBLE);
            iv_approval.setVisibility(View.INVISIBLE);
            iv_unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_NOTICE) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_notice.setVisibility(View.VISIBLE);
            iv_letter.setVisibility(View.INVISIBLE);
            iv_approval.setVisibility(View.INVISIBLE);
            iv_unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_LETTER) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_notice.setVisibility(View.INVISIBLE);
            iv_letter.setVisibility(View.VISIBLE);
            iv_approval.setVisibility(View.INVISIBLE);
            iv_unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_APPROVAL) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_notice.setVisibility(View.INVISIBLE);
            iv_letter.setVisibility(View.INVISIBLE);
            iv_approval.setVisibility(View.VISIBLE);
            iv_unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_UNREAD) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_notice.setVisibility(View.INVISIBLE);
            iv_letter.setVisibility(View.INVISIBLE);
            iv_approval.setVisibility(View.INVISIBLE);
            iv_unread.setVisibility(View.VISIBLE);
        }

        popupWindow.setOutsideTouchable(true); // 点击外部关闭
        // A background drawable is needed for outside touches and the back key to close the
        // window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Fires on every close. When dismiss() started the close, showing is already false and
        // nothing is sent here, because dismiss() sends onDismiss itself. Outside touches and the
        // back key leave showing true, so the callback is sent from here.
        popupWindow.setOnDismissListener(() -> {
            if (showing) {
                showing = false;
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        DialogManager.getInstance().register(popupWindow);
        // Set last; the dismiss listener only reports a close once this flag is true.
        showing = true;
    }

    public void dismiss() {
        // Before the first showPopup there is no window, and the call does nothing.
        if (popupWindow != null) {
            // Cleared before popupWindow.dismiss() so the dismiss listener skips its callback and
            // onDismiss is sent once, below.
            showing = false;
            popupWindow.dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setListener(OnPopupActionListener listener) {
        this.listener = listener;
    }
}

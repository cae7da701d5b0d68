/*
 * Asks, in a popup covering the whole window, how to leave a note with unsaved edits, and routes
 * each tap to one of three listener calls through a single click handler. The root view is
 * clickable too, so any tap that misses the buttons counts as cancel.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Asked when leaving a note with unsaved changes: discard them, keep the note as a draft, or stay.
 * A tap outside the buttons closes it as cancel.
 */
public class DraftConfirmPopup extends PopupWindow implements View.OnClickListener {

    public interface DraftConfirmListener {
        void onDiscard();

        void onSaveDraft();

        void onCancel();
    }

    private final View rootView;
    private final TextView titleView;
    private final TextView discardButton;
    private final TextView saveDraftButton;
    private final TextView cancelButton;
    private DraftConfirmListener listener;

    public DraftConfirmPopup(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_draft_confirm, null);
        titleView = (TextView) rootView.findViewById(R.id.tvDraftTitle);
        discardButton = (TextView) rootView.findViewById(R.id.btnDiscard);
        saveDraftButton = (TextView) rootView.findViewById(R.id.btnSaveDraft);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        discardButton.setOnClickListener(this);
        saveDraftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Taps on the backdrop reach onClick with the root view, which matches no button and so
        // falls to the cancel branch.
        rootView.setOnClickListener(this);
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background lets outside touches and the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(true);
    }

    public void setListener(DraftConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        // The title row is made visible whenever text is set, even empty text.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setSaveDraftText(String text) {
        saveDraftButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener is consulted, so with no listener a tap just closes
        // it; the back key closes it through dismiss alone and reports nothing.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == discardButton) {
            listener.onDiscard();
        } else if (v == saveDraftButton) {
            listener.onSaveDraft();
        } else {
            // Both the cancel button and the backdrop end up here.
            listener.onCancel();
        }
    }
}

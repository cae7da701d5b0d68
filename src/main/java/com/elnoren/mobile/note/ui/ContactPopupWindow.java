/*
 * Shows a full-width popup built in code: an optional message row, two choice rows and a cancel
 * row, each closing the popup before telling the listener. Callers relabel the two choice rows
 * through setters named after their use, all of which write one of just two views. Every tap goes
 * to one listener, read at tap time, whose default methods fan each choice out to named callbacks;
 * with no listener set, a tap only closes the popup.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A bottom sheet with an optional message, two choices and a cancel button. Screens name the
 * choices after their use (call/copy, create/choose a note, undo/save draft, save/delete); the
 * first choice reports onFirstItemClick and the second onSecondItemClick, which by default pass on
 * to those names.
 */
public class ContactPopupWindow extends PopupWindow {

    public interface ChoiceActionListener {
        /**
         * Calls all four first-row callbacks in this order; their defaults do nothing, so a
         * listener overriding only the one its screen uses gets just that call, while overriding
         * this method replaces the fan-out.
         */
        default void onFirstItemClick() {
            onCall();
            onCreateNote();
            onConfirm();
            onSave();
        }

        /**
         * Same fan-out for the second row: onCopy, onChooseNote, onDiscard, then onDelete.
         */
        default void onSecondItemClick() {
            onCopy();
            onChooseNote();
            onDiscard();
            onDelete();
        }

        default void onCancel() {
        }

        default void onCall() {
        }

        default void onCopy() {
        }

        default void onCreateNote() {
        }

        default void onChooseNote() {
        }

        default void onConfirm() {
        }

        default void onDiscard() {
        }

        default void onSave() {
        }

        default void onDelete() {
        }
    }

    private final TextView messageView;
    private final TextView firstView;
    private final TextView secondView;
    private ChoiceActionListener listener;

    public ContactPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        messageView = addItem(root, context, null);
        messageView.setVisibility(View.GONE);
        // The choice rows start with the undo and save-draft labels; other screens relabel them
        // with the setters below.
        firstView = addItem(root, context, context.getString(R.string.note_undo));
        secondView = addItem(root, context, context.getString(R.string.save_note_draft));
        TextView cancelView = addItem(root, context, context.getString(R.string.cancel));
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses before calling the listener, so the popup is already closed
                // whatever the callback does.
                dismiss();
                if (listener != null) {
                    listener.onFirstItemClick();
                }
            }
        });
        secondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSecondItemClick();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a non-null background let an outside tap or the
        // back key close the popup; that path goes through dismiss alone and calls no listener
        // method, not even onCancel.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView addItem(LinearLayout root, Context context, String text) {
        TextView view = new TextView(context);
        // Padding is 14 dp in pixels, so at a density of 2.0 each side gets 28 px.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setChoiceActionListener(ChoiceActionListener listener) {
        this.listener = listener;
    }

    /**
     * This and setChoiceListener only forward to setChoiceActionListener, so all three fill the
     * same field and the last call wins.
     */
    public void setActionListener(ChoiceActionListener listener) {
        setChoiceActionListener(listener);
    }

    public void setChoiceListener(ChoiceActionListener listener) {
        setChoiceActionListener(listener);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Null or empty text hides the row again, so a reused popup shows no stale message.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setFirstItemText(String text) {
        firstView.setText(text);
    }

    public void setSecondItemText(String text) {
        secondView.setText(text);
    }

    /**
     * Call, create-note, confirm and undo texts go to the first row; copy, choose-note and
     * save-draft texts go to the second.
     */
    public void setCallText(String text) {
        setFirstItemText(text);
    }

    public void setCopyText(String text) {
        setSecondItemText(text);
    }

    public void setCreateNoteText(String text) {
        setFirstItemText(text);
    }

    public void setChooseNoteText(String text) {
        setSecondItemText(text);
    }

    public void setConfirmText(String text) {
        setFirstItemText(text);
    }

    public void setUndoText(String text) {
        setFirstItemText(text);
    }

    public void setSaveDraftText(String text) {
        setSecondItemText(text);
    }

    /**
     * Only the first row's color changes; the second and cancel rows keep theirs.
     */
    public void setUndoTextColor(int color) {
        firstView.setTextColor(color);
    }
}

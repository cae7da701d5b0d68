/*
 * Shows a full-screen bottom popup offering a sub-chapter or a course-chapter choice and reports
 * the result through a ChapterTypeListener. Each show() builds a new layout and PopupWindow, wires
 * its views, then registers the window with the shared DialogManager. The handlers read the
 * listener field only when an event fires, so setListener may follow show.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ChapterTypePopup {
    private final Context context;
    private View anchor;
    /**
     * While this is null, the two chapter buttons and the tvCancel view do nothing and the popup
     * stays open; rlContainer still closes it.
     */
    private ChapterTypeListener listener;

    public ChapterTypePopup(View anchor, Context context) {
        this.anchor = anchor;
        this.context = context;
    }

    /**
     * Full-screen bottom popup for choosing a chapter type. Every dismissal, including a backdrop
     * tap, a back press or a button, goes through the OnDismissListener and reports onDismiss.
     */
    public void show() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_select_chapter_type_window, null);
        // MATCH_PARENT both ways makes the layout cover the screen, so every tap on screen lands
        // on one of its views.
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvSubChapter = (TextView) root.findViewById(R.id.tvSubChapter);
        View ll = root.findViewById(R.id.rlContainer);
        // Closes with no choice made, whether or not a listener is set, so the caller sees only
        // onDismiss.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvSubChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onSubChapter();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tvCourseChapter = (TextView) root.findViewById(R.id.tvCourseChapter);
        tvCourseChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCourseChapter();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Wired to the tvCancel view. It only closes the popup, so the caller learns of it through
        // onDismiss alone.
        TextView tvSave = (TextView) root.findViewById(R.id.tvCancel);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null && listener != null) {
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Runs after each action callback, so a listener receives onSubChapter or onCourseChapter
        // before onDismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // The background drawable, focus and outside touch together let the back key and outside
        // touches close the window, and those closes also reach onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().addPopup(popupWindow);
    }

    /**
     * May be replaced at any time; each handler uses whatever listener is set when it fires.
     */
    public void setListener(ChapterTypeListener l) {
        this.listener = l;
    }

    /**
     * onDismiss fires for every close, after any chapter callback from the same tap.
     */
    public interface ChapterTypeListener {
        void onSubChapter();

        void onCourseChapter();

        void onDismiss();
    }
}

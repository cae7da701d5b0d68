/*
 * Single-line contact input that starts suggesting matches from ContactPickerAdapter after one
 * typed character. The adapter reports its result count through onCountChanged. After a 50 ms
 * delay the view shows or hides a dropdown as wide as the screen, and tells an optional
 * PopStateListener whether suggestions are showing.
 */
package com.elnoren.mobile.notify.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.elnoren.email.utils.DisplayUtils;
import com.elnoren.mobile.notify.ui.ContactPickerAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

/**
 * 联系人更号自动补得输入view
 */
@SuppressLint("AppCompatCustomView")
public class ContactsCompletionInputView extends AutoCompleteTextView implements ContactPickerAdapter.OnCountChangedListener {

    /**
     * Bound to the looper of the thread that builds the view, so the delayed popup updates run on
     * that thread.
     */
    private Handler handler = new Handler();
    private ContactPickerAdapter adapter;
    private PopStateListener popStateListener;

    public ContactsCompletionInputView(Context context) {
        super(context);
        initView(context);
    }

    public ContactsCompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new ContactPickerAdapter(context);
        setMinWidth(DensityUtils.dp2px(context, 16f));
        setTextSize(16f);
        setAdapter(adapter);

        // Clears just these two flags from the current input type and keeps all the others.
        setInputType(getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        setThreshold(1);
        setDropDownVerticalOffset(DisplayUtils.dp2px(getContext(),15f));
        setDropDownWidth(DisplayUtils.getScreenWidth(getContext()));
        setMaxLines(1);
        setBackgroundColor(Color.TRANSPARENT);
        adapter.setOnCountChangedListener(this);
    }

    public void setOnPopStateChangeListener(PopStateListener popStateListener) {
        this.popStateListener = popStateListener;
    }


    /**
     * The update is posted with a 50 ms delay through the handler, and it is skipped if the
     * hosting activity is finishing by the time it runs.
     */
    @Override
    public void onCountChanged(final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(getContext())) {
                    return;
                }
                // A positive count tells the listener true, refreshes the adapter and opens the
                // dropdown only if it is closed. Zero tells the listener false and closes the
                // dropdown only if it is open. The listener is called on every count, even when
                // nothing changes.
                if (count > 0) {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(true);
                    }
                    adapter.notifyDataSetChanged();
                    if (!isPopupShowing()) {
                        showDropDown();
                    }
                } else {
                    if (popStateListener != null) {
                        popStateListener.onPopStateChanged(false);
                    }
                    if (isPopupShowing()) {
                        dismissDropDown();
                    }
                }
            }
        }, 50);
    }

    /**
     * Receives true when the latest count is positive and false when it is zero or below.
     */
    public interface PopStateListener {
        void onPopStateChanged(boolean isShow);
    }
}

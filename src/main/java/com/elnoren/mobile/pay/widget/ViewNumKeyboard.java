/*
 * Compound view that inflates a numeric keypad grid plus a tap area for hiding the keypad, and
 * forwards every tap to an optional InputListener. Grid taps are routed by the tapped item's
 * string value: "." goes to onDecimalPoint, "del" goes to onDelete, and anything else is parsed as
 * an integer digit for onDigit. Taps on the hidden area call onHide. setShowDecimalPoint swaps in
 * a fresh KeyboardAdapter, and with no listener set every tap is dropped.
 */
package com.elnoren.mobile.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.KeyboardAdapter;

public class ViewNumKeyboard extends LinearLayout {

    private View hiddenView;
    private GridView keyboardGrid;
    private KeyboardAdapter adapter;
    private InputListener listener;

    public ViewNumKeyboard(Context context) {
        super(context);
        initViews();
    }

    public ViewNumKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_num_keyboard, this);
        hiddenView = view.findViewById(R.id.v_hidden);
        keyboardGrid = (GridView) view.findViewById(R.id.gv_keyboard);
        
        // Must follow the findViewById calls, because setShowDecimalPoint sets the adapter on
        // keyboardGrid, which would otherwise still be null.
        setShowDecimalPoint(false);

        hiddenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        });

        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing depends only on the item's toString, so the adapter's items must read
                // ".", "del" or digit text. Any other value fails parseInt, is printed and is
                // otherwise ignored.
                String value = parent.getItemAtPosition(position).toString();

                if (".".equals(value)) {
                    if (listener != null) {
                        listener.onDecimalPoint();
                    }
                } else if ("del".equals(value)) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                } else {
                    try {
                        int digit = Integer.parseInt(value);
                        if (listener != null) {
                            // The int returned by onDigit is not used here.
                            listener.onDigit(digit);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * 设置键盘是否显示小数点
     */
    public void setShowDecimalPoint(boolean showDecimalPoint) {
        // A new adapter is built on every call rather than the current one being updated, so the
        // grid is reset to the new key set.
        adapter = new KeyboardAdapter(showDecimalPoint);
        keyboardGrid.setAdapter(adapter);
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {

        void onHide();

        void onDecimalPoint();

        void onDelete();

        /**
         * 按数字
         */
        int onDigit(int digit);

    }
}

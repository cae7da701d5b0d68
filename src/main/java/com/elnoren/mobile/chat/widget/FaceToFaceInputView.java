/*
 * Collects a four-character code, shown one character per cell. The row of FaceToFaceInputItemView
 * cells is built at construction, and inputBuffer holds the typed characters in the same order as
 * the cells. appendDigit and deleteLast keep the buffer length equal to the number of filled
 * cells, which lets each call find the cell it needs by index. Empty cells show the item view's
 * icon.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.DensityUtils;

public class FaceToFaceInputView extends LinearLayout {
    public static final int CODE_LENGTH = 4;

    private static final int DEFAULT_VALUE = 1;

    private StringBuilder inputBuffer = new StringBuilder();

    private TextView[] cells = new TextView[CODE_LENGTH];

    public FaceToFaceInputView(Context context) {
        super(context);
        initInputCells();
    }

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInputCells();
    }

    private void initInputCells() {
        // Each cell gets its own params object. Left margin is set from the second cell on,
        // so the first cell has none.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 28.0f),
                DensityUtils.dp2px(getContext(), 50.0f));
        // Cells are added left to right, and cells[i] is the view for buffer position i.
        for (int i = 0; i < CODE_LENGTH; i++) {
            params = new LinearLayout.LayoutParams(params.width, params.height);
            FaceToFaceInputItemView cell = new FaceToFaceInputItemView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(36);
            cell.setTextColor(0xFF0099FF);
            setCellText(cell, "");
            if (i > 0) {
                params.leftMargin = DensityUtils.dp2px(getContext(), 7.0f);
            }
            addView(cell, params);
            cells[i] = cell;
        }
    }

    public String getInputText() {
        return inputBuffer.toString();
    }

    public void clearInput() {
        // Replacing the buffer and blanking every cell returns the row to four empty cells, which
        // show the icon again.
        inputBuffer = new StringBuilder();
        for (TextView cell : cells) {
            cell.setText("");
        }
    }

    public void setCellText(TextView cell, String text) {
        cell.setText(text);
    }

    /**
     * Returns true once the code is complete, including when it was already full and the new digit
     * is ignored. Example: with buffer "12", digit "3" goes into cells[2] and the call returns
     * false; the fourth digit returns true.
     */
    public boolean appendDigit(String digit) {
        int length = inputBuffer.length();
        if (length == CODE_LENGTH) {
            return true;
        }
        inputBuffer.append(digit);
        setCellText(cells[length], digit);
        return inputBuffer.length() == CODE_LENGTH;
    }

    public void deleteLast() {
        int length = inputBuffer.length();
        if (length == 0) {
            return;
        }
        // The cell at index length-1 holds the last character, so it is blanked before that
        // character is removed; a zero length returns early to avoid index -1.
        setCellText(cells[length - 1], "");
        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
    }
}

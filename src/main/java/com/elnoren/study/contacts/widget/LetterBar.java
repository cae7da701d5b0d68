/*
 * A vertical, centered index bar that builds one LetterRadio per entry of a letter list.
 * setListLetter stores the list and rebuilds all children. The click listener is attached while
 * building, so setClickListener must be called before setListLetter for the new letters to get it.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterBar extends RadioGroup {

    private List<String> letters;
    /**
     * Copied onto each LetterRadio at build time; changing it later leaves existing letters with
     * the old listener.
     */
    private OnClickListener clickListener;

    public LetterBar(Context context) {
        super(context);

        initView();
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setListLetter(List<String> letters) {
        this.letters = letters;

        buildLetters();
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    private void buildLetters() {
        // without a given list, fall back to A-Z
        if (letters == null) {
            letters = new ArrayList<String>();
            for (int x = 0; x < 26; x++) {
                // x = 0 gives "A" and x = 25 gives "Z".
                String letter = ((char) ('A' + x)) + "";
                letters.add(letter);
            }
        }

        // Clearing first makes each call replace the letters instead of appending to them.
        removeAllViews();

        // One params object is shared by every letter: 15 dp wide, wrap-content high and centered.
        RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams(
                DensityUtils.dip2px(getContext(), 15f),
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;

        for (String letter : letters) {
            LetterRadio letterRadio = new LetterRadio(getContext(), letter);
            letterRadio.setOnClickListener(clickListener);
            addView(letterRadio, layoutParam);
        }

    }
}

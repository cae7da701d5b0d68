package com.elnoren.mobile.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elnoren.mobile.common.Labeled;

/**
 * Marks the search keyword in list texts. The keyword is the label of the hosting context when
 * that context is {@link Labeled} (a search screen); elsewhere texts are shown as they are.
 */
public class HighlightUtil {

    public static final int HIGHLIGHT_COLOR = 0xFF0099FF;

    /** The text with every occurrence of the label, ignoring case, in the highlight colour. */
    public static SpannableStringBuilder highlight(String text, String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(label)) {
            return builder;
        }
        String lowerText = text.toLowerCase();
        String lowerLabel = label.toLowerCase();
        int start = lowerText.indexOf(lowerLabel);
        while (start >= 0) {
            int end = start + lowerLabel.length();
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerLabel, end);
        }
        return builder;
    }

    public static SpannableStringBuilder buildHighlightText(String text, String label) {
        return highlight(text, label);
    }

    /** The text highlighted with the context's label, or the text itself when there is no label. */
    public static CharSequence highlightText(Context context, String text) {
        if (context instanceof Labeled) {
            return highlight(text, ((Labeled) context).getLabel());
        }
        return text;
    }

    /** Shows the text in the view, highlighted with the label of the view's context. */
    public static void setText(TextView view, String text) {
        view.setText(highlightText(view.getContext(), text));
    }

    public static void highlight(TextView view, String text) {
        setText(view, text);
    }

    public static void setHighlightText(TextView view, String text) {
        setText(view, text);
    }

    public static void setHighlightedText(TextView view, String text) {
        setText(view, text);
    }
}

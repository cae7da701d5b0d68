package com.elnoren.mobile.chat.ui;

/**
 * The expression panel of the chat footer: ExpressionPagerFragment's pages, told the footer's listener.
 */
public class ExpressionFragment extends ExpressionPagerFragment {

    public void setExpressionListener(ExpressionListener listener) {
        setSelectListener(listener);
    }
}

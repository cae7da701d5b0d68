/*
 * A do-nothing ExpressionListener: each callback ignores its arguments, so it can fill a required
 * listener slot where page, expression, smile, send and delete events should have no effect.
 */
package com.elnoren.mobile.group.module;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.util.SmileUtils;

public class EmptyChatListener implements ExpressionListener {
    public EmptyChatListener() {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileItem smileItem) {

    }

    @Override
    public boolean onSendText(CharSequence content) {
        // Reports false for any content without reading it.
        return false;
    }

    @Override
    public void onDeleteClicked() {

    }
}

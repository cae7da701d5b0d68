package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * 功能：聊天消息表情选择监听器
 */
public interface ExpressionListener {
    /**
     * Callbacks from the expression panel to the chat input.
     */
    void onPageSelected(int position);
    void onSmileSelected(SmileUtils.SmileItem smileItem);
    void onExpressionSelected(ExpressionInfo expressionInfo);
    void onDeleteClicked();
    /**
     * The returned boolean tells whether the text was sent.
     */
    boolean onSendText(CharSequence content);

    /**
     * An attachment option of the panel was chosen, named by its title's string id; a host without
     * attachments ignores it.
     */
    default void onAttachOptionSelected(int optionStringId) {
    }
}

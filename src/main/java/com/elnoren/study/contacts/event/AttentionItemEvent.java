/*
 * Carries one AttactionItem, fixed at construction because the class offers no setter.
 */
package com.elnoren.study.contacts.event;

import com.elnoren.mobile.group.bean.AttactionItem;

public class AttentionItemEvent {

    private AttactionItem attentionItem;

    public AttentionItemEvent(AttactionItem attentionItem) {
        this.attentionItem = attentionItem;
    }

    public AttactionItem getAttentionItem() {
        return attentionItem;
    }
}

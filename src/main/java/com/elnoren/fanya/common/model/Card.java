package com.elnoren.fanya.common.model;

/**
 * A card of a chapter (knowledge) node, filled by JsonBeanMapper from the "card" list of the
 * chapter JSON. Cards sort by cardorder.
 */
public class Card extends BaseGearBean implements Comparable<Card> {

    private static final long serialVersionUID = -2197353925736318761L;

    public String title;
    public String description; // 卡片内容(html)
    public String knowledgeid;
    public String knowledgeTitile;
    public int cardorder; // 卡片顺序

    @Override
    public int compareTo(Card another) {
        if (another == null) {
            return -1;
        }
        return cardorder < another.cardorder ? -1 : (cardorder == another.cardorder ? 0 : 1);
    }
}

package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * The "circle" object of a topic-list page (TopicOffsetData.circle). TopicOffsetData parcels it
 * through Java serialization; no caller reads its fields.
 */
public class GroupPraise implements Serializable {
    private static final long serialVersionUID = 1L;
}

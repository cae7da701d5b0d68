package com.elnoren.mobile;

/**
 * Marks an item that can stand in a resource list or on the home grid (apps, RSS categories and
 * channels). Lists hold items of this type and tell them apart with instanceof.
 */
public interface IResourceInfo {

    /** The item's id on its site. */
    String mySiteId();

    /** Whether the user may cancel the subscription to this item. */
    boolean canCancelSub();

    /** The item's resource type code. */
    int myResourceType();
}

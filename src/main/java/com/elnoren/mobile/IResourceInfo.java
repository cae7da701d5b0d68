package com.elnoren.mobile;

/**
 * Marks an item that can stand in a resource list or on the home grid (apps, RSS categories and
 * channels). Lists hold items of this type and tell them apart with instanceof.
 */
public interface IResourceInfo {
}

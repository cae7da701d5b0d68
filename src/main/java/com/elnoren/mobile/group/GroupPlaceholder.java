/*
 * Declares an empty class with no fields or methods.
 */
package com.elnoren.mobile.group;

public class GroupPlaceholder {
}

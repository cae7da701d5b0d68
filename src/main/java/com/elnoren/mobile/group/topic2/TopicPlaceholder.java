/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.elnoren.mobile.group.topic2;

public class TopicPlaceholder {
}

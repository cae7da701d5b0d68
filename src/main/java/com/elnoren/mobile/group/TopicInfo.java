package com.elnoren.mobile.group;

/**
 * What the topic screen keeps of the topic it shows besides the Topic itself; the screen holds one
 * and sets nothing in it yet.
 */
public class TopicInfo {
}

package com.elnoren.mobile.widget;

import com.gartetor.util.AnimationListenerAdapter;

/**
 * Animation listener whose callbacks do nothing unless overridden; most users need only the end.
 */
public abstract class AnimationEndListener extends AnimationListenerAdapter {
}

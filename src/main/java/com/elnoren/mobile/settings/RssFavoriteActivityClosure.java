package com.elnoren.mobile.settings;

import android.content.Context;

import com.gartetor.util.GestureHelper;

/**
 * Swipe gesture helper for the favorites activity.
 */
class RssFavoriteActivityClosure extends GestureHelper {
  final RssFavoriteActivity activity;

  RssFavoriteActivityClosure(RssFavoriteActivity paramRssFavoriteActivity, Context paramContext) {
    super(paramContext);
    this.activity = paramRssFavoriteActivity;
  }

  @Override
  public boolean onSwipeForward() {
    return super.onSwipeForward();
  }
}

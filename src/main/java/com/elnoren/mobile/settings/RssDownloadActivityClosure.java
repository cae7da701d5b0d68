package com.elnoren.mobile.settings;

import android.content.Context;

import com.gartetor.util.GestureHelper;

/**
 * Swipe gesture helper that finishes the download activity on a back swipe.
 */
class RssDownloadActivityClosure extends GestureHelper {
  final RssDownloadActivity activity;

  RssDownloadActivityClosure(RssDownloadActivity paramRssDownloadActivity, Context paramContext) {
    super(paramContext);
    this.activity = paramRssDownloadActivity;
  }

  @Override
  public boolean onSwipeBack() {
    // The activity is finished before the superclass handles the swipe.
    this.activity.finish();
    return super.onSwipeBack();
  }
}

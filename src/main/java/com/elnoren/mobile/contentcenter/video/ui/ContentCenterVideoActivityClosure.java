package com.elnoren.mobile.contentcenter.video.ui;

import android.content.Context;

import com.gartetor.util.BackHandler;

class ContentCenterVideoActivityClosure extends BackHandler {
  final ContentCenterVideoActivity activity;
  
  ContentCenterVideoActivityClosure(ContentCenterVideoActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }
  
  @Override
  public boolean onBack() {
    // With more than one page stacked, the activity is first called with false. The default back
    // handling always runs afterwards, and its result is returned.
    if(activity.pageStack.size() > 1) {
      ContentCenterVideoActivity.access$10300(activity, false);
    } 
    return super.onBack();
  }
}

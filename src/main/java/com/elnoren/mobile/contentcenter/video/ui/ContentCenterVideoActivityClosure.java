package com.elnoren.mobile.contentcenter.video.ui;

import android.content.Context;

import com.gartetor.util.BackHandler;

class ContentCenterVideoActivityClosure extends BackHandler {
  final ContentCenterFragment activity;
  
  ContentCenterVideoActivityClosure(ContentCenterFragment activity, Context context) {
    super(context);
    this.activity = activity;
  }
  
  @Override
  public boolean onBack() {
    // With more than one page stacked, the top page first slides out. The default back
    // handling always runs afterwards, and its result is returned.
    if(activity.pageStack.size() > 1) {
      activity.animatePage(false);
    } 
    return super.onBack();
  }
}

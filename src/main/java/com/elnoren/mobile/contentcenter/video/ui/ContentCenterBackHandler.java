package com.elnoren.mobile.contentcenter.video.ui;

import android.content.Context;

import com.gartetor.util.BackHandler;

class ContentCenterBackHandler extends BackHandler {
  final ContentCenterFragment fragment;
  
  ContentCenterBackHandler(ContentCenterFragment fragment, Context context) {
    super(context);
    this.fragment = fragment;
  }
  
  @Override
  public boolean onBack() {
    // With more than one page stacked, the top page first slides out. The default back
    // handling always runs afterwards, and its result is returned.
    if(fragment.pageStack.size() > 1) {
      fragment.animatePage(false);
    } 
    return super.onBack();
  }
}

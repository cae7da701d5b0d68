/*
 * Empty WXCallbackActivity subclass for this package; all callback behaviour comes from the
 * social-sharing library.
 */
package com.elnoren.mobileinhouse.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

/*
 * Empty subclass of the social-sharing library's WXCallbackActivity; it inherits all callback
 * handling.
 */
package com.elnoren.mobile.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

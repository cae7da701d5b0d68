package com.elnoren.mobile.weixin;

public class WeiXinLoadingActivity {
}

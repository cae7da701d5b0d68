package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCata;

/**
 * The web reading (RSS) market (channels): the content centre's market of catalogue ResourceCata.CATA_ONLINE_READING, listed as resType 0.
 */
public class RssSubscribeMarketActivity extends ContentCenterResourceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiUrls.getCataResourceUrl(this, ResourceCata.CATA_ONLINE_READING));
        getIntent().putExtra("title", "网络阅读市场");
        getIntent().putExtra("resType", 0);
        super.onCreate(savedInstanceState);
    }
}

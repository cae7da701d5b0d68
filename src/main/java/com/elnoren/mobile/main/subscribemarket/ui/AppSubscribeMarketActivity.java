package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCata;

/**
 * The app market (apps): the content centre's market of catalogue ResourceCata.CATA_APP, listed as resType 1.
 */
public class AppSubscribeMarketActivity extends ContentCenterResourceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiUrls.getCataResourceUrl(this, ResourceCata.CATA_APP));
        getIntent().putExtra("title", "应用市场");
        getIntent().putExtra("resType", 1);
        super.onCreate(savedInstanceState);
    }
}

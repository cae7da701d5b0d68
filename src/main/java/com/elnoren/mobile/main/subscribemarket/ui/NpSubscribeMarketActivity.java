package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCata;

/**
 * The newspaper market (channels): the content centre's market of catalogue ResourceCata.CATA_NEWSPAPER, listed as resType 2.
 */
public class NpSubscribeMarketActivity extends ContentCenterResourceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiUrls.getCataResourceUrl(this, ResourceCata.CATA_NEWSPAPER));
        getIntent().putExtra("title", "报纸市场");
        getIntent().putExtra("resType", 2);
        super.onCreate(savedInstanceState);
    }
}

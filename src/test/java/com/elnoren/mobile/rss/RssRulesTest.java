package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud-subscription sync keys each subscription as CollectionSyncTask does: newspapers,
 * videos and audio (scribe types 2, 3, 4) by dxid, the other types by uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class RssRulesTest {

    private static RssCloudSubscriptionInfo cloud(int type) {
        RssCloudSubscriptionInfo info = new RssCloudSubscriptionInfo();
        info.setScribeType(type);
        info.setUuid("uuid-1");
        info.setDxid("dxid-1");
        info.setName("Site");
        return info;
    }

    @Test
    public void dxidTypesAreKeyedByDxid() {
        for (int type : new int[]{2, 3, 4}) {
            RssCollectionsInfo info = RssChannelConverter.toCollectionsInfo(cloud(type));
            assertEquals("dxid-1", info.getSiteId());
            assertEquals(type, info.getResourceType());
        }
    }

    @Test
    public void otherTypesAreKeyedByUuid() {
        for (int type : new int[]{5, 16, 17}) {
            RssCollectionsInfo info = RssChannelConverter.toCollectionsInfo(cloud(type));
            assertEquals("uuid-1", info.getSiteId());
            assertEquals("Site", info.getSiteName());
        }
    }
}

package com.elnoren.mobile;

import com.elnoren.mobile.app.BoundedCache;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.FromConstants;
import com.elnoren.mobile.webapp.JsProtocol;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Rules of the foundation's mobile classes that jobs rest on: protocol names readable at run time,
 * the bounded cache's trimming, and the reply-message source code shared by the openers.
 */
public class FoundationMobileRulesTest {

    @JsProtocol(protocolName = "CLIENT_A")
    static class ByProtocolName {
    }

    @JsProtocol(name = "CLIENT_B")
    static class ByName {
    }

    @JsProtocol(value = "CLIENT_C")
    static class ByValue {
    }

    @Test
    public void protocolNamesAreReadAtRunTime() {
        assertEquals("CLIENT_A", ByProtocolName.class.getAnnotation(JsProtocol.class).protocolName());
        assertEquals("CLIENT_B", ByName.class.getAnnotation(JsProtocol.class).name());
        assertEquals("CLIENT_C", ByValue.class.getAnnotation(JsProtocol.class).value());
    }

    static class Cache extends BoundedCache<String, Integer> {
        Cache() {
            super(3, 2);
        }
    }

    @Test
    public void boundedCacheTrimsToRetainSizeDroppingLeastRecentlyUsed() {
        Cache cache = new Cache();
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        cache.get("a");
        cache.put("d", 4);
        assertEquals(2, cache.values().size());
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("d"));
        assertNull(cache.get("b"));
        assertNull(cache.get("c"));
    }

    @Test
    public void replyMessagesOpenNotesAtTheReply() {
        // The reply lists pass CODE_29 under "from"; the note page compares it with these.
        assertEquals(CommonCodes.CODE_29, CommonConstants.FROM_REPLY_MESSAGE);
        assertEquals(CommonCodes.CODE_29, FromConstants.FROM_DYNAMIC_REPLY);
        assertEquals(CommonCodes.EXTRA_FROM, CommonConstants.KEY_FROM);
    }
}

package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.webapp.jsprotocal.JsProtocolRegistrar;
import com.elnoren.mobile.webapp.jsprotocal.VolumeControlProtocol;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A protocol registered by its class name answers its names with that class; a name whose handler is not in the
 * app stays unanswered instead of breaking the table.
 */
public class WebappBridgeRulesTest {

    @Test
    public void handlerRegisteredByNameResolvesOnLookup() {
        List<JsProtocolRegistry.ProtocolEntry> entries = new ArrayList<>();
        JsProtocolRegistrar.registerHandler(entries, new String[]{"CLIENT_VOLUME_CONTROL"},
                "com.elnoren.mobile.webapp.jsprotocal.VolumeControlProtocol");
        JsProtocolRegistrar.registerHandler(entries, new String[]{"CLIENT_NOT_THERE"},
                "com.elnoren.mobile.webapp.jsprotocal.NoSuchProtocol");
        JsProtocolRegistrar.registerHandler(entries, new String[]{"CLIENT_NOT_A_PROTOCOL"}, "java.lang.String");

        assertEquals(3, entries.size());
        assertEquals(VolumeControlProtocol.class, entries.get(0).getProtocolClass());
        assertEquals("CLIENT_VOLUME_CONTROL", entries.get(0).getPrimaryName());
        assertNull(entries.get(1).getProtocolClass());
        assertNull(entries.get(2).getProtocolClass());
    }
}

package com.brinofen.b2c.api.core;

/**
 * Builds the IPOS server's request message in the shape its answers take (ROOT, HEAD, BODY): the head carries the
 * transaction code and the phone's identifiers (those not read are left out), the body one element per name.
 */
public class XmlBuildHelper {

    public static String buildMessage(String mac, String imsi, String imei, String txCode, String[] names,
                                      String[] values) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><HEAD>");
        node(out, "TXCODE", txCode);
        node(out, "MAC", mac);
        node(out, "IMSI", imsi);
        node(out, "IMEI", imei);
        out.append("</HEAD><BODY>");
        for (int i = 0; i < names.length && i < values.length; i++) {
            node(out, names[i], values[i]);
        }
        return out.append("</BODY></ROOT>").toString();
    }

    private static void node(StringBuilder out, String element, String value) {
        if (value == null) {
            return;
        }
        out.append('<').append(element).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(element).append('>');
    }
}

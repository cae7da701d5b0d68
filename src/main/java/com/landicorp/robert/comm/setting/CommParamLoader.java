package com.landicorp.robert.comm.setting;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads link settings from an XML resource on the class path: the first element named by the tag, with the
 * attributes connectNum, connectOutTime and mtu. Null when the resource or the element is not there, so the
 * link keeps its defaults.
 */
public class CommParamLoader<T extends BleCommParam> {

    private final String tag;

    public CommParamLoader(String tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public T LoadFromResource(String path) {
        InputStream in = CommParamLoader.class.getClassLoader() == null ? null
                : CommParamLoader.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return (T) new BleCommParam(intOf(parser, "connectNum", 5), intOf(parser, "connectOutTime", 6),
                            intOf(parser, "mtu", 0));
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static int intOf(XmlPullParser parser, String name, int def) {
        String v = parser.getAttributeValue(null, name);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

package com.elnoren.email.utils;

import org.jsoup.Jsoup;

public class HtmlUtils {

    /**
     * The visible text of an HTML body; null stays null.
     */
    public static String htmlToText(String html) {
        if (html == null) {
            return null;
        }
        return Jsoup.parse(html).text();
    }
}

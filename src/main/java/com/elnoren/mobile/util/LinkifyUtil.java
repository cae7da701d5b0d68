/*
 * Makes web addresses clickable in a TextView, and in linkifyAllLinks also email addresses and
 * mobile numbers. It adds link spans with Linkify and installs LinkMovementMethod so that taps on
 * them open the link.
 */
package com.elnoren.mobile.util;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Linkify帮助类
 *
 */

public class LinkifyUtil {
    /**
     * Matches an optional http, https or ftp scheme, then a dotted IPv4 address or a host name
     * ending in one of the listed suffixes, each with an optional port, then an optional path.
     */
    public static final String URL_PATTERN = "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d" +
            "|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2}" +
            ")|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)" +
            "|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)" +
            "|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";

    public static void linkifyWebLinks(TextView textView){
        if(null == textView){
            return;
        }
        addUrlLinks(textView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds email, web and mobile-number links in that order. The number pattern has no boundaries,
     * so an 11-digit run starting 13, 15, 17 or 18 inside a longer digit string is linked too.
     */
    public static void linkifyAllLinks(TextView textView){
        if(null == textView){
            return;
        }
        // 识别邮箱地址
        Linkify.addLinks(textView, Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+"), "mailto:");
        addUrlLinks(textView);
        // 识别手机号码
        Linkify.addLinks(textView, Pattern.compile("(13|15|17|18)\\d{9}"), "tel:");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addUrlLinks(TextView textView){
        Pattern pattern = Pattern.compile(URL_PATTERN);
        for (final String scheme : new String[]{"https://", "ftp://", "http://"}) {
            Linkify.addLinks(textView, pattern, scheme, new Linkify.MatchFilter() {
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    String url = s.subSequence(start, end).toString();
                    return "http://".equals(scheme)
                            ? !url.startsWith("https://") && !url.startsWith("ftp://")
                            : url.startsWith(scheme);
                }
            }, null);
        }
    }
}

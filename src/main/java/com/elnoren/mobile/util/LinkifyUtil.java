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
     * Scheme is optional, and only the listed top-level domains are matched for host names.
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
        Linkify.addLinks(textView, Pattern.compile(URL_PATTERN), "http://");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkifyAllLinks(TextView textView){
        if(null == textView){
            return;
        }
        // 识别邮箱地址
        Linkify.addLinks(textView, Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+"), "email://");
        Linkify.addLinks(textView, Pattern.compile(URL_PATTERN), "http://");
        // 识别手机号码
        Linkify.addLinks(textView, Pattern.compile("(13|15|17|18)\\d{9}"), "phone://");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

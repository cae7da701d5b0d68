/*
 * Pins the exact results of the app's string, URL, image-URL, time, hash, link, cache-path, HTTP
 * and density helpers by calling each with edge inputs. The Robolectric runner supplies the
 * Android classes these helpers work with, such as SpannableStringBuilder, SparseIntArray and
 * display metrics, on the JVM. Tests share no fields and can run in any order. Two of them change
 * JVM-wide settings, the default time zone and the http proxy properties, and put back the saved
 * values in a finally block so later tests see them unchanged. The HTTP test sends the helpers'
 * requests to a local HttpServer acting as proxy, so no outside host is contacted.
 */
package com.gartetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;

import com.gartetor.cache.CachePaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules of the string, date, url and density helpers that decide a result.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /**
     * null and "" count as empty but one space does not, while isBlank treats spaces, tabs and
     * newlines all as blank. isValid rejects the literal text "null" yet accepts "0", so a numeric
     * zero still counts as a value.
     */
    @Test
    public void emptyAndBlankDifferOnWhitespace() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertFalse(StringUtils.isBlank(" a "));
        assertFalse(StringUtils.isValid("null"));
        assertTrue(StringUtils.isValid("0"));
    }

    /**
     * Two nulls are equal, but null and "" are not, and isEqual is case-sensitive.
     * equalsIgnoreCase folds case, yet with a null first argument it returns false.
     */
    @Test
    public void equalityTreatsTwoNullsAsEqual() {
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual(null, ""));
        assertFalse(StringUtils.isEqual("a", "A"));
        assertTrue(StringUtils.equalsIgnoreCase("EPUB", "epub"));
        assertFalse(StringUtils.equalsIgnoreCase(null, "epub"));
    }

    /**
     * Parse failures give 0 instead of throwing. "12a" is rejected whole, so no prefix 12 is kept,
     * and " 42 " is trimmed to 42. toInt truncates "7.9" to 7. subString clamps its bounds: start
     * -2 becomes 0 and end 10 becomes 3, giving "abc". A start after the end gives "" rather than
     * an exception.
     */
    @Test
    public void numbersAndSubstringsNeverThrow() {
        assertEquals(0, StringUtils.parseInt("12a"));
        assertEquals(42, StringUtils.parseInt(" 42 "));
        assertEquals(7, StringUtils.toInt((Object) "7.9"));
        assertEquals("abc", StringUtils.subString("abc", -2, 10));
        assertEquals("", StringUtils.subString("abc", 2, 1));
    }

    /**
     * Spaces, dashes and the leading +86 code are ignored, so the formatted number equals the bare
     * 11 digits. One differing last digit fails, and two empty numbers do not count as a match.
     */
    @Test
    public void phoneNumbersMatchWithoutCountryCodeOrSeparators() {
        assertTrue(StringUtils.matchPhone("+86 138-0013-8000", "13800138000"));
        assertFalse(StringUtils.matchPhone("13800138000", "13800138001"));
        assertFalse(StringUtils.matchPhone("", ""));
    }

    /**
     * Matching ignores case: "Cat" and "cat" each get a span and "dog" gets none. The spans are
     * added to the builder passed in, and the same instance is returned, as the identity check
     * below requires.
     */
    @Test
    public void highlightColoursEveryMatchInPlace() {
        SpannableStringBuilder sb = new SpannableStringBuilder("Cat cat dog");
        SpannableStringBuilder out = StringUtils.highlight(sb, "cat", 0xFFFF0000);
        assertTrue(out == sb);
        ForegroundColorSpan[] spans = sb.getSpans(0, sb.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
    }

    @Test
    public void urlSchemeAndParameters() {
        assertTrue(StringUtils.hasUrlScheme("https://a.example/x"));
        assertFalse(StringUtils.hasUrlScheme("a.example/x"));
        assertFalse(StringUtils.hasUrlScheme("1http://x"));
        assertEquals("200", NetworkUtils.getUrlParam("http://h.example/p?a=1&rw=200&rh=100#f", "rw"));
        assertNull(NetworkUtils.getUrlParam("http://h.example/p?arw=1", "rw"));
        assertEquals("a b", NetworkUtils.getUrlParam("http://h.example/?q=a%20b", "q"));
    }

    /**
     * The size segment of the path is replaced by width_height, then "c" when the last argument is
     * 1, then "Q50". So "origin" becomes "100_100cQ50", and "300_200c" with mode 0 becomes
     * "136_68Q50". A URL with no size segment comes back unchanged.
     */
    @Test
    public void imageUrlSizeToken() {
        assertEquals("http://p.example/100_100cQ50/x.jpg",
                ActivityUtils.buildImageUrl("http://p.example/origin/x.jpg", 100, 100, 1));
        assertEquals("http://p.example/star3/136_68Q50/x.jpg",
                ActivityUtils.buildImageUrl("http://p.example/star3/300_200c/x.jpg", 136, 68, 0));
        assertEquals("http://p.example/x.jpg", ActivityUtils.buildImageUrl("http://p.example/x.jpg", 100, 100, 1));
    }

    /**
     * Names and values are paired by index and joined with "&" in that order. Values are
     * form-encoded, so a space becomes "+" and "&" becomes "%26". A null value still writes its
     * name, as "x=".
     */
    @Test
    public void queryValuesAreEncoded() {
        assertEquals("uid=1&name=a+b%26c&x=",
                ActivityUtils.buildQuery(new String[]{"uid", "name", "x"}, new String[]{"1", "a b&c", null}));
    }

    @Test
    public void timeIsRelativeThenDated() {
        // The default zone is forced to UTC so the Calendar fields below and the clock text that
        // formatTime produces agree on any machine. The saved zone is put back in finally.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2024, Calendar.MARCH, 5, 15, 30, 0);
            // now is fixed at 15:30. The checks trace each band: 30 s ago gives the fixed just-now
            // text, and 5 min ago gives the minutes-ago text. Two hours ago on the same day gives
            // only the clock, "13:30". Twenty-four hours ago falls on the previous day, so
            // month-day and clock are shown.
            long now = c.getTimeInMillis();
            assertEquals("刚刚", ActivityUtils.formatTime(now - 30 * 1000L, now));
            assertEquals("5分钟前", ActivityUtils.formatTime(now - 5 * 60 * 1000L, now));
            assertEquals("13:30", ActivityUtils.formatTime(now - 2 * 3600 * 1000L, now));
            assertEquals("03-04 15:30", ActivityUtils.formatTime(now - 24 * 3600 * 1000L, now));
            // The cleared fields stay cleared, so only the new date and time apply. The moment
            // lies in an earlier year than now, so the year is included in front of month, day and
            // clock.
            c.set(2023, Calendar.DECEMBER, 31, 8, 5, 0);
            assertEquals("2023-12-31 08:05", ActivityUtils.formatTime(c.getTimeInMillis(), now));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void hashesAndHex() {
        // md5 yields 32 lowercase hex digits. byte2HexStr writes two uppercase digits per byte and
        // keeps the leading zero, so 0x0a becomes "0A". hexStr2Bytes accepts lowercase and turns
        // "ff" back into the signed byte -1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        assertEquals("0AFF", StringUtil.byte2HexStr(new byte[]{0x0a, (byte) 0xff}));
        assertEquals((byte) 0xff, StringUtil.hexStr2Bytes("0aff")[1]);
    }

    @Test
    public void linksAndMentions() {
        // Each entry maps a link's start offset to its exclusive end. "see " is 4 characters and
        // the URL with its query is 22, so the range is 4 to 26, stopping at the space.
        SparseIntArray links = LinkParser.findLinkRanges("see http://a.example/x?y=1 now");
        assertEquals(1, links.size());
        assertEquals(4, links.keyAt(0));
        assertEquals(26, links.valueAt(0));
        // The same start-to-end form is used for mentions. The first mention spans offsets 3 to 8,
        // which includes its trailing space but not the comma.
        SparseIntArray ats = LinkParser.parseAtPositions("hi @Tom , @Ann");
        assertEquals(2, ats.size());
        assertEquals("@Tom ", "hi @Tom , @Ann".substring(ats.keyAt(0), ats.valueAt(0)));
        // isHttpUrl trims the text but requires the whole text to be a URL. extractLink instead
        // pulls the URL out of the surrounding words.
        assertTrue(LinkParser.isHttpUrl(" https://a.example/p "));
        assertFalse(LinkParser.isHttpUrl("go to https://a.example"));
        assertEquals("https://a.example", LinkParser.extractLink("go to https://a.example"));
    }

    @Test
    public void cachePathsAreKeyedByUrlDigest() {
        String a = CachePaths.getImagePath("http://p.example/a.jpg");
        assertEquals(a, CachePaths.getImagePath("http://p.example/a.jpg"));
        assertTrue(a.endsWith("/images/" + HashUtils.md5("http://p.example/a.jpg")));
        assertFalse(a.equals(CachePaths.getOriginalImagePath("http://p.example/a.jpg")));
        assertTrue(CachePaths.getVideoPath("http://v.example/m.mp4?t=1").endsWith(".mp4"));
        assertNull(CachePaths.getImagePath(" "));
    }

    @Test
    public void linksGetOneClickableSpanEach() {
        SpannableStringBuilder sb = new SpannableStringBuilder("call 13800138000 or see http://a.example/138001380001");
        final List<String> clicked = new ArrayList<String>();
        LinkUtils.addLinks(sb, new LinkUtils.LinkListener() {
            @Override
            public void onUrlClick(String url) {
                clicked.add(url);
            }

            @Override
            public void onPhoneClick(String phone) {
                clicked.add(phone);
            }
        }, null);
        ClickableSpan[] spans = sb.getSpans(0, sb.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(null);
        }
        assertTrue(clicked.contains("13800138000"));
        assertTrue(clicked.contains("http://a.example/138001380001"));
    }

    @Test
    public void requestsGoThroughTheJvmProxyAndReturnTheBody() throws Exception {
        final List<String> seen = new ArrayList<String>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
                // The "/missing" path answers 404, which the asserts below expect httpGet to turn
                // into null rather than the body.
                int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
                byte[] answer = "{\"result\":1}".getBytes("UTF-8");
                // The exact body length is sent, so the client reads the JSON to its end and the
                // exchange can close.
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        proxy.start();
        // The previous values are kept so finally can restore them. A property that was unset
        // becomes unset again.
        String oldHost = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            assertEquals("{\"result\":1}", NetworkUtils.httpGet("http://api.example/a?x=1"));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", "a b"));
            assertEquals("{\"result\":1}", NetworkUtils.post("http://api.example/b", params));
            assertNull(NetworkUtils.httpGet("http://api.example/missing"));
            // A GET has an empty body, hence the trailing space. The POST body is the form-encoded
            // pair, with the space in "a b" written as "+".
            assertEquals("GET http://api.example/a?x=1 ", seen.get(0));
            assertEquals("POST http://api.example/b name=a+b", seen.get(1));
        } finally {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
            proxy.stop(0);
        }
    }

    /**
     * System.setProperty throws NullPointerException for a null value, so a property that had no
     * value is cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * xxhdpi gives a density of 3.0. dp2px maps 10 dp to 30, and 0.5 dp (1.5 px) to 2, so the
     * value is rounded to nearest rather than truncated to 1. With the default font scale of 1, 16
     * sp is 48 px and 48 px is 16 sp again.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndSpRoundToNearestPixel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3.0f, DensityUtils.getDensity(context), 0.001f);
        assertEquals(30, DensityUtils.dp2px(context, 10));
        assertEquals(2, DensityUtils.dp2px(context, 0.5f));
        assertEquals(48, DensityUtils.sp2px(context, 16));
        assertEquals(16, DensityUtils.px2sp(context, 48));
    }
}

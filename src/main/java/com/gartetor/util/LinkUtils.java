/*
 * Scans a Spannable's text and attaches a clickable span to each url, then to each e-mail address,
 * then to each phone number that does not overlap an earlier find. A boolean array with one flag
 * per character records what urls and e-mails have covered, and later passes skip matches that
 * overlap it. Clicks go to the LinkListener, whose methods default to doing nothing. A url click
 * calls both onUrlClick and onLinkClick, and a phone click calls both onPhoneClick and
 * onNumberClick. The spans are drawn without an underline.
 */
package com.gartetor.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes urls, e-mail addresses and phone numbers in a text clickable, reporting clicks to a {@link LinkListener}.
 */
public class LinkUtils {

    private static final Pattern URL = Pattern.compile(
            "(?:(?:https?|ftp)://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    /**
     * Matches mobile numbers (1, then 3 to 9, then nine more digits) or landlines starting with an
     * area code beginning with 0, optionally after the +86 country code. The lookarounds reject a
     * match that follows a letter or digit or runs into another digit, so neither "x13912345678"
     * nor "139123456789" is taken.
     */
    private static final Pattern PHONE = Pattern.compile("(?<![0-9A-Za-z])(?:\\+?86[\\- ]?)?(?:1[3-9][0-9]{9}|0[0-9]{2,3}-?[0-9]{7,8})(?![0-9])");

    /** Callbacks for clicks on the found links; each does nothing unless overridden. */
    public abstract static class LinkListener {
        public void onUrlClick(String url) {
        }

        public void onLinkClick(String url) {
        }

        public void onLinkLongClick(String url) {
        }

        /**
         * Called once for each url while the spans are being added, not on click.
         */
        public void onLinkDetected(String url) {
        }

        public void onEmailClick(String email) {
        }

        public void onPhoneClick(String phone) {
        }

        public void onNumberClick(String number) {
        }
    }

    private LinkUtils() {
    }

    public static void addLinks(Spannable text, LinkListener listener) {
        addLinks(text, listener, null);
    }

    /**
     * Adds a clickable span over every url, e-mail address and phone number of the text, in place. urlRegex, when
     * given, is what counts as a url instead of the default http/https/ftp/www form. A part already covered by a
     * url is not taken again as an e-mail or number.
     */
    public static void addLinks(Spannable text, final LinkListener listener, String urlRegex) {
        if (text == null) {
            return;
        }
        String s = text.toString();
        // toString keeps the text's positions, so flag indexes line up with span offsets.
        boolean[] taken = new boolean[s.length()];
        // A custom urlRegex is compiled on every call and replaces only the url pattern; the
        // e-mail and phone patterns stay fixed.
        Pattern urlPattern = urlRegex == null ? URL : Pattern.compile(urlRegex);
        Matcher m = urlPattern.matcher(s);
        while (m.find()) {
            // Skips zero-length matches, which a custom urlRegex could produce and which would
            // otherwise add empty spans.
            if (m.end() == m.start()) {
                continue;
            }
            final String url = m.group();
            mark(taken, m.start(), m.end());
            if (listener != null) {
                listener.onLinkDetected(url);
            }
            // The anonymous span captures url and listener; the listener is checked again at click
            // time because it may be null.
            text.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUrlClick(url);
                        listener.onLinkClick(url);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        m = EMAIL.matcher(s);
        while (m.find()) {
            // Any overlap with a url skips the whole e-mail match. The matcher still resumes after
            // that match, so a later e-mail in the same text is found.
            if (isTaken(taken, m.start(), m.end())) {
                continue;
            }
            final String email = m.group();
            mark(taken, m.start(), m.end());
            text.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onEmailClick(email);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // No later pass reads the flags, so phone matches are not marked.
        m = PHONE.matcher(s);
        while (m.find()) {
            if (isTaken(taken, m.start(), m.end())) {
                continue;
            }
            final String phone = m.group();
            text.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onPhoneClick(phone);
                        listener.onNumberClick(phone);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void linkify(Spannable text, LinkListener listener) {
        addLinks(text, listener, null);
    }

    public static void linkify(Spannable text, LinkListener listener, String urlRegex) {
        addLinks(text, listener, urlRegex);
    }

    /**
     * The range is start-inclusive and end-exclusive, matching Matcher.start and end.
     */
    private static void mark(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) {
            taken[i] = true;
        }
    }

    /**
     * True when any single character of the range is already covered, so partial overlaps count
     * too.
     */
    private static boolean isTaken(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps ClickableSpan's link color but removes its underline.
     */
    private abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}

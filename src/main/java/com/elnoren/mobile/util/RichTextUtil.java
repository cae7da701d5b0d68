/*
 * Each call builds one spannable from the text, adds a LinkSpan per match of the URL pattern and,
 * when contacts are on, of the e-mail and phone patterns, then shows it with a movement method so
 * the spans take taps. The RichTextCallback is the one shared state: its handled flag passes from
 * the long-press listener to the next LinkSpan click. Its switches choose the contact links, the
 * long-press listener and whether the browser opens.
 */
package com.elnoren.mobile.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows text with its web addresses (and, where the callback asks for contacts, its e-mail
 * addresses and mobile numbers) as links, using the patterns of {@link LinkifyUtil}. A tap on a
 * link reaches the callback; a web address the callback does not intercept opens in the browser.
 */
public class RichTextUtil {

    public static final int DEFAULT_LINK_COLOR = 0xFF0099FF;

    static final Pattern URL = Pattern.compile(LinkifyUtil.URL_PATTERN);
    static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+");
    /**
     * Matches 11 digits that start with 13, 15, 17 or 18, anywhere in the text.
     */
    static final Pattern PHONE = Pattern.compile("(13|15|17|18)\\d{9}");

    /**
     * Stored in each LinkSpan; onClick picks the typed callback method and opens the browser only
     * for TYPE_URL.
     */
    static final int TYPE_URL = 0;
    static final int TYPE_EMAIL = 1;
    static final int TYPE_PHONE = 2;

    /** Receives taps on links; every method does nothing unless overridden. */
    public static abstract class RichTextCallback {

        /** Set by a long press on the text, so the tap that ends it is not taken as a click. */
        public boolean handled;

        /** Any link was tapped. */
        public void onLinkClick(String link) {
        }

        public void onUrlClick(String url) {
        }

        public void onPhoneClick(String phone) {
        }

        public void onEmailClick(String email) {
        }

        public void onLinkLongClick(String link) {
        }

        public void onTextClick(String text) {
        }

        public void onTap(String text) {
        }

        /** The text was shown; it is given as plain text. */
        public void onResult(String text) {
        }

        public void onRichTextLoaded(String html) {
        }

        public void onTextChanged(String text) {
        }

        /** True when a long press on the text goes to onLinkLongClick / onTextClick. */
        public boolean shouldHandleLongClick() {
            return false;
        }

        /** True when the callback handles a tapped web address itself instead of the browser. */
        public boolean shouldInterceptClick() {
            return false;
        }

        /** True when e-mail addresses and mobile numbers become links too. */
        public boolean supportsContacts() {
            return false;
        }
    }

    public static void setRichText(Context context, TextView textView, CharSequence text, RichTextCallback callback) {
        applyRichText(context, textView, text, callback, DEFAULT_LINK_COLOR);
    }

    public static void setRichTextWithContacts(Context context, TextView textView, CharSequence text, RichTextCallback callback) {
        applyRichText(context, textView, text, callback, DEFAULT_LINK_COLOR, true);
    }

    public static void applyRichText(Context context, TextView textView, CharSequence text, RichTextCallback callback, int linkColor) {
        // With a null callback only web addresses become links.
        applyRichText(context, textView, text, callback, linkColor, callback != null && callback.supportsContacts());
    }

    private static void applyRichText(final Context context, final TextView textView, CharSequence text,
                                      final RichTextCallback callback, int linkColor, boolean contacts) {
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Web addresses go first, so an e-mail or phone match that overlaps one is skipped later.
        addLinks(context, builder, URL, TYPE_URL, callback, linkColor);
        if (contacts) {
            addLinks(context, builder, EMAIL, TYPE_EMAIL, callback, linkColor);
            addLinks(context, builder, PHONE, TYPE_PHONE, callback, linkColor);
        }
        textView.setText(builder);
        // Without a LinkMovementMethod the ClickableSpans receive no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (callback != null && callback.shouldHandleLongClick()) {
            final String plain = builder.toString();
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The release of a long press still fires a click on the span under it; this
                    // flag makes LinkSpan.onClick drop that one click.
                    callback.handled = true;
                    // The link is found at the selection start, not at the touch point; with no
                    // selection no link is found and the whole text goes to onTextClick.
                    LinkSpan[] spans = getSpansAtSelection(textView);
                    if (spans.length > 0) {
                        callback.onLinkLongClick(spans[0].link);
                    } else {
                        callback.onTextClick(plain);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        if (callback != null) {
            // Called after the text is set, with the characters only and no spans.
            callback.onResult(builder.toString());
        }
    }

    private static LinkSpan[] getSpansAtSelection(TextView textView) {
        CharSequence shown = textView.getText();
        if (!(shown instanceof Spanned)) {
            return new LinkSpan[0];
        }
        int offset = textView.getSelectionStart();
        // getSelectionStart gives -1 when there is no selection.
        if (offset < 0) {
            return new LinkSpan[0];
        }
        return ((Spanned) shown).getSpans(offset, offset, LinkSpan.class);
    }

    private static void addLinks(Context context, SpannableStringBuilder builder, Pattern pattern, int type,
                                 RichTextCallback callback, int linkColor) {
        // Matching runs on a copy of the text; setSpan changes no characters, so the match offsets
        // stay valid for the builder.
        Matcher matcher = pattern.matcher(builder.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Empty matches are skipped, as is any match that touches a link already set, whether
            // by this pattern or an earlier one.
            if (start == end || builder.getSpans(start, end, LinkSpan.class).length > 0) {
                continue;
            }
            builder.setSpan(new LinkSpan(context, matcher.group(), type, callback, linkColor), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    static class LinkSpan extends ClickableSpan {
        final Context context;
        final String link;
        final int type;
        final RichTextCallback callback;
        final int color;

        LinkSpan(Context context, String link, int type, RichTextCallback callback, int color) {
            this.context = context;
            this.link = link;
            this.type = type;
            this.callback = callback;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // A click that ends a long press is dropped here; clearing the flag lets the next real
            // tap through.
            if (callback != null && callback.handled) {
                callback.handled = false;
                return;
            }
            if (callback != null) {
                // The general callbacks run before the one for the link's type; all of them run
                // even when the browser opens afterwards.
                callback.onLinkClick(link);
                callback.onTap(link);
                if (type == TYPE_URL) {
                    callback.onUrlClick(link);
                } else if (type == TYPE_EMAIL) {
                    callback.onEmailClick(link);
                } else {
                    callback.onPhoneClick(link);
                }
            }
            if (type == TYPE_URL && (callback == null || !callback.shouldInterceptClick())) {
                String url = link.contains("://") ? link : "http://" + link;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The context need not be an activity, and starting an activity from any other
                // context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // When no app can show the address, the tap does nothing.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            // Links are drawn in the given colour and without the underline that ClickableSpan
            // draws by default.
            ds.setUnderlineText(false);
        }
    }
}

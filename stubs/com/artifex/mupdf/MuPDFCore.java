/* Stand-in for the mupdf renderer (not served): it reads the PDF file's own page objects for the page count and
 * each page's MediaBox, and its outline (the catalog's /Outlines tree: each item's /Title and the page its /Dest or
 * /A /D names), and draws every page as a plain white bitmap; no page content or text layout is rendered. */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    /** US Letter in points, a PDF's size where no MediaBox is given. */
    private static final PointF LETTER = new PointF(612, 792);

    private static float outputWidth;
    private static float outputHeight;
    private static String fontFilePath;

    /** The size of each page object in file order, in points. */
    private final List<PointF> pageSizes = new ArrayList<>();
    /** The outline's items in reading order (depth first). */
    private final List<OutlineItem> outline = new ArrayList<>();

    public MuPDFCore(String path) throws Exception {
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + path);
        }
        Matcher inherited = MEDIA_BOX.matcher(text);
        PointF fallback = inherited.find() ? sizeOf(inherited) : LETTER;
        Map<String, String> objects = new HashMap<>();
        List<String> pages = new ArrayList<>();
        String root = null;
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            int end = text.indexOf("endobj", object.end());
            String body = text.substring(object.end(), end < 0 ? text.length() : end);
            objects.put(object.group(1), body);
            if (PAGE.matcher(body).find()) {
                Matcher box = MEDIA_BOX.matcher(body);
                pageSizes.add(box.find() ? sizeOf(box) : fallback);
                pages.add(object.group(1));
            } else if (body.contains("/Catalog")) {
                root = body;
            }
        }
        String outlines = objects.get(ref(root, "/Outlines"));
        addOutline(objects, pages, ref(outlines, "/First"), 0, new HashSet<String>());
    }

    /** The item (object number) and its siblings after it, each followed by its children one level deeper. */
    private void addOutline(Map<String, String> objects, List<String> pages, String item, int level, Set<String> seen) {
        while (item != null && seen.add(item) && objects.containsKey(item)) {
            String body = objects.get(item);
            Matcher dest = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(body);
            outline.add(new OutlineItem(level, title(body), dest.find() ? pages.indexOf(dest.group(1)) : -1));
            addOutline(objects, pages, ref(body, "/First"), level + 1, seen);
            item = ref(body, "/Next");
        }
    }

    /** The object number the key refers to in the body ("/Key n 0 R"), or null. */
    private static String ref(String body, String key) {
        Matcher ref = body == null ? null : Pattern.compile(key + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
        return ref != null && ref.find() ? ref.group(1) : null;
    }

    /** The item's /Title: a literal (with its escapes) or hex string, UTF-16 where it starts with the byte order mark. */
    private static String title(String body) {
        int at = body.indexOf("/Title");
        if (at < 0) {
            return "";
        }
        int i = at + 6;
        while (i < body.length() && Character.isWhitespace(body.charAt(i))) {
            i++;
        }
        StringBuilder bytes = new StringBuilder();
        if (i < body.length() && body.charAt(i) == '<') {
            int end = body.indexOf('>', i);
            String hex = body.substring(i + 1, end).replaceAll("\\s", "");
            for (int h = 0; h + 1 < hex.length(); h += 2) {
                bytes.append((char) Integer.parseInt(hex.substring(h, h + 2), 16));
            }
        } else {
            for (int depth = 0, c = i + 1; c < body.length(); c++) {
                char ch = body.charAt(c);
                if (ch == '\\' && c + 1 < body.length()) {
                    char next = body.charAt(++c);
                    int octal = 0, digits = 0;
                    while (digits < 3 && c < body.length() && body.charAt(c) >= '0' && body.charAt(c) <= '7') {
                        octal = octal * 8 + body.charAt(c++) - '0';
                        digits++;
                    }
                    if (digits > 0) {
                        c--;
                        bytes.append((char) octal);
                    } else {
                        bytes.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 't' ? '\t' : next);
                    }
                } else if (ch == ')' && depth == 0) {
                    break;
                } else {
                    depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
                    bytes.append(ch);
                }
            }
        }
        byte[] raw = bytes.toString().getBytes(StandardCharsets.ISO_8859_1);
        boolean utf16 = raw.length >= 2 && (raw[0] & 0xff) == 0xfe && (raw[1] & 0xff) == 0xff;
        return utf16 ? new String(raw, 2, raw.length - 2, StandardCharsets.UTF_16BE) : new String(raw, StandardCharsets.ISO_8859_1);
    }

    private static PointF sizeOf(Matcher box) {
        return new PointF(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))));
    }

    public static void setFontFilePath(String path) {
        fontFilePath = path;
    }

    public static void setOutputWidth(float width) {
        outputWidth = width;
    }

    public static void setOutputHeight(float height) {
        outputHeight = height;
    }

    public static float getOutputWidth() {
        return outputWidth;
    }

    public static float getOutputHeight() {
        return outputHeight;
    }

    public synchronized int countPages() {
        return pageSizes.size();
    }

    /** The page size in points. */
    public synchronized PointF getPageSize(int page) {
        return new PointF(pageSizes.get(page).x, pageSizes.get(page).y);
    }

    /** Fills the patch of the page scaled to pageW x pageH with plain white: the stand-in draws no content. */
    public synchronized void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        bitmap.eraseColor(0xffffffff);
    }

    /** The outline's items, depth first; empty where the file has none. */
    public synchronized OutlineItem[] getOutline() {
        return outline.toArray(new OutlineItem[0]);
    }

    public synchronized void onDestroy() {
        pageSizes.clear();
    }
}

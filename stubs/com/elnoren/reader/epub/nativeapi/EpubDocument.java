/*
 * Stand-in for the native EPUB engine (its JNI library is not part of this tree). It opens an EPUB (the spine's
 * XHTML files, read from the zip as container.xml and the package document name them) or a TXT file (one file),
 * takes each file's paragraphs as plain text, and splits them into pages by the layout it is given: a grid of
 * text cells of the text level's size inside the page's paddings (a CJK character one cell wide, other characters
 * half a cell). A position is (file, paragraph as contentId, character offset in it), as the app's marks keep it.
 * It draws each page's text plainly; it has no fonts of its own, styles, images or links.
 */
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpubDocument {

    private static final EpubDocument INSTANCE = new EpubDocument();

    public static EpubDocument get() {
        return INSTANCE;
    }

    /** One laid-out line: the paragraph it belongs to, where in it it starts, and its text. */
    private static class Line {
        int contentId;
        int offset;
        String text;
    }

    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float lineSpacing;
    private int textLevel;
    private int foreground = 0xFF000000;
    private int background = 0xFFFFFFFF;

    /** Each file's paragraphs and title. */
    private final List<List<String>> files = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /** Each file's pages (lines), laid out on first use for the current layout. */
    private final Map<Integer, List<List<Line>>> pages = new LinkedHashMap<>();

    public void nativeSetCacheDir(String dir) {
    }

    public int nativeSetFontResource(String[] fontPaths) {
        return 0;
    }

    public synchronized int nativeLayout(int width, int height, int left, int top, int right, int bottom, float lineSpacing) {
        if (width <= left + right || height <= top + bottom) {
            return -1;
        }
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.lineSpacing = lineSpacing;
        pages.clear();
        return 0;
    }

    public int nativeSetBackgroundColor(int color) {
        background = color;
        return 0;
    }

    public int nativeSetForegroundColor(int color) {
        foreground = color;
        return 0;
    }

    public synchronized int nativeSetTextLevel(int level) {
        textLevel = level;
        pages.clear();
        return 0;
    }

    /** The text cell's size: 16 at text level 0, 2 more per level. */
    private int cellSize() {
        return Math.max(8, 16 + 2 * textLevel);
    }

    private int lineHeight() {
        return Math.round(cellSize() * (1 + (lineSpacing > 0 ? lineSpacing : 0.5f)));
    }

    private static boolean isWide(char c) {
        return c >= 0x2E80;
    }

    private synchronized List<List<Line>> pagesOf(int fileId) {
        if (fileId < 0 || fileId >= files.size() || width <= 0) {
            return new ArrayList<>();
        }
        List<List<Line>> filePages = pages.get(fileId);
        if (filePages != null) {
            return filePages;
        }
        int cell = cellSize();
        int lineWidth = (width - left - right) * 2 / cell;
        int linesPerPage = Math.max(1, (height - top - bottom) / lineHeight());
        filePages = new ArrayList<>();
        List<Line> page = new ArrayList<>();
        List<String> paragraphs = files.get(fileId);
        for (int p = 0; p < paragraphs.size(); p++) {
            String text = paragraphs.get(p);
            int start = 0;
            while (start < text.length()) {
                int used = 0;
                int end = start;
                while (end < text.length() && used + (isWide(text.charAt(end)) ? 2 : 1) <= lineWidth) {
                    used += isWide(text.charAt(end)) ? 2 : 1;
                    end++;
                }
                if (end == start) {
                    end++;
                }
                Line line = new Line();
                line.contentId = p;
                line.offset = start;
                line.text = text.substring(start, end);
                if (page.size() == linesPerPage) {
                    filePages.add(page);
                    page = new ArrayList<>();
                }
                page.add(line);
                start = end;
            }
        }
        if (!page.isEmpty() || filePages.isEmpty()) {
            filePages.add(page);
        }
        pages.put(fileId, filePages);
        return filePages;
    }

    /**
     * Draws page pageNumber (from 1) of file fileId into the bitmap and returns where it starts and its text, word by
     * word with each word's box. Returns null for a page the file does not have.
     */
    public PageInfo nativeDrawPage(int fileId, int pageNumber, android.graphics.Bitmap bitmap) {
        List<List<Line>> filePages = pagesOf(fileId);
        if (pageNumber < 1 || pageNumber > filePages.size()) {
            return null;
        }
        List<Line> lines = filePages.get(pageNumber - 1);
        int cell = cellSize();
        int lineHeight = lineHeight();
        Canvas canvas = bitmap == null ? null : new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(foreground);
        paint.setTextSize(cell);
        if (canvas != null) {
            canvas.drawColor(background);
        }
        PageInfo info = new PageInfo();
        info.bookmark = new Bookmark();
        info.bookmark.fileId = fileId;
        info.bookmark.pageNumber = pageNumber;
        if (!lines.isEmpty()) {
            info.bookmark.contentId = lines.get(0).contentId;
            info.bookmark.offset = lines.get(0).offset;
        }
        info.textInfo = new PageTextInfo();
        info.textInfo.fileId = fileId;
        info.textInfo.lineArr = new TextLineInfo[lines.size()];
        int index = 0;
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            TextLineInfo lineInfo = new TextLineInfo();
            lineInfo.index = l;
            lineInfo.x = left;
            lineInfo.y = top + l * lineHeight;
            lineInfo.height = cell;
            lineInfo.length = line.text.length();
            lineInfo.wordArr = new WordInfo[line.text.length()];
            int x = left;
            for (int c = 0; c < line.text.length(); c++) {
                WordInfo word = new WordInfo();
                word.index = index++;
                word.contentId = line.contentId;
                word.offset = line.offset + c;
                word.wordUnicode = line.text.charAt(c);
                word.x = x;
                word.y = lineInfo.y;
                word.width = isWide(line.text.charAt(c)) ? cell : cell / 2;
                word.height = cell;
                word.fontSize = cell;
                word.lineHeight = lineHeight;
                word.lineIndex = l;
                word.totalWords = line.text.length();
                lineInfo.wordArr[c] = word;
                x += word.width;
            }
            lineInfo.width = x - left;
            if (canvas != null) {
                canvas.drawText(line.text, left, lineInfo.y + cell, paint);
            }
            info.textInfo.lineArr[l] = lineInfo;
        }
        return info;
    }

    /** The image or link of the laid-out page at the point. Returns null: pages hold text only. */
    public PageMediaInfo nativeGetPageMediaInfo(PageInfo page, int x, int y) {
        return null;
    }

    /** Opens the EPUB or TXT file at path; null when it cannot be read or holds no text. */
    public synchronized EpubInfo nativeOpenDocument(String path) {
        files.clear();
        titles.clear();
        pages.clear();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            if (path.toLowerCase().endsWith(".txt")) {
                List<String> paragraphs = paragraphsOf(new String(Files.readAllBytes(new File(path).toPath()),
                        StandardCharsets.UTF_8).split("\n"));
                files.add(paragraphs);
                titles.add(new File(path).getName());
            } else {
                readEpub(path);
            }
        } catch (IOException | RuntimeException e) {
            files.clear();
            titles.clear();
            return null;
        }
        return files.isEmpty() ? null : new EpubInfo();
    }

    private static List<String> paragraphsOf(String[] texts) {
        List<String> paragraphs = new ArrayList<>();
        for (String text : texts) {
            if (!text.trim().isEmpty()) {
                paragraphs.add(text.trim());
            }
        }
        return paragraphs;
    }

    private void readEpub(String path) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Document container = Jsoup.parse(read(zip, "META-INF/container.xml"), "", Parser.xmlParser());
            Element rootfile = container.selectFirst("rootfile");
            String opfPath = rootfile == null ? null : rootfile.attr("full-path");
            if (opfPath == null || opfPath.isEmpty()) {
                return;
            }
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Document opf = Jsoup.parse(read(zip, opfPath), "", Parser.xmlParser());
            Map<String, String> hrefs = new LinkedHashMap<>();
            for (Element item : opf.select("manifest > item")) {
                hrefs.put(item.attr("id"), item.attr("href"));
            }
            for (Element itemref : opf.select("spine > itemref")) {
                String href = hrefs.get(itemref.attr("idref"));
                if (href == null) {
                    continue;
                }
                Document page = Jsoup.parse(read(zip, base + href));
                List<String> texts = new ArrayList<>();
                for (Element block : page.body().select("h1, h2, h3, h4, h5, h6, p, li")) {
                    texts.add(block.text());
                }
                Element heading = page.body().selectFirst("h1, h2, h3");
                files.add(paragraphsOf(texts.toArray(new String[0])));
                titles.add(heading != null ? heading.text() : page.title());
            }
        }
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name);
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public synchronized int nativeGetFileCount() {
        return files.size();
    }

    public int nativeGetPageCountByFile(int fileId) {
        return pagesOf(fileId).size();
    }

    /** The page (from 1) of the bookmark's file that holds its position; 0 when the file has no such page. */
    public int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        if (bookmark == null) {
            return 0;
        }
        List<List<Line>> filePages = pagesOf(bookmark.fileId);
        int found = 0;
        for (int p = 0; p < filePages.size(); p++) {
            for (Line line : filePages.get(p)) {
                if (line.contentId < bookmark.contentId
                        || (line.contentId == bookmark.contentId && line.offset <= bookmark.offset)) {
                    found = p + 1;
                }
            }
        }
        return filePages.isEmpty() ? 0 : Math.max(found, 1);
    }

    /** One entry per file, titled by its first heading (or its title), pointing at its start, with the book's pages it covers. */
    public synchronized Catalog[] nativeGetCatalog() {
        Catalog[] catalogs = new Catalog[titles.size()];
        for (int i = 0, start = 1; i < catalogs.length; i++) {
            Catalog catalog = new Catalog();
            catalog.title = titles.get(i);
            catalog.level = 1;
            catalog.index = i;
            catalog.bookmark = new Bookmark();
            catalog.bookmark.fileId = i;
            catalog.startPage = start;
            start += pagesOf(i).size();
            catalog.endPage = start - 1;
            catalogs[i] = catalog;
        }
        return catalogs;
    }

    public Bookmark nativeGetBookmark(Catalog catalog) {
        return catalog == null || catalog.bookmark == null ? null : catalog.bookmark.copy();
    }

    /** Returns null: pages hold no links. */
    public Bookmark nativeGetBookmarkByLink(String link) {
        return null;
    }

    /** Returns null: pages hold no images. */
    public byte[] nativeGetImageByPath(String path) {
        return null;
    }

    /** The text from start up to (not including) end, both in start's file. */
    public synchronized String nativeGetTextByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null || start.fileId < 0 || start.fileId >= files.size()) {
            return null;
        }
        List<String> paragraphs = files.get(start.fileId);
        StringBuilder text = new StringBuilder();
        for (int p = Math.max(0, start.contentId); p <= end.contentId && p < paragraphs.size(); p++) {
            String paragraph = paragraphs.get(p);
            int from = p == start.contentId ? Math.min(start.offset, paragraph.length()) : 0;
            int to = p == end.contentId ? Math.min(end.offset, paragraph.length()) : paragraph.length();
            if (from < to) {
                text.append(paragraph, from, to);
            }
        }
        return text.toString();
    }

    /** The paragraphs from start's to end's, each from its first to its last character. */
    public synchronized ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null || start.fileId < 0 || start.fileId >= files.size()) {
            return new ParagrahFlagInfo[0];
        }
        List<String> paragraphs = files.get(start.fileId);
        List<ParagrahFlagInfo> infos = new ArrayList<>();
        for (int p = Math.max(0, start.contentId); p <= end.contentId && p < paragraphs.size(); p++) {
            ParagrahFlagInfo info = new ParagrahFlagInfo();
            info.paragrahStart = new Bookmark();
            info.paragrahStart.fileId = start.fileId;
            info.paragrahStart.contentId = p;
            info.paragrahEnd = info.paragrahStart.copy();
            info.paragrahEnd.offset = Math.max(0, paragraphs.get(p).length() - 1);
            infos.add(info);
        }
        return infos.toArray(new ParagrahFlagInfo[0]);
    }
}

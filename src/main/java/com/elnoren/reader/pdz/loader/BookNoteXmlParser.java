/*
 * Loads, queries and edits one book's annotation XML file through an in-memory DOM, and writes
 * changes back to disk. open must run first. It fills document from the file, and when the file is
 * missing or empty it first migrates an older file or writes an empty skeleton. The note readers
 * and writers return null or false while document is null. Page elements, keyed by their PageNum
 * and Type attributes, hold one child element per mark. The readers turn these into NoteData
 * values with rescaled coordinates, while the writers build elements from NoteData and then call
 * save. The datetime attribute stamped on a mark is what update and delete use to find it again,
 * and TotalPage's NUM attribute is adjusted as pages are added or removed.
 */
package com.elnoren.reader.pdz.loader;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.elnoren.reader.pdz.cache.FileSizeFormatter;
import com.elnoren.reader.pdz.cache.FloatParser;
import com.elnoren.reader.pdz.note.NoteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance serves one book. bookId names the temp file and the skeleton's SSnum value, and
 * document holds the tree that every reader and writer shares.
 */
public class BookNoteXmlParser {

    public static final String LOG_TAG = "BookNoteXmlParser";
    /**
     * Extension of the per-book file that migrateFromNoteDir looks for in bookDir's note folder.
     */
    public static final String ANN_EXTENSION = ".ann";
    /**
     * Extension of the scratch file that save writes before replacing the note file.
     */
    public static final String TEMP_EXTENSION = ".temp";

    /**
     * Stays null if open was never called, the path was empty, or the XML did not parse. The note
     * methods check it and return null or false.
     */
    private Document document;
    public final int BUFFER_SIZE = 1024;
    private String filePath;
    /**
     * Sibling of filePath named bookId plus TEMP_EXTENSION. save refuses to run until open has set
     * both paths.
     */
    private String tempPath;
    private boolean loaded = false;
    private float zoom = 1.0F;
    /**
     * Rescale factor last applied in loadPageNotes. It persists between elements, so an element
     * without a three-part Relative attribute reuses the previous element's value when its stroke
     * width is or is not halved.
     */
    private float scale = 1.0F;
    private final String lineTag = "Line";
    private final String highLightTag = "HighLight";
    private final String noteTag = "Note";
    private final String freedomLineTag = "FreedomLine";
    private final String linkTag = "Link";
    /**
     * open's migration looks under this directory's note subfolder, so it should be set before
     * open.
     */
    private String bookDir;
    private float defaultPenWidth = 5.0F;
    /**
     * Base directory read by migrateFromBookDir during open. Set it before open when a file kept
     * there should be migrated.
     */
    private File file;
    /**
     * Writes datetime attributes and parses them back with one-second resolution. These strings
     * are the lookup key in findNoteElement, so two marks of the same tool made within one second
     * on one page share a key.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean modified = false;
    private DocumentBuilderFactory factory;
    private DocumentBuilder builder;
    private String bookId;

    /**
     * If the parser configuration fails, builder stays null; open's parse then throws, and open
     * catches and logs that.
     */
    public BookNoteXmlParser(String bookId) {
        this.bookId = bookId;
        try {
            this.factory = DocumentBuilderFactory.newInstance();
            this.builder = this.factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            this.logError(e, "constructor");
        }
    }

    /**
     * A null or empty path does nothing and leaves loaded false.
     */
    public void open(String path) {
        if ((path != null) && (!"".equals(path))) {
            this.filePath = path;
            FileInputStream fileInputStream = null;
            OutputStream outputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            try {
                File file = new File(path);
                // The temp file sits in the same directory as the note file. For bookId 42 and
                // note file /x/a.ann it is /x/42.temp.
                tempPath = file.getParent() + File.separator + this.bookId + TEMP_EXTENSION;
                // An empty file counts as missing, so a zero-length leftover gets migrated or
                // rebuilt instead of failing to parse.
                if (!file.exists() || file.length() == 0L) {
                    // A fresh skeleton is written only when no older file was found to copy into
                    // place.
                    if (!this.tryMigrate(file)) {
                        File parent = file.getParentFile();
                        // mkdirs creates the whole missing directory chain so createNewFile has
                        // somewhere to create the file.
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                        outputStream = new FileOutputStream(file);
                        // The skeleton is written as GB2312, matching the encoding declared in its
                        // XML header and the encoding save uses later.
                        outputStreamWriter = new OutputStreamWriter(outputStream, "gb2312");
                        String xml = this.buildEmptyXml();
                        // A null skeleton (null bookId or serializer failure) leaves the empty
                        // file behind and returns without parsing, so loaded stays false.
                        if (xml == null) {
                            try {
                                outputStream.close();
                                outputStreamWriter.close();
                            } catch (Exception ignored) {
                            }
                            return;
                        }
                        outputStreamWriter.write(xml);
                        // The writer is only closed in finally, so it must be flushed here or the
                        // parse below would read an empty file.
                        outputStream.flush();
                        outputStreamWriter.flush();
                    }
                }
                fileInputStream = new FileInputStream(file);
                try {
                    // Parses the whole file into document. loaded becomes true only when this
                    // succeeds.
                    document = builder.parse(fileInputStream);
                    loaded = true;
                } catch (SAXException e) {
                    document = null;
                    logError(e, "loadDom");
                }
            } catch (Exception e) {
                logError(e, "loadDom");
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (outputStreamWriter != null) {
                        outputStreamWriter.close();
                    }
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * The note directory is checked first. The book directory is tried only when that finds
     * nothing, because || short-circuits.
     */
    private boolean tryMigrate(File file) {
        return this.migrateFromNoteDir(file) || this.migrateFromBookDir(file) ;
    }

    /**
     * An older note.ann in a bookId subfolder of file is passed to FileSizeFormatter.copyFile
     * twice: once with the target's directory and once with bookDir's note folder, both times with
     * the target's name. The old file is then deleted.
     */
    private boolean migrateFromBookDir(File file) {
        File oldAnnFile = new File(this.file.getAbsolutePath() + File.separator + bookId
                + File.separator + "note.ann");
        if (oldAnnFile.exists()) {
            FileSizeFormatter.copyFile(oldAnnFile, file.getParentFile(), file.getName());
            FileSizeFormatter.copyFile(oldAnnFile, new File(this.bookDir + File.separator + "note"), file.getName());
            FileSizeFormatter.deleteFile(oldAnnFile);
            return true;
        }
        return false;
    }

    /**
     * Looks for bookDir/note/<bookId>.ann and copies it to the target's directory under the
     * target's name, leaving the old file in place.
     */
    private boolean migrateFromNoteDir(File file) {
        File oldAnnFile = new File(this.bookDir + File.separator + "note"
                + File.separator + bookId + ANN_EXTENSION);
        if (oldAnnFile.exists()) {
            FileSizeFormatter.copyFile(oldAnnFile, file.getParentFile(), file.getName());
            return true;
        }
        return false;
    }

    /**
     * Summarises Page elements into maps of marks grouped by tool. Returns null when document is
     * null or has no Page element, and an empty list when pages exist but each one is skipped.
     */
    public List<Map<String, Object>> getPageInfos() {
        if (this.document == null) {
            return null;
        }
        // getElementsByTagName searches the whole tree, so Page elements at any depth are
        // included.
        NodeList pageList = this.document.getElementsByTagName("Page");
        List<Map<String, Object>> pageInfoList = null;
        if ((pageList != null) && (pageList.getLength() != 0)) {
            pageInfoList = new ArrayList<>();
            for (int i = 0; i < pageList.getLength(); i++) {
                Element page = (Element) pageList.item(i);
                String pageNum = page.getAttribute("PageNum");
                String pageType = page.getAttribute("Type");
                // Pages without a Type are skipped. A non-numeric Type throws
                // NumberFormatException out of the method.
                if ((pageType != null) && (!"".equals(pageType))) {
                    int pageTypeInt = Integer.parseInt(pageType);
                    float pageHeight = FloatParser.parseDimension(page.getAttribute("Height"));
                    // A zero height is skipped because height is a divisor both here and in the
                    // rescale below.
                    if (pageHeight != 0.0F) {
                        // zoomValue is 103 divided by the page height, so a page 206 high gives
                        // 0.5.
                        float zoom = 103.0F / pageHeight;

                        Map<String, Object> pageInfo = new HashMap<>();
                        List lines = new ArrayList();
                        List liberalLs = new ArrayList();
                        List highLts = new ArrayList();
                        List notes = new ArrayList();

                        List links = new ArrayList();
                        NodeList children = page.getChildNodes();
                        // A page with no child nodes at all produces no entry.
                        if ((children != null) && (children.getLength() != 0)) {
                            // Tracks the newest datetime among the page's marks. It stays 0 when
                            // none parses.
                            long lastTimeStamp = 0L;
                            for (int j = 0; j < children.getLength(); j++) {
                                Node oldNode = children.item(j);

                                if ((oldNode instanceof Element)) {
                                    Element oldNoteNode = (Element) oldNode;
                                    float leftX = FloatParser.parseFloat(oldNoteNode.getAttribute("X"));
                                    float topY = FloatParser.parseFloat(oldNoteNode.getAttribute("Y"));
                                    float rightX = leftX + FloatParser.parseFloat(oldNoteNode.getAttribute("Width"));
                                    float bottomY = topY + FloatParser.parseFloat(oldNoteNode.getAttribute("Height"));
                                    String timeStr = oldNoteNode.getAttribute("datetime");
                                    try {
                                        // Times are read before the Relative check, so a mark
                                        // later dropped for a zero reference height still counts
                                        // toward the page's newest time. An unparsable datetime is
                                        // printed and ignored.
                                        long timeStamp = this.dateFormat.parse(timeStr).getTime();
                                        if (timeStamp > lastTimeStamp) {
                                            lastTimeStamp = timeStamp;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    String relative = oldNoteNode.getAttribute("Relative");
                                    // Writers store Relative as 0,width,height. An absent
                                    // attribute splits into one part, which leaves the coordinates
                                    // unscaled.
                                    String[] relA = relative.split(",");
                                    if ((relA != null) && (relA.length == 3)) {
                                        float oldHeight = FloatParser.parseFloat(relA[2]);
                                        // A zero reference height would divide by zero, so the
                                        // mark is dropped.
                                        if (oldHeight == 0.0F) {
                                            continue;
                                        }
                                        if (oldHeight != pageHeight) {
                                            // Marks recorded against a different page height are
                                            // scaled by pageHeight over the recorded height,
                                            // doubled. With page height 400 and recorded height
                                            // 1600 the factor is 0.5, so X 100 becomes 50.
                                            float changeZoom = pageHeight / oldHeight * 2.0F;
                                            leftX *= changeZoom;
                                            topY *= changeZoom;
                                            rightX *= changeZoom;
                                            bottomY *= changeZoom;
                                        }
                                    }

                                    NoteData note = new NoteData();
                                    note.startPoint = new PointF(leftX, topY);
                                    note.endPoint = new PointF(rightX, bottomY);

                                    String penWidth = oldNoteNode.getAttribute("PenWidth");
                                    String argbColorStr = oldNoteNode.getAttribute("Color");

                                    // Unlike loadPageNotes, a missing PenWidth or Color keeps
                                    // NoteData's own defaults, and the width is never halved.
                                    if ((penWidth != null) && (!"".equals(penWidth))) {
                                        note.strokeWidth = Float.parseFloat(penWidth);
                                    }
                                    if ((argbColorStr != null) && (!"".equals(argbColorStr))) {
                                        // Stored colours go through the same toArgbColor swap the
                                        // writers apply, so a round trip restores the original
                                        // channel order.
                                        note.colorValue = toArgbColor(Integer.parseInt(argbColorStr));
                                    }
                                    if ("Line".equals(oldNoteNode.getTagName())) {
                                        lines.add(note);
                                    } else if ("HighLight".equals(oldNoteNode.getTagName())) {
                                        highLts.add(note);
                                    } else if ("FreedomLine".equals(oldNoteNode.getTagName())) {
                                        // Freehand strokes also get their thinned point list and
                                        // the first point's offset from the box's top-left corner.
                                        parseFreedomPoints(note, oldNoteNode, leftX, topY);
                                        liberalLs.add(note);
                                    } else if ("Link".equals(oldNoteNode.getTagName())) {
                                        // links are not collected
                                    } else if ("Note".equals(oldNoteNode.getTagName())) {
                                        note.text = oldNoteNode.getAttribute("Text");
                                        notes.add(note);
                                    }
                                }
                            }

                            // In each entry, pageNum stays a string, pageType is the parsed
                            // integer, links is always empty, and datetime is the newest mark time
                            // in milliseconds.
                            pageInfo.put("pageNum", pageNum);
                            pageInfo.put("pageType", pageTypeInt);
                            pageInfo.put("zoomValue", zoom);
                            pageInfo.put("lines", lines);
                            pageInfo.put("liberalLs", liberalLs);
                            pageInfo.put("highLts", highLts);
                            pageInfo.put("notes", notes);
                            pageInfo.put("links", links);
                            pageInfo.put("haszoomimg", true);
                            pageInfo.put("datetime", lastTimeStamp);
                            pageInfoList.add(pageInfo);
                        }
                    }
                }
            }
        }
        return pageInfoList;
    }

    /**
     * Builds drawable NoteData, with toolName and defaults filled in, for the page whose PageNum
     * and Type match; both keys must be non-null. Returns null when there is no document, no
     * usable match, or the match has no child nodes. Returns an empty list when the page has
     * children but none are recognised marks.
     */
    public List<NoteData> loadPageNotes(String pageNum, String pageType, int viewWidth, int viewHeight) {
        if (this.document == null) {
            return null;
        }
        NodeList pageList = this.document.getElementsByTagName("Page");
        List notes = null;
        if ((pageList != null) && (pageList.getLength() != 0)) {
            for (int i = 0; i < pageList.getLength(); i++) {
                Element page = (Element) pageList.item(i);
                String num = page.getAttribute("PageNum");
                String pageTypeStr = page.getAttribute("Type");
                if ((pageNum.equals(num)) && (pageType.equals(pageTypeStr))) {
                    NodeList children = page.getChildNodes();
                    if ((children != null) && (children.getLength() != 0)) {
                        float documentWidth = FloatParser.parseDimension(page.getAttribute("Width"));
                        float documentHeight = FloatParser.parseDimension(page.getAttribute("Height"));
                        // A page with a zero width or height is skipped, and the search continues
                        // to any later Page with the same keys.
                        if ((documentWidth == 0.0F) || (documentHeight == 0.0F)) {
                            continue;
                        }
                        this.zoom = (viewHeight / documentHeight);
                        this.zoom = 1.0F;
                        notes = new ArrayList();
                        for (int j = 0; j < children.getLength(); j++) {
                            Node oldNode = children.item(j);
                            if ((oldNode instanceof Element)) {
                                Element oldNoteNode = (Element) oldNode;
                                float topY = FloatParser.parseFloat(oldNoteNode.getAttribute("Y"));
                                float leftX = FloatParser.parseFloat(oldNoteNode.getAttribute("X"));
                                float rightX = leftX + FloatParser.parseFloat(oldNoteNode.getAttribute("Width"));
                                float bottomY = topY + FloatParser.parseFloat(oldNoteNode.getAttribute("Height"));
                                String relative = oldNoteNode.getAttribute("Relative");
                                String[] relA = relative.split(",");
                                // Relative is handled as in getPageInfos, except the factor is
                                // kept in the scale field and reset to 1.0 when the heights agree.
                                if ((relA != null) && (relA.length == 3)) {
                                    float oldHeight = Float.parseFloat(relA[2]);
                                    if (oldHeight == 0.0F) {
                                        continue;
                                    }
                                    if (oldHeight != documentHeight) {
                                        this.scale = (documentHeight / oldHeight * 2.0F);
                                        leftX *= this.scale;
                                        topY *= this.scale;
                                        rightX *= this.scale;
                                        bottomY *= this.scale;
                                    } else {
                                        this.scale = 1.0F;
                                    }
                                }
                                NoteData note = new NoteData();
                                note.startPoint = new PointF(leftX, topY);
                                note.endPoint = new PointF(rightX, bottomY);

                                String penWidth = oldNoteNode.getAttribute("PenWidth");
                                String argbColorStr = oldNoteNode.getAttribute("Color");
                                String timeStr = oldNoteNode.getAttribute("datetime");
                                note.dateTime = timeStr;
                                if (!TextUtils.isEmpty(penWidth)) {
                                    // A rescaled mark gets half its stored pen width whatever the
                                    // factor, so PenWidth 8 becomes 4. An unscaled mark keeps 8,
                                    // and a missing PenWidth falls back to 5.
                                    note.strokeWidth = (Float.parseFloat(penWidth) * (this.scale == 1.0F ? 1.0F : 0.5F));
                                } else {
                                    note.strokeWidth = 5.0F;
                                }

                                if (!TextUtils.isEmpty(argbColorStr)) {
                                    note.colorValue = toArgbColor(Integer.parseInt(argbColorStr));
                                } else {
                                    // A missing Color falls back to a fixed ARGB constant.
                                    note.colorValue = -2147483393;
                                }
                                if ("Line".equals(oldNoteNode.getTagName())) {
                                    // Straight lines snap to their longer axis. A box from (10,10)
                                    // to (110,30) has dx 100 greater than dy 20, so the end
                                    // becomes (110,10). A tie snaps vertical.
                                    if (Math.abs(rightX - leftX) > Math.abs(bottomY - topY)) {
                                        bottomY = topY;
                                    } else {
                                        rightX = leftX;
                                    }
                                    note.toolName = "Line";
                                    note.endPoint.x = rightX;
                                    note.endPoint.y = bottomY;
                                    notes.add(note);
                                } else if ("HighLight".equals(oldNoteNode.getTagName())) {
                                    note.toolName = "HighLight";
                                    float xDiff = Math.abs(rightX - leftX);
                                    float yDiff = Math.abs(bottomY - topY);
                                    // Highlights wider than 20 in both directions stay rectangles.
                                    // Thinner ones snap like lines, so (0,0)-(50,10) becomes
                                    // (0,0)-(50,0).
                                    if ((xDiff > 20.0F) && (yDiff > 20.0F)) {
                                        // large enough in both directions: keep as a rectangle
                                    } else if (xDiff > yDiff) {
                                        bottomY = topY;
                                    } else {
                                        rightX = leftX;
                                    }
                                    // note.endPoint was built before snapping, so it is rewritten
                                    // from the possibly snapped values.
                                    note.endPoint.x = rightX;
                                    note.endPoint.y = bottomY;
                                    notes.add(note);
                                } else if ("FreedomLine".equals(oldNoteNode.getTagName())) {
                                    note.toolName = "FreedomLine";
                                    parseFreedomPoints(note, oldNoteNode, leftX, topY);
                                    notes.add(note);
                                } else if ("Link".equals(oldNoteNode.getTagName())) {
                                    // links are not loaded
                                } else if ("Note".equals(oldNoteNode.getTagName())) {
                                    note.toolName = "Note";
                                    note.text = oldNoteNode.getAttribute("Text");
                                    // Text notes also get an opaque copy of their colour, so
                                    // colorValue 0x80332211 gives argbColor 0xFF332211.
                                    note.argbColor = ((note.colorValue | 0xFF000000));
                                    notes.add(note);
                                }
                            }
                        }
                    }

                    // The first matching page with usable dimensions ends the search, even when it
                    // has no child nodes.
                    break;
                }
            }
        }

        return notes;
    }

    /**
     * Reads the comma-separated POINTX and POINTY lists in pairs and thins them. The note's points
     * list is always replaced, possibly with an empty one.
     */
    private void parseFreedomPoints(NoteData note, Element oldNoteNode, float leftX, float topY) {
        String pointXs = oldNoteNode.getAttribute("POINTX");
        String pointYs = oldNoteNode.getAttribute("POINTY");
        List points = new ArrayList();
        String[] xs = pointXs.split(",");
        String[] ys = pointYs.split(",");
        // Mismatched lists are cut to the shorter one, and reading stops at the first empty entry.
        int pointsLen = Math.min(xs.length, ys.length);
        // The reference point starts at the origin, so a first point within 5 of (0,0) on both
        // axes is dropped.
        float startPointX = 0.0F;
        float startPointY = 0.0F;
        for (int i = 0; i < pointsLen; i++) {
            if ((TextUtils.isEmpty(xs[i])) || (TextUtils.isEmpty(ys[i]))) {
                break;
            }
            float x = Float.parseFloat(xs[i]);
            float y = Float.parseFloat(ys[i]);
            // skip points closer than 5 units to the previously kept one
            if (!(Math.abs(startPointX - x) < 5.0F) || !(Math.abs(startPointY - y) < 5.0F)) {
                // After (10,10) has been kept, (12,13) is dropped because it moved less than 5 on
                // both axes, while (16,11) is kept because x moved 6.
                points.add(new PointF(x, y));
                startPointX = x;
                startPointY = y;
            }
        }
        if (points.size() > 0) {
            // The offset is where the stroke starts relative to the box's top-left corner. With no
            // kept points, NoteData's defaults remain.
            note.offsetX = (((PointF) points.get(0)).x - leftX);
            note.offsetY = (((PointF) points.get(0)).y - topY);
        }
        note.points = points;
    }

    // Reverses the order of the low three bytes and sets the alpha byte to 0x80.
    private int toArgbColor(int intValue) {
        // For 0x00112233 this reads red 0x11, green 0x22 and blue 0x33, and the loop yields
        // 0x80332211. Bits above the low 24 are discarded.
        int red = intValue >> 16 & 0xFF;
        int green = intValue >> 8 & 0xFF;
        int blue = intValue & 0xFF;
        int[] data = new int[3];
        data[0] = blue;
        data[1] = green;
        data[2] = red;
        // Starting from Integer.MIN_VALUE supplies the top byte. Adding the three shifted bytes
        // never carries into it, because each occupies its own byte.
        int result = Integer.MIN_VALUE;
        for (int i = 0; i < data.length; i++) {
            result += (data[i] << 8 * (2 - i));
        }
        return result;
    }

    /**
     * Requires non-empty pageNum and pageType. The mark goes to the first Page with those keys, or
     * to a new Page under the first Notation element. Returns true only when both the append and
     * the save succeed.
     */
    public boolean addNote(NoteData note) {
        if ((this.document == null) || (note == null) || (TextUtils.isEmpty(note.pageNum)) || (TextUtils.isEmpty(note.pageType))) {
            return false;
        }
        NodeList pageList = this.document.getElementsByTagName("Page");
        boolean bSuccess = false;
        if ((pageList != null) && (pageList.getLength() != 0)) {
            boolean hasFound = false;
            for (int i = 0; i < pageList.getLength(); i++) {
                Element page = (Element) pageList.item(i);
                String pageNum = page.getAttribute("PageNum");
                String pageType = page.getAttribute("Type");
                if ((!note.pageNum.equals(pageNum)) || (!note.pageType.equals(pageType))) {
                    continue;
                }
                hasFound = true;
                bSuccess = appendNoteElement(page, note);
                break;
            }
            if (!hasFound) {
                // createPageElement raises TotalPage's NUM by one as it builds the page.
                Element newPage = createPageElement(note);
                Element notation = findNotationElement();
                if (notation == null) {
                    return false;
                }
                notation.appendChild(newPage);
                bSuccess = appendNoteElement(newPage, note);
            }
        } else {
            // No Page exists yet, so the same creation path runs directly.
            Element newPage = createPageElement(note);
            Element notation = findNotationElement();
            if (notation == null) {
                return false;
            }
            notation.appendChild(newPage);
            bSuccess = appendNoteElement(newPage, note);
        }
        // save runs only after a successful append.
        if ((bSuccess) && (save())) {
            return true;
        }
        return false;
    }

    /**
     * Builds an unattached Page from the note's keys and page size. It relies on a TotalPage
     * element with an integer NUM, which buildEmptyXml's skeleton provides with NUM 0.
     */
    private Element createPageElement(NoteData note) {
        Element newPage = this.document.createElement("Page");
        newPage.setAttribute("Type", note.pageType);
        newPage.setAttribute("PageNum", note.pageNum);
        newPage.setAttribute("Insert", "0");
        newPage.setAttribute("Width", note.width);
        newPage.setAttribute("Height", note.height);
        Element totalPageElement = (Element) this.document.getElementsByTagName("TotalPage").item(0);
        // A NUM that is not an integer throws NumberFormatException to the caller.
        int numInt = Integer.parseInt(totalPageElement.getAttribute("NUM"));
        totalPageElement.setAttribute("NUM", String.valueOf(numInt + 1));
        return newPage;
    }

    /**
     * Only the first Notation element is used as the parent for new pages.
     */
    private Element findNotationElement() {
        NodeList notations = this.document.getElementsByTagName("Notation");
        if ((notations != null) && (notations.getLength() != 0)) {
            return (Element) notations.item(0);
        }
        return null;
    }

    /**
     * Identifies a mark by tag name equal to toolName plus an exact datetime string, within the
     * first Page matching pageNum and pageType. pageNum, pageType and toolName must be non-null,
     * and an empty dateTime never matches.
     */
    private Element findNoteElement(NoteData note) {
        if ((this.document == null) || (note == null)) {
            return null;
        }
        NodeList pageList = this.document.getElementsByTagName("Page");
        Element page;
        Element noteNode = null;
        if ((pageList != null) && (pageList.getLength() != 0)) {
            for (int i = 0; i < pageList.getLength(); i++) {
                page = (Element) pageList.item(i);
                String num = page.getAttribute("PageNum");
                String pageTypeStr = page.getAttribute("Type");
                if ((note.pageNum.equals(num)) && (note.pageType.equals(pageTypeStr))) {
                    NodeList children = page.getChildNodes();
                    if ((children != null) && (children.getLength() != 0)) {
                        for (int j = 0; j < children.getLength(); j++) {
                            if (!(children.item(j) instanceof Element)) {
                                continue;
                            }
                            Element oldNoteNode = (Element) children.item(j);
                            String tagName = oldNoteNode.getTagName();
                            String timeStr = oldNoteNode.getAttribute("datetime");
                            // the last matching element wins
                            if ((note.toolName.equals(tagName)) && (!TextUtils.isEmpty(note.dateTime)) && (note.dateTime.equals(timeStr))) {
                                noteNode = oldNoteNode;
                            }
                        }
                    }
                    // The search ends at the first page with matching keys, whether or not a mark
                    // was found there.
                    return noteNode;
                }
            }
        }
        return noteNode;
    }

    /**
     * Rewrites a stored mark from the note's current state and saves. Returns false when the mark
     * is not found. Kind 6 also returns false without saving, after PenWidth and the common
     * attributes were already set on the element.
     */
    public boolean updateNote(NoteData note) {
        Element noteNode = findNoteElement(note);
        if (noteNode == null) {
            return false;
        }
        noteNode.setAttribute("PenWidth", String.valueOf(note.strokeWidth));
        // fillCommonAttributes stamps a new datetime on both element and note. The caller must
        // therefore keep the note's updated dateTime for the next update or delete to find this
        // element.
        fillCommonAttributes(noteNode, note);
        // Kind 5 gets its point lists rewritten. Kind 2 gets its text, reference size and colour
        // rewritten, with the colour taken from argbColor.
        if (note.kind == 5) {
            writePointList(noteNode, note);
        } else if (note.kind == 6) {
            return false;
        } else if (note.kind == 2) {
            noteNode.setAttribute("Text", note.text);
            noteNode.setAttribute("Relative", "0," + note.width + "," + note.height);
            noteNode.setAttribute("Color", String.valueOf(toArgbColor(note.argbColor)));
        }
        // X and Y are rewritten last as unrounded floats. This replaces the integer values
        // fillCommonAttributes wrote, including kind 1's half-stroke shift.
        noteNode.setAttribute("X", String.valueOf(note.startPoint.x));
        noteNode.setAttribute("Y", String.valueOf(note.startPoint.y));
        return save();
    }

    /**
     * Removes the element findNoteElement picks and saves. The Page stays even if it is now empty;
     * removeEmptyPage deals with that case.
     */
    public boolean deleteNote(NoteData note) {
        Element noteNode = findNoteElement(note);
        if (noteNode == null) {
            return false;
        }
        noteNode.getParentNode().removeChild(noteNode);
        return save();
    }

    /**
     * Removes Pages with the given keys, lowers TotalPage's NUM by one, then saves. Both keys must
     * be non-null.
     */
    public boolean deletePage(String pageNum, String pageType) {
        if (this.document == null) {
            return false;
        }
        NodeList pageList = this.document.getElementsByTagName("Page");
        if ((pageList == null) || (pageList.getLength() == 0)) {
            return false;
        }
        for (int i = 0; i < pageList.getLength(); i++) {
            Element page = (Element) pageList.item(i);
            String num = page.getAttribute("PageNum");
            String pageTypeStr = page.getAttribute("Type");
            if ((pageNum.equals(num)) && (pageType.equals(pageTypeStr))) {
                Node parent = page.getParentNode();
                parent.removeChild(page);
            }
        }

        // Requires a TotalPage element with an integer NUM, as in the skeleton.
        Node totalPageNumNode = this.document.getElementsByTagName("TotalPage").item(0);
        Element totalPageNumElement = (Element) totalPageNumNode;
        int numInt = Integer.parseInt(totalPageNumElement.getAttribute("NUM"));
        totalPageNumElement.setAttribute("NUM", String.valueOf(numInt - 1));
        return save();
    }

    /**
     * Removes Pages, resets TotalPage's NUM to 0, then saves. Returns false when there is no
     * document or no Page.
     */
    public boolean clearAllPages() {
        if (this.document == null) {
            return false;
        }
        NodeList pages = this.document.getElementsByTagName("Page");
        if ((pages == null) || (pages.getLength() == 0)) {
            return false;
        }
        int len = pages.getLength();
        for (int i = 0; i < len; i++) {
            Node page = pages.item(i);
            page.getParentNode().removeChild(page);
        }
        Node totalPageNumNode = this.document.getElementsByTagName("TotalPage").item(0);
        Element totalPageNumElement = (Element) totalPageNumNode;
        totalPageNumElement.setAttribute("NUM", "0");
        return save();
    }

    /**
     * Removes the page only when it has no child nodes, so whitespace text between elements counts
     * as content, and NUM drops by one on removal. Whenever the page exists it saves, even if
     * nothing was removed.
     */
    public boolean removeEmptyPage(String pageNum, String pageType) {
        Element page = findPageElement(pageNum, pageType);
        if (page == null) {
            return false;
        }

        if (page.hasChildNodes()) {
            if (page.getLastChild().getNodeName() == null) {
                return false;
            }
        }
        if (!page.hasChildNodes()) {
            page.getParentNode().removeChild(page);
            Node totalPageNumNode = this.document.getElementsByTagName("TotalPage").item(0);
            Element totalPageNumElement = (Element) totalPageNumNode;
            int numInt = Integer.parseInt(totalPageNumElement.getAttribute("NUM"));
            totalPageNumElement.setAttribute("NUM", String.valueOf(numInt - 1));
        }

        return save();
    }

    /**
     * Returns the first Page whose PageNum and Type equal the arguments, or null. Both arguments
     * must be non-null.
     */
    private Element findPageElement(String pageNum, String pageType) {
        if (this.document == null) {
            return null;
        }
        NodeList pages = this.document.getElementsByTagName("Page");
        if ((pages == null) || (pages.getLength() == 0)) {
            return null;
        }
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            String num = page.getAttribute("PageNum");
            String type = page.getAttribute("Type");
            if ((pageNum.equals(num)) && (pageType.equals(type))) {
                return page;
            }
        }
        return null;
    }

    /**
     * Maps note.kind to an element: 1 is a highlight with PenWidth, 3 a line, 4 a highlight
     * without PenWidth, 5 a freehand stroke with points, and 2 a text note. Any other kind appends
     * nothing and returns false.
     */
    private boolean appendNoteElement(Element page, NoteData note) {
        if ((page == null) || (note == null)) {
            return false;
        }
        Element noteElement = null;
        switch (note.kind) {
            case 1:
                noteElement = this.document.createElement("HighLight");
                noteElement.setAttribute("PenWidth", String.valueOf(note.strokeWidth));
                fillCommonAttributes(noteElement, note);
                // fillCommonAttributes already moved Y up by half the stroke; this replaces it
                // with the end point's Y minus half the stroke. For start (100,200), end (300,200)
                // and stroke 10, the element gets X 95, Y 195, Width 210 and Height 10.
                float y = note.endPoint.y - Float.parseFloat(noteElement.getAttribute("PenWidth")) / 2.0F;
                noteElement.setAttribute("Y", String.valueOf(y));
                break;
            case 3:
                noteElement = this.document.createElement("Line");
                noteElement.setAttribute("PenWidth", String.valueOf(note.strokeWidth));
                fillCommonAttributes(noteElement, note);
                break;
            case 4:
                noteElement = this.document.createElement("HighLight");
                fillCommonAttributes(noteElement, note);
                break;
            case 5:
                noteElement = createFreedomLineElement(note);
                if (noteElement != null) {
                    writePointList(noteElement, note);
                }
                break;
            case 2:
                noteElement = createNoteElement(page, note);
                break;
        }

        if (noteElement != null) {
            page.appendChild(noteElement);
            return true;
        }
        return false;
    }

    /**
     * Stores the box corner, its absolute size and the swapped colour. It also stamps a fresh
     * datetime, which is copied into the note as its lookup key.
     */
    private Element createFreedomLineElement(NoteData note) {
        Element noteElement;
        noteElement = this.document.createElement("FreedomLine");
        noteElement.setAttribute("PenWidth", String.valueOf(note.strokeWidth));
        noteElement.setAttribute("Relative", "0," + note.width + "," + note.height);
        noteElement.setAttribute("X", String.valueOf(note.startPoint.x));
        noteElement.setAttribute("Y", String.valueOf(note.startPoint.y));
        noteElement.setAttribute("Width", String.valueOf(Math.abs(note.endPoint.x - note.startPoint.x)));
        noteElement.setAttribute("Height", String.valueOf(Math.abs(note.endPoint.y - note.startPoint.y)));

        noteElement.setAttribute("Color", String.valueOf(toArgbColor(note.colorValue)));
        note.dateTime = this.dateFormat.format(new Date());
        noteElement.setAttribute("datetime", note.dateTime);
        return noteElement;
    }

    /**
     * Joins the points into two parallel lists, each value followed by a comma, such as
     * "1.0,5.0,". Java's split drops the trailing empty piece when parseFreedomPoints reads them
     * back. note.points must be non-null.
     */
    private void writePointList(Element noteElement, NoteData note) {
        String pointXs = "";
        String pointYs = "";
        for (PointF point : note.points) {
            pointXs += String.valueOf(point.x) + ",";
            pointYs += String.valueOf(point.y) + ",";
        }
        noteElement.setAttribute("POINTX", pointXs);
        noteElement.setAttribute("POINTY", pointYs);
    }

    /**
     * Text notes get a fixed 72 by 72 box at the start point, and a datetime that is copied into
     * the note as its key.
     */
    private Element createNoteElement(Element page, NoteData note) {
        Element noteElement;
        noteElement = this.document.createElement("Note");
        noteElement.setAttribute("Relative", "0," + note.width + "," + note.height);
        noteElement.setAttribute("X", String.valueOf(note.startPoint.x));
        noteElement.setAttribute("Y", String.valueOf(note.startPoint.y));
        noteElement.setAttribute("Width", String.valueOf(72));
        noteElement.setAttribute("Height", String.valueOf(72));
        noteElement.setAttribute("Color", String.valueOf(toArgbColor(note.colorValue)));
        note.dateTime = this.dateFormat.format(new Date());
        noteElement.setAttribute("datetime", note.dateTime);
        noteElement.setAttribute("Text", note.text);
        return noteElement;
    }

    /**
     * Writes the fields shared by lines and highlights: Relative from the note's page size,
     * integer X and Y from the start point, the absolute box size, the swapped colour, and a new
     * datetime that is also stored in the note.
     */
    private void fillCommonAttributes(Element noteElement, NoteData note) {
        float width = Math.abs(note.endPoint.x - note.startPoint.x);
        float height = Math.abs(note.endPoint.y - note.startPoint.y);

        noteElement.setAttribute("Relative", "0," + note.width + "," + note.height);
        // Casting truncates toward zero, so a start X of 12.9 is stored as 12.
        int x = (int) note.startPoint.x;
        int y = (int) note.startPoint.y;

        // Kind 1 grows the box by one stroke on each axis and moves its corner back by half a
        // stroke, so the box covers the stroke's thickness.
        if (note.kind == 1) {
            x = (int) (x - note.strokeWidth / 2.0F);
            y = (int) (y - note.strokeWidth / 2.0F);
            width += note.strokeWidth;
            height += note.strokeWidth;
        }
        noteElement.setAttribute("X", String.valueOf(x));
        noteElement.setAttribute("Y", String.valueOf(y));
        // A zero extent is stored as 0 for lines. Otherwise it copies the element's PenWidth
        // attribute, which is set beforehand for kinds 1 and 3 and by updateNote.
        if (width != 0) {
            noteElement.setAttribute("Width", String.valueOf(width));
        } else if (note.kind == 3) {
            noteElement.setAttribute("Width", "0");
        } else {
            noteElement.setAttribute("Width", noteElement.getAttribute("PenWidth"));
        }

        if (height != 0) {
            noteElement.setAttribute("Height", String.valueOf(height));
        } else if (note.kind == 3) {
            noteElement.setAttribute("Height", "0");
        } else {
            noteElement.setAttribute("Height", noteElement.getAttribute("PenWidth"));
        }

        noteElement.setAttribute("Color", String.valueOf(toArgbColor(note.colorValue)));
        note.dateTime = this.dateFormat.format(new Date());
        noteElement.setAttribute("datetime", note.dateTime);
    }

    /**
     * Serialises the whole document to the temp file in GB2312, then deletes the note file and
     * renames the temp file over it. synchronized stops two saves on this instance from writing
     * the temp file at once. On any exception the temp file is deleted and false is returned.
     */
    public synchronized boolean save() {
        if (this.document == null) {
            return false;
        }
        if ((this.filePath == null) || (this.tempPath == null)) {
            return false;
        }
        File tempNoteFile = new File(this.tempPath);
        File currentNoteFile = new File(this.filePath);
        Transformer transformer = null;
        FileOutputStream outputStream = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource domSource = new DOMSource(this.document);
            // FileOutputStream truncates an existing temp file, so stale content from an earlier
            // save is not kept.
            if (!tempNoteFile.exists()) {
                tempNoteFile.createNewFile();
            }
            outputStream = new FileOutputStream(tempNoteFile);
            StreamResult result = new StreamResult(outputStream);
            transformer.setOutputProperty("encoding", "GB2312");
            transformer.transform(domSource, result);

            if (transformer != null) {
                transformer.reset();
            }
            try {
                // The stream is closed before the rename so that all bytes are written out first.
                // The second close in finally then has nothing left to do.
                outputStream.close();
            } catch (Exception ignored) {
            }
            // replace the note file with the freshly written temp file
            if (tempNoteFile.exists()) {
                currentNoteFile.delete();
                tempNoteFile.renameTo(currentNoteFile);
            }
            return true;
        } catch (Exception e) {
            this.logError(e, "save");
            tempNoteFile.delete();
        } finally {
            if (transformer != null) {
                transformer.reset();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Produces the skeleton a new note file starts with: a Notation root with Version 1.0, a Book
     * block whose only filled field is SSnum set to bookId, a Noter block stamped with the
     * creation time, and TotalPage with NUM 0. Returns null if bookId is null or serialisation
     * fails.
     */
    private String buildEmptyXml() {
        if (this.bookId == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        XmlSerializer serializer = null;
        StringWriter writer = null;
        try {
            serializer = Xml.newSerializer();
            writer = new StringWriter();

            serializer.setOutput(writer);
            // The declared encoding matches the GB2312 writer that open wraps around the file.
            serializer.startDocument("gb2312", Boolean.valueOf(true));
            serializer.startTag("", "Notation");
            serializer.attribute("", "Version", "1.0");
            serializer.startTag("", "Book");
            serializer.startTag("", "BookName");
            serializer.attribute("", "value", "");
            serializer.endTag("", "BookName");
            serializer.startTag("", "Author");
            serializer.attribute("", "value", "");
            serializer.endTag("", "Author");
            serializer.startTag("", "Publisher");
            serializer.attribute("", "value", "");
            serializer.endTag("", "Publisher");
            serializer.startTag("", "PublishTime");
            serializer.attribute("", "value", "");
            serializer.endTag("", "PublishTime");
            serializer.startTag("", "SSnum");
            serializer.attribute("", "value", this.bookId);
            serializer.endTag("", "SSnum");
            serializer.endTag("", "Book");

            serializer.startTag("", "Noter");
            serializer.startTag("", "UserID");
            serializer.attribute("", "value", "");
            serializer.endTag("", "UserID");
            serializer.startTag("", "CreateTime");
            serializer.attribute("", "value", df.format(new Date()));
            serializer.endTag("", "CreateTime");
            serializer.startTag("", "ModifyTime");
            serializer.attribute("", "value", "");
            serializer.endTag("", "ModifyTime");
            serializer.endTag("", "Noter");

            serializer.startTag("", "TotalPage");
            serializer.attribute("", "NUM", "0");
            serializer.endTag("", "TotalPage");

            serializer.endTag("", "Notation");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            this.logError(e, "onCreate");
        } finally {
            try {
                if (serializer != null) {
                    serializer.flush();
                }
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                this.logError(e, "onCreate");
            }
        }
        return null;
    }

    /**
     * Logs the exception with its trace under LOG_TAG, then again line by line under LOG_TAG plus
     * ":" plus tag. The inner catch keeps a failure while logging from reaching the caller.
     */
    private void logError(Exception ex, String tag) {
        Log.e(LOG_TAG, tag, ex);
        try {
            Log.e(LOG_TAG + ":" + tag, ex.getMessage());
            for (StackTraceElement stack : ex.getStackTrace()) {
                Log.e(LOG_TAG + ":" + tag, stack.toString());
            }
        } catch (Exception innerEx) {
            Log.e(LOG_TAG, ":error " + innerEx.getMessage());
        }
    }

    /**
     * True after any open whose parse succeeded. Malformed XML leaves it false and document null.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only overrides the flag open sets; it does not load or drop document.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getBookDir() {
        return bookDir;
    }

    public void setBookDir(String bookDir) {
        this.bookDir = bookDir;
    }

}

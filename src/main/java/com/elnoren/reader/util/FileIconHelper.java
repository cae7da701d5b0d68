/*
 * Keeps one parsed XML document of a PDF book's marks in memory and mirrors each change to the
 * file. The constructor parses the file or starts a document with just the root; loadNotes turns a
 * page's elements into HighLightInfo objects that keep references to their own element and their
 * page element. Those references are what deleteNote and the update methods take later, so a mark
 * must come from loadNotes or addNote before it can be changed. Each public method is synchronized
 * on the helper, and each change rewrites the whole file through a temporary file.
 */
package com.elnoren.reader.util;

import android.graphics.RectF;

import com.elnoren.reader.document.HighLightInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The note file of a PDF book (PdfNoteView's highlights and text notes), an XML document like the
 * legacy note files: a Notation root holding a Page element per page (PageNum, Type, and the image
 * Width and Height its boxes were taken at), each holding a HighLight (kind 1) or Note (kind 2)
 * element per mark with its colour, text boxes, range and text. Every change is written to the
 * file at once.
 */
public class FileIconHelper {

    private static final String ROOT = "Notation";
    private static final String PAGE = "Page";
    private static final String HIGHLIGHT = "HighLight";
    private static final String NOTE = "Note";

    private final File file;
    private Document document;

    public FileIconHelper(String filePath) {
        file = new File(filePath);
        // A missing or empty file gets a fresh document holding only the root, which is first
        // written by the first change. A parse failure leaves document null, after which findPage
        // finds nothing and addNote does nothing.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            if (file.isFile() && file.length() > 0) {
                document = factory.newDocumentBuilder().parse(file);
            } else {
                document = factory.newDocumentBuilder().newDocument();
                document.appendChild(document.createElement(ROOT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the page's marks into the list. */
    public synchronized void loadNotes(List<HighLightInfo> list, String pageNo, String pageType) {
        Element page = findPage(pageNo, pageType);
        if (page == null || list == null) {
            return;
        }
        // Child nodes include whitespace text between elements, which is skipped; every element
        // child becomes one mark.
        NodeList marks = page.getChildNodes();
        for (int i = 0; i < marks.getLength(); i++) {
            if (!(marks.item(i) instanceof Element)) {
                continue;
            }
            Element mark = (Element) marks.item(i);
            HighLightInfo info = new HighLightInfo();
            info.pageNo = NoteNumbers.toInt(pageNo);
            info.pageType = NoteNumbers.toInt(pageType);
            info.imgWidth = NoteNumbers.toInt(page.getAttribute("Width"));
            info.imgHeight = NoteNumbers.toInt(page.getAttribute("Height"));
            // Only a Note element reads as kind 2; HighLight and any other tag read as kind 1.
            info.noteType = NOTE.equals(mark.getTagName()) ? 2 : 1;
            // Parsed as long and narrowed, so both a negative int and its unsigned form, such as
            // 4294901760, read as the same int (-65536); a malformed value throws
            // NumberFormatException here.
            info.color = (int) Long.parseLong(mark.hasAttribute("Color") ? mark.getAttribute("Color") : "0");
            info.noteText = mark.getAttribute("Text");
            info.startX = NoteNumbers.toFloat(mark.getAttribute("X"));
            info.startY = NoteNumbers.toFloat(mark.getAttribute("Y"));
            info.endX = NoteNumbers.toFloat(mark.getAttribute("EndX"));
            info.endY = NoteNumbers.toFloat(mark.getAttribute("EndY"));
            info.boxes = parseBoxes(mark.getAttribute("Boxes"));
            // These element references are what deleteNote and the update methods are later called
            // with.
            info.mXmlSelf = mark;
            info.mXmlParent = page;
            list.add(info);
        }
    }

    /** Adds a mark to the page (taken at the image size width x height); its range runs over its boxes. */
    public synchronized void addNote(HighLightInfo info, String pageNo, String pageType, String width, String height) {
        if (document == null) {
            return;
        }
        Element page = findPage(pageNo, pageType);
        // Width and Height are written only when the page element is created; later calls for the
        // same page ignore them.
        if (page == null) {
            page = document.createElement(PAGE);
            page.setAttribute("PageNum", pageNo);
            page.setAttribute("Type", pageType);
            page.setAttribute("Width", width);
            page.setAttribute("Height", height);
            document.getDocumentElement().appendChild(page);
        }
        // A range not yet set (endX 0 or less) is taken from the boxes: first box's top left to
        // last box's bottom right, so boxes (10,20,100,30) and (10,32,60,42) give start (10,20)
        // and end (60,42).
        if (info.boxes != null && info.boxes.length > 0 && info.endX <= 0) {
            info.startX = info.boxes[0].left;
            info.startY = info.boxes[0].top;
            info.endX = info.boxes[info.boxes.length - 1].right;
            info.endY = info.boxes[info.boxes.length - 1].bottom;
        }
        Element mark = document.createElement(info.noteType == 2 ? NOTE : HIGHLIGHT);
        mark.setAttribute("Color", String.valueOf(info.color));
        mark.setAttribute("Text", info.noteText == null ? "" : info.noteText);
        mark.setAttribute("X", String.valueOf(info.startX));
        mark.setAttribute("Y", String.valueOf(info.startY));
        mark.setAttribute("EndX", String.valueOf(info.endX));
        mark.setAttribute("EndY", String.valueOf(info.endY));
        mark.setAttribute("Boxes", formatBoxes(info.boxes));
        page.appendChild(mark);
        info.mXmlSelf = mark;
        info.mXmlParent = page;
        save();
    }

    public synchronized void deleteNote(Element page, Element mark) {
        // Only removes a mark that is still a direct child of the given page, so a repeated delete
        // is a no-op.
        if (page == null || mark == null || mark.getParentNode() != page) {
            return;
        }
        page.removeChild(mark);
        // A page left with no mark elements is removed, so the file holds no empty Page elements.
        if (!hasElements(page)) {
            page.getParentNode().removeChild(page);
        }
        save();
    }

    public synchronized void updateColor(Element page, Element mark, int color) {
        // The attribute is changed on the element in place, which shows in loaded HighLightInfo
        // objects that share it.
        if (mark != null) {
            mark.setAttribute("Color", String.valueOf(color));
            save();
        }
    }

    /** The note's tag was moved to (x, y). */
    public synchronized void updatePosition(Element page, Element mark, float x, float y) {
        if (mark != null) {
            mark.setAttribute("X", String.valueOf(x));
            mark.setAttribute("Y", String.valueOf(y));
            save();
        }
    }

    public synchronized void updateText(Element page, Element mark, String text) {
        if (mark != null) {
            mark.setAttribute("Text", text == null ? "" : text);
            save();
        }
    }

    private Element findPage(String pageNo, String pageType) {
        if (document == null) {
            return null;
        }
        // Searches the whole document in document order and returns the first match; numbers are
        // compared as strings, so "3" and "03" are different pages.
        NodeList pages = document.getElementsByTagName(PAGE);
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            if (page.getAttribute("PageNum").equals(pageNo) && page.getAttribute("Type").equals(pageType)) {
                return page;
            }
        }
        return null;
    }

    private static boolean hasElements(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                return true;
            }
        }
        return false;
    }

    /** Boxes as "left,top,right,bottom" joined by ";". */
    private static String formatBoxes(RectF[] boxes) {
        StringBuilder text = new StringBuilder();
        if (boxes != null) {
            for (RectF box : boxes) {
                if (text.length() > 0) {
                    text.append(';');
                }
                // One box (1.0, 2.0, 3.0, 4.0) is written as "1.0,2.0,3.0,4.0".
                text.append(box.left).append(',').append(box.top).append(',').append(box.right).append(',').append(box.bottom);
            }
        }
        return text.toString();
    }

    private static RectF[] parseBoxes(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(";");
        RectF[] boxes = new RectF[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] v = parts[i].split(",");
            // Missing fields read as 0, so "5,6" becomes a box with left 5, top 6, right 0, bottom
            // 0; an empty attribute gives null, not an empty array.
            boxes[i] = new RectF(NoteNumbers.toFloat(v[0]), NoteNumbers.toFloat(v.length > 1 ? v[1] : ""),
                    NoteNumbers.toFloat(v.length > 2 ? v[2] : ""), NoteNumbers.toFloat(v.length > 3 ? v[3] : ""));
        }
        return boxes;
    }

    private void save() {
        // Writing to a temporary file and renaming it over the note file means a failed write
        // leaves the previous file as it was.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                transformer.transform(new DOMSource(document), new StreamResult(out));
                // Flushes the bytes to storage before the rename, so the replaced file is
                // complete.
                out.getFD().sync();
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (Exception e) {
            // On any failure the temporary file is removed and the error is only logged; the
            // in-memory document keeps the change.
            tmp.delete();
            e.printStackTrace();
        }
    }
}

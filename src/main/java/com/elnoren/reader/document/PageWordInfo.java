package com.elnoren.reader.document;

/**
 * The text layout of one page: the file (chapter) it belongs to and its lines.
 */
public class PageWordInfo {
    public int fileID;
    public LineInfo[] lines = new LineInfo[0];

    public LineInfo[] getLines() {
        return lines == null ? new LineInfo[0] : lines;
    }

    /** The location record of the page's first character ("" when the page has no text). */
    public String getFirstWordRecord() {
        for (LineInfo line : getLines()) {
            WordInfo word = line == null ? null : line.firstWordInfo();
            if (word != null) {
                BookPagesInfo location = new BookPagesInfo();
                location.setFileID(fileID);
                location.setContentID(word.contentID);
                location.setOffset(word.offset);
                return location.getRecord();
            }
        }
        return "";
    }

    /** The page's text from its start, at most maxLength characters. */
    public String subString(int maxLength) {
        StringBuilder sb = new StringBuilder();
        for (LineInfo line : getLines()) {
            if (line == null || line.words == null) {
                continue;
            }
            for (WordInfo word : line.words) {
                if (sb.length() >= maxLength) {
                    return sb.toString();
                }
                if (word != null) {
                    sb.append(word.toWord());
                }
            }
        }
        return sb.toString();
    }
}

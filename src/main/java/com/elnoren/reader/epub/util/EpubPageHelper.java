/*
 * Works from a page's text layout, which is an array of lines, each holding an array of words.
 * findMatchingMark finds which saved bookmark falls on the given page, using the page's own
 * bookmark when no text layout exists. getPageText builds a short text preview of the page. The
 * class keeps no state apart from the lazily created shared instance.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.util.CollectionUtils;

import java.util.List;

public class EpubPageHelper {

    private static EpubPageHelper instance;

    private static final int MAX_WORDS = 30;

    /**
     * The instance is created on the first call, with no locking.
     */
    public static EpubPageHelper getInstance() {
        if (instance == null) {
            instance = new EpubPageHelper();
        }
        return instance;
    }

    /**
     * Returns a new BookMarks copied from the matching saved mark, or null if nothing matches. It
     * also returns null when the page, its page info or the list is missing or empty.
     */
    public BookMarks findMatchingMark(EpubPage page, List<BookMarks> origins) {
        if (page == null
                || page.getPageInfo() == null
                || CollectionUtils.isEmpty(origins)) {
            return null;
        }

        PageTextInfo textInfo = page.getPageInfo().textInfo;
        BookMarks result = null;

        // With text info, each saved mark is compared with every word on the page by contentId and
        // offset. The file must also match the page bookmark's fileId, so that bookmark must be
        // non-null here.
        if (textInfo != null) {
            if (textInfo.lineArr != null && textInfo.lineArr.length > 0) {
                for (int i = 0; i < origins.size(); i++) {
                    BookMarks origin = origins.get(i);

                    for (int j = 0; j < textInfo.lineArr.length; j++) {
                        WordInfo[] wordArr = textInfo.lineArr[j].wordArr;
                        // The break below leaves only this word loop, so later lines and later
                        // marks are still scanned. The last match found is the one returned.
                        for (int k = 0; k < wordArr.length; k++) {

                            WordInfo word = wordArr[k];
                            boolean bookmarkObtained
                                    = origin.getContentId() == word.contentId
                                    && origin.getOffset() == word.offset;
                            if (origin.getFileId() == page.getPageInfo().bookmark.fileId && bookmarkObtained) {
                                // Offset and contentId come from the matched word and fileId from
                                // the page bookmark. The remaining fields are copied from the
                                // saved mark.
                                result = new BookMarks();
                                result.setOffset(word.offset);
                                result.setContentId(word.contentId);
                                result.setFileId(page.getPageInfo().bookmark.fileId);
                                result.setOperation(origin.getOperation());
                                result.setUuid(origin.getUuid());
                                result.setBookId(origin.getBookId());
                                result.setUserId(origin.getUserId());
                                result.setContent(origin.getContent());
                                result.setVersion(origin.getVersion());
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (CollectionUtils.isEmpty(origins)) {
                return result;
            }
            // Without text info, a mark matches only when offset, contentId and fileId all equal
            // the page's bookmark exactly.
            Bookmark finalMark = page.getPageInfo().bookmark;
            for (int i = 0; i < origins.size(); i++) {
                BookMarks bookMarks = origins.get(i);
                if (bookMarks.getOffset() == finalMark.offset
                        && bookMarks.getContentId() == finalMark.contentId
                        && bookMarks.getFileId() == finalMark.fileId) {
                    result = new BookMarks();
                    result.setFileId(bookMarks.getFileId());
                    result.setContentId(bookMarks.getContentId());
                    result.setOffset(bookMarks.getOffset());
                    result.setOperation(bookMarks.getOperation());
                    result.setUuid(bookMarks.getUuid());
                    result.setBookId(bookMarks.getBookId());
                    result.setUserId(bookMarks.getUserId());
                    result.setContent(bookMarks.getContent());
                    result.setVersion(bookMarks.getVersion());
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Joins the toWord() text of the first MAX_WORDS words, across lines in order, with nothing
     * added between words. It returns an empty string when the page, its info or its lines are
     * missing.
     */
    public String getPageText(EpubPage page) {
        StringBuilder content = new StringBuilder();
        if (page != null && page.getPageInfo() != null) {
            // getPageInfo() is null-checked above, as in findMatchingMark.
            PageTextInfo textInfo = page.getPageInfo().textInfo;
            if (textInfo != null && textInfo.lineArr != null && textInfo.lineArr.length > 0) {
                // wordCount starts at 1 and words are added while it is at most 30, so at most 30
                // words are appended. The break only ends the current line. For example, with two
                // lines of 20 words, all 20 of the first line are taken and 10 of the second, and
                // every later line breaks on its first word.
                int wordCount = 1;
                for (int i = 0; i < textInfo.lineArr.length; i++) {
                    WordInfo[] wordArr = textInfo.lineArr[i].wordArr;
                    for (int j = 0; j < wordArr.length; j++) {
                        if (wordCount <= MAX_WORDS) {
                            content.append(wordArr[j].toWord());
                            wordCount++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        return content.toString();
    }
}

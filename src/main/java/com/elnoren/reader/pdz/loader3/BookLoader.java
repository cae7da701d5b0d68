/*
 * Abstract base for loading one Book. Subclasses supply book info, the format, permission and
 * certificate checks, and a page provider. This class holds the Book and an optional BookDao set
 * through setReader. It offers a local-file existence check and two SAX helpers that turn XML text
 * into a BookMeta or a DocumentInfo; each helper returns null instead of throwing when input is
 * short or parsing fails.
 */
package com.elnoren.reader.pdz.loader3;

import android.text.TextUtils;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.bookdata.BookDao;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.document.DocumentInfo;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.reader.pdz.loader.xml.DocumentXmlHandler;
import com.elnoren.reader.pdz.loader.xml.MetaXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public abstract class BookLoader {

    /**
     * Null until setReader is called.
     */
    protected BookDao reader;

    protected Book book;

    public BookLoader(Book book) {
        this.book = book;
    }

    public void setReader(BookDao reader) {
        this.reader = reader;
    }

    public abstract Result2 getBookInfo();

    protected abstract boolean checkFormat();

    protected abstract boolean checkPermission();

    protected abstract boolean checkCertificate();

    public abstract NoteSource createPageProvider();

    //检查本地文件是否存在
    protected boolean hasBookFile() {
        // A null or empty path counts as no file; otherwise the result is File.exists, which is
        // also true for a directory.
        if (TextUtils.isEmpty(book.bookPath)) {
            return false;
        }
        File file = new File(book.bookPath);
        return file.exists();
    }

    /**
     * 解析XML文档
     */
    protected BookMeta parseMeta(String xml) {
        BookMeta meta = null;
        // Null or fewer than four characters returns null without parsing.
        if (xml == null || xml.length() < 4) {
            return meta;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            MetaXmlHandler handler = new MetaXmlHandler();
            reader.setContentHandler(handler);
            // No encoding is set here, so the parser works it out from the bytes, which getBytes()
            // produces in the platform default charset.
            InputSource src = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            reader.parse(src);
            meta = handler.getMeta();
        } catch (Exception e) {
            // Failures are printed and reported to the caller only as a null result.
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * 解析XML文档
     */
    protected DocumentInfo parseDocument(String xml) {
        // Null or empty text returns null without parsing.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        DocumentInfo info = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            DocumentXmlHandler handler = new DocumentXmlHandler();
            reader.setContentHandler(handler);
            InputSource src = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            reader.parse(src);
            info = handler.getDocumentInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null)
            return null;

        String producer = info.getProducer();
        // A parsed document counts only if it names a non-empty producer; otherwise the result is
        // null, the same as for a failed parse.
        if (!TextUtils.isEmpty(producer))
            return info;

        return null;
    }
}

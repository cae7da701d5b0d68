package com.elnoren.reader.pdz.loader.xml;

import com.elnoren.reader.pdz.document.DocumentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's document XML (the certificate's document part) into a DocumentInfo: the text of
 * each element named like one of its fields (title, author, subject, keywords, creator, producer,
 * pagecount), whatever the case of the name. The producer is the book's key.
 */
public class DocumentXmlHandler extends DefaultHandler {

    private final DocumentInfo info = new DocumentInfo();
    private final StringBuilder text = new StringBuilder();

    public DocumentInfo getDocumentInfo() {
        return info;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        String value = text.toString().trim();
        if ("title".equalsIgnoreCase(name)) {
            info.setTitle(value);
        } else if ("author".equalsIgnoreCase(name)) {
            info.setAuthor(value);
        } else if ("subject".equalsIgnoreCase(name)) {
            info.setSubject(value);
        } else if ("keywords".equalsIgnoreCase(name)) {
            info.setKeywords(value);
        } else if ("creator".equalsIgnoreCase(name)) {
            info.setCreator(value);
        } else if ("producer".equalsIgnoreCase(name)) {
            info.setProducer(value);
        } else if ("pagecount".equalsIgnoreCase(name)) {
            try {
                info.setPageCount(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                info.setPageCount(0);
            }
        }
        text.setLength(0);
    }
}

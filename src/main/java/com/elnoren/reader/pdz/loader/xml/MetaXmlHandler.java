package com.elnoren.reader.pdz.loader.xml;

import com.elnoren.reader.pdz.document.BookMeta;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's meta XML (as the PDZ parser gives it) into a BookMeta: the text of each element
 * named like one of its fields (ssid, title, author, subject, publisher, publishdate, pagenum),
 * whatever the case of the name.
 */
public class MetaXmlHandler extends DefaultHandler {

    private final BookMeta meta = new BookMeta();
    private final StringBuilder text = new StringBuilder();

    public BookMeta getMeta() {
        return meta;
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
        if ("ssid".equalsIgnoreCase(name)) {
            meta.ssid = value;
        } else if ("title".equalsIgnoreCase(name)) {
            meta.title = value;
        } else if ("author".equalsIgnoreCase(name)) {
            meta.author = value;
        } else if ("subject".equalsIgnoreCase(name)) {
            meta.subject = value;
        } else if ("publisher".equalsIgnoreCase(name)) {
            meta.publisher = value;
        } else if ("publishdate".equalsIgnoreCase(name)) {
            meta.publishdate = value;
        } else if ("pagenum".equalsIgnoreCase(name)) {
            try {
                meta.pageNum = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                meta.pageNum = 0;
            }
        }
        text.setLength(0);
    }
}

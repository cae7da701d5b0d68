/*
 * Collects a certificate's fields during SAX parsing. startElement clears the text buffer,
 * characters appends to it, and endElement lower-cases the element name, trims the text and stores
 * it in the field of the same name. Unknown names are ignored. The buffer is cleared at both start
 * and end, so an enclosing element only sees the text that follows its last child.
 */
package com.elnoren.util;

import com.elnoren.document.BookCertJC;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book certificate XML into a {@link BookCertJC}: each element whose name matches a
 * certificate field (ignoring case) sets that field to the element's text.
 */
public class BookCertJCHandler extends DefaultHandler {

    private final BookCertJC bookCert = new BookCertJC();
    /**
     * The parser can deliver one element's text over several characters calls, so the pieces are
     * appended here.
     */
    private final StringBuilder text = new StringBuilder();

    public BookCertJC getBookCert() {
        return bookCert;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A parser that is not namespace-aware can give an empty localName, so the qualified name
        // is used instead.
        String name = (localName == null || localName.length() == 0 ? qName : localName).toLowerCase();
        String value = text.toString().trim();
        text.setLength(0);
        if ("createdate".equals(name)) {
            bookCert.setCreateDate(value);
        } else if ("certexpdate".equals(name)) {
            bookCert.setCertExpdate(value);
        } else if ("username".equals(name)) {
            bookCert.setUserName(value);
        } else if ("userid".equals(name)) {
            bookCert.setUserId(value);
        } else if ("ssid".equals(name)) {
            bookCert.setSsid(value);
        } else if ("bookkey".equals(name)) {
            bookCert.setBookKey(value);
        } else if ("downloadpermission".equals(name)) {
            bookCert.setDownloadPermission(toInt(value));
        } else if ("printpermission".equals(name)) {
            bookCert.setPrintPermission(toInt(value));
        } else if ("copypermission".equals(name)) {
            bookCert.setCopyPermission(toInt(value));
        } else if ("spreadpermission".equals(name)) {
            bookCert.setSpreadPermission(toInt(value));
        } else if ("availabletime".equals(name)) {
            bookCert.setAvailableTime(toLong(value));
        } else if ("encrypt".equals(name)) {
            bookCert.setEncrypt(toInt(value));
        } else if ("binddingtype".equals(name)) {
            bookCert.setBinddingType(toInt(value));
        } else if ("auth".equals(name)) {
            bookCert.setAuth(value);
        }
    }

    /**
     * Empty or non-numeric text becomes 0; for example "" and "yes" give 0, while "7" gives 7.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.elnoren.reader.pdz.loader.xml;

import com.elnoren.reader.pdz.document.IndexRange;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ulib 条目XML解析器
 * 
 */
public class LibraryXmlHandler extends DefaultHandler {
	/**
	 * One IndexRange per ulib element in document order; public so callers read it after parsing.
	 */
	public ArrayList<IndexRange> items;
	private StringBuffer text;

	public LibraryXmlHandler() {
		items = new ArrayList<IndexRange>();
		text = new StringBuffer();
	}

	/**
	 * Receive notification of the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("ulib")) {
			String id = attributes.getValue("id");
			// The "ln" attribute is read but not stored.
			attributes.getValue("ln");
			String b = attributes.getValue("b");
			IndexRange item = new IndexRange();
			// parseInt throws on a missing or non-numeric id or b attribute, which ends the parse.
			item.start = Integer.parseInt(id);
			item.end = Integer.parseInt(b);
			items.add(item);
		}
	}

	/**
	 * Receive notification of the end of an element.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Element text is collected but never used; clearing keeps the buffer from growing across
		// elements.
		text.setLength(0);
	}

	/**
	 * Receive notification of character data inside an element.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * Receive notification of the beginning of a document.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * Receive notification of the end of a document.
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Report a fatal XML parsing error.
	 */
	@Override
	public void fatalError(SAXParseException e) {
	}

	/**
	 * Receive notification of a recoverable parser error.
	 */
	@Override
	public void error(SAXParseException e) {
	}
}

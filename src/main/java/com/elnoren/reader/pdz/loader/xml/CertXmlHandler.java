package com.elnoren.reader.pdz.loader.xml;

import android.text.TextUtils;

import com.elnoren.reader.pdz.document.DocumentDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 书籍验证信息XML解析器
 *
 */
public class CertXmlHandler extends DefaultHandler {
	/**
	 * Parsed fields are stored through DocumentDetails setters whose names differ from the XML
	 * elements; the pairing here is what checkAuthCode reads back.
	 */
	private DocumentDetails cert;
	private StringBuffer text;
	
	public CertXmlHandler() {
		cert = new DocumentDetails();
		text = new StringBuffer();
	}

	public DocumentDetails getCert() {
		return cert;
	}

	/**
	 * Receive notification of the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String value = null;
		if (localName.equals("copy")) {// 复制
			value = attributes.getValue("permission");
			if (value != null && !TextUtils.isEmpty(value)) {
				// Integer.valueOf throws on non-numeric text, which aborts the parse; verify
				// reports that as -20.
				cert.setDpi(Integer.valueOf(value));
			}
		} else if (localName.equals("print")) {// 打印
			value = attributes.getValue("permission");
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setHeight(Integer.valueOf(value));
			}
		} else if (localName.equals("download")) {// 下载
			value = attributes.getValue("permission");
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setWidth(Integer.valueOf(value));
			}
		} else if (localName.equals("spread")) {// 传播
			value = attributes.getValue("permission");
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setRotation(Integer.valueOf(value));
			}
		}
	}

	/**
	 * Receive notification of the end of an element.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text content is taken at the end of an element from the buffer gathered by characters().
		if (localName.equals("expdate")) {// 有效期
			cert.setExpDate(text.toString());
		} else if (localName.equals("username")) {// 用户名
			cert.setLanguage(text.toString());
		} else if (localName.equals("userid")) {// 用户id
			cert.setCoverPath(text.toString());
		} else if (localName.equals("createdate")) {// 创建日期
			cert.setEdition(text.toString());
		} else if (localName.equals("ssid")) {
			cert.setEncoding(text.toString());
		} else if (localName.equals("key")) {
			cert.setKey(text.toString());
		} else if (localName.equals("auth")) {// 认证码
			cert.setAuth(text.toString());
		} else if (localName.equals("reserve")) {// 保留字段
			cert.setReserve(text.toString());
		} else if (localName.equals("availabletime")) {// 有效时间
			String value = text.toString();
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setStartPage(Integer.valueOf(value));
			}
		} else if (localName.equals("encrypt")) {// 加密方法
			String value = text.toString();
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setEndPage(Integer.valueOf(value));
			}
		} else if (localName.equals("binddingtype")) {// 绑定类型
			String value = text.toString();
			if (value != null && !TextUtils.isEmpty(value)) {
				cert.setZoom(Integer.valueOf(value));
			}
		}
		// Cleared after every element so text from one element does not carry into the next,
		// including for unlisted elements.
		text.setLength(0);
	}

	/**
	 * Receive notification of character data inside an element.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so they are appended rather than
		// replaced.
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

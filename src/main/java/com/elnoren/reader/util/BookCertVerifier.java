/*
 * Checks a book certificate. verifyCert parses the certificate XML with a SAX handler into a
 * BookCertJC, then recomputes an authorization code from its fields and compares it with the code
 * stored in the certificate. The parsed certificate is kept in bookCert and read by getBookCert
 * and getBookKey, so both return null until a parse succeeds. parseCertParam separately reads a
 * key/value parameter string into a BookCertParamInfo.
 */
package com.elnoren.reader.util;

import com.elnoren.document.BookCertJC;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookCertParamInfo;
import com.elnoren.util.BookCertJCHandler;
import com.elnoren.util.CertParamParser;
import com.elnoren.util.Security;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookCertVerifier {
	private BookCertJC bookCert = null;
	private BookCertParamInfo certParamInfo = null;
	
	public BookCertJC getBookCert() {
		return bookCert;
	}
	
	public String getBookKey() {
		if (bookCert == null)
			return null;
		return bookCert.getBookKey();
	}
	
	/**
	 * Returns 0 when the code matches, -10 for missing XML or XML shorter than 4 characters, -20
	 * when parsing throws, and -1, -2 or -3 from checkAuthCode. A failed parse returns before
	 * bookCert is assigned, so a certificate from an earlier call stays in place.
	 */
	public int verifyCert(BookCertInfo certinfo) {
		if (certinfo == null || certinfo.certXml == null || certinfo.certXml.length() < 4)
			return -10;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			BookCertJCHandler contentHandler = new BookCertJCHandler();// ContentHandler
			xmlReader.setContentHandler(contentHandler);
			// external entities resolve to empty input
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream bais = new ByteArrayInputStream(
					certinfo.certXml.getBytes());
			InputSource InputSource = new InputSource(bais);
			InputSource.setEncoding("UTF-8");
			xmlReader.parse(InputSource);
			bookCert = contentHandler.getBookCert();
		} catch (Exception e) {
			return -20;
		}
		return checkAuthCode();
	}
	
	/**
	 * Concatenates the certificate fields in a fixed order, skipping null strings, and hashes the
	 * result with Security.MakeAuthCodeV2. Changing the order or the set of fields changes the
	 * computed code, so stored codes stop matching. The final comparison ignores case.
	 */
	private int checkAuthCode() {
		if (bookCert == null)
			return -1;
		StringBuilder sb = new StringBuilder();
		String source = null;
		source = bookCert.getCreateDate();
		if (source != null) {
			sb.append(source);
		}
		source = bookCert.getCertExpdate();
		if (source != null) {
			sb.append(source);
		}
		source = bookCert.getUserName();
		if (source != null) {
			sb.append(source);
		}
		source = bookCert.getUserId();
		if (source != null) {
			sb.append(source);
		}
		source = bookCert.getSsid();
		if (source != null) {
			sb.append(source);
		}
		source = bookCert.getBookKey();
		if (source != null) {
			sb.append(source);
		}
		// String.valueOf never returns null, so this value and every following one is always
		// appended.
		source = String.valueOf(bookCert.getDownloadPermission());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getPrintPermission());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getCopyPermission());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getSpreadPermission());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getAvailableTime());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getEncrypt());
		if (source != null) {
			sb.append(source);
		}
		source = String.valueOf(bookCert.getBinddingType());
		if (source != null) {
			sb.append(source);
		}
		source = sb.toString();
		Security security = new Security();
		String authV2 = security.MakeAuthCodeV2(source);
		String auth = bookCert.getAuth();
		if (authV2 == null || auth == null)
			return -2;
		if (authV2.compareToIgnoreCase(auth) != 0)
			return -3;
		return 0;
	}
	
	/**
	 * Copies one parsed value into certParamInfo by key, matched case-insensitively; keys other
	 * than ver, type, unit and un are ignored. Numeric keys go through Integer.valueOf, which
	 * throws NumberFormatException on non-numeric text, and nothing here catches it.
	 */
	private void applyCertParam(CertParamParser cp, String key) {
		if (certParamInfo == null || key == null)
			return;
		String value = cp.getValue(key);
		if (value == null)
			return;
		if (key.equalsIgnoreCase("ver")) {
			certParamInfo.setVersion(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("type")) {
			certParamInfo.setType(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("unit")) {
			certParamInfo.setUnit(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("un")) {
			certParamInfo.setUserName(value);
		}
	}
	
	public boolean parseCertParam(BookCertInfo certinfo) {
		if (certinfo == null || certinfo.certParam == null
				|| certinfo.certParam.length() < 4)
			return false;
		// The same BookCertParamInfo is reused across calls, so a key absent from a later string
		// keeps its earlier value.
		if (certParamInfo == null)
			certParamInfo = new BookCertParamInfo();
		CertParamParser cp = new CertParamParser();
		cp.parse(certinfo.certParam);
		applyCertParam(cp, "ver");
		applyCertParam(cp, "un");
		applyCertParam(cp, "type");
		applyCertParam(cp, "unit");
		return true;
	}
}

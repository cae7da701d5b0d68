/*
 * Parses a book certificate XML string into a DocumentDetails through CertXmlHandler, rebuilds a
 * code from the parsed fields and compares it with the certificate's own auth text. It returns 0
 * on a match and a negative code otherwise. A separate entry point, loadParams, reads a query
 * string into a ViewSettings and keeps four named parameters. The parsed certificate is kept in a
 * field, so getCert and getCertId give data only after verify has parsed something.
 */
package com.elnoren.reader.pdz.loader.xml;

import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.pdz.cache.QueryParser;
import com.elnoren.reader.pdz.document.DocumentDetails;
import com.elnoren.reader.pdz.document.ViewSettings;
import com.elnoren.util.Security;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 书籍验证信息解析与验证
 * 
 */
public class CertVerifier {
	/**
	 * Set by verify after a successful parse; it stays null until then, and a failed parse leaves
	 * the previous value in place.
	 */
	private DocumentDetails cert;
	/**
	 * Created lazily by loadParams and filled only by applyParam.
	 */
	private ViewSettings params;

	public DocumentDetails getCert() {
		return cert;
	}

	public String getCertId() {
		// Returns null until verify has stored a certificate.
		if (cert == null)
			return null;

		return cert.getKey();
	}

	/**
	 * 解析并验证书籍身份数据
	 */
	public int verify(BookCertInfo bc) {
		// Returns -10 for a missing certificate or XML shorter than four characters, before any
		// parser is built.
		if (bc == null || bc.certXml == null || bc.certXml.length() < 4) {
			return -10;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();

			XMLReader reader = parser.getXMLReader();
			// Every external entity resolves to empty text, so entities or DTDs referenced by the
			// XML add no content and are not fetched.
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			CertXmlHandler handler = new CertXmlHandler();
			reader.setContentHandler(handler);

			InputSource src = new InputSource(new ByteArrayInputStream(bc.certXml.getBytes()));
			src.setEncoding("UTF-8");
			reader.parse(src);

			// The handler creates its DocumentDetails in its constructor, so a well-formed
			// document with none of the known elements still reaches the auth check with empty
			// fields.
			cert = handler.getCert();
		} catch (Exception ex) {
			// Any parse or configuration failure yields -20, and cert is not updated.
			return -20;
		}

		// The result is 0, -1, -2 or -3 from the auth check.
		return checkAuthCode();
	}

	/**
	 * 验证身份信息
	 */
	private int checkAuthCode() {
		int result = 0;
		if (cert == null) {
			return -1;
		}
		// Text fields are concatenated in a fixed order with no separators, skipping nulls, and
		// numeric fields follow; any change to this order changes the string passed to
		// MakeAuthCodeV2.
		StringBuilder code = new StringBuilder();
		String stringBuilder = cert.getEdition();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = cert.getExpDate();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = cert.getLanguage();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = cert.getCoverPath();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = cert.getEncoding();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = cert.getKey();
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		// Numeric fields are appended as decimal text, so for example width 600 and height 800 add
		// "600800" to the code.
		stringBuilder = String.valueOf(cert.getWidth());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getHeight());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getDpi());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getRotation());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getStartPage());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getEndPage());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		stringBuilder = String.valueOf(cert.getZoom());
		if (stringBuilder != null) {
			code.append(stringBuilder);
		}
		// 计算验证码
		Security security = new Security();
		String authcode = code.toString();
		String makecode = security.MakeAuthCodeV2(authcode);
		// 读取验证码
		authcode = cert.getAuth();
		// 验证
		if (makecode != null && authcode != null) {
			// Case is ignored in the comparison; any other difference gives -3.
			if (makecode.compareToIgnoreCase(authcode) != 0) {
				result = -3; // 验证码错误
			}
		} else {
			// Returns -2 when either the computed code or the stored auth text is null.
			result = -2; // 验证码丢失
		}
		return result;
	}

	/**
	 * 从打开参数加载必要的信息
	 */
	public boolean loadParams(BookCertInfo bc) {
		// Returns false without touching params for null or parameters shorter than four
		// characters.
		if (bc == null || bc.certParam == null || bc.certParam.length() < 4) {
			return false;
		}
		// 初始化数据对象
		if (params == null) {
			// An existing params object is reused, so values from an earlier call survive unless
			// the new query supplies the same name.
			params = new ViewSettings();
		}
		// 解析参数
		QueryParser parser = new QueryParser();
		parser.parseQuery(bc.certParam);
		// 过滤出需要的参数
		applyParam(parser, "ver");
		applyParam(parser, "un");
		applyParam(parser, "type");
		applyParam(parser, "unit");
		return true;
	}

	/**
	 * 过滤出需要的参数
	 */
	private void applyParam(QueryParser parser, String name) {
		if (params == null || name == null) {
			return;
		}
		// Only the first value of a repeated key is used, and an absent key leaves its field
		// unchanged.
		String attr = parser.getFirstValue(name);
		if (attr != null) {
			if (name.equalsIgnoreCase("ver")) {
				// Integer.valueOf throws NumberFormatException on non-numeric text, and that
				// exception propagates out of loadParams.
				params.setZoomLevel(Integer.valueOf(attr));
			} else if (name.equalsIgnoreCase("type")) {
				params.setOffsetX(Integer.valueOf(attr));
			} else if (name.equalsIgnoreCase("unit")) {
				params.setOffsetY(Integer.valueOf(attr));
			} else if (name.equalsIgnoreCase("un")) {
				params.setLabel(attr);
			}
		}
	}
}

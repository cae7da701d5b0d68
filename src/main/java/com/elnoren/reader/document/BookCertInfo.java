package com.elnoren.reader.document;

/**
 * A book's certificate as the native parser returns it (PdgParserEx.getCertEx fills the two
 * fields by name): the certificate XML and its parameter string. The verifiers read and check
 * them.
 */
public class BookCertInfo {

    public String certXml;

    public String certParam;

    public BookCertInfo() {
    }
}

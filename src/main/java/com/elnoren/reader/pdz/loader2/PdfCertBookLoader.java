package com.elnoren.reader.pdz.loader2;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.loader.BookLoader;
import com.elnoren.reader.util.BookCertVerifier;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.util.PdgParserEx;

import java.io.File;

/**
 * 基于证书的PDF加载
 */
public class PdfCertBookLoader extends BookLoader {
    private MuPDFCore muPdf;

    public PdfCertBookLoader(Book book) {
        super(book);
    }

    /**
     * 图书元数据加载
     */
    @Override
    public Result2 load() {
        if (!bookExists())
            return Result2.error("图书不存在");

        if (!loadCert())
            return Result2.error("解析图书证书失败");

        if (!loadMeta())
            return Result2.error("获取图书元数据信息失败");

        return Result2.success(book);
    }

    @Override
    protected boolean loadMeta() {
        try {
            if (muPdf == null) {
                muPdf = new MuPDFCore(book.bookPath);
                MuPDFCore.setFontFilePath(book.fontFilePath);// 默认字体文件地址
            }
            if (book.metaData == null)
                book.metaData = new BookMeta();

            BookMeta bookMeta = book.metaData;
            bookMeta.pageNum = muPdf.countPages(); // 页面总数
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析证书并输出解密后的pdf到缓存目录
     */
    @Override
    protected boolean loadCert() {
        PdgParserEx pdgParserEx = new PdgParserEx();

        BookCertInfo bookCertInfo = pdgParserEx.getCertEx(book.bookPath, "1", "5110309462", "1", "1", "com/elnoren/reader/document/BookCertInfo");

        BookCertVerifier certReader = new BookCertVerifier();
        boolean bOK = certReader.parseCertParam(bookCertInfo);
        if (bOK) {
            int pageAll = certReader.verifyCert(bookCertInfo);
            if (0 == pageAll) {
                String pdfXml = certReader.getBookKey();
                if (pdfXml != null) {
                    String name = new File(book.bookPath).getName();

                    String targetPath = book.pdfCachePath + "/" + name + ".pdf";
                    pdgParserEx.getOutputFileEx(book.bookPath, targetPath, pdfXml);

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean loadPageInfos() {
        return true;
    }

    @Override
    public NoteSource createPageLoader() {
        return null;
    }
}

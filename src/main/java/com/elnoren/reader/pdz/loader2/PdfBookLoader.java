package com.elnoren.reader.pdz.loader2;

import android.text.TextUtils;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.PageTypeInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.loader.BookLoader;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.reader.pdz.loader.PdfPageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于MuPDF解析的加载Pdf
 * <p/>
 * {@link Book}需要以下条件
 * <ol>
 * <li>totalPage:MuPDFCore#countPages</li>
 * </ol>
 */
public class PdfBookLoader extends BookLoader {
    private MuPDFCore muPdf;

    public PdfBookLoader(Book book) {
        super(book);
    }

    /**
     * 获取页面信息,函数返回
     */
    @Override
    public Result2 load() {
        if (!bookExists())
            return Result2.error("图书文件路径为空");

        // 获取图书文档元数据
        if (!loadMeta())
            return Result2.error("获取图书元数据信息失败");

        // 加载页面信息
        if (!loadPageInfos())
            return Result2.error("解析图书page信息异常");

        return Result2.success(book);
    }

    @Override
    protected boolean loadMeta() {
        try {
            if (muPdf == null) {
                muPdf = new MuPDFCore(book.bookPath);
                MuPDFCore.setFontFilePath(book.fontFilePath);
            }
            if (book.metaData == null)
                book.metaData = new BookMeta();

            if (TextUtils.isEmpty(book.title))
                book.title = book.bookPath.substring(book.bookPath.lastIndexOf("/") + 1);

            BookMeta bookMeta = book.metaData;
            bookMeta.title = book.title;
            bookMeta.pageNum = muPdf.countPages(); // 页面总数
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 加载页面信息
     */
    @Override
    protected boolean loadPageInfos() {
        book.totalPage = book.metaData.pageNum;

        Map<Integer, Integer> pageTypeRanges = new HashMap<>();
        if (book.totalPage > 0)
            pageTypeRanges.put(6, book.totalPage);

        book.startPage = 1;

        List<PageTypeInfo> pageTypeInfos = new ArrayList<>();
        // Pdf的所有页面都归为正文
        for (int i = 1; i <= 9; i++) {
            int range = 0;
            Integer integer = pageTypeRanges.get(i);
            if (integer != null)
                range = integer;

            int startPage = i == 6 ? book.startPage : 1;
            PageTypeInfo pageTypeInfo = new PageTypeInfo();
            pageTypeInfo.setType(i);
            pageTypeInfo.setPageIndex(startPage);
            pageTypeInfo.setPageCount(range);

            pageTypeInfo.setLabel(PageUtils.defaultPageName(6));
            pageTypeInfos.add(pageTypeInfo);
        }

        book.setPageTypeInfos(pageTypeInfos);

        return true;
    }

    @Override
    public NoteSource createPageLoader() {
        return new PdfPageLoader(muPdf);
    }

    @Override
    protected boolean loadCert() {
        return true;
    }
}

package com.elnoren.reader.pdz.loader2;

import android.text.TextUtils;

import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.PageTypeInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.QueryParser;
import com.elnoren.reader.pdz.cache.UserCache;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.document.DocumentInfo;
import com.elnoren.reader.pdz.loader.BookLoader;
import com.elnoren.reader.pdz.loader.xml.MetaXmlHandler;
import com.elnoren.reader.pdz.loader.xml.DocumentXmlHandler;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * pdz图书加载器
 */
public class PdzBookLoader extends BookLoader {
    private pdzParser pdzParser;

    public PdzBookLoader(Book book) {
        super(book);

        pdzParser = new pdzParser();
    }

    /**
     * 图书加载
     */
    @Override
    public Result2 load() {
        if (!bookExists())
            return Result2.error("图书不存在");

        // 加载证书信息
        LoadResult loadCert = loadCertificate();
        if (loadCert.isError())
            return Result2.error(loadCert.getMessage());

        // 需要用户登录
        if (loadCert.needsLogin())
            return Result2.pending(loadCert);

        if (!loadMeta())
            return Result2.error("获取图书mate数据异常");

        // 解析页面信息
        if (!loadPageInfos())
            return Result2.error("解析图书page信息异常");

        return Result2.success(book);
    }

    /**
     * 加载图书元数据
     */
    @Override
    protected boolean loadMeta() {
        String data = pdzParser.getMetaData();
        if (data != null && data.length() >= 4) {
            BookMeta meta;
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                MetaXmlHandler handler = new MetaXmlHandler();
                xr.setContentHandler(handler);

                xr.parse(new InputSource(new ByteArrayInputStream(data.getBytes())));
                meta = handler.getMeta();
            } catch (Exception e) {
                return false;
            }

            book.ssId = meta.ssid;
            book.setMetaData(meta);
            return true;
        }

        return false;
    }

    /**
     * 证书加载
     *
     * @return 失败的时侯,是错误信息
     */
    private LoadResult loadCertificate() {
        LoadResult fetchCert = fetchCert();
        if (!fetchCert.isOk())
            return fetchCert;

        // 解析证书信息
        DocumentInfo docInfo;
        String cert = fetchCert.getMessage();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            DocumentXmlHandler handler = new DocumentXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(new ByteArrayInputStream(cert.getBytes())));

            docInfo = handler.getDocumentInfo();
        } catch (Exception e) {
            return LoadResult.failure("解析图书证书失败");
        }

        if (docInfo != null && !TextUtils.isEmpty(docInfo.getProducer())) {
            book.setBookKey(docInfo.getProducer());
            book.setBookCert(docInfo);
            return LoadResult.ok();
        }

        return LoadResult.failure("获取图书key失败");
    }

    /**
     * 获取证书
     */
    private LoadResult fetchCert() {
        if (TextUtils.isEmpty(book.uniqueId))
            return LoadResult.failure("uniqueId不能为空");

        // 获取证书
        String bookCertificate;
        String pdfPath = book.bookPath;
        String uid = "0";

        int[] pagetypes = new int[1];
        int[] pagenum = new int[1];

        // 第一次加载证书
        bookCertificate = pdzParser.getCert(pdfPath, uid, book.uniqueId);

        pdzParser.StartPdf(pdfPath, "", "", pagetypes, pagenum, "");

        if (TextUtils.isEmpty(bookCertificate))
            return LoadResult.failure("获取图书证书失败");

        // 证书为查询串格式(ver=...&un=...&type=...)时需要判断用户绑定
        if (bookCertificate.indexOf("ver=") == 0) {
            QueryParser qp = new QueryParser();
            qp.parseQuery(bookCertificate);

            String usr = qp.getFirstValue("un");// 用户名称
            String typeStr = qp.getFirstValue("type");// 证书类型
            book.username = usr;
            int certType = typeStr != null ? Integer.parseInt(typeStr) : -1;

            // type=3时需要用户的绑定信息
            if (certType == 3) {
                uid = UserCache.getUid(usr, book.uniqueId);

                if (TextUtils.isEmpty(uid))
                    return LoadResult.of(LoadResult.STATUS_CODE_2);
                else {
                    // 第二次获取证书
                    bookCertificate = pdzParser.getCert(pdfPath, uid, book.uniqueId);

                    // 设置第二次证书
                    pdzParser.StartPdf(pdfPath, "", "", pagetypes, pagenum, "");

                    if (TextUtils.isEmpty(bookCertificate))
                        return LoadResult.failure("获取图书证书失败");
                }
            }
        }

        return LoadResult.ok(bookCertificate);
    }

    /**
     * 解析图书page info
     */
    @Override
    protected boolean loadPageInfos() {
        int[] infos = pdzParser.getPageInfo();
        if (infos == null)
            return false;

        // 起始页
        book.setStartPage(infos[0]);
        // 设置总页数
        infos[6] = book.getMetaData().getPageNum();
        book.setPageInfos(infos);

        List<PageTypeInfo> pageTypeInfos = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            PageTypeInfo pageTypeInfo = new PageTypeInfo();
            pageTypeInfo.setPageCount(infos[i]);
            pageTypeInfo.setType(i);

            int startPage = i == 6 ? book.getStartPage() : 1;
            pageTypeInfo.setPageIndex(startPage);

            pageTypeInfo.setLabel(PageUtils.defaultPageName(i));
            pageTypeInfos.add(pageTypeInfo);
        }

        book.setPageTypeInfos(pageTypeInfos);

        return true;
    }

    @Override
    protected boolean loadCert() {
        return true;
    }

    @Override
    public NoteSource createPageLoader() {
        return null;
    }
}

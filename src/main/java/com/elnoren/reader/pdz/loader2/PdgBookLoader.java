package com.elnoren.reader.pdz.loader2;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.PagingPDGInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.PageFileNames;
import com.elnoren.reader.pdz.cache.UserCache;
import com.elnoren.reader.pdz.document.IndexRange;
import com.elnoren.reader.pdz.loader.BookLoader;
import com.elnoren.reader.pdz.loader.xml.LibraryXmlHandler;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.reader.pdz.loader.PdgPageLoader;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * pdg图书加载器
 * <p>
 * 绑定用户后,解析页面文件得到起始页和总页数
 */
public class PdgBookLoader extends BookLoader {
    private int type = -1;
    private PdgParserEx pdgParser = null;
    private pdzParser pdzParser = null;

    public PdgBookLoader(Book book) {
        this(book, -1);
    }

    public PdgBookLoader(Book book, int type) {
        super(book);

        this.type = type;
        pdgParser = new PdgParserEx();
        pdzParser = new pdzParser();
    }

    /**
     * 图书加载
     */
    @Override
    public Result2 load() {
        if (!bookExists())
            return Result2.error("图书不存在");

        // 图书格式判断
        if (!isSupportedType())
            return Result2.error("图书类型不支持");

        // 检查图书用户绑定
        LoadResult bindResult = checkBinding();
        if (bindResult.isError())
            return Result2.error(bindResult.getMessage());

        // 需要用户登录或绑定
        if (bindResult.needsLogin())
            return Result2.pending(bindResult);

        if (!(type == 50 ? scanPdgFiles() : loadInfoRule()))
            return Result2.error("解析图书页面信息失败");

        return Result2.done(book);
    }

    /**
     * 图书类型检查
     */
    private boolean isSupportedType() {
        return type == 50 || type == 51;
    }

    /**
     * 图书绑定检查
     */
    private LoadResult checkBinding() {
        if (type == 50)
            return bindPdgUser();

        return bindInfoRuleUser();
    }

    @Override
    protected boolean loadPageInfos() {
        if (book.bookType == 50)
            return scanPdgFiles();
        else
            return loadInfoRule();
    }

    @Override
    public NoteSource createPageLoader() {
        return book.bookType == 50 ? new PdgPageLoader(pdgParser)
                : new PdgPageLoader(pdzParser);
    }

    private boolean scanPdgFiles() {
        File[] files = new File(book.bookPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                return filename.toLowerCase().endsWith(".pdg");
            }
        });

        SparseIntArray minPages = new SparseIntArray();// pageType对应的开始最小页面
        SparseIntArray maxPages = new SparseIntArray();
        for (int i = 0; i <= 9; i++) {
            minPages.put(i, 0);
            maxPages.put(i, 0);
        }

        PagingPDGInfo info = new PagingPDGInfo();
        for (File file : files) {
            String name = file.getName();

            // 读取到第一个pdz页面文件的时候,结束处理过程
            if (PageFileNames.getPageFileVariant(name) == 51)
                break;

            int pageType = PageFileNames.getPageType(name);
            int pageNum = PageFileNames.getPageNumber(name);// 页号
            if (pageType > 0 && pageType <= 9) {
                int c = info.pageInfo.get(pageType);
                info.pageInfo.put(pageType, ++c);

                int minPageNum = minPages.get(pageType);
                if (minPageNum > pageNum)
                    minPages.put(pageType, pageNum);
                else if (minPageNum == 0)
                    minPages.put(pageType, pageNum);

                int maxPageNum = maxPages.get(pageType);
                if (maxPageNum < pageNum)
                    maxPages.put(pageType, pageNum);
            }
        }

        info.startPage = minPages.get(6);
        info.endPage = maxPages.get(6);
        book.pagingPdgInfo = info;

        book.startPage = book.pagingPdgInfo.startPage;// 当前图书正文起始页
        book.totalPage = book.pagingPdgInfo.endPage - book.pagingPdgInfo.startPage + 1;// 当前图书正文总页数
        return true;
    }

    private boolean loadInfoRule() {
        book.infoRuleFile = new File(book.bookPath, "InfoRule.dat");
        if (book.pagingPdgInfo == null)
            book.pagingPdgInfo = new PagingPDGInfo();
        if (book.infoRuleFile.exists()) {
            int[] infos = pdzParser.getPdgPageInfo(book.infoRuleFile.getAbsolutePath());
            int infolen = infos.length;
            for (int i = 1; i < infolen; ++i)
                book.pagingPdgInfo.pageInfo.put(i, infos[i]);

            // 设置总页数
            book.totalPage = book.pagingPdgInfo.pageInfo.get(6);
        }

        return true;
    }

    /**
     * pdg用户绑定
     */
    private LoadResult bindPdgUser() {
        String pageFileName = PageFileNames.formatPageFileName(6, book.pagingPdgInfo.startPage, 0);
        String pageFile = book.bookPath + File.separator + pageFileName;
        // 图书绑定信息
        String bindingInfo = pdgParser.getBindingInfo(pageFile);
        if (!TextUtils.isEmpty(bindingInfo)) {
            // 图书绑定用户信息分析
            // -1:错误
            // 0:需要登录
            // 1:已绑定
            int result = parseBinding(bindingInfo);
            if (result == 0) // 未登录
                return LoadResult.of(LoadResult.STATUS_CODE_2);
            else if (result == 1) {
                // 图书绑定信息
                String userBindingInfo = UserCache.getBindingInfo(bindingInfo, book.uniqueId);
                // 获取绑定信息
                String userName = UserCache.getLoginName(bindingInfo, book.uniqueId);

                pdgParser.setBindingInfo(userBindingInfo);
                pdgParser.setDid(book.uniqueId);
                pdgParser.setUserName(userName);
                return LoadResult.ok();
            }

            return LoadResult.failure("用户绑定失败");
        } else
            return LoadResult.ok();
    }

    /**
     * 通过InfoRule.dat中的正文首页文件获取用户绑定信息
     */
    private LoadResult bindInfoRuleUser() {
        book.infoRuleFile = new File(book.bookPath, "InfoRule.dat");
        String pdffilename = pdzParser.getPdgFileName(book.infoRuleFile.getAbsolutePath(), 6, 1);
        String pageFile = book.bookPath + File.separator + pdffilename;

        // 图书绑定信息
        String bindingInfo = pdgParser.getBindingInfo(pageFile);

        book.username = bindingInfo;

        if (!TextUtils.isEmpty(bindingInfo)) {
            // 图书绑定用户信息分析
            // -1:错误
            // 0:需要登录
            // 1:已绑定
            int result = parseBinding(bindingInfo);
            if (result == 0)// 未登录
                return LoadResult.of(LoadResult.STATUS_CODE_2);
            else if (result == 1) {
                // 图书绑定信息
                String userBindingInfo = UserCache.getBindingInfo(bindingInfo, book.uniqueId);
                // 获取绑定信息
                String userName = UserCache.getLoginName(bindingInfo, book.uniqueId);

                pdzParser.setBindingInfo(userBindingInfo);
                pdzParser.setDid(book.uniqueId);
                pdzParser.setUserName(userName);
                return LoadResult.ok();
            }

            return LoadResult.failure("用户绑定失败");
        } else {
            return LoadResult.ok();
        }
    }

    /**
     * <b>图书用户绑定信息解析</b>
     * <p/>
     * 返回值: -1:错误,0:需要登录,1:已绑定
     *
     * @param bindingXml 绑定信息
     */
    private int parseBinding(String bindingXml) {
        if (TextUtils.isEmpty(bindingXml))
            return -1;

        String bindInfo = UserCache.getLibInfo(bindingXml, book.uniqueId);
        if (bindInfo == null) { // 未登录
            return 0;
        } else {

            // 图书绑定信息保存
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                LibraryXmlHandler handler = new LibraryXmlHandler();

                xr.setContentHandler(handler);
                xr.parse(new InputSource(new ByteArrayInputStream(bindInfo.getBytes())));

                ArrayList<IndexRange> indexRanges = handler.items;
                int size = indexRanges.size();
                int[] idArray = new int[size];
                int[] indexArray = new int[size];
                for (int i = 0; i < size; i++) {
                    IndexRange userBindInfo = indexRanges.get(i);
                    idArray[i] = userBindInfo.start;
                    indexArray[i] = userBindInfo.end;
                }
                book.libIds = idArray;
                book.libBindingNums = indexArray;
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    @Override
    protected boolean loadMeta() {
        return true;
    }

    @Override
    protected boolean loadCert() {
        return true;
    }
}

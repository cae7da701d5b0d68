/*
 * Loads book pages through one of two back ends, chosen by the constructor. A PDG parser returns
 * encoded image bytes for each page. A PDZ parser unpacks each page into a cached PDF file that is
 * rendered through MuPDF. loadPageNotes wraps the load in a BaseLoader task and publishes success
 * or an error for the requested page as LiveData; loadPage takes the PDG path when pdgParser is
 * set and the PDZ path otherwise. The PDZ path holds a lock across StartPdf and rendering, and
 * opens a fresh MuPDFCore for each page. sync ends whichever parser session is open.
 */
package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.page.BaseLoader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.RenderedPage;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.PageFileNames;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;

@NBSInstrumented
public class PdgPageLoader extends BaseLoader implements NoteSource {
    public static final String TAG = "PagePdgPageLoader";
    /**
     * Each constructor sets only one of these two parsers; loadPage branches on whether pdgParser
     * is null.
     */
    PdgParserEx pdgParser;
    private pdzParser pdzParser;

    /**
     * Serialises the StartPdf and render sequence in loadPdfPage across calls on this loader.
     */
    private Object lock = new Object();

    public PdgPageLoader(PdgParserEx pdgParser) {
        this.pdgParser = pdgParser;
    }

    public PdgPageLoader(pdzParser pdzParser) {
        this.pdzParser = pdzParser;
    }


    @Override
    public void setViewSize(int width, int height) {
        // Zero sides are ignored, so the earlier parser output size stays in effect.
        if (width == 0 || height == 0) {
            return;
        }
        if (this.pdgParser != null) {
            // 竖屏时，采用页面自适应缩放，保证全页显示
            // 横版采用宽度满屏
            this.pdgParser.setZoomType(width < height ? 2 : 1);
            this.pdgParser.setOutputWidth(width);
            this.pdgParser.setOutputHeight(height);
        }
    }

    @Override
    public LiveData<Result2<BookPageInfo>> loadPageNotes(BookPageInfo info, Book book) {
        // A null info, or a task that is already running, returns null instead of LiveData.
        if (info == null || isBusy()) {
            return null;
        }
        final MutableLiveData<Result2<BookPageInfo>> data = new MutableLiveData<>();
        execute(new Task<BookPageInfo>() {
            @Override
            public BookPageInfo runInBackground() throws Exception {
                return loadPage();
            }

            @Override
            public void onResult(BookPageInfo result) {
                deliverPage(result);
            }

            public BookPageInfo loadPage() throws Exception {
                BookPageInfo pageInfo;
                if (pdgParser == null) {
                    pageInfo = loadPdfPage(info, book);
                } else {
                    // 加载PDG图片
                    pageInfo = parsePdgPage(info, book);
                }
                return pageInfo;
            }

            public void deliverPage(BookPageInfo pageInfo) {
                if (pageInfo == null) {
                    // setValue must run on the main thread, so the callbacks run there; result and
                    // failure both end in finishTask.
                    data.setValue(Result2.error(info));
                } else {
                    data.setValue(Result2.success(pageInfo));
                }
                finishTask();
            }

            @Override
            public void onFailure(Throwable e) {
                data.setValue(Result2.error(info));
                finishTask();
            }
        });
        return data;
    }

    @Override
    public void sync() {
        // Ending the PDZ session also clears pdgParser, so any later load on this loader takes the
        // PDZ path.
        if (pdzParser != null) {
            pdzParser.EndPdf();
            pdgParser = null;
        }
        if (pdgParser != null) {
            pdgParser.Clear();
            pdgParser = null;
        }
    }

    /**
     * 解析PDG文件
     */
    final BookPageInfo parsePdgPage(BookPageInfo info, Book book) {
        BookPageInfo pageInfo = null;
        // The file name is built from the page type and number with a trailing 0 argument, then
        // joined to the book directory.
        String pdgFileName = PageFileNames.formatPageFileName(info.getPageType(), info.getPageNo(), 0);
        final String pdgfullPath = book.bookPath + "/" + pdgFileName;
        final Bitmap bm;
        int[] bindingNumbers = {0};
        int[] optype = {0};
        byte[] buffer;
        // Binding type 1 passes the book's library ids and binding numbers; any other type passes
        // one-element zero arrays.
        if (book.bindingType == 1) {
            buffer = pdgParser.parsePdg1Buffer(pdgfullPath, info.getPageType(), info.getPageNo(), book.libIds, book.libBindingNums);
        } else {
            buffer = pdgParser.parsePdg1Buffer(pdgfullPath, info.getPageType(), info.getPageNo(), bindingNumbers, optype);
        }
        // Decoded as RGB_565; an empty or undecodable buffer gives null, and the task then posts
        // an error.
        bm = decodeBitmap(buffer);
        if (bm != null) {
            pageInfo = new BookPageInfo();
            pageInfo.setPageNo(info.getPageNo());
            pageInfo.setPageType(info.getPageType());
            pageInfo.setBitmap(bm);
        }
        System.gc();
        return pageInfo;
    }

    final BookPageInfo loadPdfPage(BookPageInfo info, Book book) {
        int[] bindingNumbers = {0};
        int[] optype = {0};
        // The name comes from the book's rule file, page type and number. StartPdf below opens
        // that path with empty second and third arguments and the cache directory where the page
        // PDFs are written.
        String pdgFileName = pdzParser.getPdgFileName(book.infoRuleFile.getAbsolutePath(), info.getPageType(), info.getPageNo());
        final String pdgfullPath = book.bookPath + "/" + pdgFileName;
        // The whole start, render and wrap sequence holds lock, so a second call on this loader
        // waits rather than restarting the parser in the middle of a render.
        synchronized (lock) {
            if (book.bindingType == 1) {
                pdzParser.StartPdf(pdgfullPath, "", "", book.libIds, book.libBindingNums, book.pdfCachePath);
            } else {
                pdzParser.StartPdf(pdgfullPath, "", "", bindingNumbers, optype, book.pdfCachePath);
            }
            RenderedPage renderedPage = renderPdfPage(info, book);
            // A null page, or a page without a bitmap (zero size or a failed render), yields null,
            // which is posted as an error.
            if (renderedPage != null) {
                Bitmap bitmap = renderedPage.getBitmap();
                if (bitmap != null) {
                    BookPageInfo pageInfo = new BookPageInfo();
                    pageInfo.setPageNo(info.getPageNo());
                    pageInfo.setPageType(info.getPageType());
                    pageInfo.setBitmap(bitmap);
                    return pageInfo;
                }
            }
            return null;
        }
    }

    private RenderedPage renderPdfPage(BookPageInfo info, Book book) {
        // Page number and type must both be positive; any other value returns null before the
        // parser is touched.
        if (info.pageNo <= 0 || info.pageType <= 0) {
            return null;
        }
        final RenderedPage page = new RenderedPage();
        int numberInFile = pdzParser.getNumberInFile(info.pageType, info.pageNo);
        String fileName = pdzParser.getInFileName(info.pageType, info.pageNo);
        // Converts the parser's number in the file to MuPDF's zero-based index, so number 3
        // becomes record 2.
        int record = numberInFile - 1;
        MuPDFCore core = null;
        try {
            String filePath = book.pdfCachePath + "/" + fileName + ".pdf";
            File pdfleFile = new File(filePath);
            // The cached PDF is created on demand by preparePage; the first try uses whatever auth
            // is already set on the parser.
            if (!pdfleFile.exists()) {
                pdzParser.preparePage(info.pageType, info.pageNo);
            }
            // If the file is still missing, a fixed auth code is set and preparation is retried.
            // If that also fails and the book has a key, the book key is set for later calls, with
            // no further retry here.
            if (!pdfleFile.exists()) {
                String authCode = "#$FVU&T)(*&^$#";
                pdzParser.SetBookAuth(authCode);
                pdzParser.preparePage(info.pageType, info.pageNo);
                if (!pdfleFile.exists() && book.bookKey != null) {
                    pdzParser.SetBookAuth(book.bookKey);
                }
            }
            core = new MuPDFCore(filePath);
            MuPDFCore.setFontFilePath(book.fontFilePath);
            core.countPages();
            int viewWidth = BookInfo.getInstance().getWidth();
            int viewHeight = BookInfo.getInstance().getHeight();
            gen:
            {
                // maxSize is double the view size on each side, for example 2160x3840 for a
                // 1080x1920 view.
                page.maxSize = new PointF(viewWidth * 2, viewHeight * 2);
                PointF size = core.getPageSize(record);
                int outWidth = (int) MuPDFCore.getOutputWidth();
                int outHeight = (int) MuPDFCore.getOutputHeight();
                // 横版采用宽度满屏
                float zoomScale;
                // Orientation comes from the BookInfo view size, but the scale uses MuPDFCore's
                // static output size. Unlike PdfPageLoader, landscape fills the whole output width
                // with no margin.
                if (viewWidth > viewHeight) {
                    zoomScale = outWidth / size.x;
                } else {
                    // 竖屏时，采用页面自适应缩放，保证全页显示
                    zoomScale = Math.min(outWidth / size.x, outHeight / size.y);
                }
                // Portrait example: output 1080x1920 and a 600x800 page give min(1.8, 2.4) = 1.8,
                // so the bitmap is 1080x1440.
                Point pageSize = new Point((int) (size.x * zoomScale), (int) (size.y * zoomScale));
                if (pageSize.x <= 0 || pageSize.y <= 0) {
                    // Leaves the block without setting a bitmap, so loadPdfPage sees a null bitmap
                    // and returns null.
                    break gen;
                }
                int w = pageSize.x;
                int h = pageSize.y;
                final Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                core.drawPage(record, bm, pageSize.x, pageSize.y, 0, 0, pageSize.x, pageSize.y);
                page.setBitmap(bm);
            }
            // Each call opens its own MuPDFCore on the cached file and releases it here. If an
            // exception is thrown earlier, it is released after the catch blocks.
            core.onDestroy();
            return page;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught error; core is still null if the MuPDFCore constructor
        // itself threw.
        if (core != null) {
            core.onDestroy();
        }
        return null;
    }

    /**
     * 解码Bitmap
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        // Catches Throwable, OutOfMemoryError included, logging it and returning null instead of
        // throwing.
        Bitmap bitmap = null;
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            System.gc();
            // 解析配置
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false;
            option.inDither = false;
            option.inPurgeable = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, option);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return bitmap;
    }

    /**
     * 压缩bitmap的数据
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            System.gc();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            bitmap.recycle();
            bytes = os.toByteArray();
            os.close();
            System.gc();
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return bytes;
    }
}

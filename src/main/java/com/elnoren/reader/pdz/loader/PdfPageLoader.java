/*
 * Renders single PDF pages through MuPDF into bitmaps and hands each one to observers as a
 * LiveData result. The constructor and setViewSize push the view size into MuPDFCore's static
 * output width and height, and loadPageNotes reads them later to pick a zoom scale. Each load runs
 * as a BaseLoader task. The background step renders the page, compresses it to PNG and decodes it
 * again, then the result step posts success or error and calls finishTask. sync destroys the core,
 * and the next load reopens it from the book path.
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
import com.elnoren.reader.pdz.bean.Result2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;

@NBSInstrumented
public class PdfPageLoader extends BaseLoader implements NoteSource {
    private static final String TAG = "PdfPageLoader";

    /**
     * Null after sync(); loadPage reopens it from the book path on demand, so the loader can still
     * load pages after being synced.
     */
    MuPDFCore muPdfCore;

    public PdfPageLoader(MuPDFCore core) {
        this.muPdfCore = core;
        // Uses the shared BookInfo view size; if either side is zero, setViewSize ignores it and
        // the earlier output size stays in effect.
        setViewSize(BookInfo.getInstance().getWidth(), BookInfo.getInstance().getHeight());
    }

    public MuPDFCore getMuPdfCore() {
        return muPdfCore;
    }

    @Override
    public void setViewSize(int width, int height) {
        // A zero side is dropped so the output size already in effect is kept.
        if (width == 0 || height == 0) {
            return;
        }
        // These setters are static, so the size is shared by every MuPDFCore in the process,
        // including the cores PdgPageLoader opens for its cached pages.
        MuPDFCore.setOutputWidth(width);
        MuPDFCore.setOutputHeight(height);
    }

    @Override
    public LiveData<Result2<BookPageInfo>> loadPageNotes(BookPageInfo info, Book book) {
        // While a task is running the call returns null instead of LiveData, so callers must check
        // for null.
        if (isBusy()){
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
                BookPageInfo pageInfo = null;
                if (muPdfCore == null) {
                    muPdfCore = new MuPDFCore(book.getBookPath());
                }
                // 横版采用宽度满屏
                PointF size = muPdfCore.getPageSize(info.getPageNo() - 1);
                float zoomScale;
                if (MuPDFCore.getOutputWidth() > MuPDFCore.getOutputHeight()) {
                    // Landscape fits the width, less 50 pixels. Example: output 1920x1080 and a
                    // 600x800 page give (1920-50)/600 ≈ 3.117, so the bitmap is 1870x2493, taller
                    // than the screen.
                    zoomScale = (MuPDFCore.getOutputWidth() - 50) / (size.x);
                } else {
                    // 竖屏时，采用页面自适应缩放，保证全页显示
                    zoomScale = Math.min(MuPDFCore.getOutputWidth() / size.x, MuPDFCore.getOutputHeight() / size.y);
                }
                // Portrait example: output 1080x1920 and a 600x800 page give min(1.8, 2.4) = 1.8,
                // so the page is 1080x1440; the int casts truncate any fraction.
                Point pageSize = new Point((int) (size.x * zoomScale), (int) (size.y * zoomScale));
                // A page scaled to zero size returns null, which deliverPage posts as an error.
                if (pageSize.x <= 0 || pageSize.y <= 0) {
                    return null;
                }
                int w = pageSize.x;
                int h = pageSize.y;
                System.gc();
                final Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                muPdfCore.drawPage(info.getPageNo() - 1, bm, pageSize.x, pageSize.y, 0, 0, pageSize.x, pageSize.y);
                // The rendered page makes a round trip through lossless PNG. compressBitmap
                // recycles bm itself once compression succeeds, so the check below recycles only
                // when compression threw before reaching that point.
                byte[] bitmapBytes = compressBitmap(bm);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                // Null or empty bytes leave pageInfo null, which deliverPage reports as an error
                // for the requested page.
                if (bitmapBytes != null && bitmapBytes.length > 0) {
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = false;
                    newOpts.inDither = false;
                    newOpts.inPurgeable = true;
                    newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Decodes the PNG bytes into a new ARGB_8888 bitmap through the
                    // instrumentation wrapper for BitmapFactory.decodeByteArray.
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, newOpts);
                    pageInfo = new BookPageInfo();
                    pageInfo.setPageNo(info.getPageNo());
                    pageInfo.setPageType(info.getPageType());
                    pageInfo.setBitmap(bitmap);
                }
                return pageInfo;
            }

            public void deliverPage(BookPageInfo pageInfo) {
                if (pageInfo == null) {
                    // LiveData.setValue is allowed only on the main thread, so the result and
                    // failure callbacks must run there; both paths end in finishTask.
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
        // Releases the native document; a later load reopens it because muPdfCore is set to null.
        if (muPdfCore != null) {
            muPdfCore.onDestroy();
            muPdfCore = null;
        }
    }
    /**
     * 解码Bitmap
     */
    private Bitmap decodeBitmap(byte[] bytes) {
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
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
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

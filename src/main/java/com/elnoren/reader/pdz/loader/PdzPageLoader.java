/*
 * Decodes pages of a PDZ book through a PDG parser that returns each page as encoded image bytes,
 * and publishes them as LiveData results. The constructor and setViewSize pass the view size and a
 * zoom type to the parser before any load. loadPageNotes runs the parsing and decoding as a
 * BaseLoader task and posts success or an error for the requested page, ending both paths with
 * finishTask. sync clears the parser and drops the reference.
 */
package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.elnoren.reader.pdz.page.BaseLoader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.FileSizeFormatter;
import com.elnoren.reader.pdz.cache.LogUtils2;
import com.elnoren.util.PdgParserEx;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class PdzPageLoader extends BaseLoader implements NoteSource {
    private static final String TAG = "PDZBookReaderTag";
    PdgParserEx pdgParser;

    public PdzPageLoader(PdgParserEx pdgParser) {
        this.pdgParser = pdgParser;
        // Calls setViewSize with the shared BookInfo size, which dereferences pdgParser, so the
        // parser passed in must be non-null.
        setViewSize(BookInfo.getInstance().getWidth(), BookInfo.getInstance().getHeight());
    }

    @Override
    public void setViewSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        // Zoom type is 2 for portrait (width < height) and 1 for landscape or square.
        this.pdgParser.setZoomType(width < height ? 2 : 1);
        this.pdgParser.setOutputWidth(width);
        this.pdgParser.setOutputHeight(height);
    }

    @Override
    public LiveData<Result2<BookPageInfo>> loadPageNotes(BookPageInfo info, Book book) {
        final MediatorLiveData<Result2<BookPageInfo>> data= new MediatorLiveData<>();
        // Returns null while a task runs; the LiveData built above is then discarded.
        if (isBusy()){
            return null;
        }
        execute(new Task<BookPageInfo>() {
            @Override
            public BookPageInfo runInBackground() throws Exception {
                return loadPage();
            }

            @Override
            public void onResult(BookPageInfo result) {
                deliverPage(result);
            }

            public BookPageInfo loadPage(){
                int reqPage = info.getPageNo();
                // currentThreadTimeMillis counts this thread's CPU time, not wall time, so the
                // logged duration leaves out time spent blocked.
                long begin = SystemClock.currentThreadTimeMillis();
                // The first attempt uses the book's own key. A null buffer triggers one retry with
                // a fixed auth code, and a second null makes the page an error.
                byte[] resultBuffer = pdgParser.parsePdzBuffer(book.getBookPath(), book.getBookKey(), info.getPageType(), reqPage, 0, 0);
                if (resultBuffer == null) {
                    resultBuffer = pdgParser.parsePdzBuffer(book.getBookPath(), "#$FVU&T)(*&^$#", info.getPageType(), reqPage, 0, 0);
                }
                if (resultBuffer == null)
                    return null;
                long end = SystemClock.currentThreadTimeMillis();
                Log.i("PDZBookReaderTag", String.format("load onSuccess type:%d page:%d time:%d", info.getPageType(), info.getPageNo(), (end - begin)));
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                option.inDither = false;
                option.inPurgeable = true;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                // Decoded as RGB_565; the log below reads the width and height from the decoded
                // bitmap.
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(resultBuffer, 0, resultBuffer.length, option);
                Log.i(TAG, String.format("load page size:%s w:%d h:%d ", FileSizeFormatter.formatSize(resultBuffer.length), bitmap.getWidth(), bitmap.getHeight()));
                BookPageInfo pageInfo = new BookPageInfo();
                pageInfo.setPageNo(info.getPageNo());
                pageInfo.setPageType(info.getPageType());
                pageInfo.setBitmap(bitmap);
                return pageInfo;
            }

            public void deliverPage(BookPageInfo pageInfo) {
                if (pageInfo ==null){
                    data.setValue(Result2.error(info));
                }else {
                    data.setValue(Result2.success(pageInfo));
                }
                finishTask();
            }

            @Override
            public void onFailure(Throwable e) {
                // Logs only the exception message, then posts an error for the requested page.
                LogUtils2.error("PDZBookReaderTag", e.getMessage());
                data.setValue(Result2.error(info));
                finishTask();
            }
        });
        return data;
    }



    @Override
    public void sync() {
        // Releases the parser's state and drops the reference.
        if (pdgParser != null) {
            pdgParser.Clear();
            pdgParser = null;
        }
    }
}

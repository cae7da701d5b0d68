/*
 * Keeps the bookmarks of one book in a list sorted by page and sends saves and deletes to a
 * loader. loadMarks fills that list from stored data. addMark and removeMark change the list and
 * storage together, while deleteMark touches storage only. createMark builds a mark from the page
 * values the loader reports, for callers to add or look up with indexOfMark.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.loader.BookmarkLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookMarkViewModel extends AndroidViewModel {
    private BookmarkLoader markRepository;

    /**
     * Orders by width, then height, which createMark fills from page type and page number; for
     * example (2,10) against (2,3) returns 7, so the second sorts first.
     */
    private Comparator<BookMark> comparator = new Comparator<BookMark>() {
        @Override
        public int compare(BookMark o1, BookMark o2) {
            int n1;
            int n2;
            if (o1.getWidth() == o2.getWidth()) {
                n1 = o1.getHeight();
                n2 = o2.getHeight();
            } else {
                n1 = o1.getWidth();
                n2 = o2.getWidth();
            }
            return n1 - n2;
        }
    };
    private List<BookMark> marks = new ArrayList<>();

    public BookMarkViewModel(@NonNull Application application) {
        super(application);
        markRepository = new BookmarkLoader();

    }


    /**
     * 异步请求数据更新UI
     */
    public LiveData<List<BookMark>> loadMarks(Book book) {

        MediatorLiveData<List<BookMark>> liveData = new MediatorLiveData<>();
        LiveData<Result2> response = markRepository.loadNotes(book);
        liveData.addSource(response, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onMarksLoaded((Result2) o);
            }

            public void onMarksLoaded(@Nullable Result2 result) {
                // Only a result passing isBitmap is used; other results are dropped and the
                // returned data never emits for them. Loaded marks are appended to the shared
                // list, which is re-sorted, and that same list object is posted.
                if (result.isBitmap()) {
                    //更新数据
                    marks.addAll((List<BookMark>) result.getData());
                    Collections.sort(marks, comparator);
                    liveData.postValue(marks);

                }
            }
        });
        return liveData;
    }


    /**
     * 异步添加加标签,同时更新视图数据
     */
    public void addMark(BookMark mark) {
        // The save time is stored through setFileSize, in milliseconds.
        mark.setFileSize(System.currentTimeMillis());

        marks.add(mark);
        // Sorting on each add keeps positions in the order that removeMark indexes into.
        Collections.sort(marks, comparator);
        markRepository.insertNote(mark);

    }

    public void removeMark(int position) {
        // An out-of-range position is ignored and storage is not touched.
        if (position >= 0 && position < marks.size()) {
            BookMark mark = marks.get(position);
            markRepository.deleteNote(mark);
            marks.remove(position);
        }
    }

    public void deleteMark(BookMark mark) {
        markRepository.deleteNote(mark);
    }

    public BookMark createMark(Book book) {
        BookMark mark = new BookMark();
        Map<String, Object> map = markRepository.loadNoteCounts(book);
        mark.title = book.ssId;
        // Each key is optional, and a missing one leaves the field at its default. A present value
        // is unboxed, so it must be an Integer.
        if (map.containsKey("pageType")) {
            mark.width = (int) map.get("pageType");
        }
        if (map.containsKey("pageNo")) {
            mark.height = (int) map.get("pageNo");
        }
        return mark;
    }

    public List<BookMark> getMarks() {
        return marks;
    }

    public int indexOfMark(BookMark mark) {
        for (int i = 0; i < marks.size(); i++) {
            BookMark bookMark = marks.get(i);
            // A mark matches on title, width and height; the first match wins, and the result is
            // -1 when none matches.
            if (bookMark.title.equals(mark.title)) {
                if (bookMark.width == mark.width && bookMark.height == mark.height) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        marks.clear();
        marks = null;
        markRepository.release();
        markRepository = null;
    }
}

/*
 * Keeps a sorted per-page summary list of the notes in a book, plus the shapes of each loaded
 * page, and sends each change through a loader. Every async method wraps the loader's LiveData in
 * a new MediatorLiveData and updates local state in the observer before emitting, so callers see
 * the changed lists when the value arrives. Page shapes live in a BookPageInfo's noteList. addNote
 * and removeNote work on book.currentPage, and addNote makes a BookNote only for a page that has
 * none yet.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.LogUtils2;
import com.elnoren.reader.pdz.loader.BookNoteLoader;
import com.elnoren.reader.pdz.note.shapes.NoteShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookNoteViewModel extends AndroidViewModel {
    private final static String TAG = "BookNoteViewModel";

    private BookNoteLoader noteRepository;
    private List<BookNote> notes = new ArrayList<>();
    /**
     * Sorts ascending by page type, then page number, and never subtracts, so it returns only -1,
     * 0 or 1.
     */
    private Comparator<BookNote> noteComparator = new Comparator<BookNote>() {
        @Override
        public int compare(BookNote o1, BookNote o2) {
            int n1 = o1.getPageType();
            int n2 = o2.getPageType();
            if (n1 > n2) {
                return 1;
            }

            if (n1 < n2) {
                return -1;
            }

            // type相等，比较页面
            n1 = o1.getPageNo();
            n2 = o2.getPageNo();

            if (n1 > n2) {
                return 1;
            }

            if (n1 < n2) {
                return -1;
            }

            return 0;
        }
    };

    public BookNoteViewModel(@NonNull Application application) {
        super(application);

        noteRepository = new BookNoteLoader();

    }


    public LiveData<Result2> loadNotes(Book book) {
        MediatorLiveData<Result2> liveData = new MediatorLiveData<>();
        LiveData<Result2> hasNoteLiveData = noteRepository.loadBookNotes(book);
        liveData.addSource(hasNoteLiveData, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onNotesLoaded((Result2) o);
            }

            public void onNotesLoaded(@Nullable Result2 result) {
                // Successful entries are appended and sorted, and the emitted value is the
                // loader's result rather than the list. An error is only logged and emits nothing.
                if (result.isBitmap()) {
                    notes.addAll((List<BookNote>) result.getData());
                    Collections.sort(notes, noteComparator);
                    liveData.postValue(result);
                } else if (result.isError()) {
                    LogUtils2.debug(TAG, result.getMessage());
                }

            }
        });
        return liveData;

    }


    /**
     * 异步加载页面批注，已加载过的页面不再加载
     */
    public LiveData<Boolean> loadPageNotes(Result2<BookPageInfo> result, Book book) {
        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();

        if (result != null && result.getData() != null) {
            BookPageInfo pageInfo = result.getData();

            // A non-null noteList marks a page as loaded, even if it is empty. Such a call returns
            // data that never emits, and so does a null input or a null loader result.
            if (pageInfo.noteList != null) {
                return liveData;
            }
            LiveData<Result2> pageNotes = noteRepository.loadPageNotes(pageInfo, book);
            if (pageNotes != null) {
                liveData.addSource(pageNotes, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        onPageNotesLoaded((Result2) o);
                    }

                    public void onPageNotesLoaded(@Nullable Result2 result) {
                        if (result.isBitmap()) {
                            List<NoteShape> pageNotes = (List) result.getData();


                            // Storing the list here is what later calls check in order to skip
                            // reloading.
                            pageInfo.noteList = pageNotes;
                            // Emits true once shapes are attached and false on a loader error.
                            liveData.setValue(true);

                            LogUtils2.debug(TAG, "get page:+" + pageInfo.getPageNo() + "+ note " + pageNotes.size());
                        } else if (result.isError()) {
                            LogUtils2.debug(TAG, result.getMessage());
                            liveData.setValue(false);
                        }
                    }
                });
            }
        }

        return liveData;
    }


    /**
     * 异步添加批注
     */
    public LiveData<Boolean> addNote(Book book, NoteShape note) {

        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();

        LiveData<Boolean> result = noteRepository.addNote(book, note);
        liveData.addSource(result, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onAddResult((Boolean) o);
            }

            public void onAddResult(@Nullable Boolean aBoolean) {
                // A null or false result from the loader emits false and changes nothing locally.
                if (aBoolean != null && aBoolean) {

                    // The shape is attached to the book's current page, not to a page taken from
                    // the note itself.
                    BookPageInfo pageInfo = book.currentPage;
                    if (pageInfo == null) {
                        liveData.setValue(false);
                    } else {

                        if (null == pageInfo.noteList) {
                            pageInfo.noteList = new ArrayList<>();
                        }

                        pageInfo.noteList.add(note);

                        // A page already listed gets no second entry and emits false, so false
                        // here can also follow a shape that was saved and attached. True means a
                        // new BookNote was created and sorted into place.
                        int index = indexOfNote(pageInfo.getPageNo(), pageInfo.getPageType());
                        if (index == -1) {
                            BookNote bookNote = new BookNote();
                            bookNote.setPageNo(pageInfo.pageNo);
                            bookNote.setPageType(pageInfo.getPageType());
                            bookNote.setSsid(book.ssId);
                            bookNote.setTime(System.currentTimeMillis());
                            notes.add(bookNote);
                            Collections.sort(notes, noteComparator);
                            liveData.setValue(true);
                        } else {
                            liveData.setValue(false);
                        }
                    }
                } else {

                    liveData.setValue(false);
                }
            }
        });

        return liveData;

    }

    public LiveData<Boolean> removeNote(Book book, NoteShape note) {
        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();

        LiveData<Boolean> result = noteRepository.deleteNote(book, note);
        liveData.addSource(result, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onRemoveResult((Boolean) o);
            }

            public void onRemoveResult(@Nullable Boolean aBoolean) {
                // True is emitted only when the loader deleted, the current page held the shape
                // and no shapes are left on that page; the page's summary entry is then dropped.
                // Every other path emits false, including a successful delete that leaves shapes
                // on the page.
                if (aBoolean != null && aBoolean) {
                    BookPageInfo pageInfo = book.currentPage;
                    if (pageInfo == null) {
                        liveData.setValue(false);
                        return;
                    }

                    if (null != pageInfo.noteList) {
                        if (pageInfo.noteList.remove(note)) {
                            if (pageInfo.noteList.isEmpty()) {

                                int index = indexOfNote(pageInfo.getPageNo(), pageInfo.getPageType());
                                if (index >= 0 && index < notes.size()) {
                                    notes.remove(index);
                                }
                                liveData.setValue(true);
                                return;
                            }
                        }
                    }
                }

                liveData.setValue(false);
            }
        });
        return liveData;
    }

    /**
     * 异步删除页面所有批注，同时更新整本批注数据
     */
    public LiveData<Integer> deleteNote(Book book, BookNote bookNote) {
        MediatorLiveData<Integer> liveData = new MediatorLiveData<>();

        LiveData<Boolean> result = noteRepository.deletePageNotes(book, bookNote);
        // map turns the loader's Boolean into the index that was removed, so the list has already
        // changed when the observer emits.
        liveData.addSource(Transformations.map(result, new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean input) {
                return removeLocalNote(input);

            }

            public Integer removeLocalNote(Boolean input) {
                // Example: with entries (type 1, page 3) and (type 1, page 7), deleting page 7
                // removes index 1 and emits 1, so a caller can drop that row. A failed delete, or
                // a page with no entry, emits -1.
                if (input) {
                    int index = indexOfNote(bookNote.getPageNo(), bookNote.getPageType());
                    if (index >= 0) {
                        notes.remove(index);
                    }
                    return index;
                } else {
                    return -1;
                }
            }
        }), new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onIndexResult((Integer) o);
            }

            public void onIndexResult(@Nullable Integer index) {
                liveData.setValue(index);
            }
        });

        return liveData;
    }

    public void updateNote(Book book, NoteShape note) {
        // Only storage changes; neither the summary list nor any page list is touched.
        noteRepository.saveNote(book, note);
    }


    /**
     * Linear scan returning the first entry whose page number and type both match, or -1.
     */
    public int indexOfNote(int pageNo, int pageType) {
        for (int i = 0; i < notes.size(); i++) {
            BookNote bookNote = notes.get(i);
            if (bookNote.getPageNo() == pageNo && bookNote.getPageType() == pageType) {
                return i;
            }
        }
        return -1;
    }

    public List<BookNote> getNotes() {
        return notes;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        notes.clear();
        notes = null;
        noteRepository.release();
        noteRepository = null;
    }


}

/*
 * Robolectric tests of the reader features, each driving real activities through their views and
 * touch events against a local AppServer on which setUp creates one account; most tests start the
 * launcher and log that account in. Work done on background threads or in posted tasks is awaited
 * by polling loops that sleep 10 ms and idle the main looper, up to 500 rounds (about five
 * seconds), before asserting. Shared helpers build EPUB and PDF files, open the shelf, the EPUB
 * reader and the page-image reader, lay views out at 480 by 800 and turn pages by dragging.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.BookSyncDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderRepository;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.NoteRoutes;
import server.ReaderRoutes;

/** The reader part's jobs, from the bookshelf entry (BookShelf.launch) of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * One server per test, started fresh in setUp and stopped in tearDown, so routes and stored
     * data never carry over.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Every login in this class uses this account and password.
        server = AppServer.start();
        server.addAccount("reader1", "pass-1", "Reader One");
    }

    @After
    public void tearDown() {
        // Logging out clears the account singleton the app reads, so the next test does not start
        // with this one's account signed in.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    /** A book removed from the shelf while offline waits in tb_book_sync; the shelf, shown, hands it to the cloud. */
    @Test
    public void theShelfSendsAWaitingRemovalToTheCloud() throws Exception {
        // startLauncher and login are AppStartTest helpers; the launcher activity they return is
        // the context for every later step.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // A pending sync record for the user with source 1, key 12345678 and operate 0, which the
        // server later reports under "1/12345678".
        BookSync removal = new BookSync();
        removal.setUid("reader1");
        removal.setKey("12345678");
        removal.setSource(1);
        removal.setOperate(0);
        // Pushed before the shelf opens, so the record is already waiting in the sync table when
        // the shelf starts.
        BookSyncManager.getInstance().pushBookSync(main, Collections.singletonList(removal));

        BookShelf.launch(main);
        // BookShelf.launch only starts an intent; Robolectric records it, and the test builds the
        // shelf activity from it by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(BookShelf.class, opened).setup();
        BookSyncDao dao = new BookSyncDao(main);
        // Polls until the sync table holds nothing for reader1, meaning the shelf has sent and
        // deleted the record, and gives up after 500 rounds.
        for (int i = 0; i < 500 && !dao.querySyncsByUid("reader1").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, Map<String, String>> changes = ReaderRoutes.of(server).shelfChangesOf("reader1");
        // The server keys shelf changes by source and key joined with a slash; the operate value
        // must arrive unchanged as "0".
        assertEquals("0", changes.get("1/12345678").get("operate"));
        // Asserted again after the loop, so a timeout fails here instead of passing silently.
        assertTrue(dao.querySyncsByUid("reader1").isEmpty());
    }

    /** An EPUB read from the shelf to its third page: the shelf, shown again, gives the share of the book's pages read. */
    @Test
    public void theShelfShowsTheReadingProgressOfAnEpubBook() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "87654321";
        book.title = "An EPUB book";
        // prepareEpub fills in the book's path, type and completed flag and stores a reading
        // preference; the book is then inserted so the shelf lists it.
        prepareEpub(main, book);
        new BookShelfDao(main).insert(book);

        ViewGroup grid = openShelf(main);
        BookView view = null;
        // The grid fills in asynchronously; the assignment inside the condition leaves view
        // holding the match once it is found.
        for (int i = 0; i < 500 && (view = shownBook(grid, book.ssid)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clicking the book's layout opens the reader through an intent, which the next line
        // builds into an EpubActivity.
        view.findViewById(R.id.bookViewLayout).performClick();
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        BookPageView pageView = openedPage(reader);
        com.elnoren.reader.epub.ReaderContext state = android.arch.lifecycle.ViewModelProviders.of(reader)
                .get(com.elnoren.reader.epub.EpubViewModel.class).getReaderState();
        // Waits until the reader state reports the book paginated, since the page index and total
        // below come from that state.
        for (int i = 0; i < 500 && !state.isPaginated(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two turns from the first page land on the third, so read must be 3 and the book must
        // have more pages.
        for (int turn = 0; turn < 2; turn++) { // the first three pages read
            turnPage(pageView);
        }
        // Page index of the shown page and the page total of the whole book, both from the reader
        // state.
        int read = state.getPageIndex(pageView.getEpubPage()), total = state.getTotalPageCount();
        // Both checks in one assertion: exactly page 3, and not the last page, so the percentage
        // below stays under 100.
        assertTrue(read == 3 && total > read);
        com.elnoren.reader.ReaderRepository records = com.elnoren.reader.ReaderRepository.getInstance(reader.getApplication());
        // The record is looked up by the reader callback's user id and the book id held in the
        // reader state.
        String userId = com.elnoren.reader.CReader.get().getCallback().getUserId(), bookId = state.getBook().getId();
        for (int i = 0; i < 500; i++) { // the last page's record is written in the background
            com.elnoren.reader.db.ReadingRecord record = records.getReadingRecord(userId, bookId);
            // Stops once the stored record names page 3 of the same total; a record from an
            // earlier page would give the shelf a smaller share.
            if (record != null && record.getPageNumber() == read && record.getPageCount() == total) break;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A second shelf activity is built; the grid from the first is not reused.
        grid = openShelf(main);
        // The percentage is rounded up: with 40 pages, 3 × 100 / 40 is 7.5, so the expected label
        // ends in 8%.
        String expected = "已读" + (int) Math.ceil(read * 100f / total) + "%", shown = null;
        for (int i = 0; i < 500 && !expected.equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            view = shownBook(grid, book.ssid);
            shown = view == null ? null : ((TextView) view.findViewById(R.id.book_read_progress)).getText().toString();
        }
        assertEquals(expected, shown);
    }

    /** A downloaded EPUB book tapped on the shelf opens in the EPUB reader with that book's file. */
    @Test
    public void aTappedEpubBookOpensInTheEpubReader() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "11223344";
        // Type 5 with completed 1 matches the downloaded EPUB books that prepareEpub builds for
        // the other tests.
        book.bookType = 5;
        book.title = "A downloaded EPUB book";
        book.completed = 1;
        // An empty temporary file is enough, because the test checks only the started intent and
        // builds no reader activity from it.
        book.bookPath = File.createTempFile("shelf", ".epub").getAbsolutePath();
        new BookShelfDao(main).insert(book);

        ViewGroup grid = openShelf(main);
        BookView view = null;
        for (int i = 0; i < 500 && (view = shownBook(grid, book.ssid)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.findViewById(R.id.bookViewLayout).performClick();
        // The tap only records the reader intent; no reader activity is built here.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), reader.getComponent().getClassName());
        // The CBook parcelled into the intent must carry the shelf book's file path, and its ssid
        // as id.
        CBook opened = reader.getParcelableExtra(CReader.ARGS_CBOOK);
        assertEquals(book.bookPath, opened.getPath());
        assertEquals(book.ssid, opened.getId());
    }

    /** A book file on the phone's storage, found by the shelf's local import (the "+" key, tapped where it is drawn, and
     *  its menu) and ticked, is put on the shelf. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLocalBookFileImportedFromTheShelfMenuIsShelved() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Placed in a books folder on the emulated external storage, for the local import to find;
        // its content is plain text, not a real EPUB.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "books/Imported.epub");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "an imported book".getBytes("UTF-8"));
        ViewGroup grid = openShelf(main);
        // Drawing the screen once runs measure and layout natively, which tapWhereDrawn needs to
        // find where the add key is.
        com.elnoren.mobile.AppStartTest.saveScreen((android.app.Activity) grid.getContext(), new File("target/shelf.png")); // laid out as drawn
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(grid.getRootView().findViewById(R.id.ivAddBook));
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Menu item 1 is the local import; item 0 opens the Wi-Fi import in another test.
        menu.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.bookshelf.imports.ImportLocalBooksActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity importer = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.bookshelf.imports.ImportLocalBooksActivity.class, opened).setup().get();
        android.widget.ListView list = null;
        // The list may be absent or empty at first, so each round searches the view tree again
        // until the list has items.
        for (int i = 0; i < 500 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            list = findList((ViewGroup) importer.findViewById(android.R.id.content));
        }
        // Ticks only the row named Imported.epub and unticks every other, so no other scanned file
        // is imported.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, "Imported.epub".equals(list.getItemAtPosition(i)));
        }
        ((ViewGroup) list.getParent()).getChildAt(2).performClick();
        // Waits for the importer to call finish, up to 500 rounds.
        for (int i = 0; i < 500 && !importer.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shelved = null;
        // Scans every shelf book and keeps the last one whose path equals the file's; the expected
        // title drops the .epub suffix and the type is 5.
        for (Book book : new BookShelfDao(main).getAllshelfbooks()) {
            shelved = file.getAbsolutePath().equals(book.bookPath) ? book.title + "/" + book.bookType : shelved;
        }
        assertEquals("Imported/5", shelved);
    }

    /** A book a computer's browser sends to the address the shelf's Wi-Fi import (the "+" menu) shows is put on the shelf. */
    @Test
    public void aBookSentOverWifiFromAComputerIsShelved() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Grants storage permission and reports a connected Wi-Fi network through Robolectric's
        // shadows before the Wi-Fi page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        ViewGroup grid = openShelf(main);
        // A plain click is enough here; unlike the local import test, nothing needs the drawn
        // layout.
        grid.getRootView().findViewById(R.id.ivAddBook).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.bookshelf.wifi.WifiSendActivity.class.getName(), opened.getComponent().getClassName());
        android.app.Activity sender = Robolectric.buildActivity(com.elnoren.bookshelf.wifi.WifiSendActivity.class, opened).setup().get();
        String address = "";
        for (int i = 0; i < 500 && !address.startsWith("http://"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            address = ((TextView) sender.findViewById(R.id.tv_severAddress)).getText().toString();
        }
        // The Wi-Fi drops and comes back while the page is open: the page serves again.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // First no active network, then the saved Wi-Fi again, each announced by a connectivity
        // broadcast and followed by idling the main looper so receivers run.
        for (android.net.NetworkInfo network : new android.net.NetworkInfo[]{null, wifi}) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        address = "";
        for (int i = 0; i < 500 && !address.startsWith("http://"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            address = ((TextView) sender.findViewById(R.id.tv_severAddress)).getText().toString();
        }
        assertTrue(address, address.startsWith("http://"));
        // A hand-written multipart body with boundary form1: one file part named file, filename
        // Sent.epub, content "a sent book".
        String form = "--form1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Sent.epub\"\r\n\r\na sent book\r\n--form1--\r\n";
        // Connects to the loopback address at the port after the last colon of the shown address,
        // bypassing any proxy, and posts to /upload.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + address.substring(address.lastIndexOf(':') + 1) + "/upload").openConnection(java.net.Proxy.NO_PROXY);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=form1");
        post.getOutputStream().write(form.getBytes("UTF-8"));
        // getResponseCode sends what was written and waits for the answer; 200 means the upload
        // was accepted.
        assertEquals(200, post.getResponseCode());
        String shelved = null;
        for (Book book : new BookShelfDao(main).getAllshelfbooks()) {
            shelved = "Sent".equals(book.title) ? book.bookType + ":" + new String(java.nio.file.Files.readAllBytes(new File(book.bookPath).toPath()), "UTF-8") : shelved;
        }
        // Expects type 5 and the saved file's bytes equal to the uploaded text, so the file was
        // stored whole.
        assertEquals("5:a sent book", shelved);
    }

    /** A page-image (PDZ) book the home page asks to read (JS CLIENT_READ_BOOK), its file at hand, opens in the page-image reader. */
    @Test
    public void aPdzBookTheHomePageReadsOpensInThePageImageReader() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Named after the unique ID in the JSON below with a .pdz extension, in the app's external
        // cache directory.
        File file = new File(main.getExternalCacheDir(), "88990011.pdz");
        java.nio.file.Files.write(file.toPath(), "a page-image book".getBytes("UTF-8"));
        // The request names type pdz and the same unique ID as the file written above.
        Intent reader = readFromHomePage(main, "{\"type\":\"pdz\",\"uniqueID\":\"88990011\",\"remoteUrl\":\"http://books.example/88990011.pdz\",\"bookName\":\"A web book\"}");
        assertEquals(com.elnoren.reader.pdz.PdgActivity.class.getName(), reader.getComponent().getClassName());
        CBook opened = reader.getParcelableExtra(CReader.ARGS_CBOOK);
        // Path and id are joined so both are checked at once: the path is the cache file's and the
        // id is the unique ID.
        assertEquals(file.getAbsolutePath() + "/88990011", opened.getPath() + "/" + opened.getId());
    }

    /**
     * An EPUB of one-page chapters the home page asks to read (JS CLIENT_READ_BOOK) shows its first page drawn, its text
     * in the text's colour; dragged on, the page turns into the next chapter.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anEpubBookTheHomePageReadsShowsItsFirstPageAndTurnsIntoTheNextChapter() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Three paragraphs per chapter keep each chapter to one page, so a single turn crosses
        // into the second chapter.
        java.nio.file.Files.copy(epub(3, "第一章", "第二章").toPath(), new File(main.getExternalCacheDir(), "99001166.epub").toPath());
        Intent opened = readFromHomePage(main, "{\"type\":\"epub\",\"uniqueID\":\"99001166\",\"remoteUrl\":\"http://books.example/99001166.epub\",\"bookName\":\"A web EPUB\"}");
        // Built from the returned intent; openedPage then waits for its first page.
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, opened).setup().get();
        BookPageView pageView = openedPage(reader);
        com.elnoren.mobile.AppStartTest.saveScreen(reader, new File("target/reader-first-page.png"));
        // textPixels counts pixels near the text colour, so a positive count means text was drawn,
        // not only the background.
        assertTrue(textPixels(reader, pageView) > 0);
        turnPage(pageView);
        // Chapter index 1 is the second chapter, and page index 1 its first page, as the reader
        // numbers pages from 1.
        assertEquals("1/1", pageView.getEpubPage().getChapter().getIndex() + "/" + pageView.getEpubPage().getIndex());
    }

    /** The home page asks to read a book (JS CLIENT_READ_BOOK): the reader the app then starts. */
    private static Intent readFromHomePage(FragmentActivity main, String book) throws Exception {
        // Sends CLIENT_READ_BOOK with the book JSON through WebAppJobsTest's home page helper; the
        // reader intent the app starts is returned.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main), "CLIENT_READ_BOOK", book);
        Intent reader = null;
        for (int i = 0; i < 100 && reader == null; i++) { // the reader waits out its first 100 ms
            Thread.sleep(10);
            // Each round advances the simulated clock by 100 ms, so 100 rounds cover up to ten
            // seconds of delays; null is returned if nothing starts.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return reader;
    }

    /** A book long-pressed on the shelf opens the edit list; dragged above another and saved, it sorts before it. */
    @Test
    public void aBookDraggedInTheEditListSortsBeforeTheOther() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        BookShelfDao dao = new BookShelfDao(main);
        String[] ssids = {"20000001", "20000002"};
        for (int i = 0; i < 2; i++) {
            Book book = new Book();
            book.ssid = ssids[i];
            book.bookType = 5;
            book.completed = 1;
            // orderBy 2 for the first ssid and 1 for the second, so the first starts with the
            // higher value; the final assertion needs the reverse after saving.
            book.orderBy = 2 - i;
            dao.insert(book);
        }
        ViewGroup grid = openShelf(main);
        BookView view = null;
        for (int i = 0; i < 500 && (view = shownBook(grid, ssids[0])) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A long press on the book opens the shelf's edit list, built below from the recorded
        // intent.
        view.findViewById(R.id.bookViewLayout).performLongClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity editor = Robolectric.buildActivity(NewBookShelfActivity.class, edit).setup().get();
        RecyclerView list = editor.findViewById(R.id.rvBookList);
        RecyclerView.ViewHolder first = null, second = null;
        for (int i = 0; i < 500 && (first == null || second == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is laid out here: the test's window runs no layout pass of its own for it.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            first = list.findViewHolderForAdapterPosition(0);
            second = list.findViewHolderForAdapterPosition(1);
        }
        // ItemTouchHelper keeps its callback in the private field mCallback; reflection reads it
        // from item decoration 0, taken to be the list's ItemTouchHelper, so onMove can be called
        // on rows 0 and 1 without a real drag.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list, first, second);
        // The right title-bar button saves the new order; the loop then waits for the editor to
        // finish.
        editor.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read back through the DAO, so the new order must have reached the database, not just the
        // list.
        assertTrue(dao.get(ssids[1], BookShelfDao.BOOK_INFO_MAPPER).orderBy
                > dao.get(ssids[0], BookShelfDao.BOOK_INFO_MAPPER).orderBy);
    }

    /** A book ticked in the shelf's edit list (a long press opens it) and deleted, confirmed, leaves the shelf. */
    @Test
    public void aBookDeletedInTheEditListLeavesTheShelf() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        BookShelfDao dao = new BookShelfDao(main);
        Book book = new Book();
        book.ssid = "20000003";
        book.bookType = 5;
        book.completed = 1;
        book.orderBy = 100; // first in the edit list
        dao.insert(book);
        ViewGroup grid = openShelf(main);
        BookView view = null;
        for (int i = 0; i < 500 && (view = shownBook(grid, book.ssid)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.findViewById(R.id.bookViewLayout).performLongClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The edit list binds the download service (to drop the book's download): the app's service answers.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(main, com.elnoren.download.service.DownloadService.class),
                Robolectric.buildService(com.elnoren.download.service.DownloadService.class).create().get().onBind(null));
        FragmentActivity editor = Robolectric.buildActivity(NewBookShelfActivity.class, edit).setup().get();
        // Row 0 is this book; a click on its layout ticks it for deletion.
        rowAt(editor.findViewById(R.id.rvBookList), 0).itemView.findViewById(R.id.bookViewLayout).performClick();
        // Delete asks for confirmation, and the latest dialog's positive button gives it.
        editor.findViewById(R.id.btn_delete).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The row goes away after the dialog, so the test polls isExist until it is gone.
        for (int i = 0; i < 500 && dao.isExist(book.ssid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!dao.isExist(book.ssid));
    }

    /**
     * A passage of an EPUB (opened with the bundled fonts) pressed long, dragged over and underlined
     * is kept as the user's mark (CReader's user, from ReaderCallbackImpl) at its position in the book, with its text,
     * and uploaded to the user's marks in the label store.
     */
    @Test
    public void aPassageUnderlinedInAnEpubBookIsKeptAtItsPosition() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // The user's puid, read after login; the mark and the uploaded label are both checked
        // against it.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Book book = new Book();
        book.ssid = "33445566";
        BookPageView pageView = openEpub(main, book);
        // Word info of the shown page's third line (index 2), read before the selection so its
        // offsets can be compared with the mark.
        WordInfo[] words = pageView.getEpubPage().getPageInfo().textInfo.lineArr[2].wordArr;
        // Selects words 1 through 4 and presses the underline action of the popup that the
        // selection opens.
        selectOnThirdLine(pageView, 1, 4).findViewById(R.id.drawLineTv).performClick();
        // Marks are read back from the local store for the book's ssid; exactly one must exist.
        List<PageMark> marks = EpubDataManager.getInstance(main).getPageMarks(book.ssid);
        assertEquals(1, marks.size());
        assertEquals(puid, marks.get(0).getPuid());
        // The mark must carry word 1's content id, start at word 1's offset and end at word 4's.
        assertEquals(words[1].contentId + "/" + words[1].offset + "-" + words[4].offset,
                marks.get(0).getContentId() + "/" + marks.get(0).getOffset() + "-" + marks.get(0).getOffset2());
        StringBuilder text = new StringBuilder();
        // The expected text is words 1 to 4 inclusive, joined with no separator.
        for (int w = 1; w <= 4; w++) {
            text.append(words[w].toWord());
        }
        assertEquals(text.toString(), marks.get(0).getContent());
        Map<String, Map<String, String>> labels = ReaderRoutes.of(server).labelsOf(puid);
        // The upload is asynchronous, so the server's labels for the user are polled until one
        // appears.
        for (int i = 0; i < 500 && labels.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            labels = ReaderRoutes.of(server).labelsOf(puid);
        }
        Map<String, String> label = labels.values().iterator().next();
        // Only the first label is read; its book id and content must match the book and the
        // selected text.
        assertEquals(book.ssid + "/" + text, label.get("bookId") + "/" + label.get("content"));
    }

    /**
     * A passage of an EPUB selected and given a note (the write-note button) opens the note editor on the user's
     * notebook for that book, which the server finds or makes; the note saved there lands in it on the server.
     */
    @Test
    public void aNoteWrittenOnAPassageLandsInTheBooksNotebook() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        Book book = new Book();
        book.ssid = "44556677";
        book.title = "A noted book";
        // The same four-word selection on the third line, this time pressing write-note in its
        // popup.
        selectOnThirdLine(openEpub(main, book), 1, 4).findViewById(R.id.writeNoteTv).performClick();
        Intent opened = null;
        // Polls for the started activity, since it does not appear at once.
        for (int i = 0; i < 500 && opened == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        android.app.Activity editor = Robolectric.buildActivity(CreateNoteActivity.class, opened).setup().get();
        // Advances simulated time by half a second, running tasks the editor posted with delays,
        // before saving.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The right title-bar button saves the note; the loop below allows up to 1000 rounds for
        // it to reach the server.
        editor.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 1000 && NoteRoutes.notes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The saved note's notebookCid finds its notebook on the server, which must belong to
        // reader1's uid and carry the book's id and title.
        com.google.gson.JsonObject notebook = NoteRoutes.notebooks.get(NoteRoutes.notes.get(0).get("notebookCid").getAsString());
        assertEquals(server.account("reader1").uid, notebook.get("owner").getAsString());
        assertEquals(book.ssid, notebook.get("bookId").getAsString());
        assertEquals(book.title, notebook.get("name").getAsString());
    }

    /**
     * The EPUB reader's navigation panel (a swipe from the page's edge) lists the book's chapters; the
     * second one tapped shows its first page and keeps it as the reading position.
     */
    @Test
    public void aChapterChosenInTheCatalogueIsShown() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "55667788";
        BookPageView pageView = openEpub(main, book);
        // The page's parent is the pull-down view and its parent the drawer, the same nesting
        // openedPage relies on.
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) pageView.getParent().getParent();
        drawer.openDrawer(android.support.v4.view.GravityCompat.START);
        // Row 1 of the catalogue is the second chapter; its title must be the second heading that
        // prepareEpub passes to epub().
        RecyclerView.ViewHolder second = rowAt(drawer.findViewById(R.id.rv_catalog), 1);
        assertEquals("第二章", ((TextView) second.itemView.findViewById(R.id.tv_catalog)).getText().toString());
        second.itemView.performClick();
        // Chapter indexes count from 0, so 1 is the second chapter.
        for (int i = 0; i < 500 && pageView.getEpubPage().getChapter().getIndex() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pageView.getEpubPage().getChapter().getIndex());
        assertEquals(1, pageView.getEpubPage().getIndex());
        // Reading records are keyed by the user's puid and the book's ssid.
        String user = AccountManager.getInstance().getCurrentAccount().getPuid();
        ReadingRecord record = null;
        // The stored location is JSON text; the loop waits for fileId 1 to appear in it.
        for (int i = 0; i < 500 && (record == null || !record.getLocation().contains("\"fileId\":1")); i++) {
            Thread.sleep(10);
            record = ReaderRepository.getInstance(main).getReadingRecord(user, book.ssid);
        }
        assertTrue(record.getLocation().contains("\"fileId\":1"));
    }

    /** A passage underlined in an EPUB is listed, with its text, on the notes tab of the navigation panel. */
    @Test
    public void anUnderlinedPassageIsListedOnTheNotesTab() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "66778899";
        BookPageView pageView = openEpub(main, book);
        WordInfo[] words = pageView.getEpubPage().getPageInfo().textInfo.lineArr[2].wordArr;
        selectOnThirdLine(pageView, 1, 4).findViewById(R.id.drawLineTv).performClick();
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) pageView.getParent().getParent();
        // Opened without animation, so its content is in place at once.
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        drawer.findViewById(R.id.tab_booknote).performClick();
        // Row 0 is the only mark made, so its text must be the four selected words.
        RecyclerView.ViewHolder row = rowAt(drawer.findViewById(R.id.recyclerView), 0);
        StringBuilder text = new StringBuilder();
        for (int w = 1; w <= 4; w++) {
            text.append(words[w].toWord());
        }
        assertEquals(text.toString(), ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
    }

    /** A page of an EPUB pulled down is bookmarked with its text; the bookmark tab of the navigation panel lists it. */
    @Test
    public void aPagePulledDownIsBookmarkedAndListed() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "77889900";
        BookPageView pageView = openEpub(main, book);
        ViewGroup pullDown = (ViewGroup) pageView.getParent();
        // Laid out by hand at 480 by 800, since no layout pass runs in the test window, so the
        // touch positions land inside the view.
        pullDown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pullDown.layout(0, 0, 480, 800);
        long now = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and a y position: down at 100, moves to 300 and 700, up at 700, a
        // 600-pixel pull at x 240.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}};
        for (int[] move : moves) {
            pullDown.dispatchTouchEvent(MotionEvent.obtain(now, now + move[1], move[0], 240, move[1], 0));
        }
        StringBuilder text = new StringBuilder();
        int count = 0;
        // Builds the expected text from the page's first 30 words across all its lines; count goes
        // on past 30 but adds nothing more.
        for (com.elnoren.reader.epub.nativeapi.TextLineInfo line : pageView.getEpubPage().getPageInfo().textInfo.lineArr) {
            for (WordInfo word : line.wordArr) {
                text.append(count++ < 30 ? word.toWord() : ""); // a bookmark keeps the page's first 30 words
            }
        }
        // Bookmarks are read from the local store for the book; exactly one must exist after the
        // single pull.
        List<com.elnoren.reader.epub.mark.BookMarks> marks = EpubDataManager.getInstance(main).getBookMarks(book.ssid);
        assertEquals(1, marks.size());
        assertEquals(text.toString(), marks.get(0).getContent());
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) pullDown.getParent();
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        drawer.findViewById(R.id.tab_bookmark).performClick();
        // The drawer's child 1 is the navigation panel, whose bookmark list is read directly.
        RecyclerView.ViewHolder row = rowAt(((com.elnoren.reader.epub.NaviView) drawer.getChildAt(1)).getBookmarkView(), 0);
        assertEquals(text.toString(), ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
    }

    /** A passage underlined in an EPUB, tapped on the notes tab of the navigation panel, shows its page again. */
    @Test
    public void anUnderlinedPassageTappedOnTheNotesTabShowsItsPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "66778800";
        BookPageView pageView = openEpub(main, book);
        selectOnThirdLine(pageView, 1, 4).findViewById(R.id.drawLineTv).performClick();
        // Page index of the marked page, kept before turning so the return to it can be checked.
        int marked = pageView.getEpubPage().getIndex();
        turnPage(pageView);
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) pageView.getParent().getParent();
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        drawer.findViewById(R.id.tab_booknote).performClick();
        RecyclerView.ViewHolder row = rowAt(drawer.findViewById(R.id.recyclerView), 0);
        ((View) row.itemView.findViewById(R.id.tv_content).getParent()).performClick(); // the row, not its note
        // Tapping the row should bring the marked page back; the loop waits until the page index
        // matches.
        for (int i = 0; i < 500 && pageView.getEpubPage().getIndex() != marked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(marked, pageView.getEpubPage().getIndex());
    }

    /**
     * The legacy reader's note board (no screen of the app hosts it: the nearest entry is the board
     * itself): a rectangle drawn with the pen in rectangle mode is written to the book's note file
     * under its page.
     */
    @Test
    public void aRectangleDrawnOnTheLegacyNoteBoardIsSavedUnderItsPage() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.reader.note.NoteContainer board = new com.elnoren.reader.note.NoteContainer(host);
        com.elnoren.reader.note.NoteView pen = new com.elnoren.reader.note.NoteView(host, null);
        com.elnoren.reader.note.NotePopViewContainer popups = new com.elnoren.reader.note.NotePopViewContainer(host, null);
        // The container, pen view and popup container refer to each other; all three links are set
        // before any touch reaches the pen.
        popups.setmNoteView(pen);
        pen.setNoteContainer(board);
        pen.setNotePopViewContainer(popups);
        com.elnoren.reader.util.NoteXmlParser notes = new com.elnoren.reader.util.NoteXmlParser(host, pen, board, popups, "book-7");
        // A fixed subfolder of the temp directory; deleting the file first makes each run start
        // with no saved notes.
        File file = new File(File.createTempFile("notes", "").getParentFile(), "notes-7/book-7.ann");
        file.delete();
        notes.setRootDir(file.getParent());
        notes.setNoteDir(file.getParentFile());
        notes.loadNotes(file.getAbsolutePath());
        board.setNoteDocument(notes);
        board.setmPageWidth(600);
        board.setmPageHeight(800);
        // Sets page 12 of type 6 at full size, 600 by 800; the saved Page element must report
        // those two numbers.
        board.setCurrentPage(6, 12, 0, 0, 600, 800);
        pen.setNoteStyle(4);
        long now = android.os.SystemClock.uptimeMillis();
        // Down at 100,100, a move to 300,250 and up there; the saved element's X and Y must give
        // the down point.
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 250, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 250, 0));
        String saved = "";
        // Saving does not finish on the test thread, so the file is read as GB2312 each round
        // until page 12 appears in it.
        for (int i = 0; i < 500 && !saved.contains("PageNum=\"12\""); i++) {
            Thread.sleep(10);
            saved = file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "GB2312") : "";
        }
        // Parsed as XML to read the first Page element's attributes instead of matching text.
        org.w3c.dom.Element page = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getElementsByTagName("Page").item(0);
        assertEquals("12/6", page.getAttribute("PageNum") + "/" + page.getAttribute("Type"));
        org.w3c.dom.Element mark = (org.w3c.dom.Element) page.getElementsByTagName("*").item(0);
        // The first element under the page must be a HighLight at the down point.
        assertEquals("HighLight 100,100", mark.getTagName() + " " + mark.getAttribute("X") + "," + mark.getAttribute("Y"));
    }

    /** Rectangles drawn on two pages of the legacy note board, then all notes cleared: the book's note file keeps no page. */
    @Test
    public void allNotesClearedFromTheLegacyNoteBoardLeaveNoPageInTheFile() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.reader.note.NoteContainer board = new com.elnoren.reader.note.NoteContainer(host);
        com.elnoren.reader.note.NoteView pen = new com.elnoren.reader.note.NoteView(host, null);
        com.elnoren.reader.note.NotePopViewContainer popups = new com.elnoren.reader.note.NotePopViewContainer(host, null);
        popups.setmNoteView(pen);
        pen.setNoteContainer(board);
        pen.setNotePopViewContainer(popups);
        com.elnoren.reader.util.NoteXmlParser notes = new com.elnoren.reader.util.NoteXmlParser(host, pen, board, popups, "book-9");
        File file = new File(File.createTempFile("notes", "").getParentFile(), "notes-9/book-9.ann");
        file.delete();
        notes.setRootDir(file.getParent());
        notes.setNoteDir(file.getParentFile());
        notes.loadNotes(file.getAbsolutePath());
        board.setNoteDocument(notes);
        board.setmPageWidth(600);
        board.setmPageHeight(800);
        pen.setNoteStyle(4);
        String saved = "";
        // Draws the same rectangle on page 12 and then on page 13, waiting each time until that
        // page appears in the file.
        for (int pageNo = 12; pageNo <= 13; pageNo++) {
            board.setCurrentPage(6, pageNo, 0, 0, 600, 800);
            long now = android.os.SystemClock.uptimeMillis();
            pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 250, 0));
            pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 250, 0));
            for (int i = 0; i < 500 && !saved.contains("PageNum=\"" + pageNo + "\""); i++) {
                Thread.sleep(10);
                saved = file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "GB2312") : "";
            }
            // Leaves 100 ms between the two pages after each save is seen.
            Thread.sleep(100);
        }
        assertTrue(saved, saved.contains("PageNum=\"12\""));
        // Clearing must rewrite the file; the loop waits until no Page tag is left in its text.
        notes.clearAllPages();
        for (int i = 0; i < 500 && saved.contains("<Page"); i++) {
            Thread.sleep(10);
            saved = file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "GB2312") : "";
        }
        // Counts Page elements by parsing, not by text, and expects none.
        assertEquals(0, javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getElementsByTagName("Page").getLength());
    }

    /** A link box drawn on the legacy note board and given a page number too long for one: OK closes the link dialog. */
    @Test
    public void aLinkGivenAnOverlongPageNumberOnTheLegacyNoteBoardIsConfirmed() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.reader.note.NoteContainer board = new com.elnoren.reader.note.NoteContainer(host);
        com.elnoren.reader.note.NoteView pen = new com.elnoren.reader.note.NoteView(host, null);
        com.elnoren.reader.note.NotePopViewContainer popups = new com.elnoren.reader.note.NotePopViewContainer(host, null);
        popups.setmNoteView(pen);
        pen.setNoteContainer(board);
        pen.setNotePopViewContainer(popups);
        com.elnoren.reader.util.NoteXmlParser notes = new com.elnoren.reader.util.NoteXmlParser(host, pen, board, popups, "book-8");
        File file = new File(File.createTempFile("notes", "").getParentFile(), "notes-8/book-8.ann");
        file.delete();
        notes.setRootDir(file.getParent());
        notes.setNoteDir(file.getParentFile());
        notes.loadNotes(file.getAbsolutePath());
        board.setNoteDocument(notes);
        board.setmPageWidth(600);
        board.setmPageHeight(800);
        board.setCurrentPage(6, 12, 0, 0, 600, 800);
        // With this style the drawn box opens the link dialog, the latest dialog read below.
        pen.setNoteStyle(6);
        long now = android.os.SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 250, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 250, 0));
        // The dialog is the latest one Robolectric recorded, opened by the finished box.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The content's child 0 holds the fields: its child 0 is the page number text, and child 1
        // a row whose child 0 is OK.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) fields.getChildAt(0)).setText("12345678901");
        ((ViewGroup) fields.getChildAt(1)).getChildAt(0).performClick();
        // 12345678901 has 11 digits and is larger than the largest int, 2147483647, yet OK must
        // still close the dialog.
        assertTrue(!dialog.isShowing());
    }

    /** A page of an EPUB dragged to the left turns to the chapter's next page, whose text goes on after the first's. */
    @Test
    public void aPageDraggedLeftTurnsToTheNextPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "99001122";
        BookPageView pageView = openEpub(main, book);
        com.elnoren.reader.epub.EpubPage first = pageView.getEpubPage();
        com.elnoren.reader.epub.nativeapi.TextLineInfo[] lines = first.getPageInfo().textInfo.lineArr;
        // The last word on the first page, which the next page's first word must come after.
        WordInfo last = lines[lines.length - 1].lastWordInfo();
        long now = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and an x position: from 300 leftward to 100 at y 300, a 200-pixel
        // drag to the left.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] move : moves) {
            pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, move[0], move[1], 300, 0));
        }
        com.elnoren.reader.epub.EpubPage shown = pageView.getEpubPage();
        // Waits until another page index is shown and its page info has loaded.
        for (int i = 0; i < 500 && (shown.getIndex() == first.getIndex() || shown.getPageInfo() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = pageView.getEpubPage();
        }
        assertEquals(first.getIndex() + 1, shown.getIndex());
        WordInfo next = shown.getPageInfo().textInfo.lineArr[0].firstWordInfo();
        // Text order is by content id, then by offset within the same content: the next page must
        // start after the last word.
        assertTrue(next.contentId > last.contentId || (next.contentId == last.contentId && next.offset > last.offset));
    }

    /** A page of an EPUB turned is kept in the user's reading record: the book reopened shows that page. */
    @Test
    public void aBookReopenedShowsThePageTurnedTo() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Book book = new Book();
        book.ssid = "99001144";
        BookPageView pageView = openEpub(main, book);
        long now = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] move : moves) {
            pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, move[0], move[1], 300, 0));
        }
        String turned = null;
        ReadingRecord record = null;
        for (int i = 0; i < 500 && (record == null || !record.getLocation().equals(turned)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the shown page's bookmark each round; it is null until the page info exists.
            com.elnoren.reader.epub.nativeapi.Bookmark shown = pageView.getEpubPage().getPageInfo() == null ? null
                    : pageView.getEpubPage().getPageInfo().bookmark;
            // Builds the location the record must hold only once the shown page number is at least
            // 2, that is, after the turn; pageNumber is written as 0.
            turned = shown == null || shown.pageNumber < 2 ? null
                    : "{\"pageNumber\":0,\"fileId\":" + shown.fileId + ",\"contentId\":" + shown.contentId + ",\"offset\":" + shown.offset + "}";
            record = ReaderRepository.getInstance(main).getReadingRecord(puid, book.ssid);
        }
        assertEquals(turned, record.getLocation());
        // Index of the page shown after the turn, to compare with the reopened book.
        int index = pageView.getEpubPage().getIndex();
        // openEpub builds a new EpubActivity and also points the book at a fresh EPUB file; the
        // page index must still match.
        assertEquals(index, openEpub(main, book).getEpubPage().getIndex());
    }

    /** A tap on an EPUB's page shows the bottom bar; the night style chosen there is applied to the page and stored. */
    @Test
    public void aStyleChosenInTheBottomBarIsAppliedAndStored() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Book book = new Book();
        book.ssid = "99001133";
        BookPageView pageView = openEpub(main, book);
        long now = android.os.SystemClock.uptimeMillis();
        // A short tap at 160,200, away from the edges, which shows the bottom bar.
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        ViewGroup content = ((android.app.Activity) pageView.getContext()).findViewById(android.R.id.content);
        // Child 2 of the content view is taken to be the bottom bar, which the tap must make
        // visible.
        View bar = content.getChildAt(2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.ib_style3).performClick();
        Preference stored = null;
        // The preference is stored per puid; the loop waits for style 3 to be stored.
        for (int i = 0; i < 500 && (stored == null || stored.getStyle() != 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = ReaderRepository.getInstance(main).getPreference(puid);
        }
        assertEquals(3, stored.getStyle());
        // The page view itself must report style 3, not only the store.
        assertEquals(3, pageView.getStyle());
    }

    /** The largest text size chosen on the bottom bar lays the shown chapter out on more pages; the book reopened keeps it. */
    @Test
    public void aLargerTextSizeChosenInTheBottomBarTakesMorePagesAndIsKept() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "99001155";
        BookPageView pageView = openEpub(main, book);
        // Page count of the shown chapter before the change; the larger text must raise it.
        int before = pageView.getEpubPage().getChapter().getPageCount();
        chooseLargestTextSize(pageView);
        android.app.Activity reader = (android.app.Activity) pageView.getContext();
        int after = pageView.getEpubPage().getChapter().getPageCount();
        assertTrue(after > before);
        // Rebuilt from the same intent, as when the book is reopened; the kept size must give the
        // same page count.
        BookPageView reopened = openedPage(Robolectric.buildActivity(EpubActivity.class, reader.getIntent()).setup().get());
        assertEquals(after, reopened.getEpubPage().getChapter().getPageCount());
    }

    /**
     * An EPUB the home page asks to read, turned to its third page: the bottom bar (a tap on the page) gives that page of
     * the book's pages, and its previous-page button, enabled, shows the second page again.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBottomBarGivesTheShownPageAndTurnsBackAPage() throws Exception {
        EpubActivity reader = openPagedEpub("99001177");
        BookPageView pageView = openedPage(reader);
        // The paging text reads the shown page, a slash and the total pages.
        TextView paging = reader.findViewById(R.id.tv_paging_percent);
        turnPage(pageView);
        // The page after the first turn, kept to compare with after stepping back.
        com.elnoren.reader.epub.EpubPage second = pageView.getEpubPage();
        turnPage(pageView);
        // One second of simulated time for the turn's animation; computeScroll then does what a
        // frame would.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pageView.computeScroll(); // as a frame: the turn ends
        assertTrue(textPixels(reader, pageView) > 0); // the page that loaded while it ran is drawn
        long now = android.os.SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        com.elnoren.mobile.AppStartTest.saveScreen(reader, new File("target/reader-bottom-bar.png"));
        // Drops everything up to the last slash, leaving the total page count.
        String total = paging.getText().toString().replaceAll(".*/", "");
        assertTrue(Integer.parseInt(total) > 3);
        assertEquals("3/" + total, paging.getText().toString());
        View previous = reader.findViewById(R.id.ib_prev_page);
        assertTrue(previous.isEnabled());
        // One click on previous, then the main looper runs the tasks it posted.
        previous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one step back, the chapter and page must equal those of the second page kept
        // earlier.
        assertEquals(second.getChapter().getIndex() + "/" + second.getIndex(),
                pageView.getEpubPage().getChapter().getIndex() + "/" + pageView.getEpubPage().getIndex());
        assertEquals("2/" + total, paging.getText().toString());
    }

    /**
     * An EPUB laid out anew with the largest text size (the bottom bar's text level) and paged again: a page of its first
     * chapter past where that chapter ended before carries the first chapter's title.
     */
    @Test
    public void aLaterPageOfTheFirstChapterAtALargerTextSizeCarriesItsTitle() throws Exception {
        EpubActivity reader = openPagedEpub("99001188");
        BookPageView pageView = openedPage(reader);
        TextView paging = reader.findViewById(R.id.tv_paging_percent);
        // Page count of the first chapter at the default size.
        int before = pageView.getEpubPage().getChapter().getPageCount();
        chooseLargestTextSize(pageView);
        awaitPaging(paging); // the book paged again
        // before turns from page 1 reach page before + 1; with 5 pages at first, five turns show
        // page 6 of chapter 0, which exists only after the new layout.
        for (int turn = 0; turn < before; turn++) {
            turnPage(pageView);
        }
        assertEquals("0/" + (before + 1), pageView.getEpubPage().getChapter().getIndex() + "/" + pageView.getEpubPage().getIndex());
        // The chapter label must still show the first chapter's heading on that later page.
        assertEquals("第一章", ((TextView) reader.findViewById(R.id.tv_chapter)).getText().toString());
    }

    /**
     * An EPUB the home page asks to read, just opened: the bottom bar (a tap on the page) names the first chapter; its paging
     * bar dragged to the end shows the book's last page, not loaded before, with its text.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBottomBarNamesTheFirstChapterAndASeekToTheLastPageDrawsItsText() throws Exception {
        EpubActivity reader = openPagedEpub("99001199");
        BookPageView pageView = openedPage(reader);
        TextView paging = reader.findViewById(R.id.tv_paging_percent);
        long now = android.os.SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        // The tap shows the bottom bar, whose chapter label must name the first chapter.
        assertEquals("第一章", ((TextView) reader.findViewById(R.id.tv_chapter)).getText().toString());
        String total = paging.getText().toString().replaceAll(".*/", "");
        View seek = reader.findViewById(R.id.sb_paging);
        // The paging bar is laid out by hand at 400 by 40, so a touch at x 399 sits at its right
        // end, the last page.
        seek.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seek.layout(0, 0, 400, 40);
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 399, 20, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 399, 20, 0));
        // The last page had not been loaded; the loop waits for its page info before it is drawn.
        for (int i = 0; i < 500 && pageView.getEpubPage().getPageInfo() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        com.elnoren.mobile.AppStartTest.saveScreen(reader, new File("target/reader-seek.png"));
        // Seeking to the end must show the total over itself, for example 57/57.
        assertEquals(total + "/" + total, paging.getText().toString());
        assertTrue(textPixels(reader, pageView) > 0);
    }

    /** A mark another reader keeps in the cloud for an EPUB book is pulled into the book's store when the book opens. */
    @Test
    public void anotherReadersMarkOfABookIsPulledWhenItOpens() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // A second account plays the other reader; its puid keys the label kept on the server.
        server.addAccount("reader2", "pass-2", "Reader Two");
        String other = server.account("reader2").puid;
        Book book = new Book();
        book.ssid = "88990022";
        Map<String, String> label = new java.util.HashMap<>();
        // The other reader's label as the server stores it: uuid mark-9, type 1, file 1, content
        // id 3, offset 2.
        String[][] fields = {{"uuid", "mark-9"}, {"bookId", book.ssid}, {"content", "他人的划线"}, {"type", "1"}, {"fileId", "1"},
                {"contentId", "3"}, {"offset", "2"}, {"createTime", "1700000000000"}};
        for (String[] field : fields) {
            label.put(field[0], field[1]);
        }
        ReaderRoutes.of(server).keepLabel(other, label);
        openEpub(main, book);
        // Starts empty so the loop runs at least once.
        List<PageMark> pulled = Collections.emptyList();
        for (int i = 0; i < 500 && pulled.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            pulled = EpubDataManager.getInstance(main).getDeletedPageMarks(book.ssid, 1); // the book's second file, every reader's
        }
        assertEquals(1, pulled.size());
        // All checked fields in one string: uuid, content, then file, content id and offset joined
        // by slashes.
        assertEquals("mark-9 他人的划线 1/3/2", pulled.get(0).getUuid() + " " + pulled.get(0).getContent() + " "
                + pulled.get(0).getFileId() + "/" + pulled.get(0).getContentId() + "/" + pulled.get(0).getOffset());
    }

    /** The cloud refusing an opened EPUB book's marks (result 0): the user's mark versions and every reader's marks are each asked for once. */
    @Test
    public void marksTheCloudRefusesAreAskedForOnceWhenABookOpens() throws Exception {
        // Atomic counters, since the routes run on server threads while the test thread reads
        // them.
        java.util.concurrent.atomic.AtomicInteger versions = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.atomic.AtomicInteger marks = new java.util.concurrent.atomic.AtomicInteger();
        // Both routes answer result 0 with a busy message and count each request.
        server.route("/apis/label/getLabelVersions", r -> { versions.incrementAndGet(); r.send(AppServer.result(0, "busy")); });
        server.route("/apis/label/getLabels", r -> { marks.incrementAndGet(); r.send(AppServer.result(0, "busy")); });
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        Book book = new Book();
        book.ssid = "88990033";
        openEpub(main, book);
        for (int i = 0; i < 500 && (versions.get() == 0 || marks.get() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After both requests are seen, one more second gives any repeated request time to arrive;
        // each count must still be 1.
        Thread.sleep(1000);
        assertEquals("1/1", versions.get() + "/" + marks.get());
    }

    /** The list laid out at a phone's size (the test's window runs no layout pass for it): its row at the position, once shown. */
    private static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) throws InterruptedException {
        // Returns null if the position never gets a view holder within 500 rounds.
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < 500 && row == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            row = list.findViewHolderForAdapterPosition(position);
        }
        return row;
    }

    /** The EPUB reader on a downloaded book of two chapters, by the logged-in user with no downloaded font (the bundled ones). */
    private static BookPageView openEpub(FragmentActivity main, Book book) throws Exception {
        prepareEpub(main, book);
        // Builds the reader intent with CReader.getOpenBookIntent from the book converted to a
        // CBook.
        Intent reader = CReader.getOpenBookIntent(main, ViewUtils.toCBook(book));
        return openedPage(Robolectric.buildActivity(EpubActivity.class, reader).setup().get());
    }

    /** The user's reading fonts, and the book a downloaded EPUB of two chapters. */
    private static void prepareEpub(FragmentActivity main, Book book) throws Exception {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Preference preference = new Preference();
        preference.setUserId(puid);
        ReaderRepository records = ReaderRepository.getInstance(main);
        records.savePreference(preference);
        // savePreference finishes in the background, so the loop waits until the preference can be
        // read back for the user.
        for (int i = 0; i < 500 && records.getPreference(puid) == null; i++) {
            Thread.sleep(10);
        }
        book.bookType = 5;
        book.completed = 1;
        // Forty paragraphs per chapter spread each chapter over several pages, which the page-turn
        // and paging tests rely on.
        book.bookPath = epub(40, "第一章", "第二章").getAbsolutePath();
    }

    /** Drags the page to the left and waits for another page to show. */
    private static void turnPage(BookPageView pageView) throws Exception {
        com.elnoren.reader.epub.EpubPage first = pageView.getEpubPage();
        long now = android.os.SystemClock.uptimeMillis();
        // A 200-pixel drag to the left at y 300, every event stamped now + 20.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] move : moves) {
            pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, move[0], move[1], 300, 0));
        }
        // Waits until a different page object is shown and its page info has loaded; the assertion
        // fails if the 500 rounds run out.
        for (int i = 0; i < 500 && (pageView.getEpubPage() == first || pageView.getEpubPage().getPageInfo() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pageView.getEpubPage() != first);
    }

    /**
     * How many pixels of the page the reader draws at the next frame take its text's colour: the frame's pre-draw pass (an
     * invalidate here schedules no frame, as the window is never drawn), then its drawing.
     */
    private static int textPixels(EpubActivity reader, BookPageView pageView) {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the pre-draw listeners by hand so that pending page content is prepared before
        // drawing.
        pageView.getViewTreeObserver().dispatchOnPreDraw();
        // Draws into an ARGB bitmap of the view's own size; the view must have been laid out,
        // since createBitmap refuses a zero width or height.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        pageView.draw(new android.graphics.Canvas(drawn));
        int text = com.elnoren.reader.epub.ReaderSettings.getForegroundColor(reader, 0), found = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) { // the page's picture keeps 5 or 6 bits a channel
                int p = drawn.getPixel(x, y);
                // Sums the red, green and blue differences and counts the pixel when the sum is
                // under 16, alpha ignored: text 0x333333 and pixel 0x303430 differ by 3+1+3 = 7,
                // so the pixel counts.
                found += Math.abs((p >> 16 & 255) - (text >> 16 & 255)) + Math.abs((p >> 8 & 255) - (text >> 8 & 255)) + Math.abs((p & 255) - (text & 255)) < 16 ? 1 : 0;
            }
        }
        return found;
    }

    /** A two-chapter EPUB the home page asks to read, opened, once the bottom bar gives the book's pages ("n/N"). */
    private EpubActivity openPagedEpub(String id) throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Copied into the external cache under the ID, where the home page's read request finds
        // it.
        java.nio.file.Files.copy(epub(40, "第一章", "第二章").toPath(), new File(main.getExternalCacheDir(), id + ".epub").toPath());
        Intent opened = readFromHomePage(main, "{\"type\":\"epub\",\"uniqueID\":\"" + id + "\",\"remoteUrl\":\"http://books.example/"
                + id + ".epub\",\"bookName\":\"A web EPUB\"}");
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, opened).setup().get();
        openedPage(reader);
        awaitPaging(reader.findViewById(R.id.tv_paging_percent));
        return reader;
    }

    /** Waits for the bottom bar's paging text to give the book's pages ("n/N"). */
    private static void awaitPaging(TextView paging) throws InterruptedException {
        // Matches digits, a slash and digits, such as 3/57; returns quietly on timeout and leaves
        // failing to the caller's assertions.
        for (int i = 0; i < 500 && !paging.getText().toString().matches("\\d+/\\d+"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap on the page shows the bottom bar, whose text level's last (largest) size is chosen: once the chapter is laid out anew. */
    private static void chooseLargestTextSize(BookPageView pageView) throws InterruptedException {
        // Page count before the tap, to detect the new layout below.
        int before = pageView.getEpubPage().getChapter().getPageCount();
        long now = android.os.SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        View zoom = ((android.app.Activity) pageView.getContext()).findViewById(com.elnoren.reader.R.id.textZoomLevelView);
        zoom.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        zoom.layout(0, 0, 400, 40);
        // Only an up event, at x 399 of the 400-wide zoom view laid out by hand, so the point is
        // its right end.
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 399, 20, 0)); // the last level
        // Waits until the chapter's page count changes, the sign of a new layout.
        for (int i = 0; i < 500 && pageView.getEpubPage().getChapter().getPageCount() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The reader's page view, once it shows a page. */
    private static BookPageView openedPage(EpubActivity activity) throws Exception {
        // The content is the reader's drawer: the pull-down view (its header, then the page), then the navigation panel.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        BookPageView pageView = (BookPageView) ((ViewGroup) drawer.getChildAt(0)).getChildAt(1);
        // Returns after 500 rounds even if no page is shown; callers then get a view whose page is
        // null.
        for (int i = 0; i < 500 && pageView.getEpubPage() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pageView;
    }

    /** Presses the page's third line long at word "from" and drags to word "to": the selection's popup. */
    private static View selectOnThirdLine(BookPageView pageView, int from, int to) {
        WordInfo[] words = pageView.getEpubPage().getPageInfo().textInfo.lineArr[2].wordArr;
        // Word positions are in dp; multiplying by density gives the pixels that touch events use,
        // and +1 moves the point inside the word.
        float density = pageView.getResources().getDisplayMetrics().density;
        // The finger sits low on the line, as on the selection's end handle below the text.
        float x1 = (words[from].x + 1) * density, x2 = (words[to].x + 1) * density;
        float y = (words[from].y + words[from].height - 2) * density;
        long now = android.os.SystemClock.uptimeMillis();
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Holds the press for 400 ms of simulated time before moving, the long press that starts a
        // selection.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // A 1-pixel move first, then the drag to word to at the same height.
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x1 + 1, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_MOVE, x2, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The selection's popup is the latest popup window Robolectric recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** An EPUB of a chapter per heading, each the heading and paragraphs of the given count. */
    private static File epub(int paragraphs, String... headings) throws Exception {
        // A new temp file on each call, so no two books share a file.
        File file = File.createTempFile("book", ".epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            // Manifest items and spine entries are collected while the chapter files are written,
            // and the package file comes last.
            StringBuilder items = new StringBuilder(), spine = new StringBuilder();
            for (int c = 1; c <= headings.length; c++) {
                // Each chapter gets a manifest id and file named c plus its number, with a spine
                // entry in heading order: epub(3, A, B) writes c1.xhtml and c2.xhtml, each a
                // heading and paragraphs 0 to 2.
                items.append("<item id=\"c").append(c).append("\" href=\"c").append(c).append(".xhtml\"/>");
                spine.append("<itemref idref=\"c").append(c).append("\"/>");
                StringBuilder body = new StringBuilder("<h1>" + headings[c - 1] + "</h1>");
                for (int p = 0; p < paragraphs; p++) {
                    body.append("<p>第").append(p).append("段，用来分页的正文。</p>");
                }
                zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/c" + c + ".xhtml"));
                // Each chapter is a minimal XHTML document of its heading and paragraphs, encoded
                // as UTF-8.
                zip.write(("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
            }
            // container.xml points to OEBPS/content.opf, whose manifest and spine list the chapter
            // files written above.
            String[][] entries = {
                    {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<package><manifest>" + items + "</manifest><spine>" + spine + "</spine></package>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    private static android.widget.ListView findList(ViewGroup root) {
        // Searches depth first in child order and returns the first ListView found, or null.
        for (int c = 0; c < root.getChildCount(); c++) {
            View child = root.getChildAt(c);
            View found = child instanceof android.widget.ListView ? child
                    : child instanceof ViewGroup ? findList((ViewGroup) child) : null;
            if (found != null) {
                return (android.widget.ListView) found;
            }
        }
        return null;
    }

    private static ViewGroup openShelf(FragmentActivity main) {
        // launch starts the shelf through an intent; the activity is built from the recorded
        // intent, and its book grid is returned.
        BookShelf.launch(main);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BookShelf.class, opened).setup().get().findViewById(R.id.bookshelf);
    }

    private static BookView shownBook(ViewGroup grid, String ssid) {
        for (int c = 0; c < grid.getChildCount(); c++) {
            // Every grid child is cast to BookView; a child with no book yet is skipped, and null
            // is returned when none shows the ssid.
            BookView view = (BookView) grid.getChildAt(c);
            if (view.getBook() != null && ssid.equals(view.getBook().ssid)) {
                return view;
            }
        }
        return null;
    }

    /** A PDF of four pages (the third one landscape) and an outline of two entries, on pages 1 and 3. */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R /Outlines 7 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R 6 0 R] /Count 4 /MediaBox [0 0 300 400] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "5 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 400 300] >> endobj\n"
            + "6 0 obj << /Type /Page /Parent 2 0 R >> endobj\n7 0 obj << /Type /Outlines /First 8 0 R /Count 2 >> endobj\n"
            + "8 0 obj << /Title (Chapter One) /Parent 7 0 R /Next 9 0 R /Dest [3 0 R /XYZ 0 400 0] >> endobj\n"
            + "9 0 obj << /Title <FEFF7B2C4E8C7AE0> /Parent 7 0 R /Prev 8 0 R /Dest [5 0 R /Fit] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /** The page-image reader the home page's CLIENT_READ_BOOK opens on the PDF above, once its first page is drawn. */
    private static FragmentActivity openPdf(FragmentActivity main) throws Exception {
        // Written as ISO-8859-1 so each character of the PDF text becomes exactly one byte.
        java.nio.file.Files.write(new File(main.getExternalCacheDir(), "88990022.pdf").toPath(), PDF.getBytes("ISO-8859-1"));
        Intent reader = readFromHomePage(main, "{\"type\":\"pdf\",\"uniqueID\":\"88990022\",\"remoteUrl\":\"http://books.example/88990022.pdf\",\"bookName\":\"A PDF book\"}");
        // Read and write storage are granted before the reader activity is built from the intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity pdg = Robolectric.buildActivity(com.elnoren.reader.pdz.PdgActivity.class, reader).setup().get();
        com.elnoren.reader.pdz.viewmodel.BookViewModel book = pdfBook(pdg);
        // Waits until the page list has an adapter and the first page's bitmap exists, laying the
        // reader out each round.
        for (int i = 0; i < 500 && !(pagesOf(pdg).getAdapter() != null && book.getPages().get(0).isBitmap()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(pdg);
        }
        return pdg;
    }

    private static com.elnoren.reader.pdz.viewmodel.BookViewModel pdfBook(FragmentActivity pdg) {
        // The reader's BookViewModel, the same instance the activity gets, since
        // ViewModelProviders scopes it to that activity.
        return android.arch.lifecycle.ViewModelProviders.of(pdg).get(com.elnoren.reader.pdz.viewmodel.BookViewModel.class);
    }

    /** The reader's page list: its drawer's content, under the top toolbar, above the bottom toolbar. */
    private static RecyclerView pagesOf(FragmentActivity pdg) {
        ViewGroup drawer = (ViewGroup) ((ViewGroup) pdg.findViewById(android.R.id.content)).getChildAt(0);
        return (RecyclerView) ((ViewGroup) drawer.getChildAt(0)).getChildAt(1);
    }

    /** The reader laid out at a phone's size: the test's window runs no layout pass of its own. */
    private static void layOut(FragmentActivity pdg) {
        View root = ((ViewGroup) pdg.findViewById(android.R.id.content)).getChildAt(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A PDF book the home page asks to read shows a page per page object of its file, each of its page's shape; go to page 3 moves there. */
    @Test
    public void aPdfBookTheHomePageReadsShowsItsPagesAndGoesToAChosenPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        FragmentActivity pdg = openPdf(main);
        com.elnoren.reader.pdz.viewmodel.BookViewModel book = pdfBook(pdg);
        RecyclerView pages = pagesOf(pdg);
        // The PDF has four page objects, so the list has four items.
        assertEquals(4, pages.getAdapter().getItemCount());
        android.graphics.Bitmap first = book.getPages().get(0).getData().getBitmap();
        // The first page inherits the 300 by 400 media box, so height is four thirds of width: a
        // 480-pixel-wide bitmap must be 638 to 642 high.
        assertEquals(first.getWidth() * 4 / 3, first.getHeight(), 2); // the 300 x 400 page's shape
        pdg.findViewById(com.elnoren.reader.R.id.iv_gopage).performClick();
        // Go-to-page dialog: page number 3 typed and confirmed.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.elnoren.reader.R.id.et_page_no)).setText("3");
        dialog.findViewById(com.elnoren.reader.R.id.btnOK).performClick();
        layOut(pdg);
        // Page numbers count from 1 and list positions from 0, so page 3 sits at position 2.
        assertEquals(3, book.getBook().getCurrentPage().getPageNo());
        assertEquals(2, ((android.support.v7.widget.LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** The PDF reader's menu lists the book's outline, each entry on its page; the entry tapped shows its page. */
    @Test
    public void aPdfBooksCatalogueListsItsOutlineAndATappedEntryShowsItsPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        FragmentActivity pdg = openPdf(main);
        pdg.findViewById(com.elnoren.reader.R.id.iv_menu).performClick();
        RecyclerView catalogue = null;
        // Waits until the catalogue exists and lists both outline entries, laying out each round.
        for (int i = 0; i < 500 && (catalogue == null || catalogue.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(pdg);
            catalogue = pdg.findViewById(com.elnoren.reader.R.id.rv_read_catalog);
        }
        String[] shown = new String[2];
        for (int row = 0; row < 2; row++) {
            // Each row's title and page number, joined with a space.
            View item = rowAt(catalogue, row).itemView;
            shown[row] = ((TextView) item.findViewById(com.elnoren.reader.R.id.tv_catalog_title)).getText() + " "
                    + ((TextView) item.findViewById(com.elnoren.reader.R.id.tv_catalog_page_num)).getText();
        }
        // The first outline entry points at the first page object and the second at the third,
        // hence pages 1 and 3.
        assertEquals("Chapter One 1, 第二章 3", shown[0] + ", " + shown[1]);
        rowAt(catalogue, 1).itemView.performClick();
        layOut(pdg);
        // Tapping the second entry makes page 3 current and scrolls it to the top of the list.
        assertEquals(3, pdfBook(pdg).getBook().getCurrentPage().getPageNo());
        assertEquals(2, ((android.support.v7.widget.LinearLayoutManager) pagesOf(pdg).getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** The PDF reader's light button shows the brightness popup; its bar dragged to 40% lights the window so (never below 10/255). */
    @Test
    public void theBrightnessChosenInThePdfReaderLightsTheWindow() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        FragmentActivity pdg = openPdf(main);
        pdg.findViewById(com.elnoren.reader.R.id.iv_light).performClick();
        android.widget.SeekBar bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.reader.R.id.sb_setting_light);
        // Calls the bar's listener as a user drag would, with progress 102 and fromUser true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 102, true); // the user's drag
        // Expected 10/255 + 0.4 × (1 − 10/255), the same as 0.4 + 0.6 × 10/255, about 0.4235: 40%
        // of the range above the floor of 10/255.
        assertEquals(0.4f + 0.6f * 10 / 255, pdg.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** In the PDF reader, where the system lets the screen rotate, the device turned on its side turns the screen to landscape. */
    @Test
    public void aDeviceTurnedInThePdfReaderTurnsTheScreen() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Auto-rotation is turned on in system settings and an accelerometer is added before the
        // reader opens.
        android.provider.Settings.System.putInt(main.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) main.getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        FragmentActivity pdg = openPdf(main);
        // Gravity along the device's x axis: its left side is down (270 degrees).
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pdg.getRequestedOrientation());
    }

    /** In the PDF reader a free line drawn on the first page with the note panel's tool is in the book's notes when it opens again. */
    @Test
    public void aLineDrawnOnAPdfPageIsOnItWhenTheBookOpensAgain() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        FragmentActivity pdg = openPdf(main);
        pdg.findViewById(com.elnoren.reader.R.id.iv_note).performClick();
        pdg.findViewById(com.elnoren.reader.R.id.iv_note_free_line).performClick();
        // The note board of the first page's view holder receives the stroke.
        View board = ((com.elnoren.reader.pdz.PageViewHolder) pagesOf(pdg).findViewHolderForAdapterPosition(0)).noteView;
        float[][] stroke = {{100, 100}, {150, 160}, {200, 220}, {200, 220}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int e = 0; e < 4; e++) {
            // Down time 0 with events 50 ms apart: down at 100,100, two moves, and up at 200,220.
            board.dispatchTouchEvent(MotionEvent.obtain(0, e * 50, actions[e], stroke[e][0], stroke[e][1], 0));
        }
        com.elnoren.reader.pdz.bean.BookPageInfo first = pdfBook(pdg).getPages().get(0).getData();
        // Waits until the first page's note list holds the line.
        for (int i = 0; i < 500 && (first.noteList == null || first.noteList.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // openPdf builds a new reader on the same file, whose first page must load the saved line.
        FragmentActivity again = openPdf(main);
        first = pdfBook(again).getPages().get(0).getData();
        // Waits in the reopened reader until the first page has a note list.
        for (int i = 0; i < 500 && first.noteList == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, first.noteList.size());
        assertTrue(first.noteList.get(0) instanceof com.elnoren.reader.pdz.note.shapes.FreedomLine);
    }

    /**
     * On the page-image reader's note board (the board itself, on a plain activity), with the free line tool: a line, a
     * tap that selects it, a line drawn beside it, then a line drawn from the first one: three lines, the first not moved.
     */
    @Test
    public void aLineDrawnFromALineNoLongerSelectedIsANewLine() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.reader.pdz.bean.BookInfo.getInstance().measure(host);
        com.elnoren.reader.pdz.note.NoteView board = new com.elnoren.reader.pdz.note.NoteView(host);
        com.elnoren.reader.pdz.note.NoteConfig config = new com.elnoren.reader.pdz.note.NoteConfig();
        config.toolType = com.elnoren.reader.pdz.note.NoteTool.KIND_FREEDOM_LINE;
        config.strokeWidth = 4;
        config.setEnabled(true);
        board.setConfig(config);
        // Index 0 counts onNoteClicked calls and index 1 counts onNoteEdited calls.
        final int[] drawnMoved = new int[2];
        board.setOnNoteSettingListener(new com.elnoren.reader.pdz.note.NoteView.OnNoteSettingListener() {
            @Override
            public void onNoteClicked(com.elnoren.reader.pdz.note.shapes.NoteShape note) {
                drawnMoved[0]++;
            }

            @Override
            public void onNoteDeleted(com.elnoren.reader.pdz.note.shapes.NoteShape note) {
            }

            @Override
            public void onNoteEdited(com.elnoren.reader.pdz.note.shapes.NoteShape note) {
                drawnMoved[1]++;
            }
        });
        float[][][] gestures = {{{50, 50}, {80, 90}, {110, 130}}, {{80, 90}}, {{200, 300}, {230, 340}, {260, 380}},
                {{80, 90}, {100, 200}, {120, 300}}}; // a line, a tap on it, a line beside it, a line from the first
        for (int g = 0; g < gestures.length; g++) {
            long down = 1000 * g; // a second apart, so no two taps make a double tap
            float[][] at = gestures[g];
            board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0][0], at[0][1], 0));
            for (int e = 1; e < at.length; e++) {
                board.dispatchTouchEvent(MotionEvent.obtain(down, down + e * 50, MotionEvent.ACTION_MOVE, at[e][0], at[e][1], 0));
            }
            // The up event repeats the gesture's last point, 50 ms after its last move.
            float[] last = at[at.length - 1];
            board.dispatchTouchEvent(MotionEvent.obtain(down, down + at.length * 50, MotionEvent.ACTION_UP, last[0], last[1], 0));
        }
        // Three child views mean three separate lines, and no edit call means none of them was
        // moved.
        assertEquals("3 lines drawn, 0 moved", board.getChildCount() + " lines drawn, " + drawnMoved[1] + " moved");
        assertEquals(3, drawnMoved[0]);
    }

    /** The PDF reader's mark button marks the shown page; opened again, its menu's bookmarks tab lists it, and tapped from page 3 it shows it. */
    @Test
    public void aPdfPageMarkedIsInTheBookmarksTabAndTappedShowsItsPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        // Marks the page shown on opening, page 1; the next line opens the book again.
        openPdf(main).findViewById(com.elnoren.reader.R.id.ivRight).performClick();
        FragmentActivity pdg = openPdf(main);
        // Goes to page 3 first, so tapping the bookmark has to move the reader back.
        pdg.findViewById(com.elnoren.reader.R.id.iv_gopage).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.elnoren.reader.R.id.et_page_no)).setText("3");
        dialog.findViewById(com.elnoren.reader.R.id.btnOK).performClick();
        pdg.findViewById(com.elnoren.reader.R.id.iv_menu).performClick();
        ((android.support.v4.view.ViewPager) pdg.findViewById(com.elnoren.reader.R.id.vp_menu)).setCurrentItem(2); // the bookmarks tab
        layOut(pdg);
        View row = rowAt(pdg.findViewById(com.elnoren.reader.R.id.rv_book_mark), 0).itemView;
        // The row's label names page 1.
        assertEquals("第1页", ((TextView) row.findViewById(com.elnoren.reader.R.id.tv_mark_pageNum)).getText().toString());
        row.performClick();
        layOut(pdg);
        // Tapped from page 3, the bookmark returns to page 1, list position 0.
        assertEquals(1, pdfBook(pdg).getBook().getCurrentPage().getPageNo());
        assertEquals(0, ((android.support.v7.widget.LinearLayoutManager) pagesOf(pdg).getLayoutManager()).findFirstVisibleItemPosition());
    }
}

/*
 * Implements the reader's callback interface, supplying account data, app configuration, book
 * decryption, analytics, notes and passage sharing. The note actions wrap the book's metadata in a
 * book attachment, build a "#title#passage" text and open the note editor through NoteLauncher.
 * The load methods read notes from NoteDao by the cid stored on each PageMark and map them to
 * MarkNote objects for a MarkNoteListener. Sharing inflates a card layout off screen and fills it
 * with the passage, user name, date, cover and a QR code. It then measures the card at screen
 * width, saves it as a JPEG under the home folder's images directory and forwards that file path.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.activity.OpenedNoteListActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.AttBook;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.NoteDeleteListener;
import com.elnoren.reader.book.BookDecryptor;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.elnoren.util.BookFileLocator;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 阅读器回调接口
 */
@NBSInstrumented
public class ReaderCallbackImpl implements CReaderCallback {
    /**
     * Prefix and suffix of the share image file names written by saveViewAsImage.
     */
    private static final String sharePrefix = "lib_reader_share_";
    private static final String imageSuffix = ".jpg";
    private Application application;
    /**
     * Longest user name shown on a share card before it is cut short and "..." is added.
     */
    private static final int nameMaxLength = 4;
    /**
     * Target of the QR code when the book has no page URL.
     */
    private static final String shareBaseUrl = "https://app.study.example/t";

    public ReaderCallbackImpl(Application application) {
        this.application = application;
    }

    @Override
    public void statisticalAnalysis() {
        MobclickAgent.onEvent(application, "openBook");
    }

    @Override
    public String getUserId() {
        // Returns an empty string instead of null when the account is incomplete or has no puid.
        String puid = !AccountManager.getInstance().isAccountIncomplete() ?
                AccountManager.getInstance().getCurrentAccount().getPuid() : null;
        return puid == null ? "" : puid;
    }

    @Override
    public int getUniqueId() {
        // parseInt throws NumberFormatException when the unique id is not a decimal value that
        // fits in an int.
        return Integer.parseInt(StudyAccountProvider.getInstance().getUniqueId());
    }

    @Override
    public File getHomeFolder() {
        return AppConfig.homeFolder;
    }

    @Override
    public String getPackageName() {
        return AppConfig.packageName;
    }

    @Override
    public boolean isOneUserDb() {
        return AppConfig.oneUserDb;
    }

    @Override
    public boolean unzipPdzx(Application application, File pdzxFile, File outFile)
            throws Throwable {
        // Decrypts the book file into outFile with the current account's decrypt key; failures
        // propagate to the caller as Throwable.
        return BookDecryptor.decryptBook(
                application, pdzxFile, outFile, StudyAccountProvider.getInstance().getDecryptKey());
    }

    @Override
    public void takeNotes(
            Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // The new note gets a single book attachment built from the book's metadata.
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_BOOK);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(book.getAuthor());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        // Uses the cover URL, or the local cover path when the URL is empty.
        attBook.setBookCoverUrl(
                TextUtils.isEmpty(book.getCoverUrl()) ?
                        book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSubject(book.getTitle());
        attachment.setAtt_book(attBook);
        attachments.add(attachment);
        StringBuilder content = new StringBuilder();
        // Note text is "#" + title + "#" + marked passage; for title "A" and passage "b" it
        // becomes "#A#b".
        content.append("#").append(book.getTitle()).append(
                "#").append(pageMark.getContent());
        // The attachment list is passed only when the book has a page URL. Otherwise the argument
        // is null, and every other argument, including the JSON type string, is the same.
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            NoteLauncher.fetchReadingNoteAndOpen(activity,
                    null, book.getId(),
                    book.getTitle(),
                    null,
                    1, attachments, false,
                    false, false, false, false, null, true, requestCode,
                    content.toString(), pageMark, book, "{\"type\":10,\"desc\":\"\"}");
        } else {
            NoteLauncher.fetchReadingNoteAndOpen(activity,
                    null, book.getId(),
                    book.getTitle(),
                    null,
                    1, null, false,
                    false, false, false, false, null, true, requestCode,
                    content.toString(), pageMark, book, "{\"type\":10,\"desc\":\"\"}");
        }
    }

    @Override
    public void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // Builds the same attachment and note text as takeNotes, but opens the existing note whose
        // cid is stored on the mark.
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_BOOK);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(book.getAuthor());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        attBook.setBookCoverUrl(
                TextUtils.isEmpty(book.getCoverUrl()) ?
                        book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSubject(book.getTitle());
        attachment.setAtt_book(attBook);
        attachments.add(attachment);
        StringBuilder content = new StringBuilder();
        content.append("#").append(book.getTitle()).append(
                "#").append(pageMark.getContent());
        // As in takeNotes, the attachments are replaced by null when the page URL is empty.
        NoteLauncher.fetchReadingNoteAndOpenWithId(activity,
                null, book.getId(),
                book.getTitle(),
                null, 1,
                TextUtils.isEmpty(book.getPageUrl()) ? null : attachments,
                false,
                false, false, false, false,
                null, true, requestCode, content.toString(),
                pageMark, book, pageMark.getNoteCid());
    }

    @Override
    public void deleteNote(Activity activity, CBook book, PageMark pageMark,
                           NoteDeleteListener listener) {
        // Removes the stored note whose cid is on the mark.
        NoteDao dao = NoteDao.getInstance(activity);
        dao.removeNoteByCid(pageMark.getNoteCid());
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // A mark with a positive count and a non-empty cid list opens the list of those notes.
        // Otherwise only the note with the mark's cid is shown, and it is started for a result
        // with requestCode.
        if (pageMark.getCount() > 0 && !TextUtils.isEmpty(pageMark.getNoteCids())) {
            Intent intent = new Intent(activity, OpenedNoteListActivity.class);
            intent.putExtra("noteCids", pageMark.getNoteCids());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", pageMark.getNoteCid());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void loadNote(
            Activity activity, CBook book, PageMark pageMark,
            MarkNoteListener listener) {
        NoteDao dao = NoteDao.getInstance(activity);
        // With no note cid on the mark, nothing is loaded and the listener is not called. If the
        // cid matches no note, the listener still gets an empty MarkNote from toMarkNote.
        if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
            Note note;
            note = dao.getNoteByCid(pageMark.getNoteCid());
            if (listener != null) {
                listener.onNoteSelected(toMarkNote(note, pageMark.getUuid()));
            }
        }
    }

    @Override
    public void loadNotes(
            Activity activity, CBook book, List<PageMark> pageMarks,
            MarkNoteListener listener) {
        List<MarkNote> notes = new ArrayList<>();
        NoteDao dao = NoteDao.getInstance(activity);
        Note note;
        // Builds the list of notes for marks that have one; notes not found are left out. The
        // listener is called with the list.
        for (PageMark pageMark : pageMarks) {
            if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                note = dao.getNoteByCid(pageMark.getNoteCid());
                if (note != null) {
                    notes.add(toMarkNote(note, pageMark.getUuid()));
                }
            }
        }
        if (listener != null) {
            listener.onNotesLoaded(notes);
        }
    }

    /**
     * Copies the title, cid and content of the note and tags the result with the mark's uuid. A
     * null note yields a MarkNote with none of these fields set.
     */
    private MarkNote toMarkNote(Note note, String uuid) {
        MarkNote markNote = new MarkNote();
        if (note != null) {
            markNote.setTitle(note.getTitle());
            markNote.setMarkId(uuid);
            markNote.setId(note.getCid());
            markNote.setContent(note.getContent());
        }
        return markNote;
    }

    @Override
    public void share(Activity activity, CBook book, String content, int requestCode) {
        shareBook(activity, book, content, requestCode);
    }

    /**
     * Builds the share card off screen in a fixed order: fill the views, measure and lay out at
     * screen width, build the drawing cache, clear old images, then save the bitmap and forward
     * its path.
     */
    private void shareBook(Activity activity, CBook book, String content, int requestCode) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.lib_epub_share_layout, null);
        TextView shareContentTv = view.findViewById(R.id.shareContentTv);
        ScrollView shareRoot = view.findViewById(R.id.shareRoot);
        ImageView ivDivider = view.findViewById(R.id.iv_divider);
        LinearLayout shareBottomLayout = view.findViewById(R.id.shareBottomLayout);
        // The drawing cache is enabled before layout and is turned off again only after the image
        // has been forwarded.
        shareRoot.setDrawingCacheEnabled(true);
        ImageView shareBookQrCodeIv = view.findViewById(R.id.shareBookQrCodeIv);
        shareRoot.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        TextView shareAuthor = view.findViewById(R.id.shareAuthor);
        TextView shareBookAuthor = view.findViewById(R.id.shareBookAuthor);
        TextView shareTime = view.findViewById(R.id.shareTime);
        TextView shareBookName = view.findViewById(R.id.shareBookName);
        ImageView shareBookCover = view.findViewById(R.id.shareBookCover);
        shareContentTv.setText(content);
        String name = AccountManager.getInstance().getCurrentAccount().getName();
        if (!TextUtils.isEmpty(name)) {
            // Names longer than four characters are cut to four plus "...", so "Alexander" becomes
            // "Alex...".
            shareAuthor.setText(name.length() > nameMaxLength
                    ? name.substring(0, nameMaxLength).concat("...")
                    : name);
        }
        // Today's date in yyyy-MM-dd form, using the default locale.
        shareTime.setText(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The cover is decoded from the book file located by the book's ssid; inSampleSize 1 keeps
        // the full resolution.
        if (!TextUtils.isEmpty(book.getSsid())) {
            File file = BookFileLocator.getBookFile(book.getSsid());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = null;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
            shareBookCover.setImageBitmap(bitmap);
        }
        // Fills the book title into the lib_epub_share_extracted_from string template.
        shareBookName.setText(
                String.format(activity.getResources().getString(R.string.lib_epub_share_extracted_from), book.getTitle()));
        if (!TextUtils.isEmpty(book.getAuthor())) {
            shareAuthor.setVisibility(View.VISIBLE);
            shareBookAuthor.setText(book.getAuthor());
        }
        // With a page URL, the divider and bottom layout are shown and the QR code encodes that
        // URL. Without one, both are hidden and the QR code encodes shareBaseUrl. Either code is
        // 60dp square.
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            ivDivider.setVisibility(View.VISIBLE);
            shareBottomLayout.setVisibility(View.VISIBLE);
            Bitmap qrCode = QrCodeUtils.createQrWithHints(book.getPageUrl(),
                    DensityUtil.dpToPx(activity, 60),
                    DensityUtil.dpToPx(activity, 60));
            shareBookQrCodeIv.setImageBitmap(qrCode);
        } else {
            ivDivider.setVisibility(View.INVISIBLE);
            shareBottomLayout.setVisibility(View.GONE);
            Bitmap qrCode = QrCodeUtils.createQrWithHints(shareBaseUrl,
                    DensityUtil.dpToPx(activity, 60),
                    DensityUtil.dpToPx(activity, 60));
            shareBookQrCodeIv.setImageBitmap(qrCode);
        }
        // The width is fixed to the screen width and the height is left unspecified, so the
        // ScrollView measures to its full content height. The saved image therefore holds the
        // whole card, not just one screen of it.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(activity),
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shareRoot.measure(widthMeasureSpec, heightMeasureSpec);
        shareRoot.layout(0, 0, DeviceUtil.getScreenWidth(activity),
                shareRoot.getMeasuredHeight());
        shareRoot.buildDrawingCache(true);
        // Every file in the images folder is deleted before the new image is written, not only
        // earlier share images.
        clearShareImages();
        String path = saveViewAsImage(shareRoot);
        ForwardHelper2.forwardImage(activity, path, "", requestCode);
        shareRoot.setDrawingCacheEnabled(false);
    }

    /**
     * Deletes the files directly inside homeFolder/images; a subfolder is removed only if it is
     * empty, because File.delete fails on a non-empty directory.
     */
    private void clearShareImages() {
        File dir = new File(AppConfig.homeFolder
                + File.separator
                + "images"
        );
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Draws the laid-out view into an ARGB_4444 bitmap of the view's own size and writes it as a
     * JPEG at quality 100. The file name is sharePrefix plus the current time in milliseconds plus
     * imageSuffix. Returns the absolute path, or an empty string when writing fails.
     */
    private String saveViewAsImage(ScrollView view) {
        String imgPath = "";
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        try {
            BufferedOutputStream out;
            File file = new File(AppConfig.homeFolder
                    + File.separator
                    + "images"
                    + File.separator
                    + sharePrefix
                    + System.currentTimeMillis()
                    + imageSuffix);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // The path is set only after flush and close succeed.
            imgPath = file.getAbsolutePath();
        } catch (IOException exception) {
            Log.e("ReaderCallBackImpl", Log.getStackTraceString(exception));
        } finally {
            // The bitmap is recycled whether or not the save succeeded, since only the file path
            // is passed on.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return imgPath;
    }
}

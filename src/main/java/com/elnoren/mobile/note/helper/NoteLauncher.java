/*
 * Opens the note editor, CreateNoteActivity, after fetching a notebook from the server, and shows
 * a popup for writing a new note or choosing notes in NoteListFragment. Each fetch method builds a
 * URL and runs a JsonTask. Its callback saves any returned notebook to the local NoteBookDao, then
 * calls startCreateNote or startCreateNoteWithId. Those two methods pack the options into intent
 * extras and start the editor through the fragment, the activity or the plain context. The loading
 * flag is set before a request and cleared in its callback, and any fetch started in between does
 * nothing.
 */
package com.elnoren.mobile.note.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.ui.ContactPopupWindow;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the note editor or the note picker. The static loading flag and the finish listener are
 * shared by every caller in the process.
 */
public class NoteLauncher {
    private static NoteLauncher instance;
    private NoteBookDao noteManager;
    /**
     * Context used only by the instance method openNoteEditor as the launch context.
     */
    private Context context;

    /**
     * Only one listener is held at a time, so setting a new one replaces the previous one for
     * every caller in the process.
     */
    private static NoteDoneListener finishListener;

    private JsonTask<NoteBook> noteBookTask;
    /**
     * Checked and set by all three fetch methods, so a request from any one of them blocks the
     * other two as well. Overlapping calls are dropped, not queued.
     */
    private static boolean loading;

    /**
     * Stores the context for openNoteEditor and gets the shared DAO instance.
     */
    public NoteLauncher(Context context) {
        this.context = context;
        noteManager = NoteBookDao.getInstance(context);
    }

    /**
     * onDone is called right after the editor's start call returns, not when the editor closes.
     * The popup's own write-note action does not call it.
     */
    public static interface NoteDoneListener {
        public void onDone();
    }

    /**
     * Builds the editor intent and starts it. Returns at once if both context and fragment are
     * null; a null context is replaced by the fragment's context. Optional extras (attachments,
     * pictures, title, content, page mark, book) are added only when present, so an empty title
     * leaves the editor without a title extra.
     */
    private static void startCreateNote(Context context, Fragment fragment, NoteBook noteBook,
                                        String releateId, ArrayList<Attachment> attachments, boolean isPersonGroupDynamic,
                                        boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                        ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,int requestCode,
                                        String title, String content, PageMark pageMark, CBook cBook) {
        if (context == null && fragment == null) {
            return;
        }
        if (context == null) {
            context = fragment.getContext();
        }
        Intent intent = new Intent(context, CreateNoteActivity.class);
        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        // With no notebook, the resolver's id (type 1) decides. An id of "-1" gives a new NoteBook
        // with cid "-1", and any other non-empty id is read from the local DAO, which may return
        // null. An empty id leaves noteBook null, and that null is still put as the extra.
        if (null == noteBook) {
            String noteBookId = DynamicNoteBookResolver.getNoteBookId(context, 1);
            if (!TextUtils.isEmpty(noteBookId)){
                if ("-1".equals(noteBookId)){
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                }else {
                    noteBook = NoteBookDao.getInstance(context).getNoteBookByCid(noteBookId);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        // Set on this path only; startCreateNoteWithId does not add this extra.
        intent.putExtra("useNewEditor", true);

        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if(!StringUtils.isEmpty(title)){
            intent.putExtra("title",title);
        }
        if(!StringUtils.isEmpty(content)){
            intent.putExtra("content",content);
        }
        if(pageMark != null){
            intent.putExtra("pageMark",pageMark);
        }
        if(cBook != null){
            intent.putExtra("cBook",cBook);
        }
        // A fragment takes priority, so the result reaches the fragment rather than its host
        // activity. A context that is not an Activity has no startActivityForResult, so the editor
        // is started without a request code and no result comes back.
        if(fragment != null){
            fragment.startActivityForResult(intent,requestCode);
        }else if(context instanceof  Activity){
            ((Activity)context).startActivityForResult(intent,requestCode);
        }else {
            context.startActivity(intent);
        }
        // Runs after the start call returns, so it marks the launch request, not a saved note.
        if (finishListener != null) {
            finishListener.onDone();
        }
    }

    /**
     * Same steps as startCreateNote, except that it also passes noteId to the editor and does not
     * set useNewEditor.
     */
    private static void startCreateNoteWithId(Context context, Fragment fragment, NoteBook noteBook,
                                              String releateId, ArrayList<Attachment> attachments, boolean isPersonGroupDynamic,
                                        boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                              ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,int requestCode,
                                              String title, String content, PageMark pageMark, CBook cBook, String noteId) {
        if (context == null && fragment == null) {
            return;
        }
        if (context == null) {
            context = fragment.getContext();
        }
        Intent intent = new Intent(context, CreateNoteActivity.class);
        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        if (null == noteBook) {
            String noteBookId = DynamicNoteBookResolver.getNoteBookId(context, 1);
            if (!TextUtils.isEmpty(noteBookId)){
                if ("-1".equals(noteBookId)){
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                }else {
                    noteBook = NoteBookDao.getInstance(context).getNoteBookByCid(noteBookId);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        // Put unconditionally, so a null or empty noteId still reaches the editor as given.
        intent.putExtra("noteId", noteId);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);

        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if(!StringUtils.isEmpty(title)){
            intent.putExtra("title",title);
        }
        if(!StringUtils.isEmpty(content)){
            intent.putExtra("content",content);
        }
        if(pageMark != null){
            intent.putExtra("pageMark",pageMark);
        }
        if(cBook != null){
            intent.putExtra("cBook",cBook);
        }
        if(fragment != null){
            fragment.startActivityForResult(intent,requestCode);
        }else if(context instanceof  Activity){
            ((Activity)context).startActivityForResult(intent,requestCode);
        }else {
            context.startActivity(intent);
        }
        if (finishListener != null) {
            finishListener.onDone();
        }
    }

    /**
     * Instance entry point: uses the stored context with no fragment and asks for no result data
     * (needReturnData false, request code 0). It passes no content, page mark, book or note id.
     */
    public void openNoteEditor(int from, String releateId, ArrayList<Attachment> attachments, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                               boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList) {
        fetchNoteBookAndOpen(context, null, from, releateId, attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0,
                null, null, null,null);
    }

    /**
     * Static form that keeps the caller's fragment, needReturnData and requestCode, but passes no
     * content, page mark, book or note id.
     */
    public static void openNoteEditorForResult(Context context, Fragment fragment, int from, String releateId,
                                               ArrayList<Attachment> attachments, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                               boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,int requestCode) {
        fetchNoteBookAndOpen(context, fragment, from, releateId, attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                null, null, null, null);
    }

    /**
     * 获取笔记本后打开创建笔记页面
     * @param context 上下文
     * @param fragment 当有Fragment参与时
     * @param from 笔记来源类型
     * @param attachments 附件
     * @param isPersonGroupDynamic 是否发表动态
     * @param canChangeFolder 是否可以修改笔记本
     * @param isSaveDraft 是否保存笔记草稿
     * @param isShowSaveDraftPmt 是否提示保存笔记草稿
     * @param isReadNoteDraft 是否读取笔记草稿
     * @param pictureList 转发或引用本地图片时使用
     * @param needReturnData 是否需要返回保存的笔记信息
     * @param requestCode  返回结果时需要参数
     * @param content  有摘要信息时提供的数据
     * @param pageMark 有页面分享数据时提供的数据
     * @param cBook 有阅读器分享信息时提供的数据
     * @param noteId  请求笔记本时附带的noteId
     */
    public static void fetchNoteBookAndOpen(final Context context, final Fragment fragment, final int from, final String releateId,
                                            final ArrayList<Attachment> attachments, final boolean isPersonGroupDynamic, final boolean canChangeFolder,
                                            final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                            final boolean needReturnData, final int requestCode,String content, PageMark pageMark, CBook cBook, String noteId) {
        if (context == null && fragment == null) {
            return;
        }
        // Another fetch from this class is still waiting for its callback. This call is dropped
        // silently: no editor opens and the finish listener is not called.
        if (loading) {
            return;
        }
        // Resolved once and captured by the callback, which uses it both for the finishing check
        // and to start the editor.
        final Context appContext = context == null ? fragment.getContext() : context;
        // The source number is sent as its decimal string, e.g. from 8 becomes "8"; noteId is
        // passed through as given.
        String noteBookUrl = ApiUrls.fixedNotebookUrl(from + "", noteId);
        // Set before the task is created so that a call arriving while this request runs is
        // rejected by the check above.
        loading = true;
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object data) {
            }

            @Override
            public void onPostExecute(Object result) {
                // Cleared before any early return, so a finishing screen or a null result does not
                // leave later fetches blocked.
                loading = false;
                // If the launching screen is finishing, no editor is started and the finish
                // listener is not called.
                if (ActivityUtils.isFinishing(appContext)) {
                    return;
                }
                // A null result also ends here. A non-1 result code, by contrast, still opens the
                // editor.
                if (result == null)
                    return;
                TData t = (TData) result;
                NoteBook noteBook = null;
                // Only result code 1 yields a notebook. Any other code still opens the editor with
                // a null notebook, which startCreateNote then tries to fill from the resolver.
                if (t.getResult() == 1) {
                    noteBook = (NoteBook) t.getData();
                    if (noteBook != null) {
                        // Saved locally before the editor is started, so the local store already
                        // holds the server's copy.
                        NoteBookDao.getInstance(appContext).saveFromServer(noteBook);
                    }
                }
                // Source 8 gets the attach_note string as its default title. Every other source
                // passes an empty title, which startCreateNote leaves out of the intent.
                if (from == 8) {//附加笔记带默认标题
                    startCreateNote(appContext, fragment, noteBook, releateId, attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                            appContext.getString(R.string.attach_note), content, pageMark, cBook);
                } else {
                    startCreateNote(appContext, fragment, noteBook, releateId, attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                            "", content, pageMark, cBook);
                }
            }
        };
        JsonTask<NoteBook> noteBookTask;
        // The NoteBook class given here matches the cast of getData in the callback above.
        noteBookTask = new JsonTask<NoteBook>(appContext, noteBookUrl, NoteBook.class,
                callback);
        noteBookTask.execute(noteBookUrl);
    }

    /**
     * Reading-note variant: the URL is built from uid, object id, class id, resource type and note
     * id. The response data is a raw JSON string that may carry two notebooks.
     */
    public static void fetchReadingNoteAndOpen(final Context context, final Fragment fragment, final String uid, final String objectId,
                                               final String classId, final int resourceType, final ArrayList<Attachment> attachments, final boolean isPersonGroupDynamic, final boolean canChangeFolder,
                                               final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                               final boolean needReturnData, final int requestCode,final String content, final PageMark pageMark, final CBook cBook, final String noteId) {
        if (context == null && fragment == null) {
            return;
        }
        if (loading) {
            return;
        }
        final Context appContext = context == null ? fragment.getContext() : context;
        String readingNoteBookUrl = ApiUrls.bookNoteBookUrl(uid, objectId, classId, resourceType, noteId);
        loading = true;
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object data) {
            }

            @Override
            public void onPostExecute(Object result) {
                // Cleared before the early returns, for the same reason as in
                // fetchNoteBookAndOpen.
                loading = false;
                if (ActivityUtils.isFinishing(appContext)) {
                    return;
                }
                if (result == null)
                    return;
                TData t = (TData) result;
                NoteBook noteBook = null;
                if (t.getResult() == 1) {
                    // Expected shape, going by the keys read below: an object such as
                    // {"notebook":{...},"readingNotebook":{...}}. Each entry is parsed on its own.
                    String bookNoteBookStr = (String) t.getData();
                    if (!StringUtils.isEmpty(bookNoteBookStr)) {
                        try {
                            JSONObject obj = new JSONObject(bookNoteBookStr);
                            // optString returns an empty string for a missing key, so an absent
                            // entry is skipped by the emptiness checks below instead of throwing.
                            String notebookStr = obj.optString("notebook");
                            String readingNotebookStr = obj.optString("readingNotebook");
                            // The reading notebook is only saved locally; it is never handed to
                            // the editor.
                            if (!StringUtils.isEmpty(readingNotebookStr)) {
                                Gson gson = GsonProvider.getGson();
                                NoteBook readingNoteBook = gson.fromJson(readingNotebookStr, NoteBook.class);
                                if(readingNoteBook != null){
                                    NoteBookDao.getInstance(appContext).saveFromServer(readingNoteBook);
                                }
                            }
                            // Only this notebook reaches the editor. If the key is absent,
                            // noteBook stays null and startCreateNote falls back to the resolver.
                            if (!StringUtils.isEmpty(notebookStr)) {
                                Gson gson = GsonProvider.getGson();
                                noteBook = gson.fromJson(notebookStr, NoteBook.class);
                                if(noteBook != null){
                                    NoteBookDao.getInstance(appContext).saveFromServer(noteBook);
                                }
                            }
                        } catch (JSONException e) {
                            // Only the outer JSONObject constructor can throw here. Malformed
                            // outer JSON leaves noteBook null, and the editor still opens below.
                            e.printStackTrace();
                        }
                    }
                }
                // releateId and title are passed as empty strings. noteId was used only for the
                // URL and is not forwarded to the editor on this path.
                startCreateNote(appContext, fragment, noteBook, "", attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData
                        ,requestCode, "", content, pageMark,cBook);
            }
        };
        JsonTask<String> noteBookTask;
        noteBookTask = new JsonTask<String>(appContext, readingNoteBookUrl, String.class,
                callback);
        noteBookTask.execute(readingNoteBookUrl);
    }


    /**
     * Same flow as fetchReadingNoteAndOpen, with the roles of noteId swapped. It is left out of
     * the URL (an empty string is sent) and forwarded to the editor through startCreateNoteWithId.
     */
    public static void fetchReadingNoteAndOpenWithId(final Context context, final Fragment fragment, final String uid, final String objectId,
                                               final String classId, final int resourceType, final ArrayList<Attachment> attachments, final boolean isPersonGroupDynamic, final boolean canChangeFolder,
                                               final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                               final boolean needReturnData, final int requestCode,final String content, final PageMark pageMark, final CBook cBook, final String noteId) {
        if (context == null && fragment == null) {
            return;
        }
        if (loading) {
            return;
        }
        final Context appContext = context == null ? fragment.getContext() : context;
        String readingNoteBookUrl = ApiUrls.bookNoteBookUrl(uid, objectId, classId, resourceType, "");
        loading = true;
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object data) {
            }

            @Override
            public void onPostExecute(Object result) {
                loading = false;
                if (ActivityUtils.isFinishing(appContext)) {
                    return;
                }
                if (result == null)
                    return;
                TData t = (TData) result;
                NoteBook noteBook = null;
                if (t.getResult() == 1) {
                    String bookNoteBookStr = (String) t.getData();
                    if (!StringUtils.isEmpty(bookNoteBookStr)) {
                        try {
                            JSONObject obj = new JSONObject(bookNoteBookStr);
                            String notebookStr = obj.optString("notebook");
                            String readingNotebookStr = obj.optString("readingNotebook");
                            if (!StringUtils.isEmpty(readingNotebookStr)) {
                                Gson gson = GsonProvider.getGson();
                                NoteBook readingNoteBook = gson.fromJson(readingNotebookStr, NoteBook.class);
                                if(readingNoteBook != null){
                                    NoteBookDao.getInstance(appContext).saveFromServer(readingNoteBook);
                                }
                            }
                            if (!StringUtils.isEmpty(notebookStr)) {
                                Gson gson = GsonProvider.getGson();
                                noteBook = gson.fromJson(notebookStr, NoteBook.class);
                                if(noteBook != null){
                                    NoteBookDao.getInstance(appContext).saveFromServer(noteBook);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is the only call that puts noteId into the editor intent.
                startCreateNoteWithId(appContext, fragment, noteBook, "", attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData
                        ,requestCode, "", content, pageMark,cBook, noteId);
            }
        };
        JsonTask<String> noteBookTask;
        noteBookTask = new JsonTask<String>(appContext, readingNoteBookUrl, String.class,
                callback);
        noteBookTask.execute(readingNoteBookUrl);
    }

    /**
     * Activity-only shortcut with source 0 and no fragment. Like the other two picker entry
     * points, it ends in showNotePicker with limitCount 0.
     */
    public static void openChoiceNotes(Activity activity, int startContactCreateReqCode,int requestCode, ArrayList<Note> listSelectedNote,
    ArrayList<NoteBook> listSelectedNoteBook) {
        openChoiceNotesWithIndex(activity, null, startContactCreateReqCode,requestCode, listSelectedNote, listSelectedNoteBook, 0);
    }

    // fragment环境下调用
    public static void openChoiceNotesFromFragment(Activity activity, Fragment fragment,int startContactCreateReqCode,
            int requestCode, ArrayList<Note> listSelectedNote, ArrayList<NoteBook> listSelectedNoteBook) {
        openChoiceNotesWithIndex(activity, fragment, startContactCreateReqCode,requestCode, listSelectedNote, listSelectedNoteBook, 0);
    }

    /**
     * Passes the caller's source through and fixes limitCount at 0.
     */
    public static void openChoiceNotesWithIndex(Activity activity, Fragment fragment,int startContactCreateReqCode, int requestCode,
    ArrayList<Note> listSelectedNote, ArrayList<NoteBook> listSelectedNoteBook, int from) {
        showNotePicker(activity, fragment, startContactCreateReqCode, requestCode, listSelectedNote, listSelectedNoteBook, from, 0);
    }

    /**
     * Shows a bottom popup with two actions. Writing a new note starts the editor with
     * startNoteCreateReqCode; choosing notes opens NoteListFragment with requestCode. When a
     * fragment is given, both results go to it, and a null activity is taken from the fragment.
     * Returns at once if both are null.
     */
    public static void showNotePicker(Activity activity, Fragment fragment, int startNoteCreateReqCode, int requestCode,
                                         ArrayList<Note> listSelectedNote, ArrayList<NoteBook> listSelectedNoteBook, int from, int limitCount){
        if (activity == null && fragment == null) {
            return;
        }
        if (activity == null) {
            activity = fragment.getActivity();
        }
        // A new popup is created for each call, so it is bound to the calling activity and is not
        // kept in a static field.
        ContactPopupWindow choicePopup = new ContactPopupWindow(activity);
        choicePopup.setChooseNoteText(activity.getResources().getString(
                R.string.dynamic_my_note));
        choicePopup.setCreateNoteText(activity.getResources().getString(
                R.string.meeting_write_note));
        // Needed because activity is reassigned above, and the anonymous listener can only capture
        // effectively final locals.
        final Activity finalActivity = activity;
        choicePopup
                .setChoiceActionListener(new ContactPopupWindow.ChoiceActionListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onCreateNote() {
                        // This action builds the intent itself rather than going through
                        // fetchNoteBookAndOpen. No server request is made, the loading flag is
                        // ignored and the finish listener is not called.
                        Intent intent = new Intent(finalActivity, CreateNoteActivity.class);
                        NoteBook book = null;
                        String noteBookId = DynamicNoteBookResolver.getNoteBookId(finalActivity, 1);
                        // Resolver handling matches startCreateNote. With no id, two local
                        // notebooks are tried by fixed name, the first name and then the second,
                        // and book may still end up null.
                        if (!TextUtils.isEmpty(noteBookId)){
                            if ("-1".equals(noteBookId)){
                                book = new NoteBook();
                                book.setCid("-1");
                            }else {
                                book = NoteBookDao.getInstance(finalActivity).getNoteBookByCid(noteBookId);
                            }
                        }else {
                            book = NoteBookDao.getInstance(finalActivity)
                                    .findNoteBookByName(null, "公开笔记");
                            if (book == null) {
                                book = NoteBookDao.getInstance(finalActivity)
                                        .findNoteBookByName(null, "共享");
                            }
                        }
                        // The flags are fixed rather than taken from the caller: drafts are saved
                        // and prompted for, the folder can be changed, data is returned and
                        // dynamic posting is on. isFromMenu is set only on this path.
                        intent.putExtra("noteBook", book);
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra("canChangeFolder", true);
                        intent.putExtra("isShowSaveDraftPmt", true);
                        intent.putExtra("needReturnData", true);
                        intent.putExtra("isPersonGroupDynamic", true);
                        intent.putExtra("isFromMenu", true);
                        intent.putExtra("useNewEditor", true);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, startNoteCreateReqCode);
                        } else {
                            finalActivity.startActivityForResult(intent, startNoteCreateReqCode);
                        }
                    }


                    @Override
                    public void onChooseNote() {
                        // Choice-mode arguments for NoteListFragment. The caller's current
                        // selections, source and limit are passed as given, including null lists.
                        Bundle args = new Bundle();
                        args.putBoolean("choiceModel", true);
                        args.putInt(CommonCodes.EXTRA_FROM, from);
                        args.putParcelableArrayList("listSelectedNote",
                                listSelectedNote);
                        args.putParcelableArrayList("listSelectedNoteBook",
                                listSelectedNoteBook);
                        args.putInt("limitCount", limitCount);
                        // Routed the same way as onCreateNote: to the fragment when one was given,
                        // otherwise to the activity.
                        if (fragment != null) {
                            FragmentLauncher.startFragmentForResult(
                                    fragment, NoteListFragment.class, args,
                                    requestCode);
                        } else {
                            FragmentLauncher.startFragmentForResult(
                                    finalActivity, NoteListFragment.class, args,
                                    requestCode);
                        }
                    }
                });
        // Anchored to the activity's decor view, so it appears at the bottom of the whole window
        // with zero offsets.
        choicePopup.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // The popup is handed to the shared DialogManager only after it is shown.
        DialogManager.getInstance().addWindow(choicePopup);
    }

    /**
     * Stays set, and fires after every later editor launch from any caller, until
     * clearFinishListener is called or another listener replaces it.
     */
    public static void setFinishListener(NoteDoneListener l) {
        finishListener = l;
    }

    public static void clearFinishListener() {
        finishListener = null;
    }
}

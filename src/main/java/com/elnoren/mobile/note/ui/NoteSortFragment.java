/*
 * Lets the user reorder, select, move and delete the note books under a parent book, or at the
 * root when no parent is given. onActivityCreated builds the helpers and the adapter. loadNotes
 * then reads books on a background task, filters them, and swaps them into noteItems on the UI
 * thread. A drag changes an item's sort value through drop, and the right button saves the order
 * and requests a sync before closing. The selections live in two lists that the move, delete and
 * button-colour logic all read, and each change is followed by notifyDataSetChanged so the rows
 * redraw.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteSortFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        DragSortListView.DropListener {

    /**
     * Matches the MoveFolderActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_MOVE = 662;

    private View contentView;
    private DragSortListView listView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    private View editContainer;
    private TextView moveButton;
    private TextView deleteButton;

    private View waitView;
    private View loadingView;

    private NoteListAdapter2 bookAdapter;
    private NoteSortHelper noteService;
    private ArrayList<Parcelable> noteItems;
    /**
     * These list objects are passed to the adapter in onActivityCreated. Each selection change
     * calls notifyDataSetChanged afterwards so the rows reflect it.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();

    private NoteBookDao noteBookDao;
    private NoteDao noteDao;
    private NoteBook parentBook;
    private int openedState = -1; //0 未公开（私有本），1 公开(公开本)，-1 不分公开还是私有

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_sort, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so listView and the buttons already exist when the adapter is
        // attached and updateButtonColors runs.
        super.onActivityCreated(savedInstanceState);

        noteService = new NoteSortHelper(activity);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);

        Bundle args = getArguments();
        // Without arguments parentBook stays null, which loads the root books, and openedState
        // stays -1, which skips the filter.
        if (args != null) {
            parentBook = args.getParcelable("pNoteBook");
            openedState = args.getInt("openedState", -1);
        }

        noteItems = new ArrayList<>();
        bookAdapter = new NoteListAdapter2(activity);
        bookAdapter.setItems(noteItems);
        bookAdapter.setSelectedNotes(selectedNotes);
        bookAdapter.setSelectedNoteBooks(selectedNoteBooks);
        // Book taps arrive through this adapter callback rather than onItemClick, which ignores
        // NoteBook items.
        bookAdapter.setNoteListener(new NoteListAdapter2.NoOpNoteListener() {
            @Override
            public void onNoteBookClick(NoteBook book) {
                toggleBookSelection(book);
            }
        });
        listView.setAdapter(bookAdapter);

        loadNotes();

        updateButtonColors();
    }

    private void initViews(View contentView) {
        listView = (DragSortListView)contentView.findViewById(R.id.listView);

        titleView = (TextView)contentView.findViewById(R.id.tvTitle);
        leftButton = (Button)contentView.findViewById(R.id.btnLeft);
        rightButton = (Button)contentView.findViewById(R.id.btnRight);

        rightButton.setText(getString(R.string.grouplist_PresstoMoveFinish));
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        waitView = contentView.findViewById(R.id.vsWait);

        editContainer = contentView.findViewById(R.id.edit_container);
        moveButton = (TextView)contentView.findViewById(R.id.tvMove);
        deleteButton = (TextView)contentView.findViewById(R.id.tvDelete);

        // waitView and loadingView both refer to the vsWait view; loadNotes shows and hides it
        // through loadingView.
        loadingView = contentView.findViewById(R.id.vsWait);

        titleView.setText(getString(R.string.grouplist_PresstoMove));

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        listView.setDropListener(this);
    }

    @Override
    public void onClick(View v) {
        // The left button finishes without calling saveSortOrder. The right button saves the
        // current order, requests a sync, and then finishes.
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            noteService.saveSortOrder(noteItems);
            NoteSyncManager.getInstance(activity).requestSync(true);
            activity.finish();
        } else if (v == moveButton) {
            moveSelected();
        } else if (v == deleteButton) {
            deleteSelected();
        }
    }

    private void moveSelected() {
        // Books cannot be moved, so any selected book blocks the move even when notes are also
        // selected.
        if (!selectedNoteBooks.isEmpty()) {
            ToastUtils2.showToast(activity, "文件夹不能移动");
        } else if (selectedNotes.isEmpty()) {
            ToastUtils2.showToast(activity, "请选择要移动的笔记");
        } else {
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            intent.putExtra("selNoteList", selectedNotes);
            // The result comes back in onActivityResult, which reloads only on RESULT_OK.
            startActivityForResult(intent, REQUEST_CODE_MOVE);
        }
    }

    private void deleteSelected() {
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            ToastUtils2.showToast(activity, "请选择要删除的笔记或文件夹");
        } else {
            confirmDelete();
        }
    }

    private void loadNotes() {
        // When logged out nothing is loaded, and noteItems stays as it is.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            return;
        }
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                // The loading view appears only when the list is empty, so reloads after a delete
                // or move don't show it.
                if (noteItems.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // execute passes an empty Void array, which loadNoteItems does not use.
                return loadNoteItems((Void[])params);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                showNoteItems((List<Parcelable>)result);
            }

            protected List<Parcelable> loadNoteItems(Void... params) {
                List<NoteBook> originalData;
                if (parentBook != null) {
                    originalData = noteBookDao.getNoteBooksWithCount(parentBook.getCid());
                } else {
                    originalData = noteBookDao.getRootNoteBooksWithCount();
                }
                // Opened states above 0 count as 1 before the comparison. For example, openedState
                // 1 keeps books with state 1 or 2 and drops books with state 0.
                if (openedState != -1) {
                    if (originalData != null) {
                        // Walking backwards keeps the indices still to be visited valid while
                        // items are removed.
                        for (int i = originalData.size() - 1; i >= 0; i--) {
                            NoteBook nb = originalData.get(i);
                            int os = nb.getOpenedState();
                            if (os > 0) {
                                os = 1;
                            }

                            if (os != openedState) {
                                originalData.remove(i);
                            }
                        }
                    }
                }

                // Pinned books (top > 0) are excluded from sorting. A null list from the DAO is
                // skipped here.
                if (originalData != null) {
                    for (int i = originalData.size() - 1; i >= 0; i--) {
                        NoteBook noteBook = originalData.get(i);
                        if (noteBook.getTop() > 0) {
                            originalData.remove(i);
                        }
                    }
                }

                List<Parcelable> items = new ArrayList<>();
                if (originalData != null) {
                    items.addAll(originalData);
                }
                // The final list goes through resolveSortConflicts before it is shown, just as
                // drop does after each reorder.
                noteService.resolveSortConflicts(items);
                return items;
            }

            protected void showNoteItems(List<Parcelable> items) {
                // Runs on the UI thread; the list is refilled in place, so the adapter keeps
                // working with the same object.
                loadingView.setVisibility(View.GONE);
                noteItems.clear();
                noteItems.addAll(items);
                bookAdapter.notifyDataSetChanged();
            };
        }.execute(new Void[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instrumentation enter and exit calls bracket the handler body.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        // NoteBook rows are handled by the adapter callback; any other item is treated as a Note
        // and toggled in or out of selectedNotes.
        if (!(item instanceof NoteBook)) {
            Note note = (Note)item;
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);
            }
            updateButtonColors();
            bookAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void toggleBookSelection(NoteBook book) {
        if (selectedNoteBooks.contains(book)) {
            selectedNoteBooks.remove(book);
        } else {
            selectedNoteBooks.add(book);
        }

        updateButtonColors();
        bookAdapter.notifyDataSetChanged();
    }

    private void updateButtonColors() {
        // Any selected book greys Move and keeps Delete blue, which matches moveSelected refusing
        // books. With no selection both are grey, and with only notes selected both are blue.
        if (!selectedNoteBooks.isEmpty()) {
            int greyColor = 0xff999999;
            int blueColor = 0xff0099ff;
            moveButton.setTextColor(greyColor);
            deleteButton.setTextColor(blueColor);
        } else if (selectedNotes.isEmpty()) {
            int greyColor = 0xff999999;
            moveButton.setTextColor(greyColor);
            deleteButton.setTextColor(greyColor);
        } else {
            int blueColor = 0xff0099ff;
            moveButton.setTextColor(blueColor);
            deleteButton.setTextColor(blueColor);
        }
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item on its own position leaves everything unchanged.
        if (from == to) {
            return;
        }
        Parcelable fromItem = noteItems.get(from);
        double toSort = NoteSortHelper.getSortValue(noteItems.get(to));
        // place the moved item halfway between its new neighbours
        if (from > to) {
            // Moving up places the item between to-1 and to. At the top, 0 is used as the upper
            // neighbour. For example, toSort 3 gives (0+3)/2 = 1.5.
            double prevSort = to > 0 ? NoteSortHelper.getSortValue(noteItems.get(to - 1)) : 0;
            NoteSortHelper.setSortValue(fromItem, (prevSort + toSort) / 2);
        } else {
            // Moving down places the item between to and to+1. At the bottom, toSort + 2 stands in
            // for the lower neighbour, so toSort 5 gives (7+5)/2 = 6, the same result as a real
            // next value of 7.
            double nextSort = to < noteItems.size() - 1 ? NoteSortHelper.getSortValue(noteItems.get(to + 1)) : toSort + 2;
            NoteSortHelper.setSortValue(fromItem, (nextSort + toSort) / 2);
        }
        // Only the moved item's sort value is set here; resolveSortConflicts then runs over the
        // whole list before the redraw.
        noteService.resolveSortConflicts(noteItems);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Only the positive button deletes; cancelling leaves the selection as it was.
     */
    public void confirmDelete() {
        new ConfirmDialog(getActivity())
                .setMessage("删除笔记或笔记本后将无法恢复！\n确认删除？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChecked();
                    }
                })
                .show();
    }

    /**
     * Notes are removed outright, while books are only marked deleted. The selection lists are
     * cleared before the reload.
     */
    private void deleteChecked() {
        for (Note note : selectedNotes) {
            noteDao.removeNote(note);
        }

        for (NoteBook nb : selectedNoteBooks) {
            noteBookDao.markDeleted(nb);
        }

        selectedNotes.clear();
        selectedNoteBooks.clear();
        updateButtonColors();
        // The reload replaces the list contents, and a sync is requested after that.
        loadNotes();
        NoteSyncManager.getInstance(getActivity()).requestSync(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed move triggers a reload; selectedNotes is not cleared here.
        if (requestCode == REQUEST_CODE_MOVE && resultCode == Activity.RESULT_OK) {
            loadNotes();
        }
    }

}

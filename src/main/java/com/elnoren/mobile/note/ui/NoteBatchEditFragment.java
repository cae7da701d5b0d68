/*
 * Shows the notebooks and notes of one folder, or the root when no notebook argument is given, and
 * lets the user select, move, delete and reorder them. onAttach stores the host, onCreateView
 * binds the views, and onActivityCreated reads the arguments, builds the adapter and starts
 * loadNotes, which queries on a background thread and refills items with books first and notes
 * after. The selection lists are shared by reference with the adapter, so clicks, select-all and
 * clearSelection change them in place and then refresh the list. Dropping a notebook gives it a
 * new fractional sort value, and the right button later saves that order.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class NoteBatchEditFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragSortListView.DropListener {

    /**
     * Request code for MoveFolderActivity; onActivityResult reloads and clears the selection only
     * for this code with RESULT_OK.
     */
    private static final int REQUEST_MOVE_FOLDER = 662;


    private View emptyView;
    private View loadingView;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    private View editContainer;
    private TextView moveText;
    private TextView deleteText;
    private View waitView;
    private DragSortListView listView;
    private CheckBox selectAllBox;
    private View dividerView;

    private Activity activity;
    /**
     * The adapter receives these two list objects in onActivityCreated, so they are emptied with
     * clear() rather than replaced; a new list would no longer be seen by the adapter.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    private View headerView;

    private NoteBook noteBook;
    private NoteDao noteDataSource;
    private NoteBookDao noteBookDataSource;
    /**
     * -1 means no filtering. Any other value is compared with each notebook's opened state after
     * positive states are clamped to 1.
     */
    private int openedStateFilter = -1;
    private NoteListAdapter2 adapter;
    /**
     * Same list object the adapter renders. Notebooks occupy indices 0 to bookCount-1 and notes
     * follow, an order that drop() depends on.
     */
    private ArrayList<Parcelable> items;
    /**
     * Written by the background query and read on the main thread by applyResult and drop().
     */
    private int bookCount = 0;
    private NoteSortHelper noteOrderManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is assumed to be an Activity; any other context would fail this cast.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_batch_edit, null);
        bindViews(view);
        // Runs after bindViews, which has already enabled dragging, so the header is always added
        // here.
        addEmptyHeader();
        return view;
    }

    /**
     * The header is added only when listView.isDragEnabled() is true, and applyResult removes it under the
     * same test when there are no books.
     */
    private void addEmptyHeader() {
        if (listView.isDragEnabled()) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.layout_editor_top_group_header, null);
            listView.addHeaderView(headerView);
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // bindViews ran earlier with noteBook still null, so its default title is replaced below
        // once the argument is read.
        super.onActivityCreated(savedInstanceState);
        noteOrderManager = new NoteSortHelper(activity);
        noteBookDataSource = NoteBookDao.getInstance(activity);
        noteDataSource = NoteDao.getInstance(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            noteBook = bundle.getParcelable("pNoteBook");
            openedStateFilter = bundle.getInt("openedState", -1);
        }
        if (noteBook != null) {
            titleView.setText(noteBook.getName());
        }


        items = new ArrayList<>();
        adapter = new NoteListAdapter2(activity);
        adapter.setShowEditEnabled(false);
        adapter.setShowEditDelete(true);
        adapter.setLockEpub(true);
        adapter.setItems(items);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        adapter.setNoteListener(new NoteListAdapter2.NoOpNoteListener() {
            @Override
            public void onNoteBookClick(NoteBook noteBook) {
                // Notebooks with getOperable() == 0 cannot be selected, whether tapped in a row or
                // through this adapter callback.
                if (noteBook.getOperable() == 0) {
                    return;
                }
                toggleBookSelection(noteBook);
            }
        });

        adapter.setChoiceMode(true);
        listView.setAdapter(adapter);

        // false so that an empty folder on first load does not close the screen; only reloads
        // after a move or delete pass true.
        loadNotes(false);
        // For a folder whose getOperable() is 0, the move, delete and select-all controls are
        // hidden, and queryNotes loads only its child notebooks.
        if (noteBook != null && noteBook.getOperable() == 0) {
            editContainer.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            selectAllBox.setVisibility(View.GONE);
        }
        // Nothing is selected yet, so this greys out and disables move and delete.
        updateBatchButtons();
    }


    private void bindViews(View view) {
        listView = (DragSortListView) view.findViewById(R.id.listView);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        // The check state is used in an inverted sense: true shows the select-all label, false
        // shows the cancel label, meaning every selectable item is selected.
        setSelectAllChecked(true);
        selectAllBox.setVisibility(View.VISIBLE);
        selectAllBox.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.topiclist_code_Sure));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(this);
        // Stays hidden and unclickable until a successful drop shows it as the button that
        // confirms the new order.
        rightButton.setVisibility(View.GONE);
        rightButton.setClickable(false);
        waitView = view.findViewById(R.id.vsWait);
        editContainer = view.findViewById(R.id.edit_container);
        moveText = (TextView) view.findViewById(R.id.tvMove);
        deleteText = (TextView) view.findViewById(R.id.tvDelete);
        // Same view as waitView; loadNotes uses this reference to show and hide the spinner.
        loadingView = view.findViewById(R.id.vsWait);
        dividerView = view.findViewById(R.id.viewDivider);
        if (noteBook == null) {
            titleView.setText(getString(R.string.batch_editing));
        } else {
            titleView.setText(noteBook.getName());
        }
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        moveText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // Always enabled here, so the isDragEnabled() tests in addEmptyHeader and applyResult
        // always pass.
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(this);

        listView.setDropListener(this);
    }

    private void loadNotes(final boolean showFinish) {
        // With an incomplete account nothing is queried, and items and the empty-list state of the
        // select-all box are left as they are.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        new AsyncTask<Void, Void, List<Parcelable>>() {
            @Override
            protected void onPreExecute() {
                // The spinner appears only when the list is empty, so a reload over existing rows
                // shows no spinner.
                if (items.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected List<Parcelable> doInBackground(Void... params) {
                return queryNotes(params);
            }

            @Override
            protected void onPostExecute(List<Parcelable> result) {
                applyResult(result);
            }

            // For a folder, loads its child notebooks and, unless it is not operable, its notes;
            // for the root, loads root notebooks and the notes without a notebook. bookCount is
            // set as a side effect.
            protected List<Parcelable> queryNotes(Void[] params) {
                List<NoteBook> noteBooks = null;
                List<Note> notes = null;
                if (noteBook != null) {
                    noteBooks = noteBookDataSource.getChildNoteBooks(noteBook.getCid());
                    if (noteBook.getOperable() == 0) {
                        notes = null;
                    } else {
                        notes = noteDataSource.getNotesByNotebook(noteBook.getCid());
                    }
                } else {
                    noteBooks = noteBookDataSource.getRootNoteBooks();
                    notes = noteDataSource.getNotesWithoutNotebook();
                }

                if (openedStateFilter != -1 && noteBooks != null) {
                    // Iterates backwards so that removing index i does not shift the indices still
                    // to be visited. With filter 1 and states [0, 3, 1], 3 clamps to 1, so only
                    // index 0 is removed.
                    for (int i = noteBooks.size() - 1; i >= 0; i--) {
                        int openedState = noteBooks.get(i).getOpenedState();
                        openedState = openedState > 0 ? 1 : openedState;
                        if (openedState != openedStateFilter) {
                            noteBooks.remove(i);
                        }
                    }
                }

                // Notebooks are added before notes, which gives the books-first layout that drop()
                // relies on.
                List<Parcelable> list = new ArrayList<>();
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    bookCount = noteBooks.size();
                    list.addAll(noteBooks);
                } else {
                    bookCount = 0;
                }
                if (notes != null && !notes.isEmpty()) {
                    list.addAll(notes);
                }
                noteOrderManager.resolveSortConflicts(list);
                return list;
            }

            protected void applyResult(List<Parcelable> result) {
                loadingView.setVisibility(View.GONE);
                // With no notebooks there is nothing to reorder, so the header and the confirm
                // button are removed.
                if (bookCount <= 0&&listView.isDragEnabled()) {
                    if (headerView!=null){
                        listView.removeHeaderView(headerView);
                    }
                    rightButton.setVisibility(View.GONE);
                }
                // Refilled in place because the adapter holds this same list.
                items.clear();
                items.addAll(result);
                // After a move or delete, the screen closes once the folder is empty. The code
                // below still runs and updates the box.
                if (showFinish && items.isEmpty()) {
                    activity.finish();
                }
                if (items.isEmpty()) {
                    selectAllBox.setClickable(false);
                    selectAllBox.setTextColor(0xff999999);
                } else {
                    selectAllBox.setClickable(true);
                    selectAllBox.setTextColor(0xff0099ff);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {

            // Saves the order of the current items, starts the search manager's sync and closes,
            // so drops made without confirming are not saved.
            noteOrderManager.saveSortOrder(items);
            com.elnoren.mobile.note.player.NoteSearchManager.getInstance(activity).startSync();
            activity.finish();
        } else if (v == moveText) {
            moveSelected();
        } else if (v == deleteText) {
            deleteSelected();
        } else if (v == selectAllBox) {
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void toggleSelectAll() {
        // When the box reads unchecked, every note and each operable notebook is selected and the
        // label switches to cancel. Otherwise both lists are emptied.
        if (!selectAllBox.isChecked()) {
            selectedNoteBooks.clear();
            selectedNotes.clear();
            for (Object item : items) {
                if (item instanceof Note) {
                    Note note = (Note) item;
                    selectedNotes.add(note);
                } else if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (noteBook.getOperable() != 0) {
                        selectedNoteBooks.add(noteBook);
                    }
                }
            }
            setSelectAllChecked(false);
        } else {
            selectedNoteBooks.clear();
            selectedNotes.clear();
            setSelectAllChecked(true);
        }
        updateBatchButtons();
        adapter.notifyDataSetChanged();
    }

    private void setSelectAllChecked(boolean check) {
        if (check) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    private void moveSelected() {
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            // Reached only if the clickable flag was bypassed, because updateBatchButtons disables
            // these views while nothing is selected.
            ToastUtils.show(activity, "请选择要移动的笔记或文件夹");
        } else {
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            // Both selection lists travel as extras; MoveFolderActivity reports back through
            // REQUEST_MOVE_FOLDER.
            intent.putExtra("selNoteBookList", selectedNoteBooks);
            intent.putExtra("selNoteList", selectedNotes);
            startActivityForResult(intent, REQUEST_MOVE_FOLDER);
        }
    }

    private void deleteSelected() {
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            ToastUtils.show(activity, "请选择要删除的笔记或文件夹");
        } else {
            showDeleteConfirm();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Rows without data, such as the header added by addEmptyHeader, yield null here and are
        // ignored.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        if (item instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) item;
            if (noteBook.getOperable() == 0) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            toggleBookSelection(noteBook);
        } else if (item instanceof Note) {
            Note note = (Note) item;
            // Toggles membership. The box switches to its cancel label only when the selected
            // count equals items.size().
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);

            }

            updateBatchButtons();
            if (selectedNotes.size() + selectedNoteBooks.size() == items.size()) {
                setSelectAllChecked(false);
            } else {
                setSelectAllChecked(true);
            }
            adapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Shared by the adapter's notebook callback and onItemClick. It toggles the book, then keeps
     * the buttons and the box in step with the new counts.
     */
    private void toggleBookSelection(NoteBook noteBook) {
        if (selectedNoteBooks.contains(noteBook)) {
            selectedNoteBooks.remove(noteBook);
        } else {
            selectedNoteBooks.add(noteBook);
        }
        updateBatchButtons();
        if (selectedNotes.size() + selectedNoteBooks.size() == items.size()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateBatchButtons() {
        // With an empty selection, move and delete are made unclickable and grey. Any selection
        // enables both and gives each its colour.
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
            moveText.setClickable(false);
            deleteText.setClickable(false);
            moveText.setTextColor(Color.parseColor("#999999"));
            deleteText.setTextColor(Color.parseColor("#999999"));
            moveText.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteText.setBackgroundColor(Color.parseColor("#f5f6f8"));

        } else {
            dividerView.setBackgroundColor(Color.parseColor("#65a5e5"));
            moveText.setClickable(true);
            deleteText.setClickable(true);

            moveText.setTextColor(Color.WHITE);
            deleteText.setTextColor(Color.WHITE);
            moveText.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteText.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
    }

    @Override
    public void drop(int from, int to) {
        // Rejects dragging a note and dropping a notebook onto a note, so only book-to-book moves
        // change sort values.
        if (from == to) {
            return;
        }
        Parcelable srcItem = items.get(from);
        Parcelable dstItem = items.get(to);
        if (srcItem instanceof Note) {
            ToastUtils.show(activity, "笔记不可手动排序哦");
            return;
        }
        if (dstItem instanceof Note) {
            ToastUtils.show(activity, "笔记本不可与笔记混排哦");
            return;
        }

        // The confirm button is shown from here on, even if a branch below returns without
        // changing a sort value.
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        double dstOrderValue = NoteSortHelper.getSortValue(items.get(to));
        // Crossing between pinned (top == 1) and unpinned books. A pinned source gets the last
        // pinned sort + 1, e.g. pinned 5 and 7 give 8. An unpinned source gets half of the first
        // unpinned sort + 1, e.g. 9 gives 5.0.
        if (((NoteBook) srcItem).getTop() != ((NoteBook) dstItem).getTop()) {

            if (((NoteBook) srcItem).getTop() == 1) {

                double maxSort = getTopSortValue(items)+1;
                NoteSortHelper.setSortValue(srcItem, maxSort);
            } else {
                double minSort =(getFirstNonTopSortValue(items) + 1) / 2.0;
                NoteSortHelper.setSortValue(srcItem, minSort);
            }
        } else if (from > to) {
            double before;
            if (to > 0) {
                Parcelable obj = items.get(to - 1);
                if (obj instanceof NoteBook) {
                    before = ((NoteBook) obj).getSort();
                } else {
                    return;
                }
            } else {
                before=1;
            }

            NoteSortHelper.setSortValue(srcItem, (before + dstOrderValue) / 2.0);
        } else {
            // Moving down places it halfway between the target and the next book, or the target +
            // 2 when the target is the last book. For example, a last target of 6 gives 7.
            double after = to < bookCount - 1 ? NoteSortHelper.getSortValue(items.get(to + 1)) : dstOrderValue + 2;
            NoteSortHelper.setSortValue(srcItem, (after + dstOrderValue) / 2.0);
        }

        // New sort values are passed to resolveSortConflicts before the list is redrawn; nothing
        // is saved until the right button is pressed.
        noteOrderManager.resolveSortConflicts(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the sort of the last pinned book in the leading run of pinned books, stopping at the
     * first unpinned one. If the first book is unpinned or there are no books, it returns 1.
     */
    private double getTopSortValue(List<Parcelable> items) {
        double value=1;
        if (items != null && !items.isEmpty()) {
            for (Parcelable item : items) {
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (noteBook.getTop() == 1) {
                        value = noteBook.getSort();
                    } else {
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns the sort of the first unpinned notebook, skipping pinned ones, or 1 when every book
     * is pinned or the list has none.
     */
    private double getFirstNonTopSortValue(List<Parcelable> items) {
        double value=1;
        if (items != null && !items.isEmpty()) {
            for (Parcelable item : items) {
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (noteBook.getTop() == 1) {

                    } else {
                        value = noteBook.getSort();
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * The negative button has no listener, so cancelling deletes nothing and leaves the selection
     * as it is.
     */
    public void showDeleteConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.note_batch_edit_delete_notice))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedItems();
                    }
                })
                .show();
    }

    private void deleteSelectedItems() {
        // Each removed note is also posted as a NoteRef event on the default EventBus, while
        // notebooks are only marked deleted.
        for (Note data : selectedNotes) {
            noteDataSource.removeNote(data);
            EventBus.getDefault().post(new NoteRef(data));
        }

        for (NoteBook book : selectedNoteBooks) {
            noteBookDataSource.markDeleted(book);
        }

        // Finishes the screen if the folder ends up empty. The AsyncTask's result is posted to the
        // main thread, so the checks and the clearSelection below run before the list is refilled.
        loadNotes(true);

        // Sync is requested only for the kinds that were actually deleted; the selection lists are
        // cleared afterwards.
        if (selectedNotes != null && !selectedNotes.isEmpty()) {
            NoteSyncManager.getInstance(getActivity()).requestSync(true);
        }
        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
            com.elnoren.mobile.note.player.NoteSearchManager.getInstance(getActivity()).startSync();
        }
        clearSelection();
        // RESULT_OK with no data tells the caller that content changed.
        activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            // The reload refreshes the adapter, and the move result's intent is passed on to the
            // caller unchanged.
            loadNotes(true);
            clearSelection();
            activity.setResult(resultCode, data);
        }
    }

    /**
     * Resets the box to its select-all label and greys out move and delete. It does not refresh
     * the adapter, which relies on the loadNotes call made before it at both call sites.
     */
    private void clearSelection() {
        selectedNotes.clear();
        selectedNoteBooks.clear();
        setSelectAllChecked(true);
        updateBatchButtons();
    }
}

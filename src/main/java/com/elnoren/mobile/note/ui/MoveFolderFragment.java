/*
 * Lets the user pick a destination folder (NoteBook) for the notes and/or notebooks passed in
 * arguments. It then rewrites their parent ids through the DAOs on a background executor and
 * starts a sync. Browsing is recursive: onFolderSelected launches another MoveFolderActivity for
 * that folder, and an OK result from it or from the search activity finishes this one with the
 * same result, so the chain unwinds. If setCallback runs before onCreateView, the fragment acts as
 * search results, with no search bar and no initial load, and searchNoteBooks fills the list.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteHolder;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class MoveFolderFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchFragment, MoveFolderAdapter.OnFolderSelectListener {

	private static final int REQUEST_MOVE_FOLDER = 0x103;
	/**
	 * Create-folder results reload the list whatever the result code.
	 */
	private static final int REQUEST_CREATE_FOLDER = 0x65;
	private static final int REQUEST_SEARCH_FOLDER = 0xff18;

	private ListView listView;
	private MoveFolderAdapter folderAdapter;
	private List<NoteBook> folders;
	private ArrayList<Note> notes;
	private ArrayList<NoteBook> noteBooks;
	private NoteBook parentNoteBook;
	private NoteBook selectedNoteBook;
	private String parentCid;
	private NoteBookDao noteBookDao;
	private NoteDao noteDao;
	private View loadingView;
	private TextView loadingText;
	private TextView emptyTipView;
	private NoteSortHelper noteBookCache;
	/**
	 * Static, so moves from every instance run on the same executor.
	 */
	private static Executor EXECUTOR = ExecutorFactory.newExecutor();
	private Activity activity;
	private Bundle arguments;
	private SearchCallback searchController;
	private View searchBarView;
	private View moveTopView;
	private Note selectedNote = null;

	public static MoveFolderFragment newInstance(Bundle bundle) {
		MoveFolderFragment fragment = new MoveFolderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.move_note_folder_layout, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noteBookDao = NoteBookDao.getInstance(activity);
		noteDao = NoteDao.getInstance(activity);
		noteBookCache = new NoteSortHelper(activity);

		folders = new ArrayList<>();
		folderAdapter = new MoveFolderAdapter(activity, folders);
		listView.setAdapter(folderAdapter);
		folderAdapter.setOnFolderSelectListener(this);
		arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		// Notes come from "selNoteList"; only when that is empty is the single "selNote" used. It
		// is also kept in selectedNote, which later decides the shape of the returned result.
		notes = arguments.getParcelableArrayList("selNoteList");
		if (notes == null) {
			notes = new ArrayList<>();
		}
		if (notes.isEmpty()) {
			selectedNote = arguments.getParcelable("selNote");
			if (selectedNote != null) {
				notes.add(selectedNote);
			}
		}
		parentNoteBook = arguments.getParcelable("pNoteBook");
		noteBooks = arguments.getParcelableArrayList("selNoteBookList");
		if (noteBooks == null) {
			noteBooks = new ArrayList<>();
		}
		selectedNoteBook = arguments.getParcelable("selNoteBook");
		// "selNoteBook" is appended even when "selNoteBookList" already has entries.
		if (selectedNoteBook != null) {
			noteBooks.add(selectedNoteBook);
		}

		// With nothing to move, the activity is closed at once.
		if (notes.isEmpty() && noteBooks.isEmpty()) {
			activity.finish();
			return;
		}
		// parentCid stays null at the top level and is passed that way to queryChildNoteBooks.
		if (parentNoteBook != null) {
			parentCid = parentNoteBook.getCid();
		}

		// In search mode, touching the list hides the keyboard. Returning false lets the list
		// still scroll and take clicks.
		if (searchController != null) {
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		} else {
			loadFolders();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0); //强制隐藏键盘
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void search(String keywords) {
		searchNoteBooks(keywords);
	}

	@Override
	public void setCallback(SearchCallback controller) {
		searchController = controller;
	}

	public void searchNoteBooks(String keywords) {
		// Blank keywords leave the current list and tip untouched.
		if (StringUtils.isBlank(keywords)) return;
		keywords = keywords.trim();
		List<NoteBook> result = NoteSearchManager.getInstance(activity).searchBooks(keywords, parentNoteBook);
		if (result == null) {
			result = new ArrayList<>();
		}
		if (result.isEmpty()) {
			emptyTipView.setText("暂无搜索结果");
			emptyTipView.setVisibility(View.VISIBLE);
		} else {
			emptyTipView.setVisibility(View.GONE);
		}
		showFolders(result);
	}

	private void showFolders(List<NoteBook> folderList) {
		// Sort conflicts are resolved on the result before it is copied in. The checked states are
		// given to the adapter before notifyDataSetChanged, so the redraw uses them.
		noteBookCache.resolveSortConflicts(folderList);
		folders.clear();
		folderAdapter.setCheckedStates(getCheckedStates());
		folders.addAll(folderList);
		folderAdapter.notifyDataSetChanged();
	}

	private void showRootFolders() {
		// Puts one header entry at index 0: a synthetic root with an empty cid at the top level,
		// or the current parent notebook loaded from the DAO.
		noteBookCache.resolveSortConflicts(folders);
		if (parentNoteBook == null) {
			folders.add(0, createRootNoteBook());
		} else {
			folders.add(0, createParentNoteBook());
		}
		folderAdapter.setCheckedStates(getCheckedStates());
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps each moved note's notebook cid, and each moved notebook's parent cid, to true; a null
	 * cid becomes "". Each moved notebook's own cid maps to false. Notebook entries are written
	 * last and win: moving note N in folder X together with notebook X (parent P) gives {X: false,
	 * P: true}.
	 */
	private Map<String, Boolean> getCheckedStates() {
		Map<String, Boolean> checkedStates = new HashMap<>();
		for (Note note : notes) {
			checkedStates.put(note.getNotebookCid() != null ? note.getNotebookCid() : "", true);
		}
		for (NoteBook noteBook : noteBooks) {
			checkedStates.put(noteBook.getPcid() == null ? "" : noteBook.getPcid(), true);
			checkedStates.put(noteBook.getCid(), false);
		}
		return checkedStates;
	}

	private NoteBook createRootNoteBook() {
		NoteBook noteBook = new NoteBook();
		// An empty cid stands for the root folder; moving there leaves a notebook's own sharing
		// fields as they are.
		noteBook.setCid("");
		noteBook.setName(getString(R.string.note_root));
		noteBook.setShowIcon(false);
		return noteBook;
	}

	private NoteBook createParentNoteBook() {
		NoteBook noteBook = noteBookDao.getNoteBookByCid(parentCid);
		noteBook.setName(noteBook.getName());
		noteBook.setShowIcon(false);
		return noteBook;
	}

	private void initViews(View rootView) {
		listView = rootView.findViewById(R.id.listView);
		loadingView = rootView.findViewById(R.id.vLoading);
		loadingText = rootView.findViewById(R.id.tvLoading);
		moveTopView = rootView.findViewById(R.id.rlMoveTop);
		emptyTipView = rootView.findViewById(R.id.tvNoDataTip);
		emptyTipView.setVisibility(View.GONE);
		// In search mode the move-to-top row is hidden and no search-bar header is added.
		if (searchController != null) {
			moveTopView.setVisibility(View.GONE);
		}
		// 添加搜索按钮
		if (searchController == null) {
			searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
			searchBarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, MoveFolderSearchActivity.class);
					// The search activity gets a copy of the same arguments, so it moves the same
					// selection.
					intent.putExtras((Bundle) arguments.clone());
					startActivityForResult(intent, REQUEST_SEARCH_FOLDER);
				}
			});
			listView.addHeaderView(searchBarView);
		}

		ImageView btnRight = rootView.findViewById(R.id.ivCreateFolder);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		loadingText.setText("正在保存，请稍后...");
		rootView.findViewById(R.id.btnLeft).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLeft) {
			activity.finish();
		} else if (v.getId() == R.id.ivCreateFolder) {
			// A new folder is created under the current parent, if there is one; the list reloads
			// when that activity returns.
			Intent intent = new Intent(activity, NoteBookEditActivity.class);
			if (parentNoteBook != null) {
				intent.putExtra("pNoteBook", parentNoteBook);
			}
			startActivityForResult(intent, REQUEST_CREATE_FOLDER);

		}
	}

	private void loadFolders() {
		List<NoteBook> noteBooks = noteBookDao.queryChildNoteBooks(parentCid);
		folders.clear();
		folders.addAll(noteBooks);
		showRootFolders();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CREATE_FOLDER) {
			loadFolders();
		} else if (requestCode == REQUEST_MOVE_FOLDER) {
			if (resultCode == Activity.RESULT_OK) {
				// A child level that returns OK without data is answered with selectedNote under
				// "note"; otherwise the child's data is passed up unchanged.
				if (selectedNote != null && data == null) {
					Intent intent = new Intent();
					intent.putExtra("note", selectedNote);
					activity.setResult(Activity.RESULT_OK, intent);
				} else {
					activity.setResult(Activity.RESULT_OK, data);
				}
				activity.finish();
			}
		}

		if (requestCode == REQUEST_SEARCH_FOLDER) {
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
		// A row with an empty cid is replaced by parentNoteBook when one exists, so the move goes
		// to the current parent.
		if (StringUtils.isEmpty(noteBook.getCid()) && parentNoteBook != null) {
			noteBook = parentNoteBook;
		}
		// When the adapter rejects the target, a toast is shown and nothing is moved.
		if (!folderAdapter.canMoveTo(noteBook)) {
			ToastUtils2.showToast(activity, R.string.can_not_move_to_dir);
			return;
		}
		final NoteBook target = noteBook;
		// The search host is told a result was clicked before the move starts.
		if (searchController != null) {
			searchController.onResultClicked();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				moveItems(params);
				return null;
			}

			/**
			 * 移动文件夹和笔记
			 */
			protected Void moveItems(Void... params) {
				// For each note, the old notebook is marked canSync=1 and saved, then the note is
				// re-pointed to the target and saved. A note with an empty notebook cid skips the
				// flag.
				if (notes != null && !notes.isEmpty()) {
					for (int i = 0; i < notes.size(); i++) {
						Note note = notes.get(i);
						String noteBookCid = note.getNotebookCid();
						if (!StringUtils.isEmpty(noteBookCid)) {
							NoteBook noteBookFrom = noteBookDao.getNoteBookByCid(noteBookCid);
							if (noteBookFrom != null) {
								noteBookFrom.setCanSync(1);
								noteBookDao.updateValues(noteBookFrom);
							}
						}
						note.setNotebookCid(target.getCid());
						noteDao.saveNote(note, false);
					}
				}
				if (noteBooks != null) {
					for (int i = 0; i < noteBooks.size(); i++) {
						NoteBook noteBook = noteBooks.get(i);
						String pcid = noteBook.getPcid();
						// The old parent of each moved notebook is flagged for sync in the same
						// way.
						if (!StringUtils.isEmpty(pcid)) {
							NoteBook noteBook1 = noteBookDao.getNoteBookByCid(pcid);
							if (noteBook1 != null) {
								noteBook1.setCanSync(1);
								noteBookDao.updateValues(noteBook1);
							}
						}
						noteBook.setPcid(target.getCid());
						// Moving under a real folder copies the target's visibility, group,
						// department, user, introduction, tag, operable and displayable fields
						// onto the moved notebook, so it takes on the target's settings. Moving to
						// the root (empty cid) keeps its own.
						if (!StringUtils.isEmpty(target.getCid())) {
							noteBook.setOpenedState(target.getOpenedState());
							noteBook.setFriendsGroupIds(target.getFriendsGroupIds());
							noteBook.setCircleGroupIds(target.getCircleGroupIds());
							noteBook.setDeptIds(target.getDeptIds());
							noteBook.setUsersGroupId(target.getUsersGroupId());
							noteBook.setIntroduce(target.getIntroduce());
							noteBook.setTag(target.getTag());
							noteBook.setOperable(target.getOperable());
							noteBook.setDisplayable(target.getDisplayable());
						}
						noteBookDao.updateNoteBook(noteBook);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				onMoveFinished(aVoid);
			}

			protected void onMoveFinished(Void aVoid) {
				// Runs on the UI thread after the writes. It starts the search sync and the note
				// sync, then sets the result. When a single note was moved, its cid is updated, it
				// is returned under "note" and posted on EventBus as a NoteHolder; otherwise a
				// plain OK is returned.
				NoteSearchManager.getInstance(activity).startSync();
				NoteSyncManager.getInstance(activity).syncNow();
				if (selectedNote != null) {
					Intent data = new Intent();
					selectedNote.setNotebookCid(target.getCid());
					data.putExtra("note", selectedNote);
					activity.setResult(Activity.RESULT_OK, data);
					EventBus.getDefault().post(new NoteHolder(selectedNote));
				} else {
					activity.setResult(Activity.RESULT_OK);
				}
				activity.finish();
			}

			@Override
			protected void onPreExecute() {
				// The loading view stays up until the activity finishes; nothing here hides it.
				loadingView.setVisibility(View.VISIBLE);
			}
		}.executeOnExecutor(EXECUTOR);
	}

	@Override
	public void onFolderSelected(NoteBook noteBook) {
		Intent intent = new Intent(activity, MoveFolderActivity.class);
		// The child level gets a copy of the same arguments with "pNoteBook" set to the tapped
		// folder. Its OK result unwinds through onActivityResult under REQUEST_MOVE_FOLDER.
		Bundle bundle = new Bundle(arguments);
		bundle.putParcelable("pNoteBook", noteBook);
		intent.putExtras(bundle);
		startActivityForResult(intent, MoveFolderFragment.REQUEST_MOVE_FOLDER);
	}
}

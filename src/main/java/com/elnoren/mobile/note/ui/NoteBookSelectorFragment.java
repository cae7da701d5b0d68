/*
 * Lets the user pick one notebook, walking down a notebook tree one level per screen, and finishes
 * the hosting activity with the choice. `loadNoteBooks` fills a list shared with the adapter from
 * `NoteBookDao` and puts a synthetic root or parent row first. A tap on a row ends the activity
 * with that notebook. Opening a sub-notebook starts another instance of this fragment, and its OK
 * result is passed up unchanged through `onActivityResult`, so a choice made several levels down
 * closes every level. When a `SearchCallback` has been set before the view is created, the
 * fragment runs as an embedded search result list. In that mode it fills the list only from
 * `search` and never loads the tree.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.ForwardHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.NoteForwardHelper;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteBookSelectorFragment extends BaseFragment implements
        NoteBookSelectorAdapter.NoteBookClickListener, SearchFragment {

    /**
     * Request codes that let `onActivityResult` tell the three started screens apart; only the
     * search and open-notebook results are acted on.
     */
    private static final int REQUEST_EDIT_NOTEBOOK = 0xff22;
    private static final int REQUEST_OPEN_NOTEBOOK = 0xff20;
    private static final int REQUEST_SEARCH_NOTEBOOK = 0xff18;

    private FragmentActivity activity;
    private Handler handler;

    private List<NoteBook> noteBooks;
    private ListView listView;
    private NoteBookSelectorAdapter adapter;

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View searchBar;
    private View loadingView;
    private View loadingView2;
    private View reloadView;

    private NoteBook parentNoteBook;

    private NoteBookDao noteManager;
    private NoteSortHelper noteBookSorter;

    /**
     * -1 until `onCreateView` reads it from the arguments; `loadNoteBooks` adds the root row only
     * while it is 0 or less.
     */
    private int openedState = -1;
    private String selectedCid;
    private String title;

    private Bundle arguments;

    private int sourceType;
    private int pageType;

    private NoteForwardHelper noteBookHelper;

    /**
     * The arguments Bundle carries every setting read in `onCreateView`; a null Bundle is replaced
     * there by an empty one, so every key falls back to its default.
     */
    public static NoteBookSelectorFragment newInstance(Bundle args) {
        NoteBookSelectorFragment f = new NoteBookSelectorFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        handler = new Handler();
        // The adapter is built in `onCreateView` over this same list instance, so loads and
        // searches must clear and refill it in place rather than replace it.
        noteBooks = new ArrayList<NoteBook>();
        noteManager = NoteBookDao.getInstance(this.activity);
        noteBookSorter = new NoteSortHelper(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notebook_selector, null);
        arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();
        // Defaults when a key is absent: `from` and the page type become 0, `openedState` -1, and
        // the current cid "-2". The current cid is the row that a click ignores.
        sourceType = arguments.getInt("from");
        parentNoteBook = arguments.getParcelable("pNoteBook");
        openedState = arguments.getInt("openedState", -1);
        selectedCid = arguments.getString("curNoteBookCid", "-2");
        title = arguments.getString("title");
        pageType = arguments.getInt(CommonConstants.KEY_PAGE_TYPE);

        noteBookHelper = new NoteForwardHelper(activity, arguments);
        noteBookHelper.setForwardCallback(new LoadingCallback());

        adapter = new NoteBookSelectorAdapter(activity, noteBooks);
        adapter.setListener(this);
        adapter.setCurrentCid(selectedCid);

        initViews(rootView);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        listView.setAdapter(adapter);
        // In search mode the list does not load the tree here; results arrive through `search`,
        // and touching the list hides the soft keyboard. In normal mode the list loads at once,
        // and `onResume` loads it again.
        if (searchListener != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        } else {
            loadNoteBooks();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        // The toolbar is hidden only in search mode; the title and buttons are still looked up,
        // because other methods use them in both modes.
        if (searchListener != null) {
            View toolbar = rootView.findViewById(R.id.viewToolbar);
            toolbar.setVisibility(View.GONE);
        }
        // left
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // title
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        // `initViews` runs before `onCreateView` applies the `title` argument, so this default
        // stays only when that argument is empty.
        titleView.setText("转发");

        // right
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setBackgroundResource(R.drawable.create_folder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });

        //list
        listView = (ListView) rootView.findViewById(R.id.lvNoteBook);
        // Only normal mode shows the create button and the search header. A tap on the header
        // opens the search activity with this fragment's arguments, and its OK result is forwarded
        // in `onActivityResult`.
        if (searchListener == null) {
            rightButton.setVisibility(View.VISIBLE);
            searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, NoteBookSelectorSearchActivity.class);
                    intent.putExtras((Bundle) arguments.clone());
                    startActivityForResult(intent, REQUEST_SEARCH_NOTEBOOK);
                }
            });
            // The header row shifts list positions by one; `ItemClickHandler` reads rows through
            // `getItemAtPosition`, which accounts for the header.
            listView.addHeaderView(searchBar);
        }
        listView.setOnItemClickListener(new ItemClickHandler());

        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView2 = rootView.findViewById(R.id.viewLoading2);

        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNoteBooks();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes a notebook created in the editor appear on return. The
        // editor's own result is not handled.
        if (searchListener == null)
            loadNoteBooks();
    }

    @Override
    public void refresh() {

    }

    /**
     * Creates a notebook under the current parent, or at top level when there is none, and passes
     * `openedState` on to the editor.
     */
    private void openEditor() {
        Intent intent = new Intent(activity, NoteBookEditActivity.class);
        intent.putExtra(CommonConstants.KEY_PAGE_TYPE, CommonConstants.PAGE_TYPE_CREATE);
        if (parentNoteBook != null)
            intent.putExtra("pNoteBook", parentNoteBook);
        intent.putExtra("openedState", openedState);
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
    }

    /**
     * Rebuilds the list from storage for one level of the tree. A row is added first only in two
     * cases: a root row at top level, or a copy of the parent inside one. For example, a top level
     * with 3 children and `openedState` -1 shows 4 rows, the root first.
     */
    private void loadNoteBooks() {
        noteBooks.clear();

        // A null cid asks the DAO for top-level notebooks.
        String cid = parentNoteBook == null ? null : parentNoteBook.getCid();
        List<NoteBook> books = noteManager.queryChildNoteBooks(cid);
        if (books != null && !books.isEmpty())
            noteBooks.addAll(books);
        // Sorting runs before the synthetic rows are inserted, so those rows always stay at index
        // 0.
        noteBookSorter.resolveSortConflicts(noteBooks);

        // The root row has cid "-1" and shows no icon; it lets the user choose the top level
        // itself.
        if (openedState <= 0 && parentNoteBook == null) {
            NoteBook rootNoteBook = new NoteBook();
            rootNoteBook.setCid("-1");
            rootNoteBook.setName(getString(R.string.comment_root_folder));
            rootNoteBook.setOpenedState(-1);
            rootNoteBook.setShowIcon(false);
            noteBooks.add(0, rootNoteBook);
        }

        // Inside a parent, a copy of the parent is listed first so the parent itself can be
        // chosen. Copying only cid and name keeps the parcelled parent untouched.
        if (parentNoteBook != null) {
            NoteBook pBook = new NoteBook();
            pBook.setCid(parentNoteBook.getCid());
            pBook.setName(parentNoteBook.getName());
            pBook.setShowIcon(false);
            noteBooks.add(0, pBook);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSubNoteBookClick(NoteBook noteBook) {
        Bundle bundle = new Bundle();
        Bundle temp = getArguments();
        if (temp != null)
            bundle.putAll(temp);
        bundle.putParcelable("pNoteBook", noteBook);
        FragmentLauncher.startFragmentForResult(this, NoteBookSelectorFragment.class, bundle, REQUEST_OPEN_NOTEBOOK);
    }

    @Override
    public void search(String str) {
        searchNoteBooks(str);
    }

    /**
     * Must be set before `onCreateView` runs, because the view setup and `onResume` choose search
     * or normal mode from it.
     */
    private SearchCallback searchListener;

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchListener = callback;
    }

    private final class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NoteBook clickedNoteBook = (NoteBook) parent.getItemAtPosition(position);
            // Taps on the notebook that is already current, and on rows whose operable flag is 0,
            // are ignored without any feedback.
            boolean selectedNoteBook = clickedNoteBook.getCid().equals(selectedCid);
            if (selectedNoteBook)
                return;
            if (clickedNoteBook.getOperable() == 0)
                return;
            if (searchListener != null)
                searchListener.onResultClicked();
            finishWithNoteBook(clickedNoteBook);
        }

    }

    /**
     * Returns a one-element list under "selectedNotebooks" with RESULT_OK and finishes the
     * activity; callers read the choice from that key.
     */
    private void finishWithNoteBook(NoteBook noteBook) {
        ArrayList<NoteBook> temp = new ArrayList<>();
        temp.add(noteBook);
        Bundle data = new Bundle();
        data.putParcelableArrayList("selectedNotebooks", temp);
        Intent intent = new Intent();
        intent.putExtras(data);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * search notebooks under the current parent by keyword
     */
    public void searchNoteBooks(String keyword) {
        // An empty keyword leaves the current list as it is; the keyword is trimmed only after
        // this check.
        if (StringUtil.isEmpty(keyword))
            return;
        keyword = keyword.trim();
        List<NoteBook> searched = NoteSearchManager.getInstance(activity).
                searchBooksWithCount(keyword, parentNoteBook);
        // A null result becomes an empty list, so a search with no matches clears the rows instead
        // of keeping old ones.
        if (searched == null)
            searched = new ArrayList<>();
        showNoteBooks(searched);
    }

    /**
     * Sorts the given list in place, then copies it into the shared list. Search results get no
     * root or parent row.
     */
    private void showNoteBooks(List<NoteBook> newNoteBooks) {
        noteBookSorter.resolveSortConflicts(newNoteBooks);
        noteBooks.clear();
        noteBooks.addAll(newNoteBooks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search and nested-selector screens already finish with the same result shape, so
        // their data is passed up unchanged. Any other result, or a cancel, keeps this screen
        // open.
        if ((requestCode == REQUEST_SEARCH_NOTEBOOK) && (resultCode == Activity.RESULT_OK)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (requestCode == REQUEST_OPEN_NOTEBOOK && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * With no focused view there is no window token to hide the keyboard from, so nothing happens.
     */
    private void hideKeyboard() {
        View focusView = activity.getCurrentFocus();
        if (focusView == null)
            return;
        ((InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView
                .getWindowToken(), 0);
    }

    /**
     * While a forward runs, the create button is disabled and the second loading view covers the
     * list. Success finishes with RESULT_OK and no data, unlike a notebook pick.
     */
    private final class LoadingCallback implements ForwardHelper.ForwardCallback {

        @Override
        public void onLoadingStart() {
            rightButton.setEnabled(false);
            loadingView2.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFinish() {
            rightButton.setEnabled(true);
            loadingView2.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

}

/*
 * Registers with ResourceManager2 on attach and starts a local refresh. When the refresh finishes,
 * the cached resource tree is flattened breadth-first into allResources. Keyword changes filter a
 * snapshot of that list on a worker thread and post the matches into filteredResources, which
 * backs the adapter. A confirmed delete goes through loadResourceDetail and the DAO, then
 * notifyResourceChanged, and the change listener removes the item from both lists. Both listeners
 * are unregistered in onDestroy.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * Filters a flat list of all subjects by title; items open as a resource or folder, and deleting
 * one updates both lists through ResourceManager2.
 */
public class SubjectSearchFragment extends BaseFragment 
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button backButton;
	private SwipeListView listView;

	private View loadingView;
	private TextView tipText;
	
	public static SubjectSearchFragment newInstance(Bundle bundle) {
		SubjectSearchFragment fragment = new SubjectSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * allResources holds every collected subject. filteredResources is the adapter's own backing
	 * list, so it is changed in place and never reassigned after setupAdapter.
	 */
	private List<Resource> allResources = new ArrayList<>();
	private List<Resource> filteredResources;
	private String keyword;
	private Handler handler = new Handler();
	private ResourceOpener resourceOpener = new ResourceOpener();
	private ResSubjectAdapter adapter;
	/**
	 * Read from the "mode" argument; only mode 0 lets a click open an item.
	 */
	private int mode;
	private OnKeywordChangeListener keywordListener;
	
	public interface OnKeywordChangeListener{
		void onKeywordChanged(String oldKeyword);
	}
	
	public void setSearchListener(OnKeywordChangeListener listener) {
		this.keywordListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ResourceManager2.getInstance().addRefreshListener(loadListener);
		ResourceManager2.getInstance().addChangeListener(removeListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When getView() already returns a view, that view is reused and detached from its old
		// parent rather than inflated and refreshed again. The arguments are still re-read on each
		// call.
		View contentView = getView();
		if (getArguments() != null) {
			mode = getArguments().getInt("mode", 0);
			keyword = getArguments().getString("searchkw");
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.subsription_data_search, container, false);
			bindViews(contentView);
			setupAdapter();
			// This only starts the refresh; the list is filled later in
			// loadListener.onRefreshFinished.
			refreshSubjects();
		}

		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}
	
	private void setupAdapter() {
		filteredResources = new ArrayList<>();
		adapter = new ResSubjectAdapter(getActivity(), filteredResources);
		adapter.setSearchMode(true);
		adapter.setItemActionListener(itemActionListener);
		listView.setAdapter(adapter);
		// Touching the list hides the keyboard. Returning false leaves scrolling and item clicks
		// to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
	}
	
	private void bindViews(View contentView) {
		contentView.findViewById(R.id.headerBar).setVisibility(View.GONE);
		loadingView = contentView.findViewById(R.id.pbWait); 
		loadingView.setVisibility(View.GONE);
		listView = (SwipeListView) contentView.findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.parseColor("#d9d9d9")));
		listView.setDividerHeight(1);
		backButton = (Button) contentView.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		listView.setSwipeEnabled(false);
		listView.setOpenLongClickMod(false);
		listView.setOnItemClickListener(this);
		tipText = (TextView) contentView.findViewById(R.id.tvTip);
		tipText.setVisibility(View.GONE);
	}
	
	/**
	 * Breadth-first walk from the cached root, which is itself not added. Every child is added,
	 * but only children whose cataid equals "100000017" are queued, so only their children are
	 * collected in turn. For example, a root with children X (that cataid) and A, where X has
	 * child B, gives [X, A, B].
	 */
	private void collectResources() {
		allResources.clear();
        Resource rootResource = ResourceManager2.getInstance().getCachedRoot();
		Queue<Resource> resources = new ArrayDeque<>();
		resources.add(rootResource);
		while (resources.size() != 0) {
			Resource resource = resources.poll();
			if (resource.getSubResource() != null) {
				for (Resource r : resource.getSubResource()) {
					allResources.add(r);
					if (StringUtils.isEqual(r.getCataid(), "100000017")) {
						resources.add(r);
					}
				}
			}
		}
	}

	/**
	 * The isFinishing guards skip all view work once the fragment is going away. The list is
	 * rebuilt whether or not the refresh succeeded. If it comes back empty a tip is shown;
	 * otherwise any keyword taken from the arguments is applied.
	 */
	private ResourceManager2.RefreshListener loadListener = new ResourceManager2.RefreshListener() {
		@Override
		public void onRefreshStart() {
			if (isFinishing()) {
				return;
			}
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRefreshFinished(boolean succeed) {
			if (isFinishing()) {
				return;
			}
			loadingView.setVisibility(View.GONE);
			collectResources();
			adapter.notifyDataSetChanged();
			if (allResources.isEmpty()) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("没有可以检索的专题");
			} else {
				if (keyword != null) {
					filterResources();
				}
			}
		}
	};
	
	private void refreshSubjects() {
		ResourceManager2.getInstance().refreshFromLocal(getActivity(), false);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are taken from filteredResources by position. In mode 0 a cataid of "100000001"
		// opens through ResourceOpener and reports the current keyword. A cataid of "100000017"
		// opens a FolderFragment. Any other cataid is ignored.
		if (position > allResources.size()) {
			return;
		}
		Resource resource = filteredResources.get(position);
		if (mode == 0) {
			if (StringUtils.isEqual(resource.getCataid(), "100000001")) {
				if (resource != null) {
					resourceOpener.openResource(getContext(), this, resource);
					if (keywordListener != null) {
						keywordListener.onKeywordChanged(keyword);
					}
				}
			} else if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
				openFolder(resource);
			}
		}
	}
	
	private void openFolder(Resource resource) {
		// The container activity receives the fragment class name under "fragment", plus a bundle
		// with the origin "search" and the resource key.
		Intent intent = new Intent(getActivity(), SwipeBackFragmentContainerActivity.class);
		intent.putExtra("fragment", FolderFragment.class.getName());
		Bundle bundle = new Bundle();
		bundle.putString("from", "search");
		bundle.putString("folderKey", resource.getKey());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Needs the adapter from setupAdapter, so it can only be called after onCreateView.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		adapter.setKeyword(this.keyword);
		filterResources();
	}
	
	public void filterResources() {
		// With nothing collected yet this returns early, but the keyword is kept and applied when
		// onRefreshFinished runs. An empty keyword clears the results on the calling thread.
		if (allResources == null || allResources.isEmpty()) {
			return;
		}
		tipText.setVisibility(View.GONE);
		if (StringUtils.isEmpty(keyword)) {
			filteredResources.clear();
			adapter.notifyDataSetChanged();
		} else {
			// The copy is taken on the calling thread, so the worker reads a fixed list while
			// collectResources may clear or rebuild the original.
			final List<Resource> snapshot = new ArrayList<Resource>(allResources);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String keyword = SubjectSearchFragment.this.keyword;
					final List<Resource> list = new ArrayList<Resource>();
					// Reads a copy of allResources taken on the main thread, so collectResources
					// may clear or rebuild the original meanwhile.
					for (Resource rInfo : snapshot) {
						// A worker stops without posting once it sees that the field keyword has
						// changed since it started. For example, typing "ab" and then "abc" makes
						// an unfinished "ab" pass stop at its next item, so only the "abc" pass
						// updates the list.
						if (!StringUtils.isEqual(keyword, SubjectSearchFragment.this.keyword)) {
							return;
						}
						String title = "";
						// Only AppInfo names and FolderInfo folder names are searched; any other
						// parsed content is skipped.
						Object info = ResourceUtils2.parseContent(rInfo);
						if (info instanceof AppInfo) {
							AppInfo app = (AppInfo) info;
							title = app.getName();
						} else if (info instanceof FolderInfo) {
							FolderInfo folder = (FolderInfo) info;
							title = folder.getFolderName();
						} else {
							continue;
						}
				
						StringBuilder sb = new StringBuilder("");
						if (!StringUtils.isEmpty(title)) {
							sb.append(title);
						}
						String label = sb.toString();
						if (StringUtils.isEmpty(label)) {
							if (!StringUtils.isEqual(keyword, SubjectSearchFragment.this.keyword)) {
								return;
							}
						} else {
							// Both sides are upper-cased, so the match is case-insensitive and
							// substring-based. For example, "Math Club" matches the keyword
							// "math".
							if (label.toUpperCase().contains(keyword.toUpperCase())) {
								list.add(rInfo);
							}
						}
					}
					// Results are posted through handler, so the list, adapter and tip are changed
					// on the handler's thread instead of the worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							filteredResources.clear();
							filteredResources.addAll(list);
							adapter.notifyDataSetChanged();
							if (filteredResources.isEmpty()) {
								tipText.setVisibility(View.VISIBLE);
							} else {
								tipText.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		}
	}
	
	private void hideKeyboard() {
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}
	
	@Override
	public boolean onBackPressed() {
		// The keyboard is hidden and the host activity finished before the base handling runs.
		hideKeyboard();
		getActivity().finish();
		return super.onBackPressed();
	}
	
	private ResSubjectAdapter.ItemActionListener itemActionListener = new ResSubjectAdapter.ItemActionListener() {
		
		@Override
		public void onRename(Resource resource) {
			
		}
		
		@Override
		public void onOpen(Resource resource) {
			
		}
		
		@Override
		public void onDelete(final Resource resource) {
			// Asks for confirmation first. Cancel closes the swiped row and dismisses the dialog;
			// OK starts deleteSubject.
			final ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage("真的要删除专题吗(>﹏<)");

			dialog.setNegativeButton(getString(R.string.comment_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							listView.closeOpenedItem();
							dialog.dismiss();
						}
					});

			dialog.setPositiveButton(getString(R.string.comment_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginte11,
								int which) {
							deleteSubject(resource);
						}

					});
			dialog.show();
		}

		@Override
		public void onMove(Resource resource) {
			
		}
	};
	
	private void deleteSubject(final Resource resource) {
		// The resource detail is requested first. Only a status of 1 deletes the local row for the
		// current account's uid and broadcasts notifyResourceChanged, which reaches removeListener
		// below. Any other status shows the result message as a toast.
		ResourceManager2.getInstance().loadResourceDetail(getActivity(), resource, new ResourceManager2.OperationCallback() {
			@Override
			public void onRequestStarted(Resource resource) {
				loadingView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onRequestFinished(Resource resource, Result result) {
				if (isFinishing()) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				if (result.getStatus() == 1) {
					SubjectResourceDao dao = SubjectResourceDao.getInstance(getActivity());
					String puid = AccountManager.getInstance().getAccount().getUid();
					dao.deleteOne(puid, resource.getCataid(), resource.getKey());
					ResourceManager2.getInstance().notifyResourceChanged(resource);
				} else {
					ToastUtils2.showMessage(getActivity(), result.getMessage());
				}
			}
		});
	}
	
	private ResourceManager2.ResourceChangeListener removeListener = new ResourceManager2.ResourceChangeListener() {
		
		@Override
		public void onRefreshed() {
			
		}

		@Override
		public void onResourceRenamed(Resource resource) {
			
		}

		@Override
		public void onResourcesMoved(Resource newFolder,
									 List<Resource> resources) {
			
		}
		
		@Override
		public void onResourcesDeleted(List<Resource> resources) {
			
		}
		
		@Override
		public void onResourceChanged(Resource resource) {
			// Every onResourceChanged call removes the first entry whose cataid and key both
			// match, from each list, whatever triggered the notification. The adapter is then
			// refreshed.
			listView.closeOpenedItem();
			Iterator<Resource> iterator = allResources.iterator();
			while (iterator.hasNext()) {
				Resource resu = iterator.next();
				if (StringUtils.isEqual(resource.getCataid(), resu.getCataid())
						&& StringUtils.isEqual(resource.getKey(), resu.getKey())) {
					iterator.remove();
					break;
				}
			}
			Iterator<Resource> iterator2 = filteredResources.iterator();
			while (iterator2.hasNext()) {
				Resource resu = iterator2.next();
				if (StringUtils.isEqual(resource.getCataid(), resu.getCataid())
						&& StringUtils.isEqual(resource.getKey(), resu.getKey())) {
					iterator2.remove();
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onResourceMoved(Resource oldFolder, Resource newFolder) {
			
		}
	};
	

	@Override
	public void onDestroy() {
        // Matches the add in onAttach; without it ResourceManager2 would keep calling into this
        // destroyed fragment.
        ResourceManager2.getInstance().removeRefreshListener(loadListener);
        ResourceManager2.getInstance().removeChangeListener(removeListener);
		super.onDestroy();
	}

}

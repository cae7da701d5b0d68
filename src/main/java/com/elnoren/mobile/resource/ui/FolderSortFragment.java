/*
 * Shows a folder's resources in a drag-to-reorder list and saves the new order to the database
 * when the user confirms. onActivityCreated builds an adapter over a working list, reads the
 * folder id from the hosting activity's intent extras and starts loadResources, whose callback
 * fills both the working list and a snapshot of the loaded order. Each drop moves an item within
 * the working list and marks the screen as modified. The right button then runs saveSortOrder,
 * which compares the two lists position by position, writes order values for changed positions,
 * and finishes the activity with RESULT_OK.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.task.TaskRunner;
import com.gartetor.util.StringUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FolderSortFragment extends BaseFragment2 implements View.OnClickListener {

    private View rootView;
    private DragSortListView sortListView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View waitView;

    private ResourceListAdapter2 adapter;
    /**
     * Working order shown by the adapter and rearranged by drops; the adapter holds this same
     * list, so it must be mutated in place rather than replaced.
     */
    private List<Resource> resources;
    /**
     * Order as loaded, never rearranged; saveSortOrder reads each position's original order value
     * from it.
     */
    private List<Resource> originalResources;
    /**
     * Set by the first drop that actually moves an item; decides whether the right button saves or
     * only closes.
     */
    private boolean modified;

    /**
     * Stays -1 when the intent carries no extras or no "folderId" entry, and is then passed to
     * loadFolderContents unchanged.
     */
    private long folderId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view wiring happen only when getView() returns null. Either way the view
        // is detached from any previous parent, because a view that still has a parent cannot be
        // added to the new container.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            initViews(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View parent) {
        sortListView = (DragSortListView) parent.findViewById(R.id.listView);
        titleView = (TextView) parent.findViewById(R.id.tvTitle);
        leftButton = (Button) parent.findViewById(R.id.btnLeft);
        rightButton = (Button) parent.findViewById(R.id.btnRight);
        waitView = parent.findViewById(R.id.vsWait);

        titleView.setText("收藏排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resources = new ArrayList<>();
        originalResources = new ArrayList<>();
        adapter = new ResourceListAdapter2(getActivity(), resources);
        adapter.setDragEnabled(true);
        sortListView.setAdapter(adapter);
        // The list only reports drop positions; reordering the backing list and refreshing the
        // adapter are done here.
        sortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop back onto its own slot leaves modified false, so the right button still
                // just closes.
                if (from == to) {
                    return;
                }
                modified = true;
                // Remove then insert shifts the items in between. For example, [A,B,C,D] with from
                // 0 and to 2: removing A gives [B,C,D], inserting at 2 gives [B,C,A,D].
                resources.add(to, resources.remove(from));
                adapter.notifyDataSetChanged();
            }
        });

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            folderId = bundle.getLong("folderId", -1);
        }
        loadResources();
    }

    private void loadResources() {
        ResourceManager.getInstance().loadFolderContents(getActivity(), folderId, new ResourceManager.FolderLoadCallback() {
            @Override
            public void onStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(long id, List<Resource> resources, Account account) {
                waitView.setVisibility(View.GONE);
                // Both lists receive the same elements, so the snapshot records the loaded order
                // that later drops do not touch.
                FolderSortFragment.this.resources.addAll(resources);
                FolderSortFragment.this.originalResources.addAll(resources);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Leaving by the left button discards any reordering and sets no result.
        if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            if (modified) {
                saveSortOrder();
            } else {
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void saveSortOrder() {
        TaskRunner runner = new TaskRunner();
        runner.addTask(new TaskRunner.Task() {
            @Override
            public void run() {
                Resource resource;
                Resource originalResource;
                // Each moved item takes over the order value of the item that was at its new position
                for (int i = 0; i < resources.size(); i++) {
                    resource = resources.get(i);
                    originalResource = originalResources.get(i);
                    // Positions whose key is unchanged are skipped. For example, loaded
                    // [A(1),B(2),C(3)] reordered to [B,C,A] gives B order 1, C order 2 and A order
                    // 3; after [A,C,B] only C and B are written.
                    if (!StringUtils.isEqual(resource.getKey(), originalResource.getKey())) {
                        int order = originalResource.getOrder();
                        boolean success = ResourceDao.getInstance(getActivity()).updateOrder(resource, order);
                        if (success) {
                            // The sync time is stamped after each successful update, so with
                            // several updates the last stamp wins.
                            RssPrefs.saveSyncTime(getActivity(), System.currentTimeMillis());
                        }
                    }
                }
            }
        });
        runner.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                // RESULT_OK is set only on this save path, so the caller can tell whether the
                // order was written.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        runner.execute(new Void[0]);
    }
}

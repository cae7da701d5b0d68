/*
 * Shows the user's course resources as a list and filters it by a keyword. Loading is delegated to
 * MyCourseResourceManager. loadListener fills allResources and rebuilds a private resource tree.
 * filterByKeyword scans a copy of allResources on a background thread and posts the matches into
 * filteredResources, the list the adapter shows. Row swipe actions edit, pin, move or delete
 * entries. Moves are handed to an editor screen through selectionSource, and changeListener
 * patches the tree and the visible rows. Both listeners are registered in onAttach and removed in
 * onDestroy.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ResourceSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the chapter
     * picker's result from the folder editor's result.
     */
    private static final int REQUEST_CHAPTER = 0x8890;
    private static final int REQUEST_FOLDER = 0x8891;

    /**
     * Bound to the looper of the thread that constructs the fragment; filterByKeyword posts its
     * results through it, so list and adapter changes are made off the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Compared against ResCourseFragment.MODE_FLAT and MODE_NORMAL. It decides which loaded
     * entries are kept and what a row tap does.
     */
    private int mode;
    private String keyword;
    private TextView tipView;
    private SwipeListView listView;
    private Button backButton;
    private View waitView;
    private CourseResourceDao dbHelper;

    /**
     * Holds every entry kept from the last load and is what the keyword filter scans.
     * filteredResources is the subset the adapter shows; it is created in initAdapter and stays
     * null until onCreateView inflates the view.
     */
    private List<Resource> allResources = new ArrayList<Resource>();
    private List<Resource> filteredResources;
    private ResCourseAdapter adapter;
    private ResourceOpener resourceOpener = new ResourceOpener();
    private OnKeywordSelectedListener keywordListener;
    /**
     * Root of a tree rebuilt from the full, unfiltered load result each time. Move handling and
     * selectionSource look entries up in it. It stays null until the first load completes.
     */
    private Resource rootResource = null;
    /**
     * Holds the entry whose move was requested last; selectionSource hands it to the move editor
     * as the single selection.
     */
    private Resource pendingMoveResource;

    public interface OnKeywordSelectedListener {
        public void onKeywordSelected(String keyword);
    }

    public void setKeywordListener(OnKeywordSelectedListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    /**
     * A bundle passed here must hold an int under "mode", because onCreateView casts that value to
     * int unconditionally.
     */
    public static ResourceSearchFragment newInstance(Bundle params) {
        ResourceSearchFragment fragment = new ResourceSearchFragment();
        fragment.setArguments(params);
        return fragment;
    }

    public static ResourceSearchFragment newInstance() {
        return new ResourceSearchFragment();
    }

    /**
     * 课程信息加载进度监听
     */
    private MyCourseResourceManager.ResourceListListener loadListener = new MyCourseResourceManager.ResourceListListener() {
        @Override
        public void onLoadStart() {
            // Ignored once isFinishing() reports true, so no view work is done for a closing
            // screen.
            if (ResourceSearchFragment.this.isFinishing()) {
                return;
            }
            waitView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaded(List<Resource> resourceList) {
            if (ResourceSearchFragment.this.isFinishing()) {
                return;
            }
            waitView.setVisibility(View.GONE);
            allResources.clear();
            // In MODE_FLAT only entries whose contents are Course objects are listed; the tree
            // below is still built from the full list.
            if (mode == ResCourseFragment.MODE_FLAT) {
                List<Resource> courses = new ArrayList<Resource>();
                courses.addAll(resourceList);
                courses = filterCourses(courses);
                allResources.addAll(courses);
            } else {
                allResources.addAll(resourceList);
            }

            // This only redraws filteredResources as it stands; the visible rows change once
            // filterByKeyword replaces them.
            adapter.notifyDataSetChanged();

            // The tree is built under a temporary root and assigned to rootResource only after
            // buildResourceTree returns.
            Resource rootTemp = MyCourseResourceManager.createRootResource();
            MyCourseResourceManager.buildResourceTree(rootTemp, resourceList);
            rootResource = rootTemp;

            // An empty result shows the no-result tip. Otherwise a keyword set before loading
            // finished is applied now, because filterByKeyword returned early while allResources
            // was empty.
            if (allResources.isEmpty()) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getResources().getString(R.string.common_no_search_result));
            } else if (keyword != null) {
                filterByKeyword();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // dbHelper is created here because onActivityResult writes renamed folders through it.
        MyCourseResourceManager.getInstance().addListListener(loadListener);
        MyCourseResourceManager.getInstance().addChangeListener(changeListener);
        dbHelper = new CourseResourceDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView() is non-null when the fragment still holds an earlier view. In that case the
        // view is reused, and binding, adapter setup and loading are not repeated.
        View contentView = getView();
        // Reads the "mode" argument; newInstance() without a bundle leaves getArguments() null
        // and mode keeps its current value.
        if (getArguments() != null) {
            mode = (int) getArguments().get("mode");
        }
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.subsription_data_search, container, false);
            bindViews(contentView);
            initAdapter();
            loadResources();
        }
        // A reused view may still be attached to an earlier container. It is detached before being
        // returned, because Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }


    private void initAdapter() {
        // filteredResources is handed to the adapter. Rows are later changed by editing this list
        // and calling notifyDataSetChanged.
        filteredResources = new ArrayList<>();
        adapter = new ResCourseAdapter(getActivity(), filteredResources);
        adapter.setShowParentLink(true);
        adapter.setItemListener(itemListener);
        listView.setAdapter(adapter);
        // Any touch on the list hides the soft keyboard; returning false lets the list still
        // handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    private void bindViews(View v) {
        v.findViewById(R.id.headerBar).setVisibility(View.GONE);
        waitView = v.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        listView = (SwipeListView) v.findViewById(R.id.listView);
        backButton = (Button) v.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        listView.setPullRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);
        tipView = (TextView) v.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    /**
     * Receives the per-row actions and parent-link taps reported by ResCourseAdapter.
     */
    private ResCourseAdapter.ItemActionListener itemListener = new ResCourseAdapter.ItemActionListener() {
        @Override
        public void onEditClick(Resource resource) {
            // Only entries with cataid 100000017, the cataid createRootFolder gives folder
            // entries, open the editor; for any other row the edit button does nothing.
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                editFolder(resource);
            }
        }

        @Override
        public void onStickClick(Resource resource) {
            listView.closeOpenedItems();
            // RedCountManager toggles the pin. A status of 1 reloads the whole list so the new
            // order shows; any other status shows the returned message as a toast.
            RedCountManager.getInstance().toggleTopSign(getActivity(), resource, new RedCountManager.OnTopSignCallback() {
                @Override
                public void onStart() {
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(Resource resource, Result result) {
                    if (ResourceSearchFragment.this.isFinishing()) {
                        return;
                    }
                    waitView.setVisibility(View.GONE);
                    // The wait view is hidden before the status is checked, so it goes away on
                    // failure too.
                    if (result.getStatus() == 1) {
                        loadResources();
                    } else {
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                }
            });
        }

        @Override
        public void onMoveClick(Resource resource) {
            moveResource(resource);
        }

        @Override
        public void onDeleteClick(final Resource resource) {
            // When canDelete refuses, it shows its own dialog, so here the row is only closed.
            if (!canDelete(resource)) {
                listView.closeOpenedItems();
                return;
            }
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                showDeleteDialog(resource, getString(R.string.delete_course_folder));
            } else {
                Object object = resource.getContents();
                String content;
                // The confirmation text depends on the entry's contents: Course, Clazz or anything
                // else. A Clazz whose isretire is 0 gets a toast and no dialog.
                if (object instanceof Course) {
                    content = getString(R.string.delete_course);
                } else if (object instanceof Clazz) {
                    Clazz clazz = (Clazz) object;
                    if (clazz.isretire == 0) {
                        ToastUtils2.showToast(getActivity(), "教师不允许退课");
                        listView.closeOpenedItems();
                        return;
                    }
                    content = getString(R.string.comment__delete_message);
                } else {
                    content = "真的要删除课程吗(>﹏<)";
                }

                showDeleteDialog(resource, content);
            }
        }

        private void showDeleteDialog(final Resource resource, String content) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setTitleText(getString(R.string.comment_reminder));
            confirmDialog.setMessageText(content);
            confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                    // The dialog is closed first; deleteResource then sends the request, and local
                    // cleanup waits for its result.
                    deleteResource(resource);
                }
            });
            confirmDialog.show();
        }

        @Override
        public void onParentClick(Resource resource) {
            openFolder(resource);
        }

        @Override
        public int getRedCount(Resource resource) {
            // Search rows show no red count.
            return 0;
        }
    };

    /**
     * moveResource installs this provider on MyCourseResourceManager. Both methods read the fields
     * at call time, so they return the latest pendingMoveResource and the root of the latest tree.
     */
    private MyCourseResourceManager.ResourceProvider selectionSource = new MyCourseResourceManager.ResourceProvider() {
        @Override
        public List<Resource> getSelectedResources() {
            List<Resource> selections = new ArrayList<>();
            selections.add(pendingMoveResource);
            return selections;
        }

        @Override
        public Resource getRootResource() {
            // Before any load completes, rootResource is still null when it is passed here.
            return MyCourseResourceManager.findRootResource(rootResource);
        }
    };

    /**
     * Only onResourceUpdated and onResourceReplaced act; the other callbacks are empty here.
     */
    private MyCourseResourceManager.ResourceChangeListener changeListener = new MyCourseResourceManager.ResourceChangeListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onResourcesLoaded(List<Resource> allResources) {
        }

        @Override
        public void onChildrenRemoved(Resource parent, List<Resource> chapterList) {
        }

        @Override
        public void onChildrenChanged(Resource parent, List<Resource> subResources) {
        }

        // Removes the entry that matches the resource by cataid plus key, at most one from each
        // list, and then redraws. The entry is removed, not updated in place.
        @Override
        public void onResourceUpdated(Resource resource) {
            listView.closeOpenedItems();
            for (Iterator<Resource> iterator = allResources.iterator(); iterator.hasNext(); ) {
                Resource next = iterator.next();
                if (StringUtils.isEqual(resource.getCataid(), next.getCataid()) && StringUtils.isEqual(resource.getKey(), next.getKey())) {
                    iterator.remove();
                    break;
                }
            }
            for (Iterator<Resource> iterator = filteredResources.iterator(); iterator.hasNext(); ) {
                Resource next = iterator.next();
                if (StringUtils.isEqual(resource.getCataid(), next.getCataid()) && StringUtils.isEqual(resource.getKey(), next.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourceReplaced(Resource newResource, Resource oldResource) {
            listView.closeOpenedItems();
            TaskStateNotifier.getInstance().clear();
            Resource oldRootResource = MyCourseResourceManager.findRootResource(rootResource);
            Resource temp = MyCourseResourceManager.findResource(oldRootResource, oldResource.getCataid(), oldResource.getKey());
            if (temp == null) {
                return;
            }
            // The node's siblings are searched again by cataid and key, so the object removed is
            // the one held in the parent's child list.
            List<Resource> subResourceList = temp.getParent().getSubResource();

            Resource moveResource = null;
            Iterator<Resource> iterator = subResourceList.iterator();
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (StringUtils.isEqual(oldResource.getCataid(), temp.getCataid()) && StringUtils.isEqual(oldResource.getKey(), temp.getKey())) {
                    iterator.remove();
                    moveResource = temp;
                    break;
                }
            }
            if (moveResource == null) {
                return;
            }

            // The cfid comes from newResource's FolderInfo, so newResource must be an entry whose
            // contents are a FolderInfo. The cfid is set even when the target is not found in the
            // tree.
            moveResource.setCfid(ResourceUtils.getFolderInfo(newResource).getCfid());
            Resource targetResource = MyCourseResourceManager.findResource(oldRootResource, newResource.getCataid(), newResource.getKey());
            if (targetResource != null) {
                moveResource.setParent(targetResource);

                // The visible row with the same cataid and key is given the new parent as well, so
                // its parent link shows the new folder.
                for (Iterator<Resource> iterator1 = filteredResources.iterator(); iterator1.hasNext(); ) {
                    Resource filteredResource = iterator1.next();
                    if (StringUtils.isEqual(moveResource.getCataid(), filteredResource.getCataid()) && StringUtils.isEqual(moveResource.getKey(), filteredResource.getKey())) {
                        filteredResource.setParent(targetResource);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();

                subResourceList = targetResource.getSubResource();
                // An empty target gets the node as its only child.
                if (subResourceList.isEmpty()) {
                    targetResource.getSubResource().add(0, moveResource);
                    return;
                }
                // The item goes before the first non-folder child, keeping folders first; if every
                // child is a folder it is added at the end.
                int insertIndex = subResourceList.size();
                // Example: children [folder, folder, course, course] give insertIndex 2; children
                // [folder, folder] leave it at 2, which is the end.
                for (int i = 0, len = subResourceList.size(); i < len; i++) {
                    if (StringUtils.isEqual(subResourceList.get(i).getCataid(), "100000017")) {
                        continue;
                    }
                    insertIndex = i;
                    break;
                }
                targetResource.getSubResource().add(insertIndex, moveResource);
            }
        }
    };

    /**
     * This only starts the manager's load; the results come back through loadListener.
     */
    private void loadResources() {
        MyCourseResourceManager.getInstance().loadResources(getActivity());
    }


    /**
     * Non-folder entries are ignored. A folder opens in ResCourseFragment, launched through
     * ActivityLauncher with the current mode and from=1.
     */
    private void openFolder(Resource folder) {
        if (StringUtils.isEqual(folder.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", folder);
            args.putInt("mode", mode);
            args.putInt("from", 1);
            Intent intent = new Intent(getActivity(), ResCourseFragment.class);
            intent.putExtras(args);
            ActivityLauncher.launchFragment(getContext(), intent);
        }
    }

    private void editFolder(Resource folder) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        // getFolderInfo casts the contents, so the folder's contents must be a FolderInfo. The
        // editor's folderKey and folderName extras are read back in onActivityResult to rename the
        // matching entry.
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(folder).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_FOLDER);
        listView.closeOpenedItems();
    }

    private boolean canDelete(Resource folder) {
        // A folder with at least one child is refused with an info dialog. A folder with a null or
        // empty child list may be deleted, and so may any entry that is not a folder.
        if (StringUtils.isEqual(folder.getCataid(), "100000017") && folder.getSubResource() != null && !folder.getSubResource().isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText("文件夹中存在课程不允许删除");
            confirmDialog.setPositiveButton(R.string.ok, null);
            confirmDialog.show();
            return false;
        }
        return true;
    }

    private void moveResource(Resource resource) {
        // This is stored before the editor starts, so selectionSource returns this entry when
        // asked for the selection.
        pendingMoveResource = resource;
        MyCourseResourceManager.getInstance().setResourceProvider(selectionSource);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(backButton)) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (position > allResources.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        Resource resource = filteredResources.get(position);
        // In MODE_NORMAL a folder opens in ResCourseFragment, and any other entry goes to
        // ResourceOpener. Other mode values besides the two checked do nothing on tap.
        if (mode == ResCourseFragment.MODE_NORMAL) {
            // The keyword is reported only after a row in MODE_NORMAL is opened.
            if (resource != null) {
                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    Bundle args = new Bundle();
                    args.putInt("mode", ResCourseFragment.MODE_NORMAL);
                    args.putInt("from", 1);
                    args.putParcelable("resource", resource);
                    Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                    intent.putExtras(args);
                    ActivityLauncher.launchFragment(getContext(), intent);
                } else {
                    resourceOpener.openResource(getContext(), this, resource);
                }
                if (keywordListener != null) {
                    keywordListener.onKeywordSelected(keyword);
                }
            }
        } else if (mode == ResCourseFragment.MODE_FLAT) {
            // In MODE_FLAT a tap opens the chapter picker for the row's course, or for a Clazz row
            // its course. A RESULT_OK from the picker is passed on by onActivityResult.
            Object userData = resource.getContents();
            Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);
            Bundle args = new Bundle();
            if (userData instanceof Course) {
                args.putParcelable("course", (Course) userData);
            } else if (userData instanceof Clazz) {
                args.putParcelable("course", ((Clazz) userData).course);
            }
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_CHAPTER);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed chapter choice becomes the host activity's own result, and the activity then
        // finishes.
        if (requestCode == REQUEST_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_FOLDER) {
            // A rename is applied locally. The first folder entry whose key matches has its
            // FolderInfo renamed, and the FolderInfo is serialized with the shared Gson back into
            // the entry's content and saved through dbHelper.
            if (resultCode == Activity.RESULT_OK && data != null) {
                TaskStateNotifier.getInstance().clear();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                for (Resource resource : allResources) {
                    if (StringUtils.isEqual(resource.getCataid(), "100000017") && StringUtils.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo folder = (FolderInfo) resource.getContents();
                        folder.setFolderName(folderName);
                        Gson gson = GsonProvider.getGson();
                        // gson instanceof Gson is true for any non-null Gson, so the instrumented
                        // toJson is the branch taken.
                        String folderJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, folder) : gson.toJson(folder);
                        resource.setContent(folderJson);
                        dbHelper.updateResource(resource);

                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps, in their original order, only the entries whose contents are a Course; Clazz and
     * folder entries are dropped.
     */
    private List<Resource> filterCourses(List<Resource> resources) {
        List<Resource> courses = new ArrayList<>();
        for (Resource resource : resources) {
            Object userData = resource.getContents();
            if (userData instanceof Course) {
                Course course = (Course) userData;
                courses.add(resource);
            }
        }
        return courses;
    }

    /**
     * Needs onCreateView to have run, because adapter is created there. An empty keyword only
     * updates the adapter's keyword and leaves the current rows as they are; a non-empty keyword
     * refilters.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        adapter.setKeyword(this.keyword);
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        filterByKeyword();
    }

    /**
     * Does nothing while nothing is loaded. An empty keyword clears the visible rows. Otherwise
     * matching runs on a new thread over a copy of allResources, so a later load does not change
     * the list being scanned.
     */
    public void filterByKeyword() {
        if (allResources == null || allResources.isEmpty()) {
            return;
        }
        tipView.setVisibility(View.GONE);
        if (StringUtils.isEmpty(keyword)) {
            filteredResources.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        final List<Resource> resourceSnapshot = new ArrayList<>(allResources);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The keyword is captured at the start, and each loop step compares it with the
                // field. A search overtaken by a newer keyword during its scan stops without
                // posting results.
                final String localKeyword = keyword;
                final List<Resource> filteredResourceList = new ArrayList<>();
                for (Resource resource : resourceSnapshot) {
                    if (!StringUtils.isEqual(localKeyword, keyword)) {
                        return;
                    }
                    // Only Course, Clazz and FolderInfo contents have a name to match; any other
                    // entry is skipped.
                    Object userData = ResourceUtils2.parseContents(resource);
                    String name = "", teacherfactor = "";
                    boolean isCourse = false;
                    if (userData instanceof Course) {
                        isCourse = true;
                        Course course = (Course) userData;
                        name = course.name;
                    } else if (userData instanceof Clazz) {
                        isCourse = true;
                        Clazz clazz = (Clazz) userData;
                        name = clazz.course.name;
                    } else if (userData instanceof FolderInfo) {
                        FolderInfo folder = (FolderInfo) userData;
                        name = folder.getFolderName();
                    } else {
                        continue;
                    }
                    // For course entries with cataid 100000002, teacherfactor is appended after a
                    // space so the keyword can match it too. Example: name "Math" and
                    // teacherfactor "ABC" give "Math ABC", and the keyword "bc" matches because
                    // both sides are upper-cased.
                    if (resource.getCataid().equals("100000002") && isCourse) {
                        if (userData instanceof Course) {
                            Course course = (Course) userData;
                            teacherfactor = course.teacherfactor;
                        } else if (userData instanceof Clazz) {
                            Clazz clazz = (Clazz) userData;
                            teacherfactor = clazz.course.teacherfactor;
                        }
                    }
                    StringBuilder sb = new StringBuilder("");
                    if (!StringUtils.isEmpty(name)) {
                        sb.append(name);
                    }
                    if (!StringUtils.isEmpty(teacherfactor)) {
                        sb.append(" " + teacherfactor);
                    }
                    String text = sb.toString();
                    if (!StringUtils.isEmpty(text)) {
                        if (text.toUpperCase().contains(localKeyword.toUpperCase())) {
                            filteredResourceList.add(resource);
                        }
                    } else {
                        if (!StringUtils.isEqual(localKeyword, keyword)) {
                            return;
                        }
                    }
                }
                // Results are applied on the handler's thread. The reverse scan moves folder
                // entries to the end, so non-folder matches come first and folders follow in
                // reverse match order. Example: matches [F1, C1, F2] become [C1, F2, F1].
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Resource> folders = new ArrayList<>();
                        for (int i = filteredResourceList.size() - 1; i >= 0; i--) {
                            Resource resource = filteredResourceList.get(i);
                            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                                folders.add(resource);
                                filteredResourceList.remove(i);
                            }
                        }
                        filteredResourceList.addAll(folders);

                        filteredResources.clear();
                        filteredResources.addAll(filteredResourceList);
                        adapter.notifyDataSetChanged();
                        if (filteredResources.isEmpty()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    private void hideKeyboard() {
        // Uses the token of the window's root view, so the keyboard is hidden whichever view holds
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboard();
        return false;
    }

    private void deleteResource(final Resource resource) {
        // The delete request goes through loadCourseInfo. On status 1 the entry is removed from
        // the local database for the current account's uid and announced through
        // notifyResourceUpdated. Any other status shows the returned message as a toast.
        MyCourseResourceManager.getInstance().loadCourseInfo(getActivity(), resource, new MyCourseResourceManager.ResourceCallback() {
            @Override
            public void onStart(Resource resource) {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                if (ResourceSearchFragment.this.isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    // This uses the shared CourseResourceDao instance, not the dbHelper field
                    // created in onAttach.
                    CourseResourceDao dbHelper = CourseResourceDao.getInstance(getActivity());
                    String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                    dbHelper.deleteOne(uid, resource.getCataid(), resource.getKey());
                    MyCourseResourceManager.getInstance().notifyResourceUpdated(resource);
                } else {
                    ToastUtils2.showToast(getActivity(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // These calls undo the registrations made in onAttach.
        MyCourseResourceManager.getInstance().removeListListener(loadListener);
        MyCourseResourceManager.getInstance().removeChangeListener(changeListener);
        super.onDestroy();
    }
}

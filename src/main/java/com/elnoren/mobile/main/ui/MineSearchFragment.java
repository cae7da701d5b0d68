/*
 * Runs one keyword over the user's resources, courses, groups, notes and contacts, and fills a
 * single list with at most three previews per category, plus header and see-more rows. search()
 * stores the trimmed keyword and calls one search method per category. A category with no cached
 * data asks its loader; the loader's callback stores the list and searches again. Matching runs on
 * worker threads, and results are published through the Handler onto shared lists that the adapter
 * holds by reference. Busy flags keep passes from overlapping, and a pass that sees the keyword
 * has changed reruns with the newest one.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.OptionItem;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupListPresenter;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.GroupSearchActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.ContactSearcher;
import com.elnoren.mobile.main.FriendResourceManager;
import com.elnoren.mobile.main.ListCallback;
import com.elnoren.mobile.main.ResourceSyncManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.model.FolderFragment;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is registered on the default EventBus from onAttach until onDestroy, so toNoteBook
 * can receive events in that window.
 */
@NBSInstrumented
public class MineSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to ValidateFriendActivity when a contact row's add-friend action fires.
     * onActivityResult refreshes the list only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_VALIDATE_FRIEND = 0x8090;

    /**
     * The cap on preview rows per category. With 5 matches, 3 previews and a see-more row are
     * shown. With exactly 3, all 3 are shown and there is no see-more row, because that row needs
     * more than 3 matches.
     */
    private static final int MAX_PREVIEW_COUNT = 3;

    /**
     * Stores the given arguments on the fragment. openNoteBook later copies them, so they must not
     * be changed after launch.
     */
    public static MineSearchFragment newInstance(Bundle args){
        MineSearchFragment fragment = new MineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Captured in onAttach. It is used to start activities and, in toNoteBook, to tell whether an
     * event came from this fragment's own activity.
     */
    private Activity activity;

    private SwipeListView listView;

    /**
     * Built in bindViews from every list field below. The adapter keeps those exact list
     * instances, so each list is only ever cleared and refilled, never reassigned.
     */
    private MineSearchAdapter adapter;
    private ResourceSyncManager courseLoader; // 课程loader
    private FriendResourceManager resourceLoader;//资料Loader
    /**
     * The group and contact loaders report back through groupCallback and contactCallback. Each
     * callback refills its list and calls the matching search method again.
     */
    private GroupListPresenter groupLoader;
    private ContactSearcher contactLoader;

    /**
     * Shared NoteSearchManager instance, queried directly on a worker thread in searchNotes. No
     * note list is cached here.
     */
    private NoteSearchManager noteSearcher;

    /**
     * Taken in onAttach and handed to ContactSearcher, which runs its contact queries through it.
     */
    private LoaderManager loaderManager;

    //获取的我的资料列表
    private List<Resource> allResources = new ArrayList<>();

    //搜索关键字匹配到的我的资料列表
    private List<Resource> matchedResources = new ArrayList<>();

    //显示在搜索主页面中的三个我的资料列表
    private List<Resource> previewResources = new ArrayList<>();

    //获取的课程列表
    private List<Resource> courseSourceResources = new ArrayList<>();

    //搜索关键字匹配到的课程列表
    private List<Resource> matchedCourses = new ArrayList<>();

    //显示在搜索主页中的三条课程
    private List<Resource> previewCourses = new ArrayList<>();

    //获取的小组列表
    private List<Group> allGroups = new ArrayList<>();

    //搜索关键字匹配到的小组列表
    private List<Group> matchedGroups = new ArrayList<>();

    //显示在搜索主页中的三条小组
    private List<Group> previewGroups = new ArrayList<>();

    //获取的笔记列表
    private List<NoteBook> previewNoteBooks = new ArrayList<>();
    /**
     * Full note results. The preview lists together hold at most three rows, with notebooks first
     * and notes filling the slots that are left.
     */
    private List<NoteBook> matchedNoteBooks = new ArrayList<>();
    private List<Note> previewNotes = new ArrayList<>();
    private List<Note> matchedNotes = new ArrayList<>();

    //获取的联系人列表
    private List<ContactPersonInfo> previewContacts = new ArrayList<>();
    /**
     * Filled only by contactCallback with the loader's results for searchedContactsKeyword.
     * searchContacts copies up to three of them into previewContacts.
     */
    private List<ContactPersonInfo> matchedContacts = new ArrayList<>();

    //搜索关键字
    private String keyword = "";

    /**
     * Busy flags, one per category. While a flag is set, its search method returns at once. It is
     * cleared when a pass finishes or just before a rerun.
     */
    private boolean isSearchingResources;
    private boolean isSearchingCourses;
    private boolean isSearchingGroups;
    private boolean isSearchingNotes;
    /**
     * Contacts use a two-step handshake. isLoadingContacts stays true while the loader works.
     * contactsLoaded is set by the callback and cleared again after one display pass, so the next
     * query goes back to the loader.
     */
    boolean isLoadingContacts;
    boolean contactsLoaded;
    /**
     * The keyword that was last sent to the contact loader. contactCallback compares it with the
     * current keyword to drop stale results.
     */
    private String searchedContactsKeyword = "";
    /**
     * Queued by a course pass that finds the keyword changed: clears its flag and searches the
     * latest keyword.
     */
    private final Runnable rerunCourseSearch = new Runnable() {
        @Override
        public void run() {
            isSearchingCourses = false;
            searchCourses(keyword);
        }
    };
    /** The same for the group pass. */
    private final Runnable rerunGroupSearch = new Runnable() {
        @Override
        public void run() {
            isSearchingGroups = false;
            searchGroups(keyword);
        }
    };

    /**
     * Created during field initialization, so it posts to the looper of the thread that builds the
     * fragment. Every post that touches the shared result lists goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Opens every resource except the ones that openResource sends to FolderShelfParentActivity.
     */
    private ResourceOpener resourceOpener = new ResourceOpener();

    /**
     * Shown by updateEmptyTip when all preview lists are empty, and hidden otherwise.
     */
    private TextView tvEmptyListTip;

    /**
     * Builds all loaders and the note searcher. It must run before search(), because every search
     * method relies on them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        // The callback fields are declared further down, but instance field initializers run at
        // construction, before onAttach, so they are already set when passed here.
        courseLoader = new ResourceSyncManager(getActivity(), this.courseCallback);
        resourceLoader = new FriendResourceManager(this.resourceCallback, getActivity());
        groupLoader = new GroupListPresenter(groupCallback, getActivity());
        contactLoader = new ContactSearcher(getActivity(), contactCallback, loaderManager);
        noteSearcher = NoteSearchManager.getInstance(activity);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_mine_search, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        tvEmptyListTip = (TextView) view.findViewById(R.id.tv_empty_list_tip);
        listView = (SwipeListView) view.findViewById(R.id.lv_mine);
        // Swiping is turned off, so the SwipeListView behaves as a plain list here.
        listView.setSwipeEnabled(false);
        // Separator, matched and preview lists are passed in by reference. Later clear/addAll
        // calls followed by notifyDataSetChanged are how results reach the screen.
        adapter = new MineSearchAdapter(activity, matchedResources, previewResources, resourceHeaderSeparators, resourceMoreSeparators,
                courseHeaderSeparators, matchedCourses, previewCourses, courseMoreSeparators,
                groupHeaderSeparators, matchedGroups, previewGroups, groupMoreSeparators,
                noteHeaderSeparators, matchedNotes, previewNotes, matchedNoteBooks, previewNoteBooks, noteMoreSeparators,
                contactHeaderSeparators, matchedContacts, previewContacts, contactMoreSeparators);
        // Lets the adapter look up a resource's parent folder and open resources. Null resources
        // give no parent and open nothing.
        adapter.setResourceActionListener(new MineSearchAdapter.ResourceActionListener() {
            @Override
            public Resource getParentFolder(Resource resource) {
                if (resource == null) {
                    return null;
                }
                return findParentFolder(resource);
            }

            @Override
            public void onOpenResource(Resource resource) {
                if (resource != null) {
                    openResource(resource);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Separator rows report clicks here. Only the see-more codes lead anywhere.
        adapter.setSeparatorClickListener(moreClickListener);
        adapter.setAddFriendListener(new MineSearchAdapter.AddFriendListener() {
            @Override
            public void onAddFriend(ContactPersonInfo contactPersonInfo, boolean isFriend) {
                // The friend flag is inverted before it is passed to ValidateFriendActivity. The
                // result arrives in onActivityResult under REQUEST_CODE_VALIDATE_FRIEND.
                ValidateFriendActivity.startForResult(activity, REQUEST_CODE_VALIDATE_FRIEND, contactPersonInfo.getUid(), !isFriend);
            }
        });
    }

    /* 书房  书房查看更多  笔记  笔记查看更多  小组  小组查看更多  课程  课程查看更多  通讯录  通讯录查看更多*/
    private OptionItem bookRoomSeparator = new OptionItem(SeparatorId.BOOK_ROOM.ordinal(), "书房");
    /**
     * Each separator's code is its SeparatorId ordinal. moreClickListener compares against the
     * same ordinals, so reordering the enum changes the codes without breaking the match.
     */
    private OptionItem moreResourceSeparator = new OptionItem(SeparatorId.MORE_RESOURCE.ordinal(), "查看更多资料");
    private OptionItem courseSeparator = new OptionItem(SeparatorId.COURSE.ordinal(), "课程");
    private OptionItem moreCourseSeparator = new OptionItem(SeparatorId.MORE_COURSE.ordinal(), "查看更多课程");
    private OptionItem noteSeparator = new OptionItem(SeparatorId.NOTE.ordinal(), "笔记");
    private OptionItem moreNoteSeparator = new OptionItem(SeparatorId.MORE_NOTE.ordinal(), "查看更多笔记");
    private OptionItem groupSeparator = new OptionItem(SeparatorId.GROUP.ordinal(), "小组");
    private OptionItem moreGroupSeparator = new OptionItem(SeparatorId.MORE_GROUP.ordinal(), "查看更多小组");
    private OptionItem contactSeparator = new OptionItem(SeparatorId.CONTACT.ordinal(), "通讯录");
    private OptionItem moreContactSeparator = new OptionItem(SeparatorId.MORE_CONTACT.ordinal(), "查看更多联系人");

    /**
     * Each list holds zero or one separator. The header is added when a category has previews; the
     * see-more row is added when it has more than MAX_PREVIEW_COUNT matches.
     */
    private List<OptionItem> resourceHeaderSeparators = new ArrayList<>();
    private List<OptionItem> resourceMoreSeparators = new ArrayList<>();
    private List<OptionItem> courseHeaderSeparators = new ArrayList<>();
    private List<OptionItem> courseMoreSeparators = new ArrayList<>();
    private List<OptionItem> noteMoreSeparators = new ArrayList<>();
    private List<OptionItem> noteHeaderSeparators = new ArrayList<>();
    private List<OptionItem> groupHeaderSeparators = new ArrayList<>();
    private List<OptionItem> groupMoreSeparators = new ArrayList<>();
    private List<OptionItem> contactHeaderSeparators = new ArrayList<>();
    private List<OptionItem> contactMoreSeparators = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful friend validation triggers a redraw. The contact data itself is not
        // reloaded here.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the full search screen for a category with the current keyword. The extra layouts
     * differ by screen: resources and courses read "key" inside an "args" bundle, groups read a
     * plain "keyword" extra, and notes and contacts get the bundle both nested and flattened.
     */
    private MineSearchAdapter.SeparatorClickListener moreClickListener = new MineSearchAdapter.SeparatorClickListener() {
        @Override
        public void onSeparatorClick(OptionItem optionItem) {
            //我的资料
            if (optionItem.getCode() == SeparatorId.MORE_RESOURCE.ordinal()) {
                Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                getActivity().startActivity(intent);
            }
            //查看更多课程列表
            else if (optionItem.getCode() == SeparatorId.MORE_COURSE.ordinal()) {
                Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                getActivity().startActivity(intent);
            }
            //查看更多小组列表
            else if (optionItem.getCode() == SeparatorId.MORE_GROUP.ordinal()) {
                Intent intent = new Intent(getActivity(), GroupSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
            //查看更多笔记本列表
            else if (optionItem.getCode() == SeparatorId.MORE_NOTE.ordinal()) {
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                // Tells NoteSearchActivity where it was opened from.
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MINE_SEARCH);
                intent.putExtra("args", bundle);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
            //查看更多通讯录列表
            else if (optionItem.getCode() == SeparatorId.MORE_CONTACT.ordinal()) {
                Intent intent = new Intent(getActivity(), ContactPersonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", keyword);
                intent.putExtra("args", bundle);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Opens the contact's profile screen, identified only by uid.
     */
    private void openContact(ContactPersonInfo contactPersonInfo) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", contactPersonInfo.getUid());
        startActivity(intent);
    }

    private void openNote(Note note) {
        // A note with a non-zero edit status is first committed through NoteSyncManager under a
        // fresh random request key. The screen opens without waiting for that commit.
        if (note.getEditStatus() != 0) {
            String requestKey = UUID.randomUUID().toString();
            NoteSyncManager.getInstance(activity).commitByType(requestKey, "type_commit_note", note.getCid());
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        startActivity(intent);
    }

    private void openNoteBook(NoteBook noteBook) {
        // The arguments may be null. A copy is used when they exist, so adding "noteBook" and
        // removing "kw" leaves this fragment's own arguments untouched.
        Bundle args = getArguments();
        if(args == null){
            args = new Bundle();
        }
        else{
            args = new Bundle(args);
        }
        args.putParcelable("noteBook", noteBook);
        args.remove("kw");
        // NoteListFragment receives the selected notebook without the "kw" entry.
        FragmentLauncher.startFragment(getContext(), NoteListFragment.class, args);
    }

    private void openGroup(Group group) {
        // Groups open their topic list through GroupNavigator.
        GroupNavigator.openTopicListFromGroup(getActivity(), group);
    }

    private void openResource(Resource resource) {
        // A resource with this cataid is wrapped in a bundle under "data" and opens
        // FolderShelfParentActivity. All others go through ResourceOpener with this fragment as
        // host.
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", resource);
            Intent intent = new Intent(activity, FolderShelfParentActivity.class);
            intent.putExtra("data", args);
            activity.startActivity(intent);
        } else {
            resourceOpener.openResource(getContext(), this, resource);
        }
    }

    /**
     * Scans the loaded resources linearly for one with the same cataid as in openResource whose
     * FolderInfo has the same cfid. Example: cfid 42 returns the first such resource whose folder
     * cfid is 42. A cfid of 0 or less, an empty list before loading, or no match all give null.
     */
    private Resource findParentFolder(Resource resource) {
        if (resource == null || resource.getCfid() <= 0) {
            return null;
        }
        if (allResources == null || allResources.isEmpty()) {
            return null;
        }
        for (Resource r : allResources) {
            if (r != null && StringUtils.isEqual("100000017", r.getCataid())) {
                FolderInfo folder = ResourceUtils2.toFolder(r);
                if (folder != null) {
                    if (resource.getCfid() == folder.getCfid()) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param str 设置搜索关键字，执行资料、小组、联系人、笔记的搜索
     */
    public void search(String str) {
        // Null or empty input is ignored and keeps the previous keyword. Input made only of spaces
        // that passes this check trims to empty, and each category search then stops at its own
        // empty check.
        if (StringUtils.isEmpty(str)) {
            return;
        }
        keyword = str.trim();
        // The keyword is stored before this check, so a loader callback that arrives later still
        // searches the newest query.
        if (!isAdded() || isFinishing()) {
            return;
        }
        // The five categories run independently. Each one either starts a worker thread, asks its
        // loader, or returns because it is already busy.
        searchResources(keyword);
        searchCourses(keyword);
        searchGroups(keyword);
        searchContacts(keyword);
        searchNotes(keyword);
    }

    /**
     * 本地化搜索我的资料
     */
    private void searchResources(final String keyword) {
        if (isSearchingResources) {
            return;
        }
        // The flag is set before the empty check, which is why every early return below clears it
        // again.
        isSearchingResources = true;
        if (StringUtils.isEmpty(keyword)) {
            isSearchingResources = false;
            return;
        }
        // With nothing loaded yet, this only triggers a refresh. resourceCallback later stores the
        // list and calls back in with the current keyword.
        if (allResources.isEmpty()) {
            isSearchingResources = false;
            resourceLoader.refresh();
            return;
        }
        // The local matchedResources shadows the field. It is built privately on the worker thread
        // and copied into the shared list only inside the Handler post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> matchedResources = new ArrayList<>();
                for (Resource resource : allResources) {
                    // The field keyword always holds the latest query. When it no longer equals
                    // this thread's keyword, a rerun with the new keyword is queued on the
                    // handler. This pass stops.
                    if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isSearchingResources = false;
                                searchResources(MineSearchFragment.this.keyword);
                            }
                        });
                        return;
                    }
                    // The display name comes from whichever content type the resource holds.
                    // Unknown types leave it empty, so such a resource can only match through its
                    // creator.
                    Object object = resource.getContents();
                    String name = "";
                    if (object instanceof AppInfo) {
                        name = ((AppInfo) object).getName();
                    } else if (object instanceof RssChannelInfo) {
                        name = ((RssChannelInfo) object).getChannel();
                    } else if (object instanceof ResVideo) {
                        name = ((ResVideo) object).getTitle();
                    } else if (object instanceof ResWeb) {
                        name = ((ResWeb) object).getResTitle();
                    } else if (object instanceof FolderInfo) {
                        name = ((FolderInfo) object).getFolderName();
                    } else if (object instanceof Region) {
                        name = ((Region) object).getName();
                    } else if (object instanceof ResTopic) {
                        name = ((ResTopic) object).getTitle();
                    } else if (object instanceof ResNote) {
                        name = ((ResNote) object).getTitle();
                    } else if (object instanceof YunPan) {
                        name = ((YunPan) object).getName();
                    }

                    // Each branch casts the contents to the type that goes with that cataid, so
                    // the cataid and the content type must agree.
                    String creator = "";
                    if (resource.getCataid().equals("100000001")) {
                        creator = ((AppInfo) object).getAuthor();
                    } else if (resource.getCataid().equals("100000011")) {
                        creator = ((RssChannelInfo) object).getVideoOwner();
                    } else if (resource.getCataid().equals("100000016")) {
                        creator = ((ResVideo) object).getCreator();
                    } else if (StringUtils.isEqual(resource.getCataid(), "100000018")) {
                        creator = ((Region) object).getCreatorName();
                    } else if (StringUtils.isEqual(resource.getCataid(), "100000020")) {
                        creator = ((ResTopic) object).getCreaterName();
                    } else if (StringUtils.isEqual(resource.getCataid(), "100000021")) {
                        creator = ((ResNote) object).getCreaterName();
                    } else if (StringUtils.isEqual(resource.getCataid(), "100000019")) {
                        creator = ((YunPan) object).getAuthor();
                    }

                    // The search text is name then creator, joined by a space. Example: name
                    // "Algebra" and creator "Tutor" give "Algebra Tutor". The keyword "bra t"
                    // matches because both sides are uppercased.
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    if (!StringUtils.isEmpty(name)) {
                        sb.append(name);
                    }
                    if (!StringUtils.isEmpty(creator)) {
                        sb.append(" " + creator);
                    }
                    String source = sb.toString();
                    if (!StringUtils.isEmpty(source) && source.toUpperCase().contains(keyword.toUpperCase())) {
                        matchedResources.add(resource);
                    }
                }
                // Cleared on the worker thread before publishing, so a search() arriving now can
                // start a new pass.
                isSearchingResources = false;
                if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSearchingResources = false;
                            searchResources(MineSearchFragment.this.keyword);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler thread. Previews are the first three matches.
                        // Example: 7 matches give 3 previews plus header and see-more; 2 give 2
                        // previews and a header only; 0 give neither.
                        previewResources.clear();
                        MineSearchFragment.this.matchedResources.clear();
                        MineSearchFragment.this.matchedResources.addAll(matchedResources);
                        if (matchedResources != null && matchedResources.size() < MAX_PREVIEW_COUNT) {
                            previewResources.addAll(matchedResources);
                        } else {
                            previewResources.addAll(matchedResources.subList(0, MAX_PREVIEW_COUNT));
                        }
                        resourceHeaderSeparators.clear();
                        resourceMoreSeparators.clear();
                        if (!previewResources.isEmpty()) {
                            resourceHeaderSeparators.add(bookRoomSeparator);
                        }
                        if (matchedResources.size() > MAX_PREVIEW_COUNT) {
                            resourceMoreSeparators.add(moreResourceSeparator);
                        }
                        // The empty tip is checked after every category update, so it reflects
                        // whichever categories have published so far.
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                    }
                });
            }
        }).start();

    }

    /**
     * 本地化搜索课程
     */
    private void searchCourses(final String keyword) {
        if (isSearchingCourses) {
            return;
        }
        isSearchingCourses = true;
        if (StringUtils.isEmpty(keyword)) {
            isSearchingCourses = false;
            return;
        }
        // Same lazy loading as resources. courseCallback stores the list and searches again.
        if (courseSourceResources.isEmpty()) {
            isSearchingCourses = false;
            courseLoader.refresh();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> matchedCourses = new ArrayList<>();
                for (Resource resource : courseSourceResources) {
                    // Here a rerun with the newer keyword is queued on the handler, which clears
                    // the flag and starts the next search, then this pass stops.
                    if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                        handler.post(rerunCourseSearch);
                        return;
                    }
                    // Courses are converted with ResourceUtils2.toResourceObject. A Clazz is
                    // matched through the name of its course.
                    Object object = ResourceUtils2.toResourceObject(resource);
                    String name = "";
                    if (object instanceof Course) {
                        name = ((Course) object).name;
                    } else if (object instanceof Clazz) {
                        name = ((Clazz) object).course.name;
                    }
                    String creator = "";
                    // A creator is appended only for this cataid, taken from teacherfactor of the
                    // course or the class's course.
                    if (resource.getCataid().equals("100000002")) {
                        if (object instanceof Course) {
                            creator = ((Course) object).teacherfactor;
                        } else if (object instanceof Clazz) {
                            creator = ((Clazz) object).course.teacherfactor;
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    if (!StringUtils.isEmpty(name)) {
                        sb.append(name);
                    }
                    if (!StringUtils.isEmpty(creator)) {
                        sb.append(" " + creator);
                    }
                    String source = sb.toString();
                    // No empty check is needed. An empty source never contains the non-empty
                    // keyword that reached this point.
                    if (source.toUpperCase().contains(keyword.toUpperCase())) {
                        matchedCourses.add(resource);
                    }
                }
                isSearchingCourses = false;
                // Unlike resources, a stale course pass publishes nothing and only queues the
                // rerun.
                if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                    handler.post(rerunCourseSearch);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Publishes on the Handler thread with the same preview and separator
                        // rules as resources.
                        previewCourses.clear();
                        MineSearchFragment.this.matchedCourses.clear();
                        MineSearchFragment.this.matchedCourses.addAll(matchedCourses);
                        if (matchedCourses != null && matchedCourses.size() < MAX_PREVIEW_COUNT) {
                            previewCourses.addAll(matchedCourses);
                        } else {
                            previewCourses.addAll(matchedCourses.subList(0, MAX_PREVIEW_COUNT));
                        }
                        courseHeaderSeparators.clear();
                        courseMoreSeparators.clear();
                        if (!previewCourses.isEmpty()) {
                            courseHeaderSeparators.add(courseSeparator);
                        }
                        if (matchedCourses.size() > MAX_PREVIEW_COUNT) {
                            courseMoreSeparators.add(moreCourseSeparator);
                        }
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                    }
                });
            }
        }).start();
    }

    /**
     * 本地化搜索小组
     */
    private void searchGroups(final String keyword) {
        if (isSearchingGroups) {
            return;
        }
        isSearchingGroups = true;
        if (StringUtils.isEmpty(keyword)) {
            isSearchingGroups = false;
            return;
        }
        // Groups load lazily too. groupCallback stores the list and searches again.
        if (allGroups.isEmpty()) {
            isSearchingGroups = false;
            groupLoader.refresh();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Group> matchedGroups = new ArrayList<>();
                for (Group group : allGroups) {
                    // Only the group name is matched. The keyword check runs only when a group
                    // matches, so a stale pass with no matches runs to the end and is caught by
                    // the check after the loop.
                    if (group.getName().toUpperCase().contains(keyword.toUpperCase())) {
                        if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                            handler.post(rerunGroupSearch);
                            return;
                        }
                        matchedGroups.add(group);
                    }

                }
                isSearchingGroups = false;
                if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                    handler.post(rerunGroupSearch);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same preview and separator rules as the other categories.
                        previewGroups.clear();
                        MineSearchFragment.this.matchedGroups.clear();
                        MineSearchFragment.this.matchedGroups.addAll(matchedGroups);
                        if (matchedGroups != null && matchedGroups.size() < MAX_PREVIEW_COUNT) {
                            previewGroups.addAll(matchedGroups);
                        } else {
                            previewGroups.addAll(matchedGroups.subList(0, MAX_PREVIEW_COUNT));
                        }
                        groupHeaderSeparators.clear();
                        groupMoreSeparators.clear();
                        if (!previewGroups.isEmpty()) {
                            groupHeaderSeparators.add(groupSeparator);
                        }
                        if (matchedGroups.size() > MAX_PREVIEW_COUNT) {
                            groupMoreSeparators.add(moreGroupSeparator);
                        }
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                    }
                });
            }
        }).start();
    }

    /**
     * Notes have no cached list. Both notebook and note searches run on the worker thread, and the
     * keyword is checked only on the Handler thread, where stale results are dropped and the
     * search reruns.
     */
    private void searchNotes(final String keyword) {
        if (isSearchingNotes) {
            return;
        }
        isSearchingNotes = true;
        if (StringUtils.isEmpty(keyword)) {
            isSearchingNotes = false;
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                final List<NoteBook> noteBooks = noteSearcher.searchBooks(keyword);
                final List<Note> notes = noteSearcher.searchNotes(keyword);
                handler.post(new Runnable() {
                    public void run() {
                        if (!StringUtils.isEqual(keyword, MineSearchFragment.this.keyword)) {
                            isSearchingNotes = false;
                            searchNotes(MineSearchFragment.this.keyword);
                            return;
                        }
                        previewNoteBooks.clear();
                        previewNotes.clear();
                        noteHeaderSeparators.clear();
                        noteMoreSeparators.clear();
                        matchedNoteBooks.clear();
                        matchedNotes.clear();
                        matchedNoteBooks.addAll(noteBooks);
                        matchedNotes.addAll(notes);
                        // The header counts notebooks and notes together. For example, 2 notebooks
                        // and 2 notes make 4, which also adds the see-more row.
                        if (matchedNotes.size() + matchedNoteBooks.size() > 0) {
                            noteHeaderSeparators.add(noteSeparator);
                        }
                        if (matchedNotes.size() + matchedNoteBooks.size() > MAX_PREVIEW_COUNT) {
                            noteMoreSeparators.add(moreNoteSeparator);
                        }
                        // Notebooks take preview slots first and notes fill what remains. Example:
                        // 1 notebook and 5 notes give 1 notebook and 2 notes; 4 notebooks give 3
                        // notebooks and no notes.
                        if (matchedNoteBooks.size() > MAX_PREVIEW_COUNT)
                            previewNoteBooks.addAll(matchedNoteBooks.subList(0, MAX_PREVIEW_COUNT));
                        else {
                            previewNoteBooks.addAll(matchedNoteBooks);
                            if (!matchedNotes.isEmpty() && matchedNotes.size() > (MAX_PREVIEW_COUNT - matchedNoteBooks.size()))
                                previewNotes.addAll(matchedNotes.subList(0, MAX_PREVIEW_COUNT - matchedNoteBooks.size()));
                            else previewNotes.addAll(matchedNotes);
                        }
                        // Cleared only here on the Handler thread, so no second note search starts
                        // while results are on their way.
                        isSearchingNotes = false;
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();
                    }
                });
            }
        }).start();
    }

    /**
     * 搜索联系人
     */
    private void searchContacts(final String keyword) {
        // The first call records the keyword and asks the loader, leaving isLoadingContacts set.
        // contactCallback then fills matchedContacts, sets contactsLoaded and calls back in, and
        // this branch-else builds the previews.
        if (isLoadingContacts) {
            return;
        }
        isLoadingContacts = true;
        if (StringUtils.isEmpty(keyword)) {
            isLoadingContacts = false;
            return;
        }
        if (!contactsLoaded) {
            searchedContactsKeyword = keyword;
            contactLoader.search(keyword);
        } else {
            previewContacts.clear();
            contactHeaderSeparators.clear();
            contactMoreSeparators.clear();
            // Previews are the first three loaded contacts, under the same rules as the other
            // categories.
            if (matchedContacts != null && matchedContacts.size() < MAX_PREVIEW_COUNT) {
                previewContacts.addAll(matchedContacts);
            } else {
                previewContacts.addAll(matchedContacts.subList(0, MAX_PREVIEW_COUNT));
            }

            if (!previewContacts.isEmpty()) {
                contactHeaderSeparators.add(contactSeparator);
            }
            if (matchedContacts.size() > MAX_PREVIEW_COUNT) {
                contactMoreSeparators.add(moreContactSeparator);
            }
            isLoadingContacts = false;
            // Reset so the next query asks the loader again instead of reusing these results.
            contactsLoaded = false;
            adapter.notifyDataSetChanged();
            updateEmptyTip();
        }
    }

    private void updateEmptyTip() {
        // All six preview lists count, so the tip is hidden as soon as any category shows a row.
        if (previewResources.isEmpty() && previewCourses.isEmpty() && previewNotes.isEmpty() && previewNoteBooks.isEmpty() && previewContacts.isEmpty() && previewGroups.isEmpty()) {
            tvEmptyListTip.setText("没有找到检索内容，换个关键词试试吧");
            tvEmptyListTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyListTip.setVisibility(View.GONE);
        }
    }

    /**
     * 获取我的资料的系统封装的回调
     */
    private ListCallback resourceCallback = new ListCallback<Resource>() {
        @Override
        public void onLoaded(List<Resource> list) {
            // Replaces the cached resources, then searches the latest keyword. An earlier pass
            // that refreshed and returned left the busy flag clear for this call.
            allResources.clear();
            allResources.addAll(list);
            searchResources(keyword);
        }
    };

    /**
     * 获取课程的系统封装的回调
     */
    private ListCallback courseCallback = new ListCallback<Resource>() {
        @Override
        public void onLoaded(List<Resource> list) {
            // Replaces the cached courses, then searches the latest keyword.
            courseSourceResources.clear();
            courseSourceResources.addAll(list);
            searchCourses(keyword);
        }
    };

    /**
     * 获取联系人的系统封装的回调
     */
    private ListCallback contactCallback = new ListCallback<ContactPersonInfo>() {
        @Override
        public void onLoaded(List<ContactPersonInfo> list) {
            // Results for an older keyword are thrown away. The flag is cleared and, since
            // contactsLoaded is still false, the current keyword goes back to the loader.
            if (!StringUtils.isEqual(searchedContactsKeyword, keyword)) {
                isLoadingContacts = false;
                searchContacts(keyword);
                return;
            }
            matchedContacts.clear();
            matchedContacts.addAll(list);
            // Marks the list as fresh, so the call below takes the display branch rather than
            // querying again.
            contactsLoaded = true;
            isLoadingContacts = false;
            searchContacts(keyword);
        }
    };

    /**
     * 获取小组的系统封装的回调
     */
    private ListCallback groupCallback = new ListCallback<Group>() {
        @Override
        public void onLoaded(List<Group> list) {
            // Replaces the cached groups, then searches the latest keyword.
            allGroups.clear();
            allGroups.addAll(list);
            searchGroups(keyword);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The instrumentation enter and exit calls bracket the dispatch.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Rows are dispatched by the runtime type of the adapter item. Separator rows match
            // none of these types and do nothing here.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Resource) {
                openResource((Resource) item);
            } else if (item instanceof Group) {
                openGroup((Group) item);
            } else if (item instanceof NoteBook) {
                openNoteBook((NoteBook) item);
            } else if (item instanceof Note) {
                openNote((Note) item);
            } else if (item instanceof ContactPersonInfo) {
                openContact((ContactPersonInfo) item);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only btnLeft is handled; it acts as back.
        if (v.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        // Releases the course and resource loader listeners and the EventBus registration made in
        // onAttach.
        courseLoader.unregisterListeners();
        resourceLoader.unregisterListeners();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public enum SeparatorId {
        /**
         * The ordinals serve as OptionItem codes for the separator rows.
         */
        BOOK_ROOM, MORE_RESOURCE, NOTE, MORE_NOTE, GROUP, MORE_GROUP, COURSE, MORE_COURSE, CONTACT, MORE_CONTACT
    }

    @Subscribe
    public void toNoteBook(FolderFragment event){
        // Reacts only to events from this fragment's own activity that carry no notebook. It opens
        // an empty NoteListFragment and cancels delivery, so later subscribers never see the
        // event.
        if(activity == event.getContext() && event.getNoteBook() == null){
            FragmentLauncher.startFragment(getContext(), NoteListFragment.class, new Bundle());
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

}

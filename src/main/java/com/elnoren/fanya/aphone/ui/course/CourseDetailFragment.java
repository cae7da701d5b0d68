/*
 * Displays one course's chapter tree to teaching staff and lets permitted users add, rename,
 * delete, sort and import chapters, change the cover and switch the active class. On resume it
 * either reloads the course through the course loader or rebuilds the list from the course already
 * in memory; the needRefresh flag chooses which. A reload runs CourseLoaderCallbacks and then
 * CourseLoadingListener in the background, and finally onCourseLoaded, which swaps in the new
 * course and calls refreshChapters. Uploads and deletes each go through their own loader id and a
 * LoaderResultCallbacks instance that routes the result. Before other screens open, the current
 * course and class are published through the static CourseClazzHolder fields and selectedClassId.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerFragment;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.ui.ChapterImporter;
import com.elnoren.mobile.fanya.view.ScreenCastController;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.jsprotocal.SelectNoteProtocol;
import com.gartetor.common.ActionSheet;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.common.MediaPathResolver;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师课程界面，显示该课程下的知识点
 */
@NBSInstrumented
public class CourseDetailFragment extends ChildFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TeacherChapterAdapter.ListActionListener {

	/**
	 * Loader ids are kept apart from the request codes below. LoaderResultCallbacks switches on
	 * them both to build the loader and to route its result.
	 */
	private static final int loaderDeleteChapter = 0x6601;
	/**
	 * Request code for the course resource library page. Its result carries a JSON "value" string
	 * that onActivityResult parses into ChapterDetails.
	 */
	public static final int requestResourceSelect = 0x8080;
	private static final int loaderUploadResources = 0x6603;
	private static final int loaderUploadChapters = 0x6604;
	private static final int loaderUploadCover = 0x6605;
	private static final int loaderUploadNotes = 0x6606;

	private static final int requestEditChapter = 0x8801;
	private static final int requestSortChapters = 0x8802;
	private static final int requestTakePhoto = 0x8980;
	private static final int requestSelectImage = 0x8981;
	/**
	 * Static, so a value set by one instance or another screen is seen by the next. It is filled
	 * in the class popup and read in onResume to pick the class. It also fills the class argument
	 * of the homework, statistics, exam and knowledge URLs.
	 */
	public static String selectedClassId;
	private static final int loaderCourse = 0x9030;
	private static final int requestKnowledgePager = 0x8082;
	private static final int requestAddChapter = 0x8083;
	private static final int requestSearchChapter = 0x8084;
	private static final int requestCourseSetting = 0x8085;

	private Button backButton;
	private Button rightButton;
	private Button rightButton2;
	private TextView titleView;
	private SwipeListView listView;
	private SearchBar searchBar;
	private Course course;

	private JobCountHeader jobCountHeader;
	private ImageView coverView;
	private TeacherChapterAdapter chapterAdapter;
	private View loadingView;

	/**
	 * The adapter holds this same list object, so refreshChapters clears and refills it in place
	 * instead of assigning a new list.
	 */
	private ArrayList<Knowledge> chapters = new ArrayList<Knowledge>();

	/**
	 * Set by takePhoto as the camera's output target. onActivityResult reads it once and sets it
	 * back to null.
	 */
	private File photoFile;

	/**
	 * Values the code checks: 1 may edit; 2 may edit only when authority grants chapter editing; 3
	 * is an assistant and may never edit.
	 */
	private int role;
	private CourseAuthority authority;

	private AddChapterFooter addChapterFooter;
	private ListFooter listFooter;

	private TextView emptyPromptView;
	private String selectedKnowledgeId;
	/**
	 * A list position to scroll to after the next successful load; -1 means none. onCourseLoaded
	 * resets it to -1 once applied, and a cancelled add clears it too.
	 */
	private int scrollPosition = -1;

	private Handler handler = new Handler();
	private View reloadView;
	private File pendingFile;
	private LayoutInflater inflater;
	private View rootView;
	private Context context;

	private ScreenCastController screenCastController;
	private TextView homeworkView;
	private TextView statisticsView;
	private TextView noticeView;
	private TextView discussGroupView;
	private RelativeLayout classLayout;
	private AsyncImageView courseImage;
	private View classDivider;
	private TextView classNameView;
	private ImageView arrowView;
	private PopupWindow classPopup;
	private Clazz clazz;
	/**
	 * Stays true until the first reloadCourse, so onResume does not look up the class before a
	 * load has happened.
	 */
	private boolean firstLoad = true;
	private TextView examView;
	private TextView manageView;

	/**
	 * Only "course" is stored. onCreateView also reads "role" and "authority", which are then 0
	 * and null, and isEditable returns false for them.
	 */
	public static CourseDetailFragment newInstance(Course course) {
		CourseDetailFragment fragment = new CourseDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("course", course);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Handles the four labels that importChapter offers, matched by their resource string text.
	 */
	private BottomOptionsWindow.OptionListener importListener =
			new BottomOptionsWindow.OptionListener() {
		@Override
		public void onOptionSelected(String action) {
			// Moves the scroll target near the end of the current list; for example, 10 chapters
			// gives 6. With fewer than 4 chapters the value is negative and onCourseLoaded does
			// not scroll.
			scrollPosition = chapters.size() - 4;
			if (StringUtils.isEqual(action, getString(com.gartetor.R.string.import_subject_chapter))) {
				pickResource();
			} else if (StringUtils.isEqual(action, getString(com.gartetor.R.string.import_course_chapter))) {
				// The callback is registered before the home page opens so the importer can hand
				// back the chosen course and chapters. A null course sends an empty ztid.
				ChapterImporter.getInstance().setCallback(new ChapterImporter.ImportCallback() {
					@Override
					public void onImported(Course newCourse, ArrayList<Knowledge> chapters) {
						uploadKnowledgeOrder(newCourse == null ? "" : newCourse.id, chapters);
					}
				});
				PageRouter.getInstance().openHome(getActivity());
			} else if (StringUtils.isEqual(action, getString(
					R.string.import_course_resource_lib))) {
				PageRouter.getInstance().openPage(getActivity(), requestResourceSelect);
			} else if (StringUtils.isEqual(action, getString(R.string.import_notes))) {
				pickNotes();
			}
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Removes itself on the first change, so one selection leads to at most one upload. An empty
	 * selection uploads nothing.
	 */
	private SelectedResources.SelectionListener resourceListener = new SelectedResources.SelectionListener() {
		@Override
		public void onSelectionChanged(List<Resource> resources) {
			SelectedResources.getInstance().setListener(null);
			if (!resources.isEmpty()) {
				uploadResources(resources);
			}
		}
	};

	/**
	 * Receives the swipe-menu actions that TeacherChapterAdapter raises for a row.
	 */
	private TeacherChapterAdapter.ChapterActionListener chapterListener = new TeacherChapterAdapter.ChapterActionListener() {
		@Override
		public void onDeleteClick(final Knowledge knowledge) {
			// Layer 1 marks a top-level unit, which gets its own delete message.
			String message = knowledge.layer == 1
                    ? getString(R.string.course_delete_chapter)
                    : getString(R.string.course_delete_chapter_sure);
			ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setTitle("");
			confirmDialog.setMessage(message);
			confirmDialog.setPositiveButton(getString(com.gartetor.R.string.common_delete),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request starts before the swiped row closes. Both buttons
							// close any opened row so the list returns to its normal state.
							dialog.dismiss();
							deleteChapter(knowledge);
							listView.closeOpenedItems();
						}
					}
			);
			confirmDialog.setNegativeButton(getString(R.string.comment_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							listView.closeOpenedItems();
						}
					}
			);
			confirmDialog.show();
		}

		@Override
		public void onAddClick(Knowledge knowledge) {
			listView.closeOpenedItems();
			// A unit offers a choice between a new unit and a new sub-unit; a lower-level entry
			// goes straight to the editor with itself as parent.
			if (knowledge.layer == 1) {
				onAddMenuClick(knowledge);
			} else {
				openNewChapterEditor(knowledge);
			}
		}

		// Shows two actions. "Add unit" places a new top-level unit after this one's section, and
		// "add sub-unit" opens the editor with this unit as the parent.
		@Override
		public void onAddMenuClick(final Knowledge knowledge) {
			ActionSheet actionSheet = new ActionSheet();
			List<String> actions = new ArrayList<String>();
			final String addUnitLabel = getString(R.string.course_chapter_add_unit);
			final String addSubUnitLabel = getString(R.string.course_chapter_add_sub_unit);
			actions.add(addUnitLabel);
			actions.add(addSubUnitLabel);
			actionSheet.show(getActivity(), rootView,
					actions, getString(R.string.course_chapter_cancle),
					new ActionSheet.ItemListener() {
				@Override
				public void onItemSelected(String action) {
					if (StringUtils.isEqual(action, addUnitLabel)) {
						addChapter(knowledge);
					} else if (StringUtils.isEqual(action, addSubUnitLabel)) {
						openNewChapterEditor(knowledge);
					}
				}

				@Override
				public void onCancel() {

				}
			});
		}

		@Override
		public void onChapterInfoClick(Knowledge knowledge) {
			// Forces a network reload when this fragment resumes, because the page opened here may
			// change the chapter.
			needRefresh = true;
            listView.closeOpenedItems();
			// Passed to the info URL as 1 for a unit and 0 for a lower-level entry.
			int isCourse = 0;
			String title = "";
			if (knowledge.layer == 1) {
				isCourse = 1;
			}

			String url = FanyaUrls.getChapterInfoUrl(course.id, knowledge.id, isCourse);
			PageRouter.getInstance().openChapter(getActivity(), title, 2, url);
		}

		@Override
		public void onRenameClick(Knowledge knowledge) {
			needRefresh = true;
            listView.closeOpenedItems();
 			// Units are renamed on a web page, so the unit and course names are URL-encoded first.
 			// If encoding throws, the raw names are used. Other entries open the chapter editor.
 			if (knowledge.layer == 1) {
				String name = knowledge.name == null ? "" : knowledge.name;
				String courseName = course.name == null ? "" : course.name;
				try {
					name = URLEncoder.encode(name, "UTF-8");
					courseName = URLEncoder.encode(courseName, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String url = FanyaUrls.getRenameUnitUrl(
						course.id, knowledge.id, name, courseName);
				PageRouter.getInstance().openChapter(getActivity(), "", 2, url);
			} else {
				openEditChapterEditor(knowledge);
			}
		}

		// Walks backward to the last layer-1 entry and checks whether it is this knowledge. For
		// layers [1,2,1,2,2], only the entry at index 2 counts as the last unit. With no layer-1
		// entries the result is false.
		@Override
		public boolean isLastUnit(Knowledge knowledge) {
			for (int i = chapters.size() - 1; i >= 0; i--) {
				Knowledge prev = chapters.get(i);
				if (prev.layer == 1) {
					if (StringUtils.isEqual(prev.id, knowledge.id))
						return true;
					else
						return false;
				}
			}
			return false;
		}
	};
	/**
	 * Created on the main thread with the default constructor, so posted runnables run on the main
	 * looper. openChapter uses it to return from its worker thread.
	 */
	private Handler handler2 = new Handler();
	/**
	 * ChapterRemoteApi may call this from the loader's background thread. The work is posted to
	 * the main handler, skipped once the activity has finished, and then given to
	 * VerifyCodeHelper. A verify result under REQUEST_CODE_VERIFY later triggers a reload.
	 */
	private ChapterRemoteApi.ApiCallback courseLoadListener = new ChapterRemoteApi.ApiCallback() {
		@Override
		public void onResult(final JSONObject json, final boolean fromCache) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (ActivityUtils.isActivityFinished(context)) return;
					VerifyCodeHelper.handleVerifyResult(context, json, fromCache);
				}
			});
		}
	};

	/**
	 * Nothing is loaded here. The first load happens in onResume, because needRefresh starts out
	 * true.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.teacher_course_activity, null);
		// initViews builds the adapter and title from course, so a missing course must return
		// before it is called.
		course = getArguments().getParcelable("course");
		role = getArguments().getInt("role");
		authority = getArguments().getParcelable("authority");
		// Starts from the class last published through the shared holder; onResume may replace it
		// from selectedClassId.
		clazz = CourseClazzHolder.clazz;
		if (course == null)
			return null;
		initViews(rootView);
		// Reports the course as opened (1) to the screen-cast controller. onDestroy sends the
		// matching 0.
		ScreenCastController2.getInstance().sendCourseOpt(getContext(), course.id, 1);
		View headerView = inflater.inflate(
				R.layout.teacher_course_detail_chapter_header, null);
		homeworkView = (TextView) headerView.findViewById(R.id.course_homework);
		statisticsView = (TextView) headerView.findViewById(R.id.course_statistics);
		noticeView = (TextView) headerView.findViewById(R.id.course_notice);
		discussGroupView = (TextView) headerView.findViewById(R.id.course_discuss_group);
		examView = (TextView) headerView.findViewById(R.id.course_exam);
		manageView = (TextView) headerView.findViewById(R.id.course_manage);
		classLayout = (RelativeLayout) headerView.findViewById(R.id.rl_class);
		courseImage = (AsyncImageView)headerView.findViewById(R.id.course_img);
		courseImage.setVisibility(View.GONE);
		// Fills the size placeholders of the image URL template. For example, "a/{WIDTH}x{HEIGHT}"
		// becomes "a/640x280", and any "origin" text is removed.
		String imaeg=course.imageurl.replace("{WIDTH}", "640").replace("{HEIGHT}", "280").replace("origin","");
		courseImage.setImageUrl(imaeg);
		classDivider = headerView.findViewById(R.id.view_line);
		classNameView = (TextView) headerView.findViewById(R.id.class_checked);
		arrowView = (ImageView) headerView.findViewById(com.gartetor.R.id.iv_select);
		homeworkView.setOnClickListener(this);
		statisticsView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		discussGroupView.setOnClickListener(this);
		examView.setOnClickListener(this);
		manageView.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Adds the list headers and footers before the adapter is set. The three headers (search bar,
	 * cover, job count) shift list positions, which addChapter accounts for through
	 * getHeaderViewsCount.
	 */
	private void initViews(View rootView) {
		backButton = (Button) rootView.findViewById(R.id.btnLeft);
		backButton.setOnClickListener(this);
		rightButton = (Button) rootView.findViewById(R.id.btnRight);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.home_menu_left, 0, 0, 0);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
		rightButton2.setVisibility(View.GONE);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);

		listView = (SwipeListView)rootView.findViewById(R.id.listView);
		// Rows swipe one at a time, but swiping is switched off here.
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_ITEM);
		listView.setSwipeEnabled(false);

		// Long press opens the sorter only for editable courses. Returning false lets the default
		// long-press handling run.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
										   int position, long id) {
				if (isEditable()) {
					Knowledge knowledge = (Knowledge) parent.getItemAtPosition(position);
					openChapterSorter(knowledge);
					return true;
				} else {
					return false;
				}
			}
		});
		
		View coverLayout = LayoutInflater.from(getActivity()).inflate(R.layout.header_corse_cover, null);
		coverView = (ImageView) coverLayout.findViewById(R.id.iv_cover);
		coverView.setOnClickListener(this);
		coverView.setVisibility(View.GONE);
		
		searchBar = new SearchBar(getActivity());
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openKnowledgeSearch();
			}
		});

		// Headers added with null data return null from getItemAtPosition, and handleChapterClick
		// ignores null.
		listView.addHeaderView(searchBar, null, true);
		listView.addHeaderView(coverLayout, null, true);
		
		addChapterFooter = new AddChapterFooter(getActivity());
		addChapterFooter.hide();
		addChapterFooter.setOnClickListener(this);

		jobCountHeader = new JobCountHeader(getActivity());
		jobCountHeader.hideContent();

		listView.addHeaderView(jobCountHeader);
		listView.addFooterView(addChapterFooter, null, true);

		listFooter = new ListFooter(getActivity());
		listView.addFooterView(listFooter, null, true);

		// The adapter needs course and the editable and mirror flags before the first
		// refreshChapters.
		chapterAdapter = new TeacherChapterAdapter(getActivity(), chapters, course);
		chapterAdapter.setEditable(isEditable());
		chapterAdapter.setMirror(course.isMirror);
		chapterAdapter.setChapterActionListener(chapterListener);
		chapterAdapter.setListActionListener(this);
		listView.setAdapter(chapterAdapter);

		// Requests a cover image as wide as the screen and 202dp tall.
		int screenWidth = DensityUtils.getScreenWidth(getActivity());
		int coverHeight = DensityUtils.dp2px(getActivity(), 202.0f);
		String url = ActivityUtils.buildImageUrl(course.imageurl, screenWidth, coverHeight, 0);
		ActivityUtils.loadImage(getActivity(), url, coverView, R.drawable.ic_course_cover);
		titleView.setText(course.name);
		
		loadingView = rootView.findViewById(com.gartetor.R.id.loading_transparent);
		loadingView.setVisibility(View.GONE);

		reloadView = rootView.findViewById(com.gartetor.R.id.reload);
		reloadView.setVisibility(View.GONE);

		emptyPromptView = (TextView) rootView.findViewById(R.id.tv_prompt_message);

		String text1 = getString(R.string.course_create_unit_tag1);
		String createTag = getString(R.string.course_create_unit_tag2);
		String text2 = getString(R.string.course_create_unit_tag3);
		String promptMessage = text1 + createTag + text2;

		// Only the middle part is coloured: the span runs from text1's length to text1 plus
		// createTag. For example, a 4-character text1 and a 2-character tag colour characters 4
		// and 5.
		SpannableStringBuilder spannableString = new SpannableStringBuilder(promptMessage);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0066CC"));
		spannableString.setSpan(foregroundColorSpan, text1.length(),
				text1.length() + createTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		emptyPromptView.setText(spannableString);
		emptyPromptView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null knowledge adds a top-level unit at the end.
				addChapter(null);
			}
		});
		emptyPromptView.setVisibility(View.GONE);

		listFooter.setLoadEnable(false);

		screenCastController = (ScreenCastController) rootView.findViewById(com.gartetor.R.id.screen_control);
		initScreenCast();
	}

	/**
	 * Maps the controller's down, up and center to 0, 1 and -1 for the current course. Exceptions
	 * are printed so view setup still finishes.
	 */
	private void initScreenCast() {
		try {
			final ScreenCastController2 controller = ScreenCastController2.getInstance();
			screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
				@Override
				public void down() {
					controller.sendResType8(getContext(), course.id, 0);
				}

				@Override
				public void up() {
					controller.sendResType8(getContext(), course.id, 1);
				}

				@Override
				public void center() {
					controller.sendResType8(getContext(), course.id, -1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also turns off loading at the footer, since an empty list has nothing to page.
	 */
	private void showEmptyPrompt() {
		listFooter.setLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		emptyPromptView.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the footer back on and shows its end hint under a non-empty list.
	 */
	private void hideEmptyPrompt() {
		listView.setFooterDividersEnabled(true);
		listFooter.setLoadEnable(true);
		listFooter.showEndHint(getString(R.string.comment_slide_left_delete));
		emptyPromptView.setVisibility(View.GONE);
	}
	
	/**
	 * After the first load, re-resolves the class from selectedClassId in case another screen
	 * changed it. If several classes match, the last one wins.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!firstLoad && course.clazzList != null) {
			for (Clazz clazz : course.clazzList) {
				if (clazz.id.equals(selectedClassId)) {
					this.clazz = clazz;
					CourseClazzHolder.clazz = clazz;
				}
			}
		}

		// needRefresh is set by actions that leave this screen and may change data. Otherwise the
		// list is rebuilt from the course in memory without a network call.
		if (needRefresh) {
			reloadCourse();
		} else {
			refreshChapters();
		}
	}

	/**
	 * Copies course.chapterList into the shared list, restores the highlighted knowledge, and sets
	 * the header, footer, empty prompt and menu button from the edit rights.
	 */
	private void refreshChapters() {
		chapters.clear();
		chapters.addAll(course.chapterList);
		chapterAdapter.setSelectedKnowledgeId(selectedKnowledgeId);
		chapterAdapter.notifyDataSetChanged();
		// A job count of zero hides the header content instead of showing 0.
		if (course.jobcount == 0) {
			jobCountHeader.hideContent();
		} else {
			jobCountHeader.showContent();
			jobCountHeader.setJobCount(course.jobcount);
		}

		if (isEditable()) {
			rightButton.setVisibility(View.VISIBLE);
			if (chapters.isEmpty()) {
				showEmptyPrompt();
			} else {
				hideEmptyPrompt();
			}

			if (chapters.isEmpty()) {
				addChapterFooter.hide();
			} else {
				addChapterFooter.show();
			}
		} else {
			// Read-only users get no menu, no add footer and no paging footer.
			rightButton.setVisibility(View.GONE);
			listFooter.setLoadEnable(false);
			addChapterFooter.hide();

			if (chapters.isEmpty()) {
				emptyPromptView.setVisibility(View.VISIBLE);
				// This replaces the clickable "create unit" text with a fixed message and hides
				// the search container.
				emptyPromptView.setText("助教没有编辑权限");
				searchBar.hideContainer();
			} else {
				emptyPromptView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Sent before super.onDestroy, while the context is still available, to close the course
		// opened in onCreateView.
		ScreenCastController2.getInstance().sendCourseOpt(getContext(), course.id, 0);
		super.onDestroy();
		Log.d("fragment.....onDestroy", this.getClass().getName());
	}

	/**
	 * Dispatches by view id. The add-chapter footer is built in code, so it is matched by identity
	 * last.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_cover) {
			showCoverChooser();
		} else if (id == R.id.btnLeft) {
			getActivity().onBackPressed();
		} else if (id == R.id.course_homework) {
			String title = getString(R.string.work);
			// The URL template receives the course id and then the selected class id.
			String url = String.format(FanyaUrls.getHomeworkUrl(), this.course.id, selectedClassId);
			PageRouter.getInstance().openChapter(getActivity(), title, 2, url);
		} else if (id == R.id.course_statistics) {
			String url = String.format(FanyaUrls.getStatisticsUrl(), this.course.id, selectedClassId);
			PageRouter.getInstance().openCourseItem(getActivity(), "", 2, url, this.course);
		} else if (id == R.id.course_notice) {
			PageRouter.getInstance().openClassList(getActivity(),
					this.course.clazzList, this.course.id, this.course.name, this.course.isMirror);
		} else if (id == R.id.course_discuss_group) {
			startActivity(GroupNavigator.createCourseTopicListIntent(getContext(),
					null, clazz.bbsid, null,
					this.course, 1, 0, this.course.clazzList));
		} else if (id == R.id.rl_class) {
			showClassMenu();
		} else if (id == R.id.btnRight) {
			showChapterMenu();
		} else if (id == R.id.course_exam) {
			String title = getString(R.string.course_exam);
			String url = String.format(FanyaUrls.getExamUrl(), this.course.id, selectedClassId);
			PageRouter.getInstance().openChapter(getActivity(), title, 2, url);
		} else if (id == R.id.course_manage) {
			ToastUtils2.show(context, "正在努力开发中......");
		} else if (v.equals(addChapterFooter)) {
			// Adds a child under the last entry in course.chapterList; nothing happens when the
			// list is empty.
			if (course != null && course.chapterList != null && !course.chapterList.isEmpty()) {
				openNewChapterEditor(course.chapterList.get(course.chapterList.size() - 1));
			}
		}
	}

	/**
	 * The search screen reads course and class from the shared holder, so both are set before it
	 * starts. A picked result comes back under requestSearchChapter.
	 */
	private void openKnowledgeSearch() {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;

		Intent intent = new Intent(getActivity(), KnowLedgeSearchActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("searchType", 29);
		startActivityForResult(intent, requestSearchChapter);
	}

	/**
	 * Only editable courses get the menu. The labels are read once, and the selection is matched
	 * against them by text.
	 */
	private void showChapterMenu() {
		if (!isEditable())
			return;

		String addUnitTitle = getString(R.string.course_chapter_add_unit_title);
		String importLabel = getString(R.string.course_chapter_inport);
		String exportLabel = getString(R.string.course_chapter_export);
		String sortLabel = getString(R.string.course_chapter_sort);
		String settingLabel = getString(R.string.course_chapter_setting);

		List<String> items = new ArrayList<String>();
		items.add(importLabel);
		items.add(exportLabel);
		items.add(sortLabel);
		items.add(settingLabel);

		final ActionPopup popup = new ActionPopup();
		popup.show(getActivity(), items);
		popup.showAt(rightButton, Gravity.RIGHT | Gravity.TOP);
		popup.setOnSelectListener(new ActionPopup.OnSelectListener() {
			@Override
			public void onItemSelected(String action) {
				popup.dismiss();

				// The popup is dismissed first, so a fast repeated tap closes it without acting
				// twice.
				if (CommonUtils.isFastClick()) return;

				if (StringUtils.isEqual(action, addUnitTitle)) {
					addChapter(null);
				} else if (StringUtils.isEqual(action, importLabel)) {
					importChapter();
				} else if (StringUtils.isEqual(action, exportLabel)) {
					exportChapters();
				} else if (StringUtils.isEqual(action, sortLabel)) {
					openChapterSorter(null);
				} else if (StringUtils.isEqual(action, settingLabel)) {
					openCourseSetting();
				}
			}
		});
	}

	/**
	 * Sends the object returned by CourseRepository.copyCourse instead of the live course. The
	 * bullet choice comes back in onActivityResult.
	 */
	private void openCourseSetting() {
		Intent intent = new Intent(getContext(), CourseChapterSettingActivity.class);
		Course courseCopy = CourseRepository.copyCourse(course);
		intent.putExtra("course", (Parcelable) courseCopy);
		startActivityForResult(intent, requestCourseSetting);
	}

	/**
	 * Picks where to scroll after the new unit appears. It finds the given unit, then the first
	 * later entry with layer 1 or less, and adds the header count. For [A(1), a1(2), a2(2), B(1)]
	 * with 3 headers, adding after A gives 3 + 3 = 6. If the unit is found but nothing after it
	 * qualifies, scrollPosition is left as it was.
	 */
	private void addChapter(Knowledge knowledge) {
		boolean added = false;
		if (knowledge != null) {
			for (int i = 0; i < chapters.size(); i++) {
				Knowledge prev = chapters.get(i);
				if (added) {
					if (prev.layer <= 1) {
						scrollPosition = i + listView.getHeaderViewsCount();
						break;
					}
				} else if (StringUtils.isEqual(prev.id, knowledge.id)) {
					added = true;
				}
			}
		}

		// With no anchor unit, or one that was not found, the target is the chapter count with no
		// header offset.
		if (!added)
			scrollPosition = chapters.size();

		Intent intent = new Intent(getActivity(), AddCourseUnitActivity.class);
		intent.putExtra("courseId", course.id);
		// An empty chapterId asks for a new top-level unit.
		if (knowledge == null)
			intent.putExtra("chapterId", "");
		else
			intent.putExtra("chapterId", knowledge.id);
		startActivityForResult(intent, requestAddChapter);
	}

	/**
	 * The label order here must match the comparisons in importListener, which pick the action by
	 * text.
	 */
	private void importChapter() {
		BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(com.gartetor.R.string.import_subject_chapter));
		list.add(getResources().getString(com.gartetor.R.string.import_course_chapter));
		list.add(getResources().getString(R.string.import_course_resource_lib));
		list.add(getResources().getString(R.string.import_notes));
		bottomOptionsWindow.open(getContext(), list);
		bottomOptionsWindow.setListener(importListener);
		bottomOptionsWindow.show(getActivity().getWindow().getDecorView());
	}

	/**
	 * Results come back through SelectedResources, not onActivityResult. The listener is
	 * registered right after the selector starts.
	 */
	private void pickResource() {
		List<String> actionList = new ArrayList<>();
		actionList.add("");
		actionList.add("");

		Intent intent = ResourceSelectorFragment.createIntent(getContext(),
				ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
				false, actionList, null, 0, false);
		startActivity(intent);
		SelectedResources.getInstance().setListener(resourceListener);
	}

	/**
	 * Opens the note list in choice mode through FragmentLauncher. The chosen notes return under
	 * SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE as "listSelectedNote".
	 */
	private void pickNotes() {
		Intent intent = new Intent(getContext(), NoteListFragment.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("choiceModel", true);
		intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_COURSE_CHAPTER);
		FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, bundle,
				SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE);
	}

	/**
	 * Serializes the chosen resources with the shared Gson into the "data" part. The old loader is
	 * destroyed first so initLoader builds a new one with this entity instead of reusing a
	 * finished one. The menu button stays off until onResourcesUploaded.
	 */
	private void uploadResources(List<Resource> resources) {
		try {
			String url = FanyaUrls.getImportResourcesUrl();

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("", new StringBody(course.id, Charset.forName("UTF-8")));
			Gson gson = GsonProvider.getGson();
			String list = gson.toJson(resources);
			entity.addPart("data", new StringBody(list, Charset.forName("UTF-8")));

			getLoaderManager().destroyLoader(loaderUploadResources);
			rightButton.setEnabled(false);

			Bundle args = new Bundle();
			args.putString("apiUrl", url);
			loadingView.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(loaderUploadResources, args,
					new LoaderResultCallbacks(entity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one JSON object per note, with its title (or a default title when empty), a share link
	 * built from its cid, and the cid again.
	 */
	private void uploadNotes(List<Note> notes) {
		try {
			JSONArray array = new JSONArray();
			for (Note note : notes) {
				JSONObject json = new JSONObject();
				String title = StringUtils.isEmpty(note.getTitle())
						? getContext().getString(R.string.un_set_title) : note.getTitle();
				json.put("name", title);
				String link = "https://notes.example/share/note/" + note.getCid()
						+ "/note_detail?from=special";
				json.put("link", link);
				String md5 = note.getCid();
				json.put("", md5);
				array.put(json);
			}

			getLoaderManager().destroyLoader(loaderUploadNotes);
			Bundle args = new Bundle();
			String url = ApiUrls.getImportNotesUrl();
			args.putString("apiUrl", url);

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
			entity.addPart("data", new StringBody(array.toString(), Charset.forName("UTF-8")));

			loadingView.setVisibility(View.VISIBLE);
			rightButton.setEnabled(false);
			getLoaderManager().initLoader(loaderUploadNotes, args,
					new LoaderResultCallbacks(entity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both chapter-import paths. The JSON is sent as the "data" part next to the course
	 * id, and onChaptersUploaded handles the reply.
	 */
	private void uploadChapterData(String json) {
		try {
			String url = FanyaUrls.getImportChaptersUrl();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("courseid", new StringBody(course.id, Charset.forName("UTF-8")));
			entity.addPart("data", new StringBody(json, Charset.forName("UTF-8")));

			getLoaderManager().destroyLoader(loaderUploadChapters);
			rightButton.setEnabled(false);

			Bundle args = new Bundle();
			args.putString("apiUrl", url);
			loadingView.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(loaderUploadChapters, args,
					new LoaderResultCallbacks(entity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds {"ztid": id, "knowledgeids": [ids in list order]}. For example, details with id "7"
	 * and chapters "a" and "b" give {"ztid":"7","knowledgeids":["a","b"]}.
	 */
	private void uploadChapterDetails(ChapterDetails chapterDetails) {
		try {
			JSONObject json = new JSONObject();
			json.put("ztid", chapterDetails.getId());
			JSONArray array = new JSONArray();
			for (ChapterDetails.ChapterList chapterList : chapterDetails.getChapterList()) {
				array.put(chapterList.getId());
			}
			json.put("knowledgeids", array);
			uploadChapterData(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same payload shape as uploadChapterDetails, built from the imported course id and the
	 * chapters in their given order.
	 */
	private void uploadKnowledgeOrder(String courseId, List<Knowledge> chapters) {
		try {
			JSONObject json = new JSONObject();
			json.put("ztid", courseId);
			JSONArray array = new JSONArray();
			for (Knowledge knowledge : chapters) {
				array.put(knowledge.id);
			}
			json.put("knowledgeids", array);
			uploadChapterData(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Export happens on a web page opened for the course.
	 */
	private void exportChapters() {
		String url = FanyaUrls.getExportChaptersUrl(course.id);
		PageRouter.getInstance().openChapter(getActivity(), "", 2, url);
	}

	/**
	 * A long-pressed unit opens the sorter in mode 1. The menu entry (null) and lower-level
	 * entries use mode 0. The sorter reads course and class from the holder.
	 */
	private void openChapterSorter(Knowledge knowledge) {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;

		int sortMode;
		Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class);
		if (knowledge != null && knowledge.layer == 1) {
			sortMode = 1;
		} else {
			sortMode = 0;
		}
		intent.putExtra("sortMode", sortMode);
		getActivity().startActivityForResult(intent, requestSortChapters);
	}

	/**
	 * Builds the popup on first use and reuses it. While it is open, the class name is highlighted
	 * and the arrow points up; the dismiss listener undoes both.
	 */
	private void showClassMenu() {
		if (classPopup == null) {
			createClassPopup();
		}
		classPopup.setFocusable(true);
		classPopup.showAsDropDown(classDivider, 0, 0);
		DialogManager.getInstance().add(classPopup);
		classNameView.setTextColor(context.getResources().getColor(R.color.bg_select_tv));
		arrowView.setImageResource(R.drawable.select_up);
	}

	/**
	 * Choosing a class updates the label, the static selectedClassId and clazz, then reloads the
	 * course for that class.
	 */
	private void createClassPopup() {
		View popupLayout = inflater.inflate(R.layout.popup_class_menu, null);
		ListView listView = (ListView) popupLayout.findViewById(com.gartetor.R.id.lv_menu);
		final ClazzMenuAdapter adapter = new ClazzMenuAdapter(context, course.clazzList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selectedClass = adapter.getClazz(position).name;
				classNameView.setText(selectedClass);
				classPopup.dismiss();
				CourseDetailFragment.selectedClassId = adapter.getClazz(position).id;
				clazz = adapter.getClazz(position);
				reloadCourse();
			}
		});
		// The menu key closes the open popup and consumes the event. Other keys go on to default
		// handling.
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if(classPopup.isShowing()) {
						classPopup.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		// -1 is MATCH_PARENT for both sides. A background drawable is set so outside touches can
		// dismiss the popup.
		classPopup = new PopupWindow(popupLayout, -1, -1);
		classPopup.setOutsideTouchable(true);
		classPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				classNameView.setTextColor(context.getResources().getColor(R.color.bg_tv));
				arrowView.setImageResource(R.drawable.select_down);
			}
		});
	}

	/**
	 * The holder is updated even when a fast tap is ignored. getItemAtPosition counts the header
	 * rows, so header taps return null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		if (CommonUtils.isFastClick()) {
			return;
		} else {
			Knowledge knowledge = (Knowledge) listView.getItemAtPosition(position);
			handleChapterClick(knowledge);
		}
	}

	/**
	 * Units open nothing. The operators group as role == 3 || (course != null && (mapped ||
	 * mirror)); those cases go straight to the pager, and others check the chapter's cards first.
	 */
	private void handleChapterClick(Knowledge knowledge) {
		if (knowledge == null || knowledge.layer == 1) return;
		if (role == 3 || course != null && (course.mappingcourseid != 0 || course.isMirror == 1)) {
			openKnowledgePager(knowledge);
		} else {
			openChapter(knowledge);
		}
	}

	/**
	 * selectedKnowledgeId lets the adapter highlight this entry on the next refresh. needRefresh
	 * makes the return trip reload.
	 */
	private void openKnowledgePager(Knowledge knowledge) {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		selectedKnowledgeId = knowledge.id;
		KnowledgePagerFragment.lastKnowledgeId = knowledge.id;

		Intent intent = new Intent(getActivity(), KnowledgePagerActivity.class);
		intent.putExtra("from", "teacher");
		intent.putExtra("role", role);
		intent.putExtra("editMode", isEditable() ? 1 : 0);
		startActivityForResult(intent, requestKnowledgePager);
		needRefresh = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VerifyCodeHelper.REQUEST_CODE_VERIFY) {
			if (resultCode == Activity.RESULT_OK) {
				reloadCourse();
			}
		} else if (requestCode == requestTakePhoto) {
			// photoFile is cleared before the upload, so a second result for the same request does
			// not upload again.
			if (resultCode == Activity.RESULT_OK && photoFile != null &&
					photoFile.exists()) {
				String photoPath = photoFile.getAbsolutePath();
				photoFile = null;
				uploadCover(photoPath);
			}
		} else if (requestCode == requestSelectImage) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
	            ArrayList<ImageItem> imgItems =(ArrayList<ImageItem>) data
	            	.getSerializableExtra("selectedBmp");
				if (imgItems != null && !imgItems.isEmpty()) {
					String imagePath = imgItems.get(0).getImagePath();
					uploadCover(imagePath);
				}
			}
		} else if (requestCode == requestSortChapters) {
			if (resultCode == Activity.RESULT_OK) {
				// Reloads once now and once more 500 ms later.
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadCourse();
					}
				}, 500);
				reloadCourse();
			}
		} else if (requestCode == requestResourceSelect) {
			// Expects JSON whose "selectInfo" field holds ChapterDetails. Only a non-empty chapter
			// list is uploaded, and a parse failure is printed and ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String value = data.getStringExtra("value");
				try {
					JSONObject json = new JSONObject(value);
					Gson gson = GsonProvider.getGson();
					ChapterDetails chapterDetail = gson.fromJson(
							json.optString("selectInfo"), ChapterDetails.class);
					if (chapterDetail != null && chapterDetail.getChapterList() != null &&
							!chapterDetail.getChapterList().isEmpty()) {
						uploadChapterDetails(chapterDetail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
		} else if (requestCode == requestKnowledgePager) {
			if (resultCode == Activity.RESULT_OK) {
				reloadCourse();
			}
		} else if (requestCode == requestAddChapter) {
			if (resultCode == Activity.RESULT_OK) {
				reloadCourse();
			} else {
				// A cancelled add drops the scroll target so a later load does not jump.
				scrollPosition = -1;
			}
		} else if (requestCode == requestSearchChapter) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
				handleChapterClick(knowledge);
			}
		} else if (requestCode == SelectNoteProtocol.REQUEST_CODE_SELECT_NOTE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
				if (notes != null && !notes.isEmpty()) {
					uploadNotes(notes);
				}
			}
		} else if (requestCode == requestCourseSetting) {
			// The setting screen answers with RESULT_CANCELED. "show" true selects numbered
			// bullets, otherwise dots, and the change is applied locally without reloading.
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data == null) return;
				boolean isNumber = data.getBooleanExtra("show", false);
				if (isNumber) {
					course.bulletformat = "Number";
				} else {
					course.bulletformat = "Dot";
				}
				chapterAdapter.setBulletFormat(course.bulletformat);
				chapterAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Both adapter callbacks open the same knowledge page for the selected class.
	 */
	@Override
	public void onKnowledgeClick(Knowledge knowledge) {
		String url = FanyaUrls.getKnowledgeUrl(course.id, selectedClassId, knowledge.id);
		PageRouter.getInstance().openChapter(getActivity(), "", 2, url);
	}

	@Override
	public void onKnowledgeOpen(Knowledge knowledge) {
		String url = FanyaUrls.getKnowledgeUrl(course.id, selectedClassId, knowledge.id);
		PageRouter.getInstance().openChapter(getActivity(), "", 2, url);
	}

	/**
	 * Only a request from the retry button starts a reload.
	 */
	@Override
	public void onReloadRequested(boolean fromRetryButton) {
		if (fromRetryButton) {
			reloadCourse();
		}
	}

	/**
	 * Clearing needRefresh means the next onResume rebuilds from memory unless some action sets it
	 * again.
	 */
	private void reloadCourse() {
		firstLoad = false;
		needRefresh = false;
		loadCourse();
	}

	/**
	 * The old course loader is destroyed so initLoader starts a new load. CourseLoadingListener
	 * fills the Result in the background.
	 */
	private void loadCourse() {
		getLoaderManager().destroyLoader(loaderCourse);
		String url = FanyaUrls.getCourseDataUrl();
		url = String.format(url, "", "", "");
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		getLoaderManager().initLoader(loaderCourse, args, new CourseLoaderCallbacks());

		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * On status 1, the loaded course replaces the current one but keeps the old class list and
	 * mirror flag. Any other status shows the reload view.
	 */
	private void onCourseLoaded(Result result) {
		getLoaderManager().destroyLoader(loaderCourse);

		loadingView.setVisibility(View.GONE);
		if (result.getStatus() == 1) {
			reloadView.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			Course loadedCourse = (Course) result.getData();
			int isMirror = course.isMirror;
			ArrayList<Clazz> clazzList = course.clazzList;
			course = loadedCourse;
			course.clazzList = clazzList;
			course.isMirror = isMirror;
			chapterAdapter.setBulletFormat(loadedCourse.bulletformat);
			refreshChapters();
			// A pending scroll target is applied once and then cleared.
			if (scrollPosition >= 0) {
				listView.setSelection(scrollPosition);
				scrollPosition = -1;
			}
		} else {
			showReloadButton();
		}

	}

	/**
	 * The click listener is set again each time the view is shown; a tap starts a full reload.
	 */
	private void showReloadButton() {
		reloadView.setVisibility(View.VISIBLE);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                reloadCourse();
			}
		});
	}

	/**
	 * The callback keeps the knowledge so the delete result can be matched to it. This loader is
	 * built without a multipart entity.
	 */
	private void deleteChapter(Knowledge knowledge) {
		getLoaderManager().destroyLoader(loaderDeleteChapter);
		String url = FanyaUrls.getDeleteChapterUrl(course.id, knowledge.id);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		getLoaderManager().initLoader(loaderDeleteChapter, args,
				new LoaderResultCallbacks(knowledge));
	}

	/**
	 * The parent must not be null, since its layer and id are read directly. conf and params are
	 * URL-encoded for the query ("{}" becomes "%7B%7D"), and t is the current time in
	 * milliseconds. The raw params JSON and encoded conf also go to openMedia.
	 */
	private void openNewChapterEditor(Knowledge parent) {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		needRefresh = true;
		try {
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("courseid", course.id);
			paramsJson.put("layer", parent.layer);
			paramsJson.put("pid", parent.id);
			paramsJson.put("cardid", 0);
			paramsJson.put("knowledgeid", 0);
			String params = paramsJson.toString();
			String conf = "{}";
			conf = URLEncoder.encode(conf, "UTF-8");
			params = URLEncoder.encode(params, "UTF-8");
			String url = "http://editor.example/editor-inner.html?conf=%s&params=%s&t=%s";
			url = String.format(url, conf, params, System.currentTimeMillis() + "");
			PageRouter.getInstance().openMedia(getActivity(), url,
					getString(R.string.course_chapter_add_chapter_title),
					requestEditChapter, paramsJson.toString(), conf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same editor page as a new chapter, but targeted at this knowledge and its first card. cardid
	 * is 0 when it has no cards.
	 */
	private void openEditChapterEditor(Knowledge knowledge) {
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		needRefresh = true;
		try {
			int cardId = getCardId(knowledge);
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("courseid", course.id);
			paramsJson.put("knowledgeid", knowledge.id);
			paramsJson.put("cardid", cardId);
			String params = paramsJson.toString();
			String conf = "{}";
			conf = URLEncoder.encode(conf, "UTF-8");
			params = URLEncoder.encode(params, "UTF-8");
			String url = "http://editor.example/editor-inner.html?conf=%s&params=%s&t=%s";
			url = String.format(url, conf, params, System.currentTimeMillis() + "");
			PageRouter.getInstance().openMedia(getActivity(), url,
					getString(R.string.course_chapter_edit_title),
					requestEditChapter, paramsJson.toString(), conf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null knowledge, null cards or an empty card list give 0. Otherwise the first card's id is
	 * parsed with StringUtils.parseInt.
	 */
	private int getCardId(Knowledge knowledge) {
		if (knowledge == null || knowledge.cardList == null ||
				knowledge.cardList.isEmpty()) {
			return 0;
		}

		return StringUtils.parseInt(knowledge.cardList.get(0).id);
	}

	/**
	 * One instance serves one request. The delete constructor stores the knowledge, the upload
	 * constructor stores the entity, and the other field stays null.
	 */
	private class LoaderResultCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		private Knowledge knowledge;
		private MultipartEntity entity;

		public LoaderResultCallbacks(Knowledge knowledge) {
			this.knowledge = knowledge;
		}

		public LoaderResultCallbacks(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = null;

			// Ids not listed here produce a null loader.
			switch (id) {
				case loaderDeleteChapter: {
					loader = new DataLoader(getActivity(), args);
					break;
				}
				case loaderUploadResources:
				case loaderUploadChapters:
				case loaderUploadCover:
				case loaderUploadNotes:
					loader = new DataLoader(getActivity(), args, entity);
					break;
			}

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		/**
		 * The loader is destroyed before dispatch so a later initLoader with the same id sends a
		 * new request instead of returning this result again. The loading view is hidden for every
		 * id.
		 */
		public void handleResult(Loader<Result> loader, Result result) {
			int id = loader.getId();
			getLoaderManager().destroyLoader(id);
			loadingView.setVisibility(View.GONE);
			if (id == loaderDeleteChapter) {
				onChapterDeleteResult(result, knowledge);
			} else if (id == loaderUploadResources) {
				onResourcesUploaded(result);
			} else if (id == loaderUploadChapters) {
				onChaptersUploaded(result);
			} else if (id == loaderUploadCover) {
				onCoverUploaded(result);
			} else if (id == loaderUploadNotes) {
				onNotesUploaded(result);
			}
		}
	}

	/**
	 * If the raw body is JSON, its "status" field (0 when absent) replaces the loader's status;
	 * unparsable bodies keep the loader's own status. Status 1 reloads the course.
	 */
	private void onNotesUploaded(Result result) {
		rightButton.setEnabled(true);

		String rawData = result.getRawData();
		if (!StringUtils.isEmpty(rawData)) {
			try {
				JSONObject json = new JSONObject(rawData);
				result.setStatus(json.optInt("status", 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (result.getStatus() == 1) {
			ToastUtils2.showText(getActivity(), "");
			reloadCourse();
		} else {
			ToastUtils2.showText(getActivity(), "");
		}
	}

	/**
	 * DataParser.parseResultStatus fills in the status and message from the response. On failure,
	 * that message is shown.
	 */
	private void onChapterDeleteResult(Result result, Knowledge knowledge) {
		DataParser.parseResultStatus(getActivity(), result);
		if (result.getStatus() == 1) {
			reloadCourse();
		} else {
			ToastUtils2.showText(getActivity(), result.getMessage());
		}
	}

	/**
	 * Same status override as onNotesUploaded: the body's "status" decides whether to reload.
	 */
	private void onResourcesUploaded(Result result) {
		rightButton.setEnabled(true);

		String rawData = result.getRawData();
		if (!StringUtils.isEmpty(rawData)) {
			try {
				JSONObject json = new JSONObject(rawData);
				result.setStatus(json.optInt("status", 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (result.getStatus() == 1) {
			ToastUtils2.showText(getActivity(), "");
			reloadCourse();
		} else {
			ToastUtils2.showText(getActivity(), "");
		}
	}

	/**
	 * Same status handling, applied after either chapter-import path.
	 */
	private void onChaptersUploaded(Result result) {
		rightButton.setEnabled(true);

		String rawData = result.getRawData();
		if (!StringUtils.isEmpty(rawData)) {
			try {
				JSONObject json = new JSONObject(rawData);
				result.setStatus(json.optInt("status", 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (result.getStatus() == 1) {
			ToastUtils2.showText(getActivity(), "");
			reloadCourse();
		} else {
			ToastUtils2.showText(getActivity(), "");
		}
	}

	/**
	 * No status check is made: a non-empty "imageUrl" in the body replaces the course cover and is
	 * shown at once. A missing or empty value leaves the cover unchanged.
	 */
	private void onCoverUploaded(Result result) {
		rightButton.setEnabled(true);

		String rawData = result.getRawData();
		if (!StringUtils.isEmpty(rawData)) {
			try {
				JSONObject json = new JSONObject(rawData);
				String imageUrl = json.optString("imageUrl");
				if (!StringUtils.isEmpty(imageUrl)) {
					course.imageurl = imageUrl;
					ActivityUtils.displayImage(getActivity(), course.imageurl, coverView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror or mapped courses are never editable, whatever the role. For example, role 2 with
	 * editChapter == 1 on a non-mirror, unmapped course is editable.
	 */
	private boolean isEditable() {
		return course.isMirror != 1 && course.mappingcourseid == 0
				&& !isAssistant() && canEditChapter();
	}

	private boolean isAssistant() {
		return role == 3;
	}

	/**
	 * && binds tighter than ||, so this reads role == 1 || (role == 2 && authority != null &&
	 * editChapter == 1).
	 */
	private boolean canEditChapter() {
		return role == 1 ||
				role == 2 && authority != null
						&& authority.getEditChapter() == 1;
	}

	/**
	 * Only editable courses get the chooser. It is a full-screen, focusable popup, and tapping its
	 * background container dismisses it. Each button also dismisses it before acting.
	 */
	private void showCoverChooser() {
		if (!isEditable())
			return;

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.pw_course_choose_image, null);
		final PopupWindow popup = new PopupWindow(layout, -1, -1, true);
		popup.setBackgroundDrawable(new ColorDrawable(getResources().
				getColor(R.color.transparent)));
		popup.setOutsideTouchable(false);
		popup.setAnimationStyle(R.style.popup_window);
		layout.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		DialogManager.getInstance().add(popup);

		TextView takePhotoButton = (TextView) layout.findViewById(R.id.btnTakePhoto);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				takePhoto();
			}
		});

		TextView selectImageButton = (TextView) layout.findViewById(R.id.btnSelectImage);
		selectImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				selectImage();
			}
		});

		LinearLayout previewLayout = (LinearLayout) layout.findViewById(R.id.llPreview);
		if (StringUtils.isEmpty(course.imageurl)) {
			previewLayout.setVisibility(View.GONE);
		} else {
			previewLayout.setVisibility(View.VISIBLE);
			TextView previewButton = (TextView) previewLayout.findViewById(R.id.btnPreview);
			previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					previewCover();
				}
			});
		}
		previewLayout.setVisibility(View.GONE);
		
		TextView cancelButton = (TextView) layout.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	/**
	 * Names the file by the current time in milliseconds and creates its folder if needed. The
	 * camera gets a content URI from the app's file provider as EXTRA_OUTPUT, so it writes the
	 * photo into photoFile.
	 */
	private void takePhoto() {
		String cacheDir = CropHelper.getImageDirectory();
		photoFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
		if (!photoFile.getParentFile().exists()) {
			photoFile.getParentFile().mkdirs();
		}
		Uri imageUri = AppFileProvider.getUriForFile(getContext(),
				"com.elnoren.mobile.henangongyedaxue.appFileProvider", photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestTakePhoto);
	}

	/**
	 * The file part is added only when addFilePart can resolve an existing file; otherwise the
	 * request goes without it. onCoverUploaded handles the reply.
	 */
	private void uploadCover(String imagePath) {
		try {
			String url = FanyaUrls.getUploadCoverUrl();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
			entity.addPart("knowledgeId", new StringBody(course.id, Charset.forName("UTF-8")));
			addFilePart(entity, imagePath);

			getLoaderManager().destroyLoader(loaderUploadCover);
			rightButton.setEnabled(false);

			Bundle args = new Bundle();
			args.putString("apiUrl", url);
			loadingView.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(loaderUploadCover, args,
					new LoaderResultCallbacks(entity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chosen images return as the "selectedBmp" list under requestSelectImage.
	 */
	private void selectImage() {
		PageRouter.getInstance().openForResult(getActivity(), 1, requestSelectImage);
	}

	/**
	 * Opens the image viewer with a one-item list at index 0.
	 */
	private void previewCover() {
		List<String> list = new ArrayList<String>();
		list.add(course.imageurl);

		int selectedIndex = 0;
		PageRouter.getInstance().openImages(getActivity(), list, selectedIndex);
	}

	/**
	 * The path is first passed through MediaPathResolver. An empty result or a file that does not
	 * exist adds no part and throws no error.
	 */
	private void addFilePart(MultipartEntity entity, String filePath) {
		filePath = MediaPathResolver.resolvePath(getContext(), filePath);
		if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			return;
		}

		entity.addPart("file", new FileBody(new File(filePath)));
	}

	/**
	 * Runs on the loader's background thread. The chapters are fetched only after the course
	 * loads, and status 1 and the data are set only when both calls return non-null; otherwise the
	 * Result is left as the loader made it.
	 */
	private class CourseLoadingListener implements DataLoader.OnLoadingListener {

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			Course loadedCourse = ChapterRemoteApi.loadCourse(context, course.id, courseLoadListener);
			List<Knowledge> chapterList = loadedCourse == null ? null : ChapterRemoteApi.loadChapters(context, loadedCourse, courseLoadListener);
			if (loadedCourse != null && chapterList != null) {
				loadedCourse.chapterList = chapterList;
				result.setStatus(1);
				result.setData(loadedCourse);
			}
		}
	}

	/**
	 * Each new loader gets a fresh CourseLoadingListener. All results go to onCourseLoaded, which
	 * also destroys the loader.
	 */
	private class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(context, args);
			loader.setOnLoadingListener(new CourseLoadingListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		public void handleResult(Loader<Result> loader, Result result) {
			onCourseLoaded(result);
		}
	}

	/**
	 * Starts true so the first onResume loads from the network. Actions that leave for pages which
	 * may change chapters set it again, and reloadCourse clears it.
	 */
	private boolean needRefresh = true;

	// Loads the knowledge in the background; opens the editor if no card has a description, else the pager
	private void openChapter(final Knowledge knowledge) {
		loadingView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking knowledge request runs on its own thread, and the outcome is posted
				// back to the main looper through handler2.
				final Knowledge loadedKnowledge = ChapterRemoteApi.loadKnowledge(context,
						knowledge.id, courseLoadListener, course);
				handler2.post(new Runnable() {
					@Override
					public void run() {
						// Does nothing once the host is finishing, so no editor or pager opens on
						// a closed screen.
						if (isFinishing()) return;
						loadingView.setVisibility(View.GONE);
						String url = null;
						if (loadedKnowledge != null && loadedKnowledge.cardList != null &&
								!loadedKnowledge.cardList.isEmpty()) {
							// Takes the first card with a non-blank description. A null or empty
							// card list leaves url null, which leads to the editor.
							for (Card card : loadedKnowledge.cardList) {
								url = card.description;
								if (!StringUtils.isBlank(url)) {
									break;
								}
							}
						}
						if (StringUtils.isBlank(url)) {
							// The original knowledge is passed on, not the loaded copy.
							openEditChapterEditor(knowledge);
						} else {
							openKnowledgePager(knowledge);
						}
					}
				});
			}
		}).start();
	}

}

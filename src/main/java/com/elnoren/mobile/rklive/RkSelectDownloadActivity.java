/*
 * Builds a multiple-choice list of the course's pending chapters, keeping the chapter entities in
 * chapters in the same order as the shown names, so a checked position maps straight to its
 * entity. The OK button runs downloadSelected. It gathers the checked chapters with URL and
 * password maps keyed by chapter tag, finds or builds the course record, and starts
 * RkDownloadService with all of it before closing. This screen writes nothing to the database
 * itself.
 */
package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses chapters of a classical course (extra "courseId", and "share" for the course's share info) and hands them to
 * RkDownloadService. The chapters listed are those of the course this device knows for the account (rows of
 * tb_cc_chapter, which carry each chapter's download URL and zip password) and has not finished downloading.
 */
public class RkSelectDownloadActivity extends Activity {

    public static final String EXTRA_COURSE_ID = "courseId";
    public static final String EXTRA_SHARE = "share";

    private final List<RkChapterEntity> chapters = new ArrayList<>();
    private ListView listView;
    private int courseId;
    private String share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives course id 0, which then matches only chapters stored with course
        // id 0.
        courseId = getIntent().getIntExtra(EXTRA_COURSE_ID, 0);
        share = getIntent().getStringExtra(EXTRA_SHARE);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // queryChapters is called with null and the results are narrowed in memory. The current
        // account's puid must be non-null, since equals is called on it.
        for (RkChapterEntity chapter : RkChapterDao.getInstance(this).queryChapters(null)) {
            // download status 2 is a finished download (StatusUtil.Status.COMPLETED)
            if (puid.equals(chapter.getPuid()) && chapter.getCourseId() == courseId && chapter.getDownloadStatus() != 2) {
                chapters.add(chapter);
            }
        }
        List<String> names = new ArrayList<>();
        for (RkChapterEntity chapter : chapters) {
            // The names follow the order of chapters, so index 3 with name Intro shows as "3
            // Intro".
            names.add(chapter.getChapterIndex() + " " + chapter.getChapterName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Height 0 with weight 1 lets the list fill all the space above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button download = new Button(this);
        download.setText(android.R.string.ok);
        download.setOnClickListener(v -> downloadSelected());
        root.addView(download);
        setContentView(root);
    }

    private void downloadSelected() {
        ArrayList<RkChapterEntity> selected = new ArrayList<>();
        HashMap<String, String> urls = new HashMap<>();
        HashMap<String, String> passwords = new HashMap<>();
        // List positions equal indexes into chapters because the adapter was built from the same
        // order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < chapters.size(); i++) {
            // get returns false for rows never checked, so only checked chapters are taken.
            if (checked.get(i)) {
                RkChapterEntity chapter = chapters.get(i);
                chapter.setSelected(true);
                selected.add(chapter);
                // Two chapters with the same tag share one entry in each map, and the later
                // chapter wins.
                urls.put(chapter.getTag(), chapter.getDownloadUrl());
                // the service keeps a chapter's zip password in its sub_room_id column
                passwords.put(chapter.getTag(), chapter.getSubRoomId());
            }
        }
        // With nothing checked the button does nothing and the screen stays open.
        if (selected.isEmpty()) {
            return;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        RkCourseInfoEntity course = null;
        // Every known course is scanned, so if ids repeat the last match is used.
        for (RkCourseInfoEntity known : RkCourseDao.getInstance(this).queryCourses(puid)) {
            if (known.getId() == courseId) {
                course = known;
            }
        }
        // A course not yet saved is built from the first selected chapter's course name, classify
        // and expiry; its other fields stay unset, share included.
        if (course == null) {
            course = new RkCourseInfoEntity();
            course.setId(courseId);
            course.setCourseName(selected.get(0).getCourseName());
            course.setClassify(selected.get(0).getClassify());
            course.setExpiryTime(selected.get(0).getExpiryTime());
        }
        // A known course keeps its stored timestamp; otherwise the current time is formatted as
        // year-month-day hours:minutes:seconds in the default time zone.
        String timeStamp = course.getTimeStamp() != null ? course.getTimeStamp()
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Intent intent = new Intent(this, RkDownloadService.class);
        intent.putExtra(RkDownloadService.TIME_STAMP_KEY, timeStamp);
        intent.putExtra(RkDownloadService.SHARE_INFO_KEY, share);
        intent.putExtra(RkDownloadService.COURSE_INFO_KEY, course);
        intent.putParcelableArrayListExtra(RkDownloadService.CHAPTER_INFO_KEY, selected);
        intent.putExtra(RkDownloadService.PASSWORD_INFO_KEY, passwords);
        intent.putExtra(RkDownloadService.DOWNLOAD_INFO_KEY, urls);
        startService(intent);
        // The screen closes right after handing the work to the service.
        finish();
    }
}

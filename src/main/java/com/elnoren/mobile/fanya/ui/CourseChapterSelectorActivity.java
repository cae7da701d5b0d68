/*
 * Loads the chapters of the "course" extra on a background thread and shows them in a checkable
 * list. The adapter reads and writes the check state through `selected`, and the loader refills
 * `chapters` in place. On OK, deliver() walks `chapters` and keeps the checked ones, hands that
 * list to the two pickers' singletons and returns it as the result. Back just finishes with no
 * result.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.chapter.CourseChapterListAdapter;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chapters of the "course" extra to pick some. OK hands the course and the picked
 * chapters to the waiting listener (ChapterSelectorHelper, ChapterPicker) and returns them as the
 * result: "course" and the "chapters" list.
 */
public class CourseChapterSelectorActivity extends KeyboardAwareActivity {

    private Course course;
    /**
     * The adapter is built over this very list, so loads clear and refill it rather than replace
     * it.
     */
    private final List<Knowledge> chapters = new ArrayList<Knowledge>();
    /**
     * Checked chapters in the order they were checked, matched with Knowledge.equals. Nothing
     * clears it on reload, so it can still hold chapters that are no longer listed.
     */
    private final ArrayList<Knowledge> selected = new ArrayList<Knowledge>();
    private CourseChapterListAdapter adapter;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        // Both the title and the load need the course, so without it the screen closes before any
        // layout is set.
        if (course == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_course_chapter_selector);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        if (titleView != null) {
            titleView.setText(course.name);
        }
        loadingView = findViewById(R.id.pbWait);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_chapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseChapterListAdapter(this, chapters);
        adapter.setCheckMode(1);
        adapter.setSelectionListener(new ChapterSelector.SelectionListener() {
            @Override
            public boolean isItemChecked(Knowledge knowledge) {
                // The adapter asks this for each row, so `selected` is the only record of what is
                // checked.
                return selected.contains(knowledge);
            }

            @Override
            public void onItemChecked(boolean checked, Knowledge knowledge) {
                // Removing first keeps one entry per chapter. For example, checking A, then B,
                // then unchecking A leaves [B], and checking B twice still leaves one B.
                selected.remove(knowledge);
                if (checked) {
                    selected.add(knowledge);
                }
            }
        });
        list.setAdapter(adapter);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        View back = findViewById(R.id.btnBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        loadChapters();
    }

    private void loadChapters() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, List<Knowledge>>() {
            @Override
            protected List<Knowledge> doInBackground(Void... voids) {
                // This runs off the UI thread, so the verification result is posted to the UI
                // thread and skipped once the activity is finishing.
                return ChapterRemoteApi.loadChapters(CourseChapterSelectorActivity.this, course,
                        new ChapterRemoteApi.ApiCallback() {
                            @Override
                            public void onResult(final JSONObject result, final boolean verifyCaptcha) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            VerifyCodeHelper.handleVerifyResult(CourseChapterSelectorActivity.this,
                                                    result, verifyCaptcha);
                                        }
                                    }
                                });
                            }
                        });
            }

            @Override
            protected void onPostExecute(List<Knowledge> loaded) {
                // The activity is closing, so the views and adapter are left alone.
                if (isFinishing()) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // A null result leaves the list empty and still refreshes it, so the earlier rows
                // disappear.
                chapters.clear();
                if (loaded != null) {
                    chapters.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * The picked chapters go out in course order.
     */
    private void deliver() {
        // Walking `chapters` rather than `selected` gives list order and drops picks that are no
        // longer listed. From [A, B, C], checking C then A gives [A, C]. With nothing checked, an
        // empty list is still delivered.
        ArrayList<Knowledge> picked = new ArrayList<Knowledge>();
        for (Knowledge k : chapters) {
            if (selected.contains(k)) {
                picked.add(k);
            }
        }
        // Both listeners get the same list instance, and it is also the one put in the result.
        ChapterSelectorHelper.getInstance().notifySelected(course, picked);
        ChapterPicker.getInstance().notifySelected(course, picked);
        Intent data = new Intent();
        data.putExtra("course", (android.os.Parcelable) course);
        data.putExtra("chapters", picked);
        setResult(RESULT_OK, data);
        finish();
    }
}

/*
 * Lists courses fetched as raw text from the iCourseList URL and parsed by ResourceParser.
 * onCreate reads the mode, sets up a list backed by names, and starts load. A successful parse
 * replaces courses and names together, so row i of the list is courses.get(i). A failed call or
 * unsuccessful reply offers a dialog whose retry runs load again. In normal mode a tap goes to
 * ResourceOpener; in flat mode the course goes to CourseChapterSelectorActivity, and a RESULT_OK
 * from it becomes this screen's result before it finishes.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.study.api.CourseApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ended courses of the account (the iCourseList answer's channelList, as my courses reads its
 * end courses). A tap opens the course; with extra "mode" ResCourseFragment.MODE_FLAT it picks a
 * chapter of the course instead and hands the pick back as this screen's result.
 */
public class AlreadyEndClassActivity extends Activity {

    /**
     * Request code that onActivityResult matches to tell the chapter selector's reply apart.
     */
    private static final int REQUEST_PICK = 1;

    private int mode;
    /**
     * Parallel to names: the click handler indexes courses by the list position, so the two lists
     * must be refilled together.
     */
    private final List<Resource> courses = new ArrayList<>();
    /**
     * The adapter's backing list, so it is changed in place and never replaced by a new list.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means MODE_NORMAL; open checks only for MODE_FLAT.
        mode = getIntent().getIntExtra("mode", ResCourseFragment.MODE_NORMAL);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(courses.get(position));
            }
        });
        setContentView(listView);
        load();
    }

    private void load() {
        NetworkManager.getInstance().getRetrofit(ServerUrls.commonUrl).create(CourseApi.class)
                .fetchRawTextByUrl(ApiUrls.iCourseListUrl())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!response.isSuccessful()) {
                            showLoadError();
                            return;
                        }
                        List<Resource> list = new ArrayList<>();
                        // Only a parse result of 1 updates the list. Any other result keeps the
                        // previous rows and shows no dialog. The isFinishing check skips updates
                        // to a screen that is closing.
                        if (ResourceParser.parse(response.body(), list) == 1 && !isFinishing()) {
                            courses.clear();
                            courses.addAll(list);
                            names.clear();
                            for (Resource resource : courses) {
                                names.add(nameOf(resource));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        showLoadError();
                    }
                });
    }

    private void showLoadError() {
        // A dialog needs a live window, so a finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Could not load the course list.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        load();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void open(Resource resource) {
        if (mode != ResCourseFragment.MODE_FLAT) {
            new ResourceOpener().openResource(this, null, resource);
            return;
        }
        // When the content is neither a Course nor a Clazz, the bundle stays empty and the
        // selector starts without a "course" extra.
        Object content = ResourceUtils2.parseContent(resource);
        Bundle bundle = new Bundle();
        if (content instanceof Course) {
            bundle.putParcelable("course", (Course) content);
        } else if (content instanceof Clazz) {
            // For a Clazz, its course, not the class itself, is what the selector receives.
            bundle.putParcelable("course", ((Clazz) content).course);
        }
        Intent intent = new Intent(this, CourseChapterSelectorActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result leaves this screen open, so the user can pick another
        // course.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Display name in order of preference: a Course's name; a Clazz's course name, or the class
     * name when it has no course; otherwise the resource's data name.
     */
    private static String nameOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            return clazz.course != null ? clazz.course.name : clazz.name;
        }
        return resource.getDataName();
    }
}

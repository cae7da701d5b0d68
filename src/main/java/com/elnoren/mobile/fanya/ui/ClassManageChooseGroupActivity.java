/*
 * Loads the class's group list through a DataLoader, shows the groups in a RecyclerView, and on a
 * tap posts a multipart form that moves the members. Two loader ids keep the two requests apart.
 * One Callbacks class serves both: it picks the parser in the background and the handler on
 * delivery by loader id, and it destroys each loader once its result arrives.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Moves the members of the "userId" extra (one uid or a comma list) of the "class" of the "course"
 * to another group of the class: lists the class's groups other than the "group" they are in, and
 * a tapped group receives them (updateGroup). On success it answers RESULT_OK with the "userId".
 */
public class ClassManageChooseGroupActivity extends BaseActivity {

    /**
     * Loader ids; onCreateLoader and onLoadFinished tell the list request from the move request
     * only by these values.
     */
    private static final int LOADER_GROUPS = 0xfd00;
    private static final int LOADER_MOVE = 0xfd01;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private String userId;
    private final List<ClassManageGroup> groups = new ArrayList<>();
    private ClassManageGroupAdapter adapter;

    /**
     * The args become the intent extras, so they must carry "class" and "course" or the screen
     * closes at once; "group" may be left out to list every group.
     */
    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Bundle args, int requestCode) {
        startForResult(activity, args, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        group = getIntent().getParcelableExtra("group");
        userId = getIntent().getStringExtra("userId");
        // Without both ids the group URL cannot be built; finishing here leaves the default
        // canceled result.
        if (clazz == null || course == null) {
            finish();
            return;
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClassManageGroupAdapter(this, groups) {
            @Override
            public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                super.onBindRealViewHolder(holder, position);
                // The listener is set on each bind, replacing the one a recycled row held, and it
                // moves the members to the group at that bound position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveTo(getGroup(position));
                    }
                });
            }
        };
        list.setAdapter(adapter);
        setContentView(list);

        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaUrls.fetchClassDetailUrl(course.id, clazz.id, "t"));
        getSupportLoaderManager().initLoader(LOADER_GROUPS, args, new Callbacks(null));
        // After a recreation, a move request may still be running; initLoader then reattaches to
        // the existing loader and ignores the null args, so the result still reaches onMoved. If
        // no such loader exists, nothing is started.
        if (getSupportLoaderManager().getLoader(LOADER_MOVE) != null) {
            getSupportLoaderManager().initLoader(LOADER_MOVE, null, new Callbacks(null));
        }
    }

    private void moveTo(ClassManageGroup target) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("userId", new StringBody(userId, Charset.forName("utf-8")));
            // The group id is sent as its decimal text; a part that cannot be encoded ends the
            // method without a request.
            entity.addPart("groupId", new StringBody(target.getGroupId() + "", Charset.forName("utf-8")));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaUrls.updateGroupUrl());
        // initLoader would reuse a live loader and ignore the new form, so a second tap would not
        // send its target; destroying first makes a fresh loader with this entity.
        getSupportLoaderManager().destroyLoader(LOADER_MOVE);
        getSupportLoaderManager().initLoader(LOADER_MOVE, args, new Callbacks(entity));
    }

    private void onGroupsLoaded(Result result) {
        ClassManageInfo info = (ClassManageInfo) result.getData();
        // A status other than 1 or a missing group list keeps the current rows and only shows the
        // server message.
        if (result.getStatus() != 1 || info == null || info.getGroup() == null) {
            ToastUtils2.showToast(this, result.getMessage());
            return;
        }
        adapter.setManageInfo(info);
        groups.clear();
        for (ClassManageGroup g : info.getGroup()) {
            // Drops the members' current group by id; with no "group" extra, all groups stay.
            if (group == null || g.getGroupId() != group.getGroupId()) {
                groups.add(g);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onMoved(Result result) {
        if (result.getStatus() == 1) {
            setResult(RESULT_OK, new Intent().putExtra("userId", userId));
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private class Callbacks implements LoaderManager.LoaderCallbacks<Result> {
        private final MultipartEntity entity;

        Callbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The entity is null for the group list and holds the move form for the move.
            DataLoader loader = new DataLoader(ClassManageChooseGroupActivity.this, args, entity);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Parsing runs on the loader thread before delivery; onGroupsLoaded expects
                    // the group parse to have left a ClassManageInfo as the data.
                    if (id == LOADER_GROUPS) {
                        ClassManageParser.getInstance().parseClassInfo(result);
                    } else {
                        ClassManageParser.getInstance().parseResult(result);
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // Destroying the finished loader stops a later start from redelivering this result and
            // frees the id for the next request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_GROUPS) {
                onGroupsLoaded(result);
            } else {
                onMoved(result);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }
}

package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * The account's downloaded classical courses (tb_cc_course), each with its downloaded chapter count and size and its
 * expiry (RkCourseAdapter); an empty list shows RkNoOffLineDownloadLayout.
 */
public class RkOffLineDownloadActivity extends Activity {

    private RecyclerView courseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<RkCourseInfoEntity> courses = RkCourseDao.getInstance(this)
                .queryCourses(AccountManager.getInstance().getCurrentAccount().getPuid());
        if (courses.isEmpty()) {
            setContentView(new RkNoOffLineDownloadLayout(this));
            return;
        }
        courseList = new RecyclerView(this);
        courseList.setLayoutManager(new LinearLayoutManager(this));
        courseList.setAdapter(new RkCourseAdapter(this, courses));
        setContentView(courseList);
    }
}

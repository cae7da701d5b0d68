/*
 * Declares the navigation operations that other code calls to open course screens, pages,
 * knowledge points, class and course lists and petals. It also looks up fragments, reports login
 * state and the current tag, and clears or counts the course stack. Most openers take an Activity
 * or Context to launch from and forward ids, tab indexes, teach modes, titles and source values as
 * given.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.aphone.ui.course.ResultCallback;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;

import java.util.ArrayList;
import java.util.List;

public interface CourseNavigator {
    void openHome(Activity activity);
    /**
     * openTab, openTabWithSubtab, openPage and the openPageWith variants differ only in the extras
     * they take: a tab, a second tab, a page name, a source value and a class id.
     */
    void openTab(Activity activity, int tab);
    void openTabWithSubtab(Activity activity, int tab, int tab2);
    void openPage(Activity activity, String page);
    void openPageWithExtra(Activity activity, String page, int fromWhere, String clazzId);
    void openPageWithTwoExtras(Activity activity, String page, int fromWhere, String clazzId, int tab);
    /**
     * Identifies the knowledge point by course, class and knowledge ids, adding a source value and
     * a cards string.
     */
    void openKnowledge(final Activity activity, final String courseId, final String clazzId, final int fromWhere, final String knowledgeId,
                       final String cards);
    void openCourseDetail(Activity activity, final String courseId, final String clazzId, final boolean isTeacher);
    /**
     * The folder choice comes back through resultCallback, not as a return value.
     */
    void openCourseFolder(final Context context, ResultCallback resultCallback);
    /**
     * Three fragment lookups: by tag, id and name together; by name alone; and by tag alone.
     */
    Fragment getFragmentByTagAndId(String tag, int id, String name);
    Fragment getFragmentByName(String fragment);
    Fragment getFragmentByTag(String tag);
    void openClazz(final Context context, final Clazz clazz, final boolean isTeacher);
    void openCourseWithType(final Context context, final Course course,final int fileType,final String cInfoId, final String name);
    void openKnowledgeDetail(final Context context, final Course course, final Knowledge knowledge);
    /**
     * The openCourseBy variants all start from a course id and add, in turn, a teach mode, a tab
     * with a title, or both.
     */
    void openCourseById(final Context context, String courseId);
    void openCourseByIdAndMode(final Context context, final String courseId, final int teachMode);
    void openCourseByIdWithTab(final Context context, final String courseId, final int tab, String  title);
    void openCourseByIdWithTabAndMode(final Context context, final String courseId, final int tab, String title, int teachMode);
    /**
     * Also takes a Course object next to the course id, tab and title.
     */
    void openCourseWithObject(final Context context, final String courseId, final int tab, String title, Course course);
    void openCourseWithTime(final Context context, final String courseId, final String params, final long time);
    void openCourseWithNames(final Context context, final String courseId, final String clazzNames, String courseName);
    /**
     * Takes the classes as an ArrayList with a course id, name and source value, while
     * openCourseList takes a plain list of course id strings.
     */
    void openClazzList(final Context context,  ArrayList<Clazz> clazzList, String courseId, String name, int from);
    void openCourseList(final Context context, List<String> courseList, int from);
    void openPetal(ViewMoocPetal viewMoocPetal, String petalId, String moocSetting, Activity activity);

    boolean isLoggedIn(Context context);

    Fragment getFragment();

    String getCurrentTag(Context context);

    void openPageByName(Activity activity, String tag);

    /**
     * The name-based methods below take a tag or name string where the earlier openers take ids.
     */
    void openCourseFolderByName(Context context, ResultCallback resultCallback);

    void openCourseByName(Context context, String tag);

    void openCoursePage(Activity context, String name);

    void clearStack(Context context);

    /**
     * Returns the count as an int for the given tag.
     */
    int getCourseCount(Context context, String tag);

    void openCourseHome(Context context, String tag);
}

/*
 * Process-wide singleton that forwards navigation, fragment creation and session queries to one
 * CourseNavigator delegate supplied from outside through setDelegate. Nearly every method is a
 * null-guarded pass-through. With no delegate set, void methods do nothing, the fragment and token
 * getters return null, checkState returns false and getStatus returns 0. The exceptions are the
 * toolbar-type openWebPage overloads and openGroupTopic. They build their own Intent and start an
 * activity with no delegate involved. So setDelegate must run before the other calls can take
 * effect, and a later call replaces the delegate for every caller.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.aphone.ui.course.ResultCallback;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转路由
 */
public class PageRouter {
	/**
	 * The one shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static PageRouter instance;
	/**
	 * Null until setDelegate runs. Every forwarding method reads it on each call, so it can be
	 * set, swapped or cleared at any time.
	 */
	private CourseNavigator delegate = null;

	private PageRouter(){

	}

	/**
	 * Synchronized so that two threads making the first call at once still end up with a single
	 * instance.
	 */
	public static synchronized PageRouter getInstance(){
		if (instance == null)
			instance = new PageRouter();
		return instance;
	}

	/**
	 * Returns the delegate's answer, or false when no delegate is set.
	 */
	public boolean checkState(Context act){
		if (delegate != null){
			return delegate.isLoggedIn(act);
		}
		return false;
	}

	public void openCourse(Context act, Course method, int taskCtroh, String loc, String binder){
		if (delegate != null){
			delegate.openCourseWithType(act,method,taskCtroh,loc,binder);
		}
	}

	/**
	 * Forwards only when the context is an Activity, because the delegate's openPageWithExtra
	 * takes one. A non-Activity context, such as the application context, is ignored without
	 * notice.
	 */
	public void openChapter(Context act, String url, int id, String title){
		if (delegate != null && act instanceof Activity){
			delegate.openPageWithExtra((Activity) act,url,id,title);
		}
	}

	public void openTask(Context act,String token, int level, String type, int tag){
		// The same Activity check as openChapter. openFull reaches the same delegate method
		// through an Activity parameter instead.
		if (delegate != null && act instanceof Activity){
			delegate.openPageWithTwoExtras((Activity) act,token,level,type,tag);
		}
	}

	public void openMedia(Activity act, String courseId, String job, int taskType, String taskId, String server) {
		if (delegate != null)
			delegate.openKnowledge(act, courseId, job, taskType, taskId, server);
	}

	public void openCourseItem(Context act, String uid, int viewType, String petal, Course course) {
		if (delegate != null)
			delegate.openCourseWithObject(act, uid, viewType, petal, course);
	}

	/**
	 * Returns null when no delegate is set, so callers must handle null before using the fragment.
	 */
	public Fragment createFragment(String id){
		return delegate != null ? delegate.getFragmentByTag(id) : null;
	}

	public void openClassList(Context act, ArrayList<Clazz> data, String obj, String clas, int flag){
		if (delegate != null){
			delegate.openClazzList(act,data,obj,clas,flag);
		}
	}

	public Fragment createFragmentWithIndex(String id, int method, String tag) {
		return delegate != null?delegate.getFragmentByTagAndId(id, method, tag):null;
	}

	public Fragment getHomeFragment(){
		return delegate != null ? delegate.getFragment() : null;
	}

	public void openUrl(Context act,String url){
		if (delegate != null){
			delegate.openCourseById(act,url);
		}
	}

	public Fragment getFragment(String tag){
		return delegate != null ? delegate.getFragmentByName(tag) : null;
	}

	/**
	 * clazz must not be null once a delegate is set, because clazz.course is read before anything
	 * is forwarded.
	 */
	public void openClazz(Context activity, Clazz clazz, boolean enrolled){
		if(delegate != null){
			// The clazz list is replaced with a new empty list when it is null or non-empty. An
			// already empty list is kept as is. After this step the delegate always sees an empty
			// list whenever course is non-null; the course gets its own list back afterwards.
			ArrayList<Clazz> clazzList = clazz.course != null ? clazz.course.clazzList : null;
			if(clazz.course != null && (clazz.course.clazzList == null || !clazz.course.clazzList.isEmpty())){
				clazz.course.clazzList = new ArrayList<>();
			}
			delegate.openClazz(activity,clazz,enrolled);
			if(clazz.course != null) clazz.course.clazzList = clazzList;
		}
	}

	/**
	 * Opens the class's chat (or its large-course message screen) as is; openMission opens it on
	 * the class's missions. Unlike openClazz, the course's class list is left untouched.
	 */
	public void openClazzChat(Activity activity, Clazz clazz, boolean openMission) {
		// Calls the same delegate method as openClazz, with openMission in the position where
		// openClazz passes enrolled, and without swapping the class list.
		if (delegate != null)
			delegate.openClazz(activity, clazz, openMission);
	}

	public void openPetal(ViewMoocPetal petal, String courseId, String clazzId, Activity activity) {
		if (delegate != null)
			delegate.openPetal(petal, courseId, clazzId, activity);
	}

	public String getToken(Context act){
		return delegate != null ? delegate.getCurrentTag(act) : null;
	}


	public void openWebPage(Context act, String title, String narr, String comm){
		if (delegate != null){
			delegate.openCourseWithNames(act,title,narr,comm);
		}
	}

	/**
	 * Opens url in the web viewer under title; toolbarType is the viewer's client tool bar
	 * (WebViewerParams.useClientTool: 1 or 2 as the course pages pass it).
	 */
	public void openWebPage(Context context, String title, int toolbarType, String url) {
		// All viewer settings travel together in one WebViewerParams object.
		WebViewerParams params = new WebViewerParams();
		params.setTitle(title);
		params.setUrl(url);
		params.setUseClientTool(toolbarType);
		Intent intent = new Intent(context, WebAppViewerActivity.class);
		// The viewer gets title, url and toolbar type only through this single extra, keyed
		// "webViewerParams".
		intent.putExtra("webViewerParams", params);
		context.startActivity(intent);
	}

	/**
	 * The same page opened from a course's screen; the course is the one the page belongs to.
	 */
	public void openWebPage(Context context, String title, int toolbarType, String url, Course course) {
		openWebPage(context, title, toolbarType, url);
	}

	public void openDownload(Context act, String url,String chap, long timestamp){
		if (delegate != null){
			delegate.openCourseWithTime(act,url,chap,timestamp);
		}
	}

	public CourseNavigator getDelegate() {
		return delegate;
	}

	/**
	 * Replaces the delegate for all callers of the singleton. Passing null turns every forwarding
	 * method back into a no-op.
	 */
	public void setDelegate(CourseNavigator delegate) {
		this.delegate = delegate;
	}

	public void openScreen(Activity act, String hinter){
		if (delegate != null){
			delegate.openPage(act,hinter);
		}
	}

	public void showDialog(Activity act,String objective){
		if (delegate != null){
			delegate.openPageByName(act,objective);
		}
	}

	/** Opens one topic of a group (a course mission of type 5), as the group's topic screen does. */
	public void openGroupTopic(Context context, String groupName, String groupId, int topicId) {
		Topic topic = new Topic();
		topic.setId(topicId);
		Group group = new Group();
		group.setId(groupId);
		// The topic and group arguments are saved through TopicManager before the activity starts.
		// They carry the same from value of 2 that the bundle below carries.
		TopicManager.getInstance().saveTopicArgs(context, new TopicArgsBean(group, topic, 2));
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		bundle.putString("groupName", groupName);
		// The int topicId is widened and stored as a long, so a reader must use getLong for this
		// key.
		bundle.putLong("topicId", topicId);
		bundle.putInt("from", 2);
		Intent intent = new Intent(context, TopicBodyActivity.class);
		// All four values are nested in one Bundle under the "args" extra rather than placed as
		// separate extras.
		intent.putExtra("args", bundle);
		context.startActivity(intent);
	}

	/**
	 * Uses the same delegate call as openChapter, but requires an Activity by its parameter type
	 * instead of checking at run time.
	 */
	public void openLesson(Activity activity, String bname, int belongingsAsInt, String classBelongings) {
		if (delegate != null)
			delegate.openPageWithExtra(activity,bname,belongingsAsInt,classBelongings);
	}

	public void openAd(Context context, ResultCallback resultCallback) {
		if (delegate != null)
			delegate.openCourseFolder(context,resultCallback);
	}

	public void showAd(Context context, ResultCallback callback) {
		if (delegate != null)
			delegate.openCourseFolderByName(context,callback);
	}

	public void openImages(Context context, List<String> list, int selected) {
		if (delegate != null)
			delegate.openCourseList(context,list,selected);
	}

	public void openForResult(Activity activity, int taskCode, int alertFlag) {
		if (delegate != null)
			delegate.openTabWithSubtab(activity,taskCode,alertFlag);
	}

	public void showMessage(Context bname, String msg){
		if (delegate != null){
			delegate.openCourseByName(bname,msg);
		}
	}

	public void openKnowledge(Context mActivity, Course mCurrentCourse, Knowledge knowledge) {
		if(delegate != null){
			delegate.openKnowledgeDetail(mActivity,mCurrentCourse,knowledge);
		}
	}

	public void openPage(Activity activity, int point){
		if (delegate != null){
			delegate.openTab(activity,point);
		}
	}

	public void openNumbered(Context activity, String clazzId, int flag) {
		if (delegate != null)
			delegate.openCourseByIdAndMode(activity, clazzId, flag);
	}

	public void openHome(Activity activity){
		if (delegate != null)
			delegate.openHome(activity);
	}

	public void openFlag(Activity activity, String courseId, String title, boolean top) {
		if (delegate != null)
			delegate.openCourseDetail(activity, courseId, title, top);
	}

	public void openSection(Activity context, String courseId) {
		if (delegate != null)
			delegate.openCoursePage(context, courseId);
	}

	public void openFull(Activity context, String courseId, int flag, String title, int taskCode) {
		if (delegate != null)
			delegate.openPageWithTwoExtras(context, courseId, flag, title, taskCode);
	}

	public void onLogout(Context context) {
		if (delegate != null)
			delegate.clearStack(context);
	}

	/**
	 * Returns 0 when no delegate is set, which a caller cannot tell apart from a delegate that
	 * answers 0.
	 */
	public int getStatus(Context context, String courseId) {
		return delegate != null ? delegate.getCourseCount(context, courseId) : 0;
	}

	/**
	 * Forwards the class id to the delegate's openCourseHome.
	 */
	public void clearCache(Context activity, String clazzId) {
		if (delegate != null)
			delegate.openCourseHome(activity, clazzId);
	}

}

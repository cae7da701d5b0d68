/*
 * Starts MoveCourseDataActivity in folder-choosing mode for one course and keeps the caller's
 * listener in a static field until deliverResult passes it the chosen Resource. Only one move can
 * be pending: a second start replaces the stored listener, and deliverResult clears it after one
 * call.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;

public class CourseMoveHelper {

	private static ResourceCallback callback;

	private CourseMoveHelper() {
	}

	public static void startMoveCourse(Context context,
			String courseId,
			String courseName,
			ResourceCallback moveListener) {
		callback = moveListener;

		Intent intent = new Intent(context, MoveCourseDataActivity.class);
		// MODE_CHOOSE_FOLDER is the mode FolderMoveAdapter checks as moveType to treat every folder
		// as selectable.
		intent.putExtra("mode", MoveCourseDataActivity.MODE_CHOOSE_FOLDER);
		intent.putExtra("courseId", courseId);
		intent.putExtra("courseName", courseName);
		context.startActivity(intent);
	}

	public static void deliverResult(Resource result) {
		if (callback != null) {
			callback.onResult(result);
		}
		callback = null;
	}

	public interface ResourceCallback {

		void onResult(Resource result);
	}
}

package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;

/**
 * Child-click handler for a TeacherClassActivity list; it holds the activity and hands the chosen
 * Clazz and a prepared Intent to it.
 */
class TeacherClassActivityClosure implements ExpandableListView.OnChildClickListener {
	final TeacherClassActivity activity;

	TeacherClassActivityClosure(TeacherClassActivity paramTeacherClassActivity) {
		this.activity = paramTeacherClassActivity;
	}

	@Override
	public boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1,
			int paramInt2, long paramLong) {
		Clazz localClazz = this.activity.classAdapter.getClazz(paramInt1, paramInt2);
		// Returning false leaves the click unhandled when the adapter has no Clazz at that group
		// and child position.
		if (localClazz == null)
			return false;
		Intent intent = new Intent(this.activity, CourseKnowledgeActivity.class);
		intent.putExtra("from", 1);
		TeacherClassActivity.access$7400(this.activity, localClazz, intent);
		return true;
	}
}

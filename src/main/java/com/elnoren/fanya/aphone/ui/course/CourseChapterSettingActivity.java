package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The course's chapter settings: whether chapters are numbered ("Number") or dotted ("Dot"). The
 * choice goes back under "show" when the screen closes, and the course screen applies it.
 */
public class CourseChapterSettingActivity extends BaseActivity {

    private CheckBox numberBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        numberBox = new CheckBox(this);
        numberBox.setText(R.string.course_chapter_number);
        numberBox.setChecked(course != null && "Number".equals(course.bulletformat));
        setContentView(numberBox);
    }

    @Override
    public void finish() {
        setResult(RESULT_CANCELED, new Intent().putExtra("show", numberBox.isChecked()));
        super.finish();
    }
}

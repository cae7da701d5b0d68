package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the course in CourseClazzHolder, in their order (only the top level with
 * "sortMode" 1); the course screen reloads the course when it returns.
 */
public class TeacherCourseKnowledgeEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean topLevelOnly = getIntent().getIntExtra("sortMode", 0) == 1;
        List<String> names = new ArrayList<>();
        if (CourseClazzHolder.course != null) {
            for (Knowledge knowledge : CourseClazzHolder.course.chapterList) {
                if (!topLevelOnly || knowledge.layer == 1) {
                    names.add(knowledge.label + " " + knowledge.name);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
        setResult(RESULT_OK);
    }
}

/*
 * Lets the user tick entries from a list of subject resources and returns the ticked ones to the
 * calling screen. Each row tap toggles an entry in selectedItems, keyed by document id and holding
 * the note item built from the resource. The confirm listener serialises those values, in tick
 * order, to a JSON string under "1101" on the activity's own intent and sets RESULT_OK. The cancel
 * listener finishes without setting a result. Both listeners clear the selection before finishing.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.adapter.SubjectResourceAdapter;
import com.selnevio.recordereditor.entity.SubjectResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks questions of the subject library, in its shortest form: a row's tap ticks or unticks it (kept by document
 * id as the note item it becomes); cancel returns nothing, confirm returns the ticked items under "1101".
 */
public class SubjectResourceActivity extends Activity {
    final String tag = "SubjectResourceActivity";
    final List<SubjectResource> resourceList = new ArrayList<>();
    /**
     * Insertion-ordered, so the returned list follows tick order, and a key unticked and ticked
     * again moves to the end: tick A, tick B, untick A, tick A gives B then A.
     */
    final Map<String, VoiceNoteItem> selectedItems = new LinkedHashMap<>();
    SubjectResourceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.back);
        cancel.setOnClickListener(new CancelClickListener(this));
        bar.addView(cancel);
        Button confirm = new Button(this);
        confirm.setText(R.string.resource_confirm);
        confirm.setOnClickListener(new ConfirmClickListener(this));
        bar.addView(confirm);
        root.addView(bar);
        ListView list = new ListView(this);
        // The adapter is given resourceList itself, so the rows are whatever that list holds.
        adapter = new SubjectResourceAdapter(this, R.layout.subject_resource_item, resourceList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubjectResource resource = resourceList.get(position);
                // remove doubles as the test: a non-null return means the row was ticked and is
                // now unticked, while null means it was not ticked, so the converted item is
                // added.
                if (selectedItems.remove(resource.getDocumentId()) == null) {
                    selectedItems.put(resource.getDocumentId(), SubjectResource.subjectToMakeItem(resource));
                }
            }
        });
        // Height 0 with weight 1 lets the list take all the height left below the button bar.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    static class CancelClickListener implements View.OnClickListener {
        private final SubjectResourceActivity activity;

        CancelClickListener(SubjectResourceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No result is set, so the caller gets the default cancelled result.
            activity.selectedItems.clear();
            activity.finish();
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        private final SubjectResourceActivity activity;

        ConfirmClickListener(SubjectResourceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Iterator<String> it = activity.selectedItems.keySet().iterator();
            List<VoiceNoteItem> items = new ArrayList<>();
            while (it.hasNext()) {
                String key = it.next();
                Log.i(activity.tag, "rrrr:" + activity.selectedItems.get(key).getFileName());
                items.add(activity.selectedItems.get(key));
            }

            // The incoming intent is reused as the result, so extras the caller sent come back
            // with the selection.
            Intent intent = activity.getIntent();
            Bundle bundle = new Bundle();
            // With nothing ticked this still confirms, storing the JSON text of an empty list.
            bundle.putString("1101", JSON.toJSONString(items));
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);

            activity.selectedItems.clear();
            activity.finish();
        }
    }
}

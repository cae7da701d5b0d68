/*
 * Lists SubjectResource entries through an ArrayAdapter, filling four text views per row: the
 * title and the keyword with HTML tags stripped, plus the contributor and category number behind
 * label prefixes.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;

import java.util.List;

public class SubjectResourceAdapter extends ArrayAdapter< SubjectResource > {

    private int layoutResId;

    public SubjectResourceAdapter(Context context, int layoutResId, List<SubjectResource> resourceList) {
        super(context, layoutResId, resourceList);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectResource resource = getItem(position);
        // A new row is inflated on every call and convertView is not used, so no view state
        // carries over between positions.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        TextView button1 = (TextView)view.findViewById(R.id.subject_button1);
        TextView button2 = (TextView)view.findViewById(R.id.subject_button2);
        TextView button3 = (TextView)view.findViewById(R.id.subject_button3);
        TextView button4 = (TextView)view.findViewById(R.id.subject_button4);
        // The pattern drops everything from < to the next >, so "<em>Algebra</em> I" becomes
        // "Algebra I".
        button1.setText(resource.getBasicTitle().replaceAll("<[^>]*>",""));
        button2.setText(resource.getBasicKeyword().replaceAll("<[^>]*>",""));
        // The contributor and category values get fixed label prefixes and are not tag-stripped.
        button3.setText("类型：" + resource.getBasicContributor());
        button4.setText("章节："+resource.getBasicCategoryNo());
        return view;
    }
}

/*
 * Shows one expression image per cell, recycling cell views and choosing which image resource each
 * item displays.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.List;

/**
 * 表情 Adapter
 */
public class ExpressionAdapter extends ArrayAdapter<ExpressionInfo> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<ExpressionInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell only when there is no view to recycle.
        if (convertView == null) {
            convertView=View.inflate(getContext(), R.layout.row_elnoren_expression,null);
        }

		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        ExpressionInfo expression = getItem(position);
        // Prefers the item resource id when it is positive and otherwise uses getResId(); an item
        // resource id of 0 falls back to getResId().
        if(expression.getItemResId() > 0){
        	imageView.setImageResource(expression.getItemResId());
        }else{
        	imageView.setImageResource(expression.getResId());
        }

        return convertView;
    }
}

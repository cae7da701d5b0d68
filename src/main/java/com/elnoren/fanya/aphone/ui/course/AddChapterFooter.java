/*
 * Footer that inflates add_chapter_footer into itself; hide and show toggle only the inner
 * content_view.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class AddChapterFooter extends RelativeLayout{

    private View contentView;

    public AddChapterFooter(Context context) {
        super(context);
        // With attachToRoot true, the layout is added as this view's child, so content_view is
        // found among those children.
        View view = LayoutInflater.from(context).inflate(R.layout.add_chapter_footer, this,true);
        contentView = view.findViewById(R.id.content_view);
    }

    public void hide(){
        contentView.setVisibility(GONE);
    }

    public void show(){
        contentView.setVisibility(VISIBLE);
    }
}

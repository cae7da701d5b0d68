/*
 * Header shown above the page while the user pulls down to add or remove a bookmark. It shows a
 * bookmark icon and a prompt text, both chosen from whether the page is already bookmarked and
 * whether the finger is still down or about to be released. The style switches the prompt's text
 * color between day and night resources.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

public class BookMarkHeaderView extends FrameLayout {

    private LinearLayout headerContainer;
    private TextView tipsView;
    private ImageView bookmarkIconView;

    public BookMarkHeaderView(Context context) {
        super(context);
        // Inflating with this view as the parent attaches the layout's children to it. The three
        // child views are then looked up from that tree, so the layout must contain all three ids.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lib_reader_bookmark_header, this);
        tipsView = (TextView) rootView.findViewById(R.id.tipsTv);
        bookmarkIconView = (ImageView) rootView.findViewById(R.id.bookmarkIconIv);
        headerContainer = (LinearLayout) rootView.findViewById(R.id.head_content_container);
    }

    /**
     * Hides both icon and prompt while keeping their space, unlike GONE. setHeaderVisible controls
     * the surrounding container instead.
     */
    public void hideBookmarkIcon() {
        bookmarkIconView.setVisibility(INVISIBLE);
        tipsView.setVisibility(INVISIBLE);
    }

    public void showBookmarkIcon() {
        bookmarkIconView.setVisibility(VISIBLE);
        tipsView.setVisibility(VISIBLE);
    }

    /**
     * 更新书签图标和下拉时提示语
     *
     * @param isAdded true，已经添加
     */
    public void updateBookmark(boolean isAdded) {
        // When already added, the icon is hidden, yet it still gets the added image so it is
        // correct once shown again. The prompt switches between the delete text and the add text.
        bookmarkIconView.setVisibility(isAdded ? INVISIBLE : VISIBLE);
        bookmarkIconView.setImageResource(isAdded ? R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
        this.tipsView.setText(isAdded ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) : getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * 更新书签图标
     *
     * @param isAdded true，已经添加
     */
    public void updateBookmarkIcon(boolean isAdded) {
        // Same icon rule as updateBookmark, leaving the prompt text untouched.
        bookmarkIconView.setVisibility(isAdded ? INVISIBLE : VISIBLE);
        bookmarkIconView.setImageResource(isAdded ? R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
    }

    /**
     * 更新下拉时提示语信息
     *
     * @param isAdded ture,已经添加
     */
    public void updateBookmarkText(boolean isAdded) {
        // Sets only the pull-down prompt, leaving the icon alone.
        this.tipsView.setText(isAdded ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) : getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * 更新松开前提示语
     *
     * @param isAdded true，已经添加
     */
    public void updateReleaseText(boolean isAdded) {
        // Uses the release prompts, shown just before the finger is lifted, in place of the
        // pull-down prompts.
        this.tipsView.setText(isAdded ? getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark) : getContext().getResources().getString(R.string.lib_reader_release_add_bookmark));
    }

    /**
     * 设置样式，3 为夜间模式
     */
    public void applyStyle(int style) {
        if (style == 3) {
            applyNightStyle();
        } else {
            applyDayStyle();
        }
    }

    /**
     * 设置HeaderContent是否可见
     */
    public void setHeaderVisible(int visibility) {
        // Takes a View visibility constant and applies it to the header container only. The icon
        // and prompt keep their own visibility.
        this.headerContainer.setVisibility(visibility);
    }

    private void applyNightStyle() {
        // setBackgroundColor is overridden below to do nothing, so on this view only the prompt
        // color actually changes.
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
        tipsView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
    }

    private void applyDayStyle() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        tipsView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
    }

    /**
     * Returns to the not-added state: the icon is visible with the unadded image and the prompt
     * shows the add text.
     */
    public void resetToUnmarked() {
        updateBookmark(false);
    }

    public void setTextColor(int color) {
        tipsView.setTextColor(color);
    }

    /**
     * Every call is ignored, including the calls from applyDayStyle and applyNightStyle.
     */
    @Override
    public void setBackgroundColor(int color) {
        //忽略背景色设置
    }
}

/*
 * Shows a live broadcast's title and HTML introduction, read from the LiveParams in the fragment
 * arguments under the key liveParams. onCreateView inflates the layout and finds the views.
 * bindData fills them later, in onActivityCreated. A missing title falls back to the attach_live
 * string, and a missing introduction hides the scroll area.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

public class LiveIntroductionFragment extends BaseFragment {

    private View rootView;
    private TextView titleView;
    private ScrollView scrollView;
    private TextView introView;
    private TextView emptyView;

    private LiveParams liveParams;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    private void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The arguments must hold a liveParams entry before the view is created, since bindData
        // reads the result without a null check.
        liveParams = getArguments().getParcelable("liveParams");
        rootView = inflater.inflate(R.layout.fragment_live_introduction, container, false);
        titleView = (TextView) rootView.findViewById(R.id.live_title);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        introView = (TextView) rootView.findViewById(R.id.live_introduction);
        emptyView = (TextView) rootView.findViewById(R.id.live_no_introduction);
    }

    /**
     * Picks one of four cases by which of title and introduction are empty; TextUtils.isEmpty
     * treats null and "" alike. For example, a null title with the introduction <b>Hi</b> shows
     * the attach_live string and a bold Hi in the scroll view.
     */
    private void bindData() {
        String title = liveParams.getLiveTitle();
        String introduction = liveParams.getLiveIntroduce();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(introduction)) {
            titleView.setText(R.string.attach_live);
            // With no introduction the empty view ends hidden as well: it is made visible,
            // centered and blanked, then set to GONE, which leaves only the title on screen.
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText("");
            emptyView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(introduction)) {
            titleView.setText(R.string.attach_live);
            scrollView.setVisibility(View.VISIBLE);
            introView.setGravity(Gravity.START);
            // Html.fromHtml turns the introduction's tags into styled spans instead of showing
            // them as text.
            Spanned html = Html.fromHtml(introduction);
            introView.setText(html);
            emptyView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(introduction)) {
            titleView.setText(title);
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText("");
            emptyView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            scrollView.setVisibility(View.VISIBLE);
            introView.setGravity(Gravity.START);
            Spanned html = Html.fromHtml(introduction);
            introView.setText(html);
            emptyView.setVisibility(View.GONE);
        }
    }
}

package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity implements SwipeBackLayout.SwipeBackListener {
    protected SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe layout is inflated with no parent and is attached to the window in onPostCreate.
        swipeLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout, null);
        swipeLayout.setSwipeBackListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // wrap takes the content out of the decor view before holding it.
        swipeLayout.wrap(decor.getChildAt(0));
        decor.addView(swipeLayout);
    }

    /**
     * Throws if called before onCreate, since swipeLayout is created there.
     */
    protected void setSlideForbidden(boolean forbidden) {
        swipeLayout.setForbidSlide(forbidden);
    }

    /**
     * Runs the subclass hook first, then finishes unless already finishing, so finish is not
     * called twice.
     */
    @Override
    public void onSwipeBack() {
        beforeSwipeFinish();

        if (!isFinishing()) {
            finish();
        }
    }

    protected void beforeSwipeFinish() {

    }
}

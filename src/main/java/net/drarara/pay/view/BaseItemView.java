package net.drarara.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view of the pay SDK built from its own layout: the subclass names the layout and finds its
 * views once it is inflated.
 */
public abstract class BaseItemView extends FrameLayout {

    public BaseItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        bindViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews();

    protected View findView(int id) {
        return findViewById(id);
    }
}

/*
 * Top toolbar for the reader with a left button, a bookmark button on the right, a title and a
 * status-bar spacer. Child views are looked up in onFinishInflate, so the class works only when
 * inflated from a layout containing ivLeft, ivRight, tvTitle and view_place_holder; setters called
 * earlier meet null fields. Clicks on the two buttons go to one TopbarClickListener. show and hide
 * slide the bar in or out from above over 150 ms.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 顶部导航栏
 */
@NBSInstrumented
public class BookTopToolbarLayout extends LinearLayout implements View.OnClickListener {

    private ImageView leftButton, rightButton;
    private TextView titleView;
    private View placeHolderView;
    private TopbarClickListener listener;

    public BookTopToolbarLayout(Context context) {
        this(context, null);
    }

    public BookTopToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookTopToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
    }

    private void initViews() {
        leftButton = findViewById(R.id.ivLeft);
        rightButton = findViewById(R.id.ivRight);
        titleView = findViewById(R.id.tvTitle);
        placeHolderView = findViewById(R.id.view_place_holder);

        // On Android 6.0 and later the spacer gets the status bar's height so the toolbar content
        // sits below the status bar; on older versions its inflated height is left unchanged.
        if (DeviceUtil.isMarshmallowOrLater()) {
            int statusBarHeight = DeviceUtil.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
            // A new MATCH_PARENT params object is built only when the spacer has none yet.
            layoutParams = layoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight) : layoutParams;
            layoutParams.height = statusBarHeight;
            placeHolderView.setLayoutParams(layoutParams);
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The instrumentation enter call is paired with an exit call on every return path,
        // including this early return when no listener is set.
        if (listener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        int id = view.getId();
        if (id == R.id.ivLeft) {
            listener.onLeftClick();
        } else if (id == R.id.ivRight) {
            listener.onRightClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setTitle(String title) {
        // Null or empty titles become an empty string.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    public void setMarking(boolean marking) {
        // The right icon shows whether the current page is bookmarked: the added icon when marking
        // is true, the add icon otherwise.
        rightButton.setImageResource(marking ? R.drawable.lib_reader_pdz_bookmark_added : R.drawable.lib_reader_pdz_bookmark_add);
    }

    public void setOnPdgTopbarClickListener(TopbarClickListener listener) {
        this.listener = listener;
    }


    public void show(boolean animate) {
        // An already visible bar starts no animation. While a hide animation runs the bar is still
        // VISIBLE, so a show call made then returns here.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        if (!animate) {
            setVisibility(View.VISIBLE);
        } else {
            // Slides from one full own height above its place (Y delta -1 relative to itself) down
            // to 0.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is set when the slide starts so the bar is drawn while it moves
                    // in.
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    public void hide(boolean animate) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (!animate) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            setVisibility(View.INVISIBLE);
        } else {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bar stays VISIBLE for the whole slide up and is hidden only when it
                    // ends.
                    setVisibility(View.INVISIBLE);
                }
            });
            startAnimation(animation);
        }
    }

    public interface TopbarClickListener {
        void onLeftClick();

        void onRightClick();
    }
}

/*
 * A bottom toolbar that passes taps on its icons to one OnBottomBarClickListener, shows a tip for
 * the current page, and slides in and out from the bottom edge. The child views are looked up and
 * wired in onFinishInflate, so the inflated layout must contain every id before any setter is
 * called. show and hide do nothing when the bar already has the target visibility. Otherwise they
 * run a 150 ms translation by the bar's own height.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageTypeInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BookBottomToolbarLayout extends RelativeLayout implements View.OnClickListener {

    private TextView tipView;
    private ImageView menuButton, noteButton, lightButton, gotoButton, changeOverlayButton;

    /**
     * Null until setOnPdgBottombarClickListener is called; taps are ignored while it is null.
     */
    private OnBottomBarClickListener listener;

    public BookBottomToolbarLayout(Context context) {
        this(context, null);
    }

    public BookBottomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookBottomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        tipView = (TextView) findViewById(R.id.tv_read_tip);
        menuButton = (ImageView) findViewById(R.id.iv_menu);
        noteButton = (ImageView) findViewById(R.id.iv_note);
        lightButton = (ImageView) findViewById(R.id.iv_light);
        gotoButton = (ImageView) findViewById(R.id.iv_gopage);
        changeOverlayButton = (ImageView) findViewById(R.id.iv_changeov);
    }

    private void setClickListeners() {
        menuButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        gotoButton.setOnClickListener(this);
        changeOverlayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls must pair on every path, which is why the early
        // return also calls exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (listener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Dispatches on the view id, so each id must match one bound in bindViews.
        int id = v.getId();
        if (id == R.id.iv_menu) {
            listener.onMenuClick();
        } else if (id == R.id.iv_note) {
            listener.onNoteClick();
        } else if (id == R.id.iv_light) {
            listener.onLightClick();
        } else if (id == R.id.iv_gopage) {
            listener.onGotoPageClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnPdgBottombarClickListener(OnBottomBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the page stored by the view model's setCurrentPage and does nothing when no page has
     * been set. For page type 6, the matching PageTypeInfo gives "pageNo/zoom": page 12 with zoom
     * 300 shows "12/300". If no entry matches, the text is left unchanged.
     */
    public void setReadTip(Book book) {
        BookPageInfo bpgInfo = book.getCurrentPage();
        if (bpgInfo == null) return;
        int pageType = bpgInfo.getPageType();
        // Despite its name, this holds the page number within its type.
        int pageCount = bpgInfo.getPageNo();
        if (bpgInfo.getPageType() == 6) {
            for (PageTypeInfo ptItem : book.getPageTypeInfos()) {
                if (ptItem.getPageIndex() == pageType) {
                    String tip = "" + pageCount + '/' + ptItem.getZoom();
                    tipView.setText(tip);
                    return;
                }
            }
        } else {
            // Other types show the localized type name, a colon, and the page number filled into
            // the resource format string.
            String tip = PageUtils.localizedPageName(pageType) + ':' + String.format(PageUtils.getResourceString(R.string.lib_reader_page_no_tip), pageCount);
            tipView.setText(tip);
        }
    }

    public void setReadTip(String tip) {
        tipView.setText(tip);
    }

    public void show(boolean animation) {
        if (getVisibility() == View.VISIBLE) return;
        if (!animation) {
            setVisibility(View.VISIBLE);
            return;
        }
        // The Y offset goes from one full height below to 0, so the bar slides up into place. It
        // is made visible when the animation starts, so it is drawn throughout.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    public void hide(boolean animation) {
        if (getVisibility() != View.VISIBLE) return;
        if (!animation) {
            setVisibility(View.INVISIBLE);
            return;
        }

        // Slides down by one full height. The bar becomes INVISIBLE only at the end, so it stays
        // drawn during the slide and keeps its layout space afterwards.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1);
        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * Has one callback per icon that onClick dispatches.
     */
    public interface OnBottomBarClickListener {
        void onMenuClick();

        void onNoteClick();

        void onLightClick();

        void onGotoPageClick();
    }
}

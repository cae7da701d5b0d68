/*
 * Turns six image buttons, found among the inflated children, into a single-choice note tool
 * picker. Each button carries an integer tag. A click marks that button selected, clears the
 * others and passes the tag to an optional listener. Children are looked up only after inflation,
 * so the layout must contain all six ids. showPanel and hidePanel slide the whole panel along its
 * own height and switch visibility at the matching end of the motion.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class NotePanelView extends LinearLayout implements View.OnClickListener {
    /**
     * Filled in by findViews; all six stay null until onFinishInflate has run.
     */
    private ImageView closeView, tagView, lineView, freeLineView, highlightView, rectView;

    /**
     * Optional receiver of tool picks; while it is null, clicks still update the selection.
     */
    private OnNotePanelClickListener clickListener;


    public NotePanelView(Context context) {
        this(context, null);
    }

    public NotePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotePanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only once inflation is done, so lookup and listener setup wait until here
     * instead of running in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setClickListeners();
    }

    private void findViews() {
        closeView = findViewById(R.id.iv_note_close);
        tagView = findViewById(R.id.iv_note_tag);
        lineView = findViewById(R.id.iv_note_line);
        freeLineView = findViewById(R.id.iv_note_free_line);
        highlightView = findViewById(R.id.iv_note_highlt);
        rectView = findViewById(R.id.iv_note_rect);
        // each tag holds the note tool type reported on click
        closeView.setTag(-1);
        tagView.setTag(2);
        lineView.setTag(3);
        freeLineView.setTag(5);
        highlightView.setTag(1);
        rectView.setTag(4);
    }

    private void setClickListeners() {
        closeView.setOnClickListener(this);
        tagView.setOnClickListener(this);
        lineView.setOnClickListener(this);
        freeLineView.setOnClickListener(this);
        highlightView.setOnClickListener(this);
        rectView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The cast unboxes the Integer set in findViews, so only the six views registered in
        // setClickListeners can reach here; tapping the rect view, for example, gives 4.
        int id = (int) v.getTag();
        // The selection changes before the listener runs, so the listener already sees the new
        // state.
        updateSelection(id);
        if (null != clickListener)
            clickListener.onNotePanelItemClick(id);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updateSelection(int id) {
        // Exactly one view ends up selected when id is one of the six tags; any other value clears
        // all of them.
        closeView.setSelected(id == -1);
        tagView.setSelected(id == 2);
        lineView.setSelected(id == 3);
        freeLineView.setSelected(id == 5);
        highlightView.setSelected(id == 1);
        rectView.setSelected(id == 4);
    }

    /**
     * Lets outside code sync the highlighted tool without notifying the listener.
     */
    public void setSelect(int type) {
        updateSelection(type);
    }

    public void showPanel() {
        if (getVisibility() != VISIBLE) {
            // Starts one full panel height below its resting place and slides up to it over 150
            // ms; a call while already visible does nothing.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible when the animation starts, so the slide is seen; until then the
                    // view keeps its hidden state.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    public void hidePanel() {
        if (getVisibility() == VISIBLE) {
            // Mirror of showPanel: slides from rest to one panel height down.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE, so the panel keeps its layout space while
                    // hidden.
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);

        }
    }

    public void setOnNotePanelClickListener(OnNotePanelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnNotePanelClickListener {
        void onNotePanelItemClick(int type);
    }
}

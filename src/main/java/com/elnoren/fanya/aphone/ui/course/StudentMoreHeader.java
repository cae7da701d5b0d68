/*
 * Builds a header panel from the student_course_more_header layout and turns taps on its six
 * entries into calls on one MoreHeaderListener. Every constructor ends in initViews, which
 * inflates the layout into this view, looks up the child views and attaches click handlers. Those
 * handlers forward to whatever listener is set at click time. Public show and hide methods let the
 * host toggle single entries or whole rows after construction.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class StudentMoreHeader extends LinearLayout {

    /**
     * Holds what inflate returns; with this view passed as the parent, that is this view itself,
     * with the layout's children added under it.
     */
    private View rootView;
    private TextView qaText;
    private TextView discussText;
    private TextView chatText;
    private TextView studyRecordText;
    private TextView resourceText;
    private View dividerView;
    private View qaLayout;
    private View resourceLayout;
    private View mistakesLayout;
    private MoreHeaderListener moreHeaderListener;

    public StudentMoreHeader(Context context) {
        this(context, null);
    }

    public StudentMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so the children are found and wired whether the
     * header is created in code or from XML.
     */
    public StudentMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Has to run before the findViewById calls below, since the children exist only once the
        // layout has been added to this view.
        rootView = inflate(getContext(), R.layout.student_course_more_header, this);
        dividerView = findViewById(R.id.divider_study_record);
        qaLayout = findViewById(R.id.ll_qa);
        mistakesLayout = findViewById(R.id.ll_mistakes);
        // Here the click target is the whole mistakes row, while the other entries take clicks on
        // their text view. The visibility methods below act on rows for qa and resource but on
        // text views for chat and discuss.
        mistakesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The listener is read at click time, so a tap before setOnClickListener, or with
                // no listener, does nothing instead of failing.
                if (moreHeaderListener != null) {
                    moreHeaderListener.onMistakesClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        qaText = (TextView) findViewById(R.id.tv_qa);
        qaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (moreHeaderListener != null) {
                    moreHeaderListener.onQaClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        discussText = (TextView) findViewById(R.id.tv_discuss);
        discussText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (moreHeaderListener != null) {
                    moreHeaderListener.onDiscussClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        chatText = (TextView) findViewById(R.id.tv_chat);
        chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (moreHeaderListener != null) {
                    moreHeaderListener.onChatClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Study record gets a click handler but no show or hide method; only the divider named
        // after it can be toggled.
        studyRecordText = (TextView) findViewById(R.id.tv_study_record);
        studyRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (moreHeaderListener != null) {
                    moreHeaderListener.onStudyRecordClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        resourceLayout = findViewById(R.id.ll_resource);
        resourceText = (TextView) findViewById(R.id.tv_resource);
        resourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (moreHeaderListener != null) {
                    moreHeaderListener.onResourceClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * GONE also removes the view's space from the layout, unlike INVISIBLE.
     */
    public void hideDivider() {
        if (dividerView != null) {
            dividerView.setVisibility(GONE);
        }
    }

    public void showDivider() {
        if (dividerView != null) {
            dividerView.setVisibility(VISIBLE);
        }
    }

    public void showQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(VISIBLE);
        }
    }

    public void hideQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(GONE);
        }
    }

    public void showChat() {
        if (chatText != null) {
            chatText.setVisibility(VISIBLE);
        }
    }

    public void hideChat() {
        if (chatText != null) {
            chatText.setVisibility(GONE);
        }
    }

    public void showResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(VISIBLE);
        }
    }

    public void hideResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(GONE);
        }
    }

    public void showMistakesLayout() {
        if (mistakesLayout != null) {
            mistakesLayout.setVisibility(VISIBLE);
        }
    }

    public void hideMistakesLayout() {
        if (mistakesLayout != null) {
            mistakesLayout.setVisibility(GONE);
        }
    }

    public void showDiscuss() {
        if (discussText != null) {
            discussText.setVisibility(VISIBLE);
        }
    }

    public void hideDiscuss() {
        if (discussText != null) {
            discussText.setVisibility(GONE);
        }
    }

    /**
     * Overloads View.setOnClickListener by parameter type. A MoreHeaderListener is stored here,
     * while a plain View.OnClickListener still goes to the inherited method for the whole header.
     * Each call replaces the earlier listener.
     */
    public void setOnClickListener(MoreHeaderListener listener) {
        this.moreHeaderListener = listener;
    }

    /**
     * Callbacks for the six tappable entries, each called from the matching click handler on the
     * UI thread.
     */
    public interface MoreHeaderListener {

        void onQaClick();

        void onDiscussClick();

        void onChatClick();

        void onStudyRecordClick();

        void onResourceClick();

        void onMistakesClick();
    }

    /**
     * Does the same as showMistakesLayout or hideMistakesLayout, chosen by the flag, but without
     * their null check. It relies on initViews having found the row.
     */
    public void setMistakesVisible(boolean bool) {
        if (bool) {
            mistakesLayout.setVisibility(VISIBLE);
        } else {
            mistakesLayout.setVisibility(GONE);
        }
    }
}

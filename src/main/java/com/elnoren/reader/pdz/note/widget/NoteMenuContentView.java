/*
 * Holds the body of a note popup menu, inflated from one of several layouts. Colour and line-size
 * radio groups translate between radio ids and values: colours use NoteColor constants, and line
 * sizes are 2, 5 and 10. Each chosen value is reported through a
 * NoteMenuView.NoteMenuActionListener, and the delete button reports a deletion. Each layout may
 * lack some views, so every looked-up view is null-checked before use. The main buttons and a
 * sub-panel swap places with 400 ms horizontal slide animations.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.note.NoteColor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;

/**
 * 显示具体的菜单选项
 */
public class NoteMenuContentView extends LinearLayout {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    
    private View contentPanel;
    private View mainButtons;
    private Button colorButton;
    private Button lineSizeButton;
    private Button editLinkButton;
    private Button deleteButton;
    private Button backButton;
    private View colorPanel;
    private View lineSizePanel;
    private RadioGroup colorGroup;
    private RadioButton redRadio;
    private RadioButton greenRadio;
    private RadioButton yellowRadio;
    private RadioButton blueRadio;
    private RadioButton purpleRadio;
    private RadioGroup lineSizeGroup;
    private RadioButton lineSize1Radio;
    private RadioButton lineSize2Radio;
    private RadioButton lineSize3Radio;
    private int selectedState;
    private NoteMenuView.NoteMenuActionListener actionListener;
    private HashMap<Integer, Integer> valueMap;
    /**
     * Each slide moves the view by its own width; this one brings a view in from the right edge to
     * its resting place.
     */
    private Animation enterFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f);
    /**
     * Slides a view out by its full width to the left.
     */
    private Animation exitToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, -1.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f);
    private Animation enterFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f);
    private Animation exitToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 1.f,
            Animation.RELATIVE_TO_SELF, 0.f,
            Animation.RELATIVE_TO_SELF, 0.f);

    /**
     * The layout is inflated directly into this LinearLayout. Any id the layout does not contain
     * leaves its field null.
     */
    public NoteMenuContentView(Context context, int layoutResId) {
        super(context);
        // Without this, a LinearLayout with no background would skip onDraw.
        setWillNotDraw(false);

        View rootView = LayoutInflater.from(context).inflate(layoutResId, this);
        mainButtons = rootView.findViewById(R.id.note_menu_btns);
        deleteButton = (Button) rootView.findViewById(R.id.ibtn_del_note);
        colorPanel = rootView.findViewById(R.id.book_note_menu_color);
        colorGroup = (RadioGroup) rootView.findViewById(R.id.rg_note_color);
        redRadio = (RadioButton) rootView.findViewById(R.id.rb_note_color_red);
        greenRadio = (RadioButton) rootView.findViewById(R.id.rb_note_color_grn);
        yellowRadio = (RadioButton) rootView.findViewById(R.id.rb_note_color_yel);
        blueRadio = (RadioButton) rootView.findViewById(R.id.rb_note_color_blue);
        purpleRadio = (RadioButton) rootView.findViewById(R.id.rb_note_color_purple);
        lineSizeGroup = (RadioGroup) rootView.findViewById(R.id.rg_note_line_size);
        lineSize1Radio = (RadioButton) rootView.findViewById(R.id.rb_note_line_size1);
        lineSize2Radio = (RadioButton) rootView.findViewById(R.id.rb_note_line_size2);
        lineSize3Radio = (RadioButton) rootView.findViewById(R.id.rb_note_line_size3);

        bindListeners();
    }

    private void bindListeners() {
        // Only the delete button and the two radio groups get listeners here.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(buttonClickListener);
        }
        if (colorGroup != null) {
            colorGroup.setOnCheckedChangeListener(colorCheckListener);
        }
        if (lineSizeGroup != null) {
            lineSizeGroup.setOnCheckedChangeListener(lineSizeCheckListener);
        }

    }

    /**
     * Reports the colour to the listener whenever the value is known. When this is called before a
     * listener is set, as during bindNote, the radio is checked silently.
     */
    public void setColor(int colorValue) {
        setRadioCheckByColor(colorValue);
    }

    public void setLineSize(int lineSize) {
        setRadioCheckByLineSize(lineSize);
    }

    /**
     * Values other than the five NoteColor constants are ignored: no radio changes and no callback
     * fires. When called from the group listener, the matching radio is already checked, so
     * setChecked does not change it again and only the notification follows.
     */
    private void setRadioCheckByColor(int colorValue) {
        switch (colorValue) {
            case NoteColor.COLOR_BLUE:
                if (blueRadio != null) {
                    blueRadio.setChecked(true);
                }
                notifyColorChanged(colorValue);
                break;
            case NoteColor.COLOR_GREEN:
                if (greenRadio != null) {
                    greenRadio.setChecked(true);
                }
                notifyColorChanged(colorValue);
                break;
            case NoteColor.COLOR_PURPLE:
                if (purpleRadio != null) {
                    purpleRadio.setChecked(true);
                }
                notifyColorChanged(colorValue);
                break;
            case NoteColor.COLOR_RED:
                if (redRadio != null) {
                    redRadio.setChecked(true);
                }
                notifyColorChanged(colorValue);
                break;
            case NoteColor.COLOR_YELLOW:
                if (yellowRadio != null) {
                    yellowRadio.setChecked(true);
                }
                notifyColorChanged(colorValue);
                break;
        }
    }

    /**
     * Line size maps as 2, 5 and 10 to the first, second and third radio; any other width leaves
     * the group unchanged and sends no callback.
     */
    private void setRadioCheckByLineSize(int lineSize) {
        switch (lineSize) {
            case 2:
                if (lineSize1Radio != null) {
                    lineSize1Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
            case 5:
                if (lineSize2Radio != null) {
                    lineSize2Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
            case 10:
                if (lineSize3Radio != null) {
                    lineSize3Radio.setChecked(true);
                }
                notifyLineSizeChanged(lineSize);
                break;
        }
    }

    private void notifyColorChanged(int colorValue) {
        if (actionListener != null) {
            actionListener.onColorChanged(colorValue);
        }
    }

    private void notifyLineSizeChanged(int lineSize) {
        if (actionListener != null) {
            actionListener.onLineSizeChanged(lineSize);
        }
    }

    private void notifyDelete() {
        if (actionListener != null) {
            actionListener.onNoteDeleted();
        }
    }

    /**
     * Dispatches on the clicked view's id. The instrumentation enter and exit calls bracket the
     * handler, and the exit call must run after every branch. The edit-link branch does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (R.id.ibtn_note_color == viewId) {
                showColorPanel(v);
            } else if (R.id.ibtn_line_size == viewId) {
                showLineSizePanel(v);
            } else if (R.id.ibtn_del_note == viewId) {
                notifyDelete();
            } else if (R.id.ibtn_edit_link == viewId) {
                // 链接按钮暂无操作
            } else if (R.id.btn_note_menu_back == viewId) {
                showMainButtons();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    
    /**
     * Converts a checked radio id back to its NoteColor constant. Routing through setColor is what
     * turns a user's selection into an onColorChanged callback.
     */
    private RadioGroup.OnCheckedChangeListener colorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_note_color_red) {
                setColor(NoteColor.COLOR_RED);
            } else if (checkedId == R.id.rb_note_color_grn) {
                setColor(NoteColor.COLOR_GREEN);
            } else if (checkedId == R.id.rb_note_color_yel) {
                setColor(NoteColor.COLOR_YELLOW);
            } else if (checkedId == R.id.rb_note_color_blue) {
                setColor(NoteColor.COLOR_BLUE);
            } else if (checkedId == R.id.rb_note_color_purple) {
                setColor(NoteColor.COLOR_PURPLE);
            }
        }
    };
    
    /**
     * Turns the checked radio into a stroke width of 2, 5 or 10 and reports it through
     * setLineSize.
     */
    private RadioGroup.OnCheckedChangeListener lineSizeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_note_line_size1) {
                setLineSize(2);
            } else if (checkedId == R.id.rb_note_line_size2) {
                setLineSize(5);
            } else if (checkedId == R.id.rb_note_line_size3) {
                setLineSize(10);
            }
        }
    };
    
    /**
     * Must be set before a user selection for changes to reach the note. Values set before it are
     * not reported.
     */
    public void setOnNoteMenuActionListener(NoteMenuView.NoteMenuActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The main buttons slide back in from the left while the sub-panel slides out to the right.
     * The panel becomes GONE only when its exit animation ends, so it stays visible during the
     * slide.
     */
    private void showMainButtons() {
        mainButtons.setVisibility(VISIBLE);
        // Each call installs a new listener on the shared animation instance, replacing the
        // previous one.
        exitToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentPanel.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        enterFromLeft.setDuration(400);
        exitToRight.setDuration(400);
        mainButtons.startAnimation(enterFromLeft);
        contentPanel.startAnimation(exitToRight);
    }
    
    /**
     * Shows the colour panel and hides the line-size panel inside the shared sub-panel before
     * sliding it in. The main buttons become GONE only after their exit slide finishes.
     */
    private void showColorPanel(View v) {
        contentPanel.setVisibility(VISIBLE);
        colorPanel.setVisibility(VISIBLE);
        lineSizePanel.setVisibility(GONE);
        exitToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainButtons.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitToLeft.setDuration(400);
        enterFromRight.setDuration(400);
        contentPanel.startAnimation(enterFromRight);
        mainButtons.startAnimation(exitToLeft);
    }

    /**
     * Mirrors showColorPanel, but makes the line-size panel the visible one.
     */
    private void showLineSizePanel(View v) {
        contentPanel.setVisibility(VISIBLE);
        colorPanel.setVisibility(GONE);
        lineSizePanel.setVisibility(VISIBLE);
        exitToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainButtons.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitToLeft.setDuration(400);
        enterFromRight.setDuration(400);
        contentPanel.startAnimation(enterFromRight);
        mainButtons.startAnimation(exitToLeft);
    }
}

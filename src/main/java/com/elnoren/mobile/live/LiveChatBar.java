/*
 * Builds the live room chat input bar: a text field with an emoji panel, a send button, and
 * optional reward, praise, note and forbidden buttons. Taps reach onClick, which dispatches by
 * view id to handlers that either change the panel and keyboard flags or forward the event to
 * ChatBarListener. The flags smilePanelShown, keyboardShown and praiseVisible, plus the configured
 * options, are the shared state. updateViewVisibility recomputes every button from them and runs
 * again on each text change. A back key release in the text field reaches onBackPressed and resets
 * everything. Several paths cast the context to Activity, so the bar must live in an Activity.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class LiveChatBar extends RelativeLayout implements View.OnClickListener, ExpressionListener,
        LiveChatFooterEditText.KeyPreImeListener {

    private Button rewardButton;
    private LiveChatFooterEditText messageInput;
    private Button emojiButton;
    private Button keyboardButton;
    private Button sendButton;
    private Button praiseButton;
    private Button noteButton;
    private Button forbiddenButton;
    private SmilePanel smilePanel;

    private InputMethodManager inputMethodManager;

    private LinearLayout operationLayout;
    /**
     * True while the emoji panel is visible. setInputActive and updateInputState both read it to
     * decide between the emoji and keyboard buttons.
     */
    private boolean smilePanelShown;
    private boolean keyboardShown;

    private boolean praiseVisible;
    /**
     * The praise visibility chosen by attributes or setPraiseVisible. praiseVisible is cleared
     * while typing and restored from this value on reset.
     */
    private boolean praiseConfigured;
    private boolean noteEnabled;
    private boolean rewardVisible;
    private boolean backgroundEnabled;
    private boolean forbiddenVisible;
    /**
     * Read only inside updateInputState, so setInputDisabled takes effect on the next visibility
     * refresh.
     */
    private boolean inputDisabled;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view.
     */
    private final Handler handler = new Handler();
    private ChatBarListener chatBarListener;

    public LiveChatBar(Context context) {
        this(context, null);
    }

    public LiveChatBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
        initViews();
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index into the styleable array, so the indices must match the
        // attribute order in its declaration. Forbidden defaults to shown; the rest default to
        // hidden.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LiveChatBar);
        rewardVisible = ta.getBoolean(4, false);
        praiseVisible = ta.getBoolean(3, false);
        praiseConfigured = praiseVisible;
        noteEnabled = ta.getBoolean(2, false);
        backgroundEnabled = ta.getBoolean(0, false);
        forbiddenVisible = ta.getBoolean(1, true);
        ta.recycle();
    }

    private void initViews() {
        findViews();
        bindListeners();
        updateViewVisibility();
    }

    private void findViews() {
        inflate(getContext(), R.layout.live_chat_bar, this);

        rewardButton = (Button) findViewById(R.id.btn_live_reward);
        messageInput = (LiveChatFooterEditText) findViewById(R.id.live_chat_message);
        // Setting filters replaces any declared in XML, so this 100-character limit is the only
        // input filter on the field.
        messageInput.setFilters(new InputFilter[]{new LengthFilter(100)});
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setSingleLine(false);
        emojiButton = (Button) findViewById(R.id.btn_emoji);
        keyboardButton = (Button) findViewById(R.id.btn_keyboard);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setVisibility(GONE);
        praiseButton = (Button) findViewById(R.id.btn_praise);
        noteButton = (Button) findViewById(R.id.btn_note);
        forbiddenButton = (Button) findViewById(R.id.btn_chat_forbidden);
        smilePanel = (SmilePanel) findViewById(R.id.smile_panel);
        smilePanel.setVisibility(GONE);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        operationLayout = (LinearLayout) findViewById(R.id.llo_live_chat_operation);
    }

    private void bindListeners() {
        rewardButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        forbiddenButton.setOnClickListener(this);
        smilePanel.setSelectListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the full visibility pass. This is how the send button appears
                // once text exists and hides again when the field is emptied.
                updateViewVisibility();
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                // Returns true for every action, so the field consumes them all, while only the
                // send action actually sends.
                return true;
            }
        });

        messageInput.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchToKeyboard();
                // Returning false lets the default long-press handling continue after the keyboard
                // is requested.
                return false;
            }
        });

        messageInput.setKeyPreImeListener(this);
    }

    /**
     * Called from the text field on a back key release, before the input method handles it.
     */
    @Override
    public void onBackPressed() {
        resetInput();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the dispatch for click instrumentation; new branches
        // belong between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.live_chat_message) {
            onMessageClick();
        } else if (id == R.id.btn_emoji) {
            onEmojiClick();
        } else if (id == R.id.btn_keyboard) {
            switchToKeyboard();
        } else if (id == R.id.btn_send) {
            sendMessage();
        } else if (id == R.id.btn_live_reward) {
            onRewardClick();
        } else if (id == R.id.btn_praise) {
            onPraiseClick();
        } else if (id == R.id.btn_note) {
            onNoteClick();
        } else if (id == R.id.btn_chat_forbidden) {
            onForbiddenClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updateInputState() {
        if (!smilePanelShown) {
            emojiButton.setVisibility(VISIBLE);
            keyboardButton.setVisibility(GONE);
        } else {
            emojiButton.setVisibility(GONE);
            keyboardButton.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(messageInput.getText())) {
            sendButton.setVisibility(GONE);
            sendButton.setEnabled(false);
        } else {
            sendButton.setVisibility(VISIBLE);
            sendButton.setEnabled(true);
        }

        // Running last, this block sets the final enabled state of all four controls, including
        // the send button.
        if (inputDisabled) {
            emojiButton.setEnabled(false);
            keyboardButton.setEnabled(false);
            messageInput.setEnabled(false);
            sendButton.setEnabled(false);
        } else {
            emojiButton.setEnabled(true);
            keyboardButton.setEnabled(true);
            messageInput.setEnabled(true);
            sendButton.setEnabled(true);
        }
    }

    /**
     * Recomputes all buttons from the flags and reports praiseVisible to the listener on every
     * call, including every keystroke. With note enabled and neither keyboard nor emoji panel
     * open, the note button takes the place of the emoji and keyboard buttons; otherwise
     * updateInputState chooses between them.
     */
    private void updateViewVisibility() {
        rewardButton.setVisibility(rewardVisible ? VISIBLE : GONE);
        praiseButton.setVisibility(praiseVisible ? VISIBLE : GONE);
        if (null != chatBarListener) {
            chatBarListener.onPraiseVisibilityChanged(praiseVisible);
        }
        forbiddenButton.setVisibility(forbiddenVisible ? VISIBLE : GONE);
        if (noteEnabled) {
            if (keyboardShown || smilePanelShown) {
                noteButton.setVisibility(GONE);

                updateInputState();
            } else {
                noteButton.setVisibility(VISIBLE);

                emojiButton.setVisibility(GONE);
                keyboardButton.setVisibility(GONE);
                sendButton.setVisibility(TextUtils.isEmpty(messageInput.getText()) ? GONE : VISIBLE);
            }
        } else {
            noteButton.setVisibility(GONE);

            updateInputState();
        }
    }

    private void onMessageClick() {
        switchToKeyboard();
    }

    /**
     * Switches the window to adjust-nothing before hiding the keyboard, so the window is not
     * resized when the keyboard goes and the emoji panel appears in its place.
     */
    private void onEmojiClick() {
        ((Activity) getContext()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        hideKeyboard();
        showSmilePanel();

        applyBackgroundColor(Color.parseColor("#f4f4f6"));
        updateViewVisibility();
    }

    /**
     * Hides the emoji panel at once. Then, 50 ms later on the handler, it puts the window back to
     * adjust-resize, shows the keyboard and hides the praise button while typing.
     */
    private void switchToKeyboard() {
        hideSmilePanel();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((Activity) getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showKeyboard();

                applyBackgroundColor(Color.parseColor("#f4f4f6"));
                praiseVisible = false;
                updateViewVisibility();
            }
        }, 50);
    }

    private void sendMessage() {
        // Passes the field's own Editable to the listener. resetInput then closes the keyboard and
        // panel but leaves the text in the field.
        Editable editable = messageInput.getText();

        if (null != chatBarListener) {
            chatBarListener.onSendMessage(editable);
        }

        resetInput();
    }

    private void onRewardClick() {
        if (null != chatBarListener) {
            chatBarListener.onRewardClick(rewardButton);
        }
    }

    private void onPraiseClick() {
        if (null != chatBarListener) {
            chatBarListener.onPraiseClick(praiseButton);
        }
    }

    private void onNoteClick() {
        if (null != chatBarListener) {
            chatBarListener.onNoteClick();
        }
    }

    private void onForbiddenClick() {
        if (null != chatBarListener) {
            chatBarListener.onForbiddenClick(forbiddenButton);
        }
    }

    private void hideKeyboard() {
        // Clears the flag and hides the keyboard without calling onInputToggled; only showKeyboard
        // and showSmilePanel report to the listener.
        keyboardShown = false;
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        // The focusable flags are set before requestFocus because a non-focusable view cannot take
        // focus, and showSoftInput needs the field focused.
        messageInput.setFocusable(true);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        keyboardShown = true;
        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

        if (null != chatBarListener) {
            chatBarListener.onInputToggled(true);
        }
    }

    private void hideSmilePanel() {
        smilePanel.setVisibility(GONE);
        smilePanelShown = false;
    }

    private void showSmilePanel() {
        smilePanel.setVisibility(VISIBLE);
        smilePanelShown = true;

        if (null != chatBarListener) {
            chatBarListener.onInputToggled(true);
        }
    }

    private void applyBackgroundColor(int color) {
        // When backgroundEnabled is false, the input state never changes the bar's background.
        if (backgroundEnabled) {
            setBackgroundColor(color);
        }
    }

    /**
     * Opens the keyboard only if the emoji panel is not showing. Otherwise, or when inactive, it
     * closes the keyboard and restores praise. It does not refresh the buttons, so the change
     * shows on the next updateViewVisibility call.
     */
    public void setInputActive(boolean active) {
        if (active && !smilePanelShown) {
            applyBackgroundColor(Color.parseColor("#f4f4f6"));
            showKeyboard();
        } else {
            applyBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            hideKeyboard();
            praiseVisible = praiseConfigured;
        }
    }

    /**
     * Full reset to the idle bar: closes the keyboard and emoji panel, clears the background and
     * restores the configured praise state, then refreshes all buttons.
     */
    public void resetInput() {
        hideKeyboard();
        hideSmilePanel();
        applyBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        praiseVisible = praiseConfigured;
        updateViewVisibility();
    }

    public void setInputEnabled(boolean enabled) {
        messageInput.setEnabled(enabled);
    }

    public void setHint(int stringId) {
        messageInput.setHint(stringId);
    }

    public void setTextResource(int textId) {
        messageInput.setText(textId);
    }

    public void setInputText(CharSequence text) {
        messageInput.setText(text);
    }

    public void clearInputFocus() {
        messageInput.clearFocus();
    }

    public void requestInputFocus() {
        messageInput.requestFocus();
    }

    public void setInputBackground(int backgroundId) {
        messageInput.setBackgroundResource(backgroundId);
    }

    public void setForbiddenVisibility(int visibility) {
        forbiddenButton.setVisibility(visibility);
    }

    public void setForbiddenBackground(int backgroundId) {
        forbiddenButton.setBackgroundResource(backgroundId);
    }

    public void setInputDisabled(boolean disabled) {
        // Only stores the flag; the controls change on the next updateViewVisibility, such as
        // after a text edit.
        inputDisabled = disabled;
    }

    public LinearLayout getOperationLayout() {
        return operationLayout;
    }

    /**
     * 在光标处插入表情；选中删除项时向输入框发送一次删除按键。
     */
    @Override
    public void onSmileSelected(SmileUtils.SmileItem smile) {
        try {
            // "[del]" marks the delete item; it becomes a DEL key press on the field instead of
            // inserted text.
            if (!"[del]".equals(smile.text)) {
                int start = messageInput.getSelectionStart();
                Spannable span = SmileUtils.getSmiledText(getContext(), smile);
                Editable editable = messageInput.getEditableText();
                // Example: with text "ab", a cursor at 1 inserts between a and b. A cursor at 2,
                // equal to the length, or no selection at -1 appends instead.
                if (start < 0 || start >= editable.length()) {
                    // 光标不在已有文字中间，追加到末尾
                    editable.append(span);
                } else {
                    // 在光标位置插入
                    editable.insert(start, span);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, event);

            }
        } catch (Exception e) {
            // Any failure while inserting is logged and swallowed, so the exception does not leave
            // this method.
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onDeleteClicked() {

    }

    @Override
    public boolean onSendText(CharSequence text) {
        return false;
    }

    public void setChatBarListener(ChatBarListener chatBarListener) {
        this.chatBarListener = chatBarListener;
    }

    public void setPraiseVisible(boolean praiseVisible) {
        // Sets both the current and configured praise state, so later resets keep this value; the
        // buttons refresh on the next visibility pass.
        this.praiseVisible = praiseVisible;
        this.praiseConfigured = praiseVisible;
    }

    public void setRewardVisible(boolean rewardVisible) {
        this.rewardVisible = rewardVisible;
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public void setForbiddenVisible(boolean forbiddenVisible) {
        this.forbiddenVisible = forbiddenVisible;
    }

    public boolean isSmilePanelShown() {
        return smilePanelShown;
    }

    /**
     * Caps the field at maxLength UTF-16 chars. It shows a toast when no room is left and trims
     * typed or pasted text to fit without splitting a surrogate pair.
     */
    private class LengthFilter implements InputFilter {
        private int maxLength;

        public LengthFilter(int max) {
            maxLength = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left after removing the span being replaced. Example: max 100 with text 98 long
            // and nothing replaced gives keep 2. A 5-char source from 0 is then cut to [0,2), or
            // to [0,1) when char 1 is a high surrogate.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                Toast.makeText(getContext(), "您的评论不能超过100个字符", Toast.LENGTH_SHORT).show();
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }

        }

    }

    /**
     * Callbacks from the bar. Click callbacks receive the pressed button, and the code here calls
     * onInputToggled only with true.
     */
    public interface ChatBarListener {
        void onSendMessage(CharSequence message);

        void onRewardClick(Button button);

        void onPraiseClick(Button button);

        void onNoteClick();

        void onForbiddenClick(Button button);

        void onInputToggled(boolean opened);

        void onPraiseVisibilityChanged(boolean visible);
    }
}

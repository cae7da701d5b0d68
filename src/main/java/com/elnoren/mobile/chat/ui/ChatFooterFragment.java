/*
 * Drives the chat input footer: a text field or a push-to-talk button, three slot groups that hold
 * buttons, and a panel that shows either a smiley or an operation child fragment. Clicks update
 * panelState and inputMode. updateButtonsForText then picks which three buttons fill the slots
 * from those two states and from whether the text is empty, moving the button views between groups
 * rather than hiding them. Views are bound in onCreateView, while listeners, the input manager and
 * both child fragments are set up in onActivityCreated, so methods that touch them need that step
 * to have run. The listener is handed to the child fragments only there, so a setListener call
 * made later does not reach them.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.mobile.note.ui.OperationFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ChatFooterFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Which child fragment the footer panel holds; stored in panelState and read by
     * updateButtonsForText to choose the slot buttons.
     */
    public static final int PANEL_NONE = 0;
    public static final int PANEL_SMILEY = 1;
    public static final int PANEL_OPERATION = 2;

    /**
     * Whether the text field or the push-to-talk button is visible; stored in inputMode.
     */
    public static final int INPUT_TEXT = 0;
    public static final int INPUT_VOICE = 1;

    public static final int VOICE_MODE_ON = 1;

    /**
     * hidePanel sets this back to PANEL_NONE. The slot layout depends on it, so it must change
     * before refreshButtons is called.
     */
    private int panelState = PANEL_NONE;
    private int inputMode = INPUT_TEXT;

    public ChatFooterEditText inputEditText;
    private TextView voiceRecordButton;

    private ViewGroup buttonGroup1;
    private ViewGroup buttonGroup2;
    private ViewGroup buttonGroup3;

    private TextView sendButton;
    private Button voiceButton;
    private Button smileyButton;
    private Button operationButton;
    private Button keyboardButton;
    private View panelContainer;

    private InputMethodManager inputMethodManager;
    private FragmentActivity activity;

    private OperationFragment operationFragment;
    private ExpressionFragment smileyFragment;
    private ExpressionListener listener;

    /**
     * Set when a press on the record button starts recording and cleared only by
     * resetRecordingState.
     */
    private boolean recording;
    private VoiceRecordCallback voiceRecordCallback;

    public void setListener(ExpressionListener messageListener) {
        this.listener = messageListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the system service lookup, smiley spans and focus lookups used after
        // attachment.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_chat_footer, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        // An activity that implements ExpressionListener replaces any listener passed to
        // setListener before this point.
        if (activity instanceof ExpressionListener) {
            listener = (ExpressionListener) activity;
        }
        inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Both child fragments are created here and reused by every panel switch; each gets the
        // listener current at this moment.
        smileyFragment = new ExpressionFragment();
        smileyFragment.setExpressionListener(listener);
        operationFragment = new OperationFragment();
        operationFragment.setListener(listener);
        // A null text counts as empty and panelState is still PANEL_NONE, so the slots start as
        // voice, smiley and operation.
        updateButtonsForText(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume closes the panel, hides the keyboard and returns to text input.
        resetFooter();
    }

    private void bindViews(View rootView) {
        buttonGroup1 = (ViewGroup) rootView.findViewById(R.id.vg_btn1);
        buttonGroup2 = (ViewGroup) rootView.findViewById(R.id.vg_btn2);
        buttonGroup3 = (ViewGroup) rootView.findViewById(R.id.vg_btn3);
        voiceButton = (Button) rootView.findViewById(R.id.btn_voice);
        inputEditText = (ChatFooterEditText) rootView.findViewById(R.id.et_message);
        voiceRecordButton = (TextView) rootView.findViewById(R.id.btn_voice_record);
        smileyButton = (Button) rootView.findViewById(R.id.btn_smilies);
        operationButton = (Button) rootView.findViewById(R.id.btn_operation);
        sendButton = (TextView) rootView.findViewById(R.id.chatting_send_btn);
        keyboardButton = (Button) rootView.findViewById(R.id.btn_keybord);
        panelContainer = rootView.findViewById(R.id.fl_footer_panel);
        buttonGroup1.removeAllViews();
    }

    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts recording here; nothing in this class ends it apart from
                // resetRecordingState.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onVoiceButtonPressed();
                }
                // not consume the touch events
                return false;
            }
        });
    }

    public void setVoiceRecordCallback(VoiceRecordCallback voiceRecordCallback) {
        this.voiceRecordCallback = voiceRecordCallback;
    }

    private void onVoiceButtonPressed() {
        // During an active voice call the press only shows a notice: no recording state is set and
        // the callback is not called.
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.showToastRes(getContext(), R.string.on_voice_call);
        } else {
            showRecordingState();
            if (voiceRecordCallback != null) {
                voiceRecordCallback.onVoiceRecordStart();
            }
        }
    }

    /**
     * Switches the record button to its pressed drawable and text; resetRecordingState undoes
     * this.
     */
    private void showRecordingState() {
        recording = true;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(R.string.button_loosen_end);
        if (listener != null) {
            listener.onDeleteClicked();
        }
    }

    @Override
    public void onClick(View v) {
        // The smiley button always opens the smiley panel and closes the keyboard first; unlike
        // the operation button it does not toggle.
        if (v == smileyButton) {
            hideKeyboard();
            setInputMode(INPUT_TEXT);
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state, where a plain commit would throw.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_footer_panel, smileyFragment)
                    .commitAllowingStateLoss();
            panelState = PANEL_SMILEY;
            refreshButtons();
            showPanel();
        } else if (v == operationButton) {
            setInputMode(INPUT_TEXT);
            // A second press on the operation button while its panel is open closes the panel and
            // brings the keyboard back.
            if (panelState == PANEL_OPERATION) {
                panelState = PANEL_NONE;
                hidePanel();
                showKeyboard();
            } else {
                hideKeyboard();
                getChildFragmentManager().
                        beginTransaction()
                        .replace(R.id.fl_footer_panel, operationFragment)
                        .commitAllowingStateLoss();
                panelState = PANEL_OPERATION;
                showPanel();
            }
            // Runs after panelState is set in either branch, so the slots match the new panel.
            refreshButtons();
            if (listener != null) {
                // Passes -1 to the listener's onPageSelected on every operation button press.
                listener.onPageSelected(-1);
            }
        } else if (v == voiceButton) {
            hidePanel();
            // Voice mode lays out the slots itself, so no refreshButtons call is needed here.
            setInputMode(INPUT_VOICE);
        } else if (v == keyboardButton) {
            hidePanel();
            setInputMode(INPUT_TEXT);
            refreshButtons();
            showKeyboard();
        } else if (v == sendButton) {
            // The listener can veto the send by returning false, which keeps the typed text. With
            // no listener, the text is cleared without being handed anywhere.
            if (listener != null) {
                if (!listener.onSendText(inputEditText.getText())) {
                    return;
                }
            }
            // Clearing the text also fires afterTextChanged, which already lays out the slots
            // again.
            inputEditText.setText("");
            refreshButtons();
        } else if (v == inputEditText) {
            hidePanel();
            setInputMode(INPUT_TEXT);
            refreshButtons();
            showKeyboard();
        }
    }

    /**
     * hidden input panel
     */
    public void hidePanel() {
        // Resets the operation pager to its first page, so it reopens there.
        if (operationFragment != null) {
            operationFragment.setCurrentPage(0);
        }
        panelContainer.setVisibility(View.GONE);
        // The slots are not refreshed here; callers that need the new layout call refreshButtons
        // afterwards.
        panelState = PANEL_NONE;
    }

    /**
     * show input panel
     */
    public void showPanel() {
        // Callers set panelState before showing, since this method only changes visibility and the
        // operation page.
        operationFragment.setCurrentPage(0);
        panelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * set input edit text focusable
     */
    public void setInputEnabled(boolean focusable) {
        inputEditText.setFocusable(focusable);
        inputEditText.setFocusableInTouchMode(focusable);
    }

    public void hideKeyboard() {
        // Hides the keyboard through the window of whichever view currently has focus; with no
        // focused view, nothing happens.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        // Focusable is turned back on first, because setInputEnabled(false) may have turned it
        // off.
        inputEditText.setFocusable(true);
        inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void insertMention(ContactPersonInfo cpi) {
        int start = inputEditText.getSelectionStart();
        Editable edit = inputEditText.getEditableText();//获取EditText的文字
        String content = "@" + cpi.getName() + "：";
        // getSelectionStart returns -1 when there is no cursor. That case and a cursor at the end
        // both append; otherwise the mention goes in at the cursor. Example: text "hi" with the
        // cursor at 2 appends, giving "hi@" plus the name and a full-width colon.
        if (start < 0 || start >= edit.length()) {
            edit.append(content);
        } else {
            edit.insert(start, content);//光标所在位置插入文字
        }
        // A mention can arrive while in voice mode, so the field is made visible again before the
        // keyboard is shown.
        if (inputMode != INPUT_TEXT) {
            setInputMode(INPUT_TEXT);
        }
        showKeyboard();
    }

    public void insertSmile(SmileUtils.SmileItem smile) {
        try {
            // The "[del]" item carries no text to insert; it becomes a delete key press on the
            // field, which removes the character before the cursor.
            if (!"[del]".equals(smile.text)) {
                int start = inputEditText.getSelectionStart();
                Spannable smileText = SmileUtils.getSmiledText(activity, smile);
                Editable edit = inputEditText.getEditableText();
                // Same position rule as insertMention: no cursor, or a cursor at the end, appends.
                if (start < 0 || start >= edit.length()) {
                    edit.append(smileText);
                } else {
                    edit.insert(start, smileText);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * selectedItem is not used; any dismissal just closes the panel.
     */
    public void onOperationDismissed(int selectedItem) {
        hidePanel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the setText calls in this class, lays out the slots again, so send
        // appears as soon as there is text.
        updateButtonsForText(s.toString());
    }

    /**
     * Same result as refreshButtons; both end in updateButtonsForText with the current text.
     */
    public void refreshButtonsFromText() {
        updateButtonsForText(inputEditText.getText().toString());
    }

    /**
     * The first slot is always voice. The second holds smiley, or operation while the smiley panel
     * is open. With text the third holds send; without text it holds operation when no panel is
     * open, and the keyboard button when either panel is open. Example: smiley panel open and
     * empty text gives voice, operation, keyboard.
     */
    public void updateButtonsForText(String text) {
        if (TextUtils.isEmpty(text)) {
            if (panelState == PANEL_NONE) {
                layoutButtons(voiceButton, smileyButton, operationButton);
            } else if (panelState == PANEL_SMILEY) {
                layoutButtons(voiceButton, operationButton, keyboardButton);
            } else if (panelState == PANEL_OPERATION) {
                layoutButtons(voiceButton, smileyButton, keyboardButton);
            }
        } else {
            if (panelState == PANEL_NONE) {
                layoutButtons(voiceButton, smileyButton, sendButton);
            } else if (panelState == PANEL_SMILEY) {
                layoutButtons(voiceButton, operationButton, sendButton);
            } else if (panelState == PANEL_OPERATION) {
                layoutButtons(voiceButton, smileyButton, sendButton);
            }
        }
    }

    /**
     * b3 is typed TextView because the send button is a TextView rather than a Button.
     */
    private void layoutButtons(Button b1, Button b2, TextView b3) {
        attachView(buttonGroup1, b1);
        attachView(buttonGroup2, b2);
        attachView(buttonGroup3, b3);
        // The third slot gets 7dp left and 5dp right margins around an icon button and none around
        // send. The params are set back so the new margins are applied.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonGroup3.getLayoutParams();
        if (b3 == sendButton) {
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.leftMargin = DensityUtils.dp2px(getContext(), 7);
            params.rightMargin = DensityUtils.dp2px(getContext(), 5);
        }
        buttonGroup3.setLayoutParams(params);
    }

    /**
     * The parameter is whichever slot group is passed in, not the field of the same name. A view
     * already in that group is left alone. Otherwise the group is emptied and the view is taken
     * out of its current parent, since a view can have only one parent. Example: moving smiley
     * from slot 3 to slot 2 empties slot 2, then slot 3, then adds smiley to slot 2.
     */
    private void attachView(ViewGroup buttonGroup1, TextView v) {
        if (buttonGroup1.getChildCount() > 0) {
            View oldView = buttonGroup1.getChildAt(0);
            if (oldView == v) {
                // no need update
                return;
            }
            buttonGroup1.removeAllViews();
        }

        ViewParent v1 = v.getParent();
        if (v1 != null)
            ((ViewGroup) v1).removeAllViews();
        buttonGroup1.addView(v);
    }

    public void refreshButtons() {
        afterTextChanged(inputEditText.getText());
    }

    /**
     * Text mode recomputes the slots from the current text and panel. Voice mode fixes them to
     * keyboard, smiley and operation, whatever the text or panel.
     */
    public void setInputMode(int mode) {
        inputMode = mode;
        if (inputMode == INPUT_TEXT) {
            inputEditText.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshButtonsFromText();
        } else if (inputMode == INPUT_VOICE) {
            hideKeyboard();
            layoutButtons(keyboardButton, smileyButton, operationButton);
            inputEditText.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hidePanel runs first, so panelState is PANEL_NONE when setInputMode lays out the slots.
     */
    public void resetFooter() {
        hidePanel();
        hideKeyboard();
        setInputMode(INPUT_TEXT);
        refreshButtons();
    }

    /**
     * Restores the idle drawable and text; isRecording returns false afterwards.
     */
    public void resetRecordingState() {
        recording = false;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(R.string.button_pushtotalk);
    }

    public boolean isRecording() {
        return recording;
    }

    public String getText() {
        return inputEditText.getText().toString();
    }

    /**
     * Empty or null text leaves the field unchanged rather than clearing it.
     */
    public void setSmileyText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Spannable smileText = SmileUtils.getSmiledText(activity, text, 0);
            inputEditText.setText(smileText);
        }
    }

    public void appendSmileyText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The whole field is rebuilt from its plain string plus the new text, so existing
            // smiley codes are parsed into spans again, and the cursor moves to the end.
            Spannable smileText = SmileUtils.getSmiledText(activity, inputEditText.getText() + text, 0);
            inputEditText.setText(smileText);
            inputEditText.setSelection(smileText.length());
        }
    }

    public void clearText() {
        inputEditText.setText("");
    }

    /**
     * A true flag gives the send button the chat_send_btn_disable drawable and makes the field
     * unfocusable; false restores both.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn_disable);
            setInputEnabled(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn);
            setInputEnabled(true);
        }
    }

    /**
     * Called once when a press starts recording; this interface has no matching stop call.
     */
    public interface VoiceRecordCallback {
        void onVoiceRecordStart();
    }
}

/*
 * Shows a full-screen popup with an on-screen keypad for entering a six-character permission
 * password and reports the completed entry to an OnPasswordListener. initView inflates the layout,
 * fills the keypad grid from KeyboardAdapter and routes key taps into VerifyPwdInputView, which
 * holds the typed text. show() anchors the window to the bottom of the activity's decor view.
 * Callers react to the completed password and use clearInput, showMessage and showErrorMessage to
 * reset the entry or change the message line.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.KeyboardAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 弹出输入权限密码提示框
 *
 */
public class VerifyPwdPopup extends PopupWindow {

    private Activity activity;
    private VerifyPwdInputView inputView;
    private TextView messageView;
    private GridView keyboardGrid;
    private KeyboardAdapter keyboardAdapter;

    private OnPasswordListener listener;

    public VerifyPwdPopup(Activity activity){
        super(activity);
        this.activity = activity;
        initView();
    }


    private void initView(){

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.popup_verify_pwd, null);
        inputView = rootView.findViewById(R.id.view_input);
        messageView = rootView.findViewById(R.id.tv_show_msg);
        keyboardGrid = rootView.findViewById(R.id.gv_keyboard);
        // Tapping the view_cover view closes the popup without notifying the listener.
        rootView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        keyboardAdapter = new KeyboardAdapter();
        keyboardGrid.setAdapter(keyboardAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Each grid item's toString is the key text: an empty string is an inert key,
                // "del" removes the last character, and anything else is appended.
                String text = parent.getItemAtPosition(position).toString();
                if ("".equals(text)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if ("del".equals(text)){
                    inputView.deleteLast();
                }else {
                    // Input is capped at six characters; further keys are ignored until a deletion
                    // or clearInput.
                    if (inputView.getInputText().length() >= 6) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    inputView.appendText(text);
                    // Resets the message line to the prompt in the normal color, which also undoes
                    // the color set by showErrorMessage after a failed attempt.
                    showMessage("请输入权限密码");
                    String password = inputView.getInputText();
                    // Fires each time a key brings the length to exactly six. After five
                    // characters, the next key appends the sixth and the listener receives all
                    // six; deleting one and typing again fires it once more.
                    if (null != listener &&  password.length() == 6) listener.onPasswordComplete(password);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });


        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }


    public void setListener(OnPasswordListener listener){
        this.listener = listener;
    }

    public void show(){
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(this);
    }

    public void clearInput(){
        inputView.clear();
    }

    public void showMessage(String message){
        messageView.setText(message);
        messageView.setTextColor(activity.getResources().getColor(R.color.color_333333));
    }

    /**
     * Only changes the color; the text stays whatever showMessage set last.
     */
    public void showErrorMessage(){
        messageView.setTextColor(activity.getResources().getColor(R.color.color_f86161));
    }

    public interface OnPasswordListener{
        void onPasswordComplete(String password);
    }
}

/*
 * An EditText that masks what is typed and caps its input length, set up the same way by each of
 * its three constructors through init.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The pay password field: shows its digits masked and holds at most getPasswordLength() of them.
 */
public class PasswordEditText extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // setFilters replaces any filters set from XML attributes; the length filter refuses input
        // past six characters, so a seventh keystroke is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public int getPasswordLength() {
        return PASSWORD_LENGTH;
    }
}

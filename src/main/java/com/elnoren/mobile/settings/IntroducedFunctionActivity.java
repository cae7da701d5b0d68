/*
 * Hosts one fragment that shows the introduction text and a back button, whose click is handled by
 * IntroducedFunctionActivityFinishListener given the fragment.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The "new features" page of this version (IntroducedFunctionFragment): the introduction text and
 * a button that closes the page (IntroducedFunctionActivityFinishListener).
 */
public class IntroducedFunctionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has already restored the fragment under this
        // tag, so a second copy is not stacked on top.
        if (getSupportFragmentManager().findFragmentByTag("introduced") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new IntroducedFunctionFragment(), "introduced").commit();
        }
    }

    /**
     * Public and static so the framework can recreate it through its no-argument constructor.
     */
    public static class IntroducedFunctionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView introduction = new TextView(getActivity());
            introduction.setText(R.string.introduced_function);
            root.addView(introduction);
            TextView close = new TextView(getActivity());
            close.setText(R.string.back);
            // The listener is given the fragment itself, not the activity.
            close.setOnClickListener(new IntroducedFunctionActivityFinishListener(this));
            root.addView(close);
            return root;
        }
    }
}

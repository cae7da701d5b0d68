/*
 * Builds the attention page in code: a vertical layout with a top bar holding one hidden,
 * right-aligned button, and a content frame filling the rest. On first creation it places a
 * ContactsFragment in that frame, and the hosted list reaches the bar button through
 * AttentionHost.
 */
package com.elnoren.mobile.attention;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ui.ContactsFragment;

/**
 * The "attention" page: a top bar whose right button the hosted contacts list takes over
 * (ContactsFragment hides its own top bar when placed here), and the contacts list below it.
 */
public class AttentionFragment extends Fragment implements AttentionHost {

    private Button rightButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout topBar = new LinearLayout(getActivity());
        topBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightButton = new Button(getActivity());
        rightButton.setVisibility(View.GONE);
        topBar.addView(rightButton);
        root.addView(topBar);
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.fragment_container);
        // A height of 0 with weight 1 makes the frame take all the height left below the top bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // After a restore, the child fragment manager re-creates the earlier ContactsFragment
        // itself, so adding another one here would stack a second copy.
        if (savedInstanceState == null) {
            ContactsFragment fragment = new ContactsFragment();
            // The child gets a copy of this fragment's arguments, or an empty Bundle rather than
            // null when there are none.
            fragment.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        return root;
    }

    public Button getRightButton() {
        return rightButton;
    }

    @Override
    public Button getButton() {
        return rightButton;
    }
}

/*
 * Inflates an empty card layout with no parent, and adds no other behavior to the base fragment,
 * so it can stand in a card slot that has no content.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

public class BlankCardFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_blank_card, null);
    }
}

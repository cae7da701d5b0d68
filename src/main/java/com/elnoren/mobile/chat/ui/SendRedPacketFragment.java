package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Sends a red packet from a fragment host (the note editor): the packet's parameters ("attachs" in its arguments)
 * go to the money page through {@link ChatActivity}; what that page answers (the packet "attachment" once paid) is
 * handed back to the caller as this screen's result.
 */
public class SendRedPacketFragment extends Fragment {
    private static final int REQUEST_PAY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        }
    }
}

package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Hosts a {@link VrFragment} for the page's VR parameter (extra bundle "args": "vrParam", the VR
 * address or a JSON object with "url", and "title").
 */
public class VrActivity extends FragmentActivity {

    private static final int CONTAINER_ID = 0x7f0f0f02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }
        setTitle(args.getString("title"));
        if (savedInstanceState == null) {
            VrFragment fragment = new VrFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("vrUrl", toUrl(args.getString("vrParam")));
            fragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
        }
    }

    /** The address in the parameter: its "url" when it is a JSON object, else the parameter itself. */
    static String toUrl(String vrParam) {
        if (vrParam == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(vrParam);
            return object.optString("url", vrParam);
        } catch (Exception e) {
            return vrParam;
        }
    }
}

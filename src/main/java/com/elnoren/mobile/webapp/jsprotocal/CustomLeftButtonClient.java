/*
 * Lets a web page swap the title bar's back button for a custom icon that runs a page option. The
 * payload's "show" flag and its "icon.android" object decide which of the two views is visible,
 * and screen density picks which image URL is loaded. The views come from the four-argument
 * constructor or from setContentView; with the two-argument constructor they stay null until
 * setContentView runs. After any payload that parses, the dialog fragment, or else the viewer
 * fragment, is marked as the front page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName= "CLIENT_CUSTOM_LEFTBTN")
@NBSInstrumented
public class CustomLeftButtonClient extends BaseJsProtocol{

    private ImageView leftIcon;
    private Button backButton;
    /**
     * Set only by the four-argument constructor; used only when the inherited dialogFragment is
     * null.
     */
    private WebAppViewerFragment fragment4;

    public CustomLeftButtonClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    public CustomLeftButtonClient(Activity activity,View inflate,WebClient webClient,WebAppViewerFragment fragment){
        super(activity, webClient);
    	leftIcon = (ImageView) inflate.findViewById(R.id.ivLeftOper);
    	backButton=(Button) inflate.findViewById(R.id.btnBack);
        fragment4=fragment;
    }
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        leftIcon = (ImageView) contentView.findViewById(R.id.ivLeftOper);
        backButton=(Button) contentView.findViewById(R.id.btnBack);
    }

    @Override
    public void handleProtocol(String data){
        try {
            JSONObject jsonObject= NBSJSONObjectInstrumentation.init(data);
            // Only show == 1 asks for a custom icon; any other value, including a missing "show",
            // restores the back button.
            if(jsonObject.optInt("show",0)==1){
                JSONObject iconJson = jsonObject.optJSONObject("icon");
                // A missing "android" object inside "icon" is handled like a missing "icon".
                JSONObject androidJson = iconJson == null ? null : iconJson.optJSONObject("android");
                if(androidJson!=null){
                    String icon = androidJson.optString("icon");
                    String iconHd = androidJson.optString("iconHd");
                    // Each image falls back to the other when blank, so the page may send only one
                    // of "icon" and "iconHd".
                    iconHd=EmptyUtil.isBlank(iconHd)?icon:iconHd;
                    icon=EmptyUtil.isBlank(icon)?iconHd:icon;
                    float ScreenDensity=activity.getResources().getDisplayMetrics().density;
                    // A density above 2 (e.g. 3.0) loads the HD image; 2.0 and below load the
                    // normal one.
                    if (ScreenDensity>2){
                        ActivityUtils.displayImage(activity, iconHd, leftIcon, 0);
                    }else {
                        ActivityUtils.displayImage(activity, icon, leftIcon, 0);
                    }
                    // Each payload replaces the listener, so a click runs the option from the
                    // latest payload through webClient.handleOption.
                    final String option = jsonObject.optString("option");
                    leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webClient.handleOption(option);
                        }
                    });
                    leftIcon.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                }else {
                    // show == 1 without an Android icon hides both views, leaving no left control.
                    leftIcon.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
            }else {
                leftIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
            // The inherited dialogFragment takes precedence; this marking is skipped when the JSON
            // fails to parse.
            if (dialogFragment != null) {
                    dialogFragment.setFrontPage(true);
            }else{
                if (fragment4 != null)
                    fragment4.setFrontPage(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

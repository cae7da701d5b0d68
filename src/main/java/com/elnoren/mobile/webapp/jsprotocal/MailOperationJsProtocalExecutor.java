/*
 * Handles the CLIENT_OPEN_EMAIL protocol by reading an "option" from the JSON payload and
 * dispatching to one of three mail actions: opening the mail home screen, opening it on a named
 * folder, or writing a mail. Options are matched case-insensitively against MailOption's string
 * forms. Empty payloads are ignored, and JSON errors are logged rather than thrown.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.utils.WriteEmailUtils;
import com.elnoren.mobile.downloadcenter.util.LogUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_EMAIL")
@NBSInstrumented
public class MailOperationJsProtocalExecutor extends BaseJsProtocol {

    /**
     * Maps each action to the option string the page sends; toString is overridden so that
     * handleProtocol compares against these names rather than the constant names.
     */
    private enum MailOption {
        OPEN_HOME_PAGE,
        WRITE_EMAIL,
        OPEN_FOLDER;

        @Override
        public String toString() {
            switch (this) {
                case OPEN_FOLDER:
                    return "openFolder";

                case OPEN_HOME_PAGE:
                    return "openHomePage";

                case WRITE_EMAIL:
                    return "writeMail";
            }

            // Reached only if a constant is added without its own case.
            return super.toString();
        }
    }

    public MailOperationJsProtocalExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String param) {
        if (!StringUtils.isEmpty(param)) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(param);
                // getString throws JSONException when "option" is missing, which ends handling in
                // the catch block; an unrecognized option value does nothing.
                String option = jsonObject.getString("option");

                if (option.equalsIgnoreCase(MailOption.OPEN_HOME_PAGE.toString())) {
                    openHomePage();
                } else if (option.equalsIgnoreCase(MailOption.OPEN_FOLDER.toString())) {
                    // For openFolder, "param" is itself a JSON string, e.g.
                    // {"option":"openFolder","param":"{\"foldername\":\"inbox\"}"}, so it is
                    // parsed a second time to get the folder name.
                    openFolder(NBSJSONObjectInstrumentation.init(jsonObject.getString("param")).getString("foldername"));
                } else if (option.equalsIgnoreCase(MailOption.WRITE_EMAIL.toString())) {
                    // For writeMail the raw "param" string is handed on without being parsed here.
                    WriteEmailUtils.writeEmail(getActivity(), jsonObject.getString("param"));
                }
            } catch (JSONException e) {
                LogUtils.e(getClass().getSimpleName(),Log.getStackTraceString(e));
            }
        }
    }

    private void openHomePage(){
    	Intent intent = new Intent(getActivity(),EmailPullHomeActivity.class);
    	getActivity().startActivity(intent);
    }

    /**
     * Opens the same screen as openHomePage, with the folder name passed in the open_folder extra.
     */
    private void openFolder(String param) {
        Intent intent = new Intent(getActivity(), EmailPullHomeActivity.class);
        intent.putExtra("open_folder", param);
        getActivity().startActivity(intent);
    }
}

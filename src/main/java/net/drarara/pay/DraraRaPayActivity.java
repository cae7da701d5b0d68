package net.drarara.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.drarara.pay.business.PayBusiness;

/**
 * The pay page's pay (JS wanxiao_pay.pay): first makes sure the cached user has a pay session
 * (ChangeUserRunnable, off the UI thread), then pays the order through PaySdk and returns
 * the SDK's result JSON to the caller under extra "data" ("change_user_failure" when no session
 * could be had).
 */
public class DraraRaPayActivity extends Activity {

    public static final String EXTRA_PAY_PARAMS = "xq_drarara_pay_params";

    private static final int SDK_PAY_REQUEST_CODE = 6002;

    private String payParams;

    public static void startPay(Activity activity, String params, int requestCode) {
        Intent intent = new Intent(activity, DraraRaPayActivity.class);
        intent.putExtra(EXTRA_PAY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For each gateway type in gatewayType (comma-separated), whether it can pay here.
     */
    public static Map<String, Boolean> getUsableGateways(Context context, String gatewayType) {
        Map<String, Boolean> usable = new LinkedHashMap<>();
        if (TextUtils.isEmpty(gatewayType)) {
            return usable;
        }
        for (String type : gatewayType.split(",")) {
            String name = type.trim();
            if (name.length() > 0) {
                usable.put(name, PayChannels.isUsable(context, name));
            }
        }
        return usable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payParams = getIntent().getStringExtra(EXTRA_PAY_PARAMS);
        if (savedInstanceState == null) {
            new Thread(new ChangeUserRunnable(this)).start();
        }
    }

    /** The session is there: pay the order (with its "type", the new platform's "1", if given). */
    void onChangeUserSuccess() {
        String type = null;
        try {
            JSONObject params = JSONObject.parseObject(payParams);
            type = params == null ? null : params.getString("type");
        } catch (Exception e) {
            // not JSON: PaySdk reports the failure
        }
        PaySdk.startPayByType(this, payParams, type, SDK_PAY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SDK_PAY_REQUEST_CODE) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("data", data == null ? null : data.getStringExtra(PaySdk.resultKey));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Runs the user change off the UI thread; on success hands control back to the UI thread,
     * otherwise finishes the activity with a failure result.
     */
    static class ChangeUserRunnable implements Runnable {
        final DraraRaPayActivity activity;

        ChangeUserRunnable(final DraraRaPayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // A thrown exception is treated the same as a false return and falls through to the
                // failure result.
                boolean changeUser = new PayBusiness(this.activity).changeUser("0");
                if (changeUser) {
                    this.activity.runOnUiThread(new ChangeUserSuccessRunnable(this));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("data", "change_user_failure");
            // Result code -1 is RESULT_OK; the failure is signalled only by the "change_user_failure"
            // extra, so callers must read the extra, not the code.
            this.activity.setResult(-1, intent);
            this.activity.finish();
        }
    }
}

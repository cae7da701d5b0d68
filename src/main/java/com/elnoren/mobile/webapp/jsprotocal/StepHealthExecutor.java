/*
 * Serves step-count requests by binding to TodayStepService and reading through its
 * ISportStepInterface. Each request stores category and type, and only category 0 is answered: at
 * once when bound, or from onServiceConnected once the single bind completes. sendStepData builds
 * a JSON reply for type 0 or takes the service's own string for other types, then passes it to
 * triggerEvent and to an optional StepDataListener. onDestroy unbinds and clears the shared state.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.today.step.lib.TodayStepService;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_HEALTH_EXECUTOR")
public class StepHealthExecutor extends BaseJsProtocol {
    /**
     * Each request overwrites these and sendStepData reads them later, so a reply after binding
     * uses the latest values, not those of the request that started the bind.
     */
    private int category;
    private int type;
    private com.today.step.lib.ISportStepInterface stepService;
    private boolean bound = false;
    private StepDataListener stepListener;
    private StepServiceConnection connection;

    /**
     * An optional observer that receives the same text sent to triggerEvent: type 0 JSON through
     * onStepData, and other types through onStepUpdate.
     */
    public interface StepDataListener {
        void onStepData(String jsonData);
        void onStepUpdate(String type);
    }

    public StepHealthExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String info) {
        if (StringUtils.isBlank(info)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(info);
            category = jsonObject.optInt("category");
            type = jsonObject.optInt("type");

            // Other categories are stored but get no reply.
            if (category == 0) {
                if (stepService != null && bound) {
                    sendStepData();
                } else if (connection == null) {
                    Intent intent = new Intent(activity, TodayStepService.class);
                    // A single connection is created and kept for unbinding; later requests wait
                    // for it to connect.
                    connection = new StepServiceConnection();
                    // BIND_AUTO_CREATE creates the service if it is not already running.
                    activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class StepServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bound flag is set even if the interface lookup below fails; in that case
            // stepService stays null and later requests go unanswered.
            bound = true;
            try {
                // asInterface wraps the binder, and the pending request is answered right away
                // with the current category and type.
                stepService = com.today.step.lib.ISportStepInterface.Stub.asInterface(service);
                if (stepService != null) {
                    sendStepData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, which stops direct replies; stepService keeps its
            // reference until onDestroy.
            bound = false;
        }
    }

    private void sendStepData() {
        // The check is repeated here because onServiceConnected calls this without checking
        // category.
        if (category != 0) {
            return;
        }

        try {
            if (type == 0) {
                String todayStep = stepService.getTodaySportStepArray();
                // A null result is replaced by an error object with result 0.
                JSONObject json = com.today.step.lib.SportStepJsonUtils.getSportStepJson(todayStep);
                if (json == null) {
                    json = buildErrorJson("构建数据失败");
                }
                json.put("category", category);
                // For example, a type 0 request yields the step JSON plus "category":0 and
                // "type":0.
                json.put("type", type);

                triggerEvent(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString());

                if (stepListener != null) {
                    stepListener.onStepData(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString());
                }
            } else {
                // For other types the service builds the reply itself, and it is forwarded
                // unchanged.
                String data = stepService.getSportStepData(category, type);
                triggerEvent(data);

                if (stepListener != null) {
                    stepListener.onStepUpdate(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"result":0,"msg":msg}, or returns null if a put throws.
     */
    private JSONObject buildErrorJson(String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("result", 0);
            json.put("msg", msg);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the service connection, if one was created.
        if (connection != null && activity != null) {
            activity.unbindService(connection);
            // Clearing connection lets a later category-0 request bind again.
            connection = null;
            bound = false;
            stepService = null;
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops callbacks.
     */
    public void setStepListener(StepDataListener listener) {
        this.stepListener = listener;
    }
}

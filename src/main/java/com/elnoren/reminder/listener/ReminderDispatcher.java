/*
 * One eagerly created instance forwards reminder events to a single listener given through
 * setListener. Each dispatch method does nothing while no listener is set, and a later setListener
 * replaces the earlier one. dispatchDescription parses its input as JSON and passes on only the
 * description field.
 */
package com.elnoren.reminder.listener;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将提醒相关的事件转发给已设置的监听器
 */
@NBSInstrumented
public class ReminderDispatcher {
    private static ReminderDispatcher instance = new ReminderDispatcher();

    public static ReminderDispatcher getInstance() {
        return instance;
    }

    private ReminderDispatcher() {

    }

    /**
     * Holds at most one receiver; while null, every event is dropped.
     */
    private ReminderListener listener;

    public void dispatchRemindJson(Context context,String json) {
        if (listener != null) {
            listener.notifyRemindJson(context,json);
        }
    }

    public void dispatchRemind(Context context,RemindBean remindBean) {
        if (listener != null) {
            listener.notifyReminder(context,remindBean);
        }
    }

    /**
     * The input is parsed before the listener check, so malformed JSON or a missing description
     * key only prints the JSONException and forwards nothing; the input {"description":"x"}
     * forwards "x".
     */
    public void dispatchDescription(Context context,String description) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(description);
            String content = jsonObject.getString("description");
            if (listener != null) {
                listener.notifyDescription(context,content);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void dispatchRemindChanged(Context context,String reminder)
    {
        if (listener != null) {
            listener.notifyRemindChanged(context,reminder);
        }

    }

    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

}

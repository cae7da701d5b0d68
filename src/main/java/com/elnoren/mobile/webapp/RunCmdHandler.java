/*
 * Runs band commands one at a time on a dedicated background thread and reports each outcome to a
 * listener as a JSON string. After bindProxy stores the proxy, starts the thread and builds
 * CommandHandler on its looper, sendCommand wraps an integer code and an optional ExecutorData
 * parcel in a Message. handleMessage checks the connection and dispatches on the code to a private
 * command method. That method fills a JSONObject with cmd, result (1 or 0), an optional msg and
 * data, then passes its text to ResultCallback.onResult. The proxy and callback fields are read
 * from the looper thread, the firmware listener and the heart-rate polling thread.
 */
package com.elnoren.mobile.webapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDeviceInfo;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDHeartRateRecord;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;
import com.landicorp.android.band.bean.LDSimpleSportData;
import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;
import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A HandlerThread whose commands are only queued once bindProxy has run, because sendCommand drops
 * every command while commandHandler is null.
 */
@NBSInstrumented
public class RunCmdHandler extends HandlerThread {
    private static final String logTag = "RunCmdHandler";

    /**
     * JSON keys of every reply: cmd echoes msg.what, result holds successResult or failureResult,
     * msg holds a failure text and data holds a Gson-serialized payload. dataKey also names the
     * ExecutorData parcelable inside the command Bundle.
     */
    public static final String cmdKey = "cmd";
    public static final String msgKey = "msg";
    public static final String resultKey = "result";
    public static final String dataKey = "data";

    /**
     * Values written under resultKey by putSuccessResult and putFailureResult.
     */
    public static final int successResult = 1;
    public static final int failureResult = 0;

    /**
     * Set by bindProxy and then read from several threads; while it is null, hasConnectedBand
     * reports the band as disconnected.
     */
    private LDBandControllerProxy bandProxy;
    /**
     * Built on this thread's looper in bindProxy; it is null before binding and after quit.
     */
    private CommandHandler commandHandler;
    /**
     * Holds the most recent polling task, which is replaced on each real-time start and flagged to
     * stop by stopRealTimeHeartRate.
     */
    private HeartRateTask heartRateTask;
    /**
     * Receives every JSON reply and disconnect notice; while it is null, notifyCallback sends
     * nothing.
     */
    private ResultCallback callback;

    public RunCmdHandler(String name) {
        super(name);
    }

    public RunCmdHandler(String name, int priority) {
        super(name, priority);
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public boolean quit() {
        // Clearing the handler before the looper quits makes later sendCommand calls return
        // without posting anything.
        commandHandler = null;
        return super.quit();
    }

    /**
     * Must run before any sendCommand. start launches the thread, and getLooper blocks until that
     * thread has prepared its looper, so the handler is bound to a live looper. A second call
     * would start the same thread again, which Thread.start rejects with
     * IllegalThreadStateException.
     */
    public void bindProxy(LDBandControllerProxy bandProxy) {
        this.bandProxy = bandProxy;
        start();
        commandHandler = new CommandHandler(getLooper());
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts the command and returns at once; the reply arrives later through the callback. data
     * may be null, and commands that need parameters then report a failure through extractData.
     * For example, sendCommand(73, d) leads handleMessage to call querySleepRecord with d.
     */
    public void sendCommand(int cmd, ExecutorData data) {
        if (commandHandler != null) {
            Message message = Message.obtain();
            message.what = cmd;
            Bundle bundle = new Bundle();
            bundle.putParcelable(dataKey, data);
            message.setData(bundle);
            commandHandler.sendMessage(message);
        }
    }

    /**
     * Replies arrive on whichever thread produced them: the handler thread for most commands, the
     * polling task's background thread for live heart-rate readings, and the thread the proxy
     * calls its firmware listener on.
     */
    public interface ResultCallback {
        void onResult(String json);

        void onDisconnected();
    }

    /**
     * Runs on this HandlerThread's looper, so the command methods never run concurrently with each
     * other.
     */
    private class CommandHandler extends Handler {
        public CommandHandler() {
            super();
        }

        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every command is refused while no proxy is bound or the band is disconnected; the
            // caller gets onDisconnected and no JSON reply.
            if (!hasConnectedBand()) {
                if (callback != null) {
                    callback.onDisconnected();
                }
                return;
            }
            // Creates a fresh reply per message. cmd is written before dispatch, so the catch-all
            // failure reply below also echoes the command code.
            JSONObject result = new JSONObject();
            try {
                Bundle data = msg.getData();
                result.put(cmdKey, msg.what);
                // Each listed code maps to one command method, and a code that is not listed
                // produces no reply at all. The methods that take data read an ExecutorData from
                // the Bundle.
                switch (msg.what) {
                    case 65285:
                        cancelCommand(result);
                        break;
                    case 66:
                        queryPersonalInfo(result);
                        break;
                    case 65:
                        setPersonalInfo(data, result);
                        break;
                    case 68:
                        querySportGoals(result);
                        break;
                    case 67:
                        setSportGoals(data, result);
                        break;
                    case 69:
                        queryEffectiveSportTagIndexs(result);
                        break;
                    case 70:
                        queryEffectiveSleepTagIndexs(result);
                        break;
                    case 71:
                        querySimpleSportData(result);
                        break;
                    case 72:
                        querySportRecord(result, data);
                        break;
                    case 73:
                        querySleepRecord(result, data);
                        break;
                    //危险！！
                    case 80:
                        delSportRecord(result, data);
                        break;
                    //危险！！
                    case 81:
                        delSleepRecord(result, data);
                        break;
                    case 82:
                        queryHeartRate(result);
                        break;
                    case 83:
                        startRealTimeHeartRate(result);
                        break;
                    case 86:
                        stopRealTimeHeartRate(result);
                        break;
                    case 84:
                        queryLocalHeartRateRecord(result);
                        break;
                    //危险！！
                    case 85:
                        clearHeartRateRecord(result);
                        break;
                    case 40961:
                        queryDeviceInfo(result);
                        break;
                    case 40972:
                        getAlarmClock(data, result);
                        break;
                    case 40971:
                        setAlarmClock(data, result);
                        break;
                    case 40968:
                        queryDisplayOptionSwitch(result);
                        break;
                    case 40967:
                        setDisplayOptionSwitch(data, result);
                        break;
                    //电量
                    case 40960:
                        queryBattery(result);
                        break;
                    case 40962:
                        setSysTime(result);
                        break;
                    case 40966:
                        updateFirmware(data, result);
                        break;
                    case 40970:
                        queryRemind(result);
                        break;
                    case 40969:
                        setRemind(data, result);
                        break;
                    case 40963:
                        findBand(result);
                        break;
                    case 40964:
                        bindBand(result);
                        break;
                    //危险！！
                    case 40965:
                        restoreFactorySettings(result);
                }
            } catch (Exception e) {
                try {
                    putFailureResult(result, "未知异常");
                    notifyCallback(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs an ExecutorData that carries an alarm id. It replies with the alarm record as JSON
     * under data. It replies with a failure when the id is missing or the band returns no record.
     */
    private void getAlarmClock(Bundle data, JSONObject result) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        //缺少操作参数
        if (executorData == null || executorData.getLdAlarmIdEnum() == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        LDAlarmClockRecord alarmClock = bandProxy.getAlarmClock(executorData.getLdAlarmIdEnum());
        if (alarmClock == null) {
            putFailureResult(result, "没有拿到数据");
            notifyCallback(result);
            return;
        }
        putSuccessResult(result);
        putData(result, GsonProvider.getGson().toJson(alarmClock));
        notifyCallback(result);
    }

    /**
     * Writes the given record into the given alarm slot, and both are required. The success reply
     * only means the proxy call returned without throwing.
     */
    private void setAlarmClock(Bundle data, JSONObject result) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        //缺少操作参数
        if (executorData == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        if (executorData.getLdAlarmClockRecord() == null ||
                executorData.getLdAlarmIdEnum() == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum = executorData.getLdAlarmIdEnum();
        LDAlarmClockRecord ldAlarmClockRecord = executorData.getLdAlarmClockRecord();
        bandProxy.setAlarmClock(ldAlarmIdEnum, ldAlarmClockRecord);
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Reads the band's reminder switches and replies with them as Gson JSON. A null from the proxy
     * produces a failure reply.
     */
    private void queryRemind(JSONObject result) throws JSONException {
        LDReminderSwitch remind = bandProxy.getRemind();
        if (remind == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        putSuccessResult(result);
        putData(result, GsonProvider.getGson().toJson(remind));
        notifyCallback(result);
    }

    /**
     * Both the ExecutorData and its reminder switch are required; the proxy's outcome is not
     * checked before the success reply.
     */
    private void setRemind(Bundle data, JSONObject result) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        //缺少操作参数
        if (executorData == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        if (executorData.getLdReminderSwitch() == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        LDReminderSwitch ldReminderSwitch = executorData.getLdReminderSwitch();
        bandProxy.setRemind(ldReminderSwitch);
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Same flow as queryRemind, but for the band's display option switches.
     */
    private void queryDisplayOptionSwitch(JSONObject result) throws JSONException {
        LDDisplayOptionSwitch remind = bandProxy.getDisplayOptionSwitch();
        if (remind == null) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            return;
        }
        putSuccessResult(result);
        putData(result, GsonProvider.getGson().toJson(remind));
        notifyCallback(result);
    }

    /**
     * When extractData returns null, this method just returns. Any exception, including one from
     * the proxy, is turned into a failure reply here rather than in handleMessage.
     */
    private void setDisplayOptionSwitch(Bundle data, JSONObject result) throws JSONException {
        try {
            ExecutorData executorData = extractData(data, result);
            if (executorData == null) {
                return;
            }
            LDDisplayOptionSwitch ldDisplayOptionSwitch = executorData.getDisplayOptionSwitch();
            if (ldDisplayOptionSwitch == null) {
                putFailureResult(result, "没有拿到参数");
                notifyCallback(result);
                return;
            }
            bandProxy.setDisplayOptionSwitch(ldDisplayOptionSwitch);
            putSuccessResult(result);
            notifyCallback(result);
        } catch (Exception e) {
            putFailureResult(result, "没有拿到参数");
            notifyCallback(result);
            e.printStackTrace();
        }
    }

    /**
     * Starts a firmware update of the band at the given address, using a file under the band data
     * directory whose name comes from the download data. It replies with success as soon as the
     * proxy call returns. The listener later reuses the same response object for its progress,
     * completion and error replies.
     */
    private void updateFirmware(Bundle data, final JSONObject response) {
        try {
            ExecutorData executorData = extractData(data, response);
            // When the download data is missing, nothing more is sent beyond any failure reply
            // extractData has already made.
            if (executorData == null || executorData.getDownloadDate() == null) {
                return;
            }

            final String filename = executorData.getDownloadDate().name;
            final String address = executorData.getAddress();
            // Both the file name and the band address must be non-empty before the proxy is
            // called.
            if (StringUtils.isEmpty(filename) || StringUtils.isEmpty(address)) {
                putFailureResult(response, "地址为空");
                notifyCallback(response);
                return;
            }
            Log.i(logTag, "updateDate: filename:" + filename);
            Log.i(logTag, "updateDate: address:" + address);

            // One UpdateResult is shared by all listener events, and progress keeps its last
            // value. For example, an error after a progress of 40 reports status 2 with progress
            // 40.
            final UpdateResult updateResult = new UpdateResult();
            bandProxy.updateFirmware(address, LakalaBandManager.BIND_DATA_PATH + filename, new LDUpdateFirmwareListener() {
                @Override
                public void updateProgress(int progress) {
                    Log.i(logTag, "updateDate: status:" + 1 + "\t progress:" + progress);
                    updateResult.progress = progress;
                    updateResult.status = 1;
                    try {
                        response.put(dataKey, GsonProvider.getGson().toJson(updateResult));
                        putSuccessResult(response);
                        notifyCallback(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateComplete() {
                    updateResult.status = 3;
                    Log.i(logTag, "updateDate: status:" + 3);
                    try {
                        response.put(dataKey, GsonProvider.getGson().toJson(updateResult));
                        putSuccessResult(response);
                        notifyCallback(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateError(int errorCode) {
                    updateResult.status = 2;
                    Log.i(logTag, "updateDate: status:" + 2);
                    try {
                        response.put(dataKey, GsonProvider.getGson().toJson(updateResult));
                        putFailureResult(response, "更新出错");
                        notifyCallback(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // This first reply means the update was started, not finished. It has no data key
            // unless the listener has already fired.
            putSuccessResult(response);
            notifyCallback(response);
            return;
        } catch (JSONException e) {
            try {
                putFailureResult(response, "更新出错");
                notifyCallback(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Flags the polling task to leave its loop before asking the band to stop, then replies with
     * the proxy's boolean result. The old task stays in the field, so a later start flags it a
     * second time.
     */
    private void stopRealTimeHeartRate(JSONObject result) throws JSONException {
        if (heartRateTask != null) {
            //中断
            heartRateTask.onCancelled();
        }
        if (bandProxy.stopRealTimeHeartRate()) {
            putSuccessResult(result);
            notifyCallback(result);
            return;
        } else {
            putFailureResult(result, "操作失败");
            notifyCallback(result);
            return;
        }
    }

    /**
     * Public counterpart of hasConnectedBand for callers on other threads; it returns false before
     * bindProxy.
     */
    public boolean isBandConnected() {
        if (bandProxy != null) {
            return bandProxy.isDeviceConnect();
        }
        return false;
    }

    /**
     * Progress snapshot sent as Gson JSON in firmware replies. The parcel constructor reads
     * progress and then status, in the same order writeToParcel writes them, and the two must stay
     * matched.
     */
    public static class UpdateResult implements Parcelable {

        /**更新状态 1.更新中 2.更新失败 3.更新完成 */
        public int status;
        /**更新进度 */
        public int progress;

        public static final Creator<UpdateResult> CREATOR = new Creator<UpdateResult>() {
            @Override
            public UpdateResult createFromParcel(Parcel source) {
                return new UpdateResult(source);
            }

            @Override
            public UpdateResult[] newArray(int size) {
                return new UpdateResult[size];
            }
        };

        protected UpdateResult(Parcel in) {
            progress = in.readInt();
            status = in.readInt();
        }

        public UpdateResult() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(progress);
            dest.writeInt(status);
        }
    }

    /**
     * The polling task starts whatever the proxy returned, and keeps running until
     * stopRealTimeHeartRate or the next start sets its flag.
     */
    private void startRealTimeHeartRate(JSONObject result) throws JSONException {
        if (bandProxy.startRealTimeHeartRate()) {
            putSuccessResult(result);
            notifyCallback(result);
        } else {
            putFailureResult(result, "操作失败");
            notifyCallback(result);
        }
        // The previous task is flagged before the new one starts. On AsyncTask's default serial
        // executor, the new task begins only after the old loop has exited.
        if (heartRateTask != null) {
            heartRateTask.onCancelled();
        }
        heartRateTask = new HeartRateTask();
        heartRateTask.execute();
    }

    /**
     * Replies with success without checking the outcome of the proxy call.
     */
    private void cancelCommand(JSONObject result) throws JSONException {
        bandProxy.cancelCommand();
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Replies with success as soon as the proxy call returns; no outcome from the band is read.
     */
    private void restoreFactorySettings(JSONObject result) throws JSONException {
        bandProxy.restoreFactorySettings();
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * The reply mirrors the boolean that the proxy returns.
     */
    private void bindBand(JSONObject result) throws JSONException {
        if (bandProxy.bindBand()) {
            putSuccessResult(result);
            notifyCallback(result);
        } else {
            putFailureResult(result, "操作失败");
            notifyCallback(result);
        }
    }

    /**
     * Replies with success regardless of whether the band responds.
     */
    private void findBand(JSONObject result) throws JSONException {
        bandProxy.findBand();
        putSuccessResult(result);
        notifyCallback(result);
    }

    private void clearHeartRateRecord(JSONObject result) throws JSONException {
        if (bandProxy.clearHeartRateRecord()) {
            putSuccessResult(result);
            notifyCallback(result);
        } else {
            putFailureResult(result, "操作失败");
            notifyCallback(result);
        }
    }

    /**
     * An empty list is treated as a failure, not as a success with an empty array.
     */
    private void queryLocalHeartRateRecord(JSONObject result) throws JSONException {
        List<LDHeartRateRecord> recordList = bandProxy.getLocalHeartRateRecord();
        if (recordList != null && !recordList.isEmpty()) {
            result.put(dataKey, new Gson().toJson(recordList));
            putSuccessResult(result);
            notifyCallback(result);
        } else {
            putFailureResult(result, "获取参数出错");
            notifyCallback(result);
        }
    }

    /**
     * The reading goes under a top-level heartRate key, not under data. This is the same shape the
     * polling task sends.
     */
    private void queryHeartRate(JSONObject result) throws JSONException {
        int heartRate = bandProxy.getHeartRate();
        result.put("heartRate", heartRate);
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Each day string is parsed as an integer and mapped through fromValue, and all of the days
     * are deleted in one proxy call. A non-numeric string throws NumberFormatException, which
     * handleMessage turns into a failure reply. For example, days ["1","2"] becomes a list of two
     * fromValue results.
     */
    private void delSportRecord(JSONObject result, Bundle data) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        if (executorData == null) return;
        List<String> days = executorData.getDays();
        if (days == null || days.isEmpty()) {
            putFailureResult(result, "参数解析出错");
            notifyCallback(result);
            return;
        }
        List<LDSportDayEnum> sportDayEnumList = new ArrayList<>();
        for (String day : days) {
            sportDayEnumList.add(LDSportDayEnum.fromValue(Integer.parseInt(day)));
        }
        bandProxy.delSportRecord(sportDayEnumList);
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Same flow as delSportRecord, but with sleep day enums and the proxy's sleep deletion.
     */
    private void delSleepRecord(JSONObject result, Bundle data) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        if (executorData == null) return;
        List<String> days = executorData.getDays();
        if (days == null || days.isEmpty()) {
            putFailureResult(result, "参数解析出错");
            notifyCallback(result);
            return;
        }
        List<LDSleepDayEnum> sleepDayEnumList = new ArrayList<>();
        for (String day : days) {
            sleepDayEnumList.add(LDSleepDayEnum.fromValue(Integer.parseInt(day)));
        }
        bandProxy.delSleepRecord(sleepDayEnumList);
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * The integer day from getDay is mapped through fromValue. A null from fromValue is reported
     * as a failure before the band is asked for anything.
     */
    private void querySleepRecord(JSONObject result, Bundle data) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        if (executorData == null) return;
        LDSleepDayEnum day = LDSleepDayEnum.fromValue(executorData.getDay());
        if (day == null) {
            putFailureResult(result, "参数解析失败");
            notifyCallback(result);
            return;
        }
        LDSleepRecord sleepRecord = bandProxy.getSleepRecord(day);
        if (sleepRecord == null) {
            putFailureResult(result, "获取数据为空");
            notifyCallback(result);
            return;
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(sleepRecord));
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Same flow as querySleepRecord, but with sport day enums and sport records.
     */
    private void querySportRecord(JSONObject result, Bundle data) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        if (executorData == null) return;
        LDSportDayEnum day = LDSportDayEnum.fromValue(executorData.getDay());
        if (day == null) {
            putFailureResult(result, "参数解析失败");
            notifyCallback(result);
            return;
        }
        LDSportRecord sportRecord = bandProxy.getSportRecord(day);
        if (sportRecord == null) {
            putFailureResult(result, "获取数据为空");
            notifyCallback(result);
            return;
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(sportRecord));
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * The payload is a JSON string stored as a string value, so receivers must parse the data
     * field a second time.
     */
    private void putData(JSONObject result, String data) throws JSONException {
        result.put(dataKey, data);
    }

    /**
     * A null from the proxy becomes a failure reply; otherwise the snapshot is sent as Gson JSON
     * under data.
     */
    private void querySimpleSportData(JSONObject result) throws JSONException {
        LDSimpleSportData simpleSportData = bandProxy.getSimpleSportData();
        if (simpleSportData == null) {
            putFailureResult(result, "没取到数据");
            notifyCallback(result);
            return;
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(simpleSportData));
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Converts each enum to its int code, so data is a JSON array of numbers. For example, two
     * enums whose value() are 1 and 3 yield data "[1,3]". A null or empty list is reported as a
     * failure.
     */
    private void queryEffectiveSleepTagIndexs(JSONObject result) throws JSONException {
        List<LDSleepDayEnum> list = bandProxy.getEffectiveSleepTagIndexs();
        if (list == null || list.isEmpty()) {
            putFailureResult(result, "没取到数据");
            notifyCallback(result);
            return;
        }
        List<Integer> ints = new ArrayList<>();
        for (LDSleepDayEnum ldSleepDayEnum : list) {
            ints.add(ldSleepDayEnum.value());
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(ints));
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Same conversion as queryEffectiveSleepTagIndexs, but for sport day enums.
     */
    private void queryEffectiveSportTagIndexs(JSONObject result) throws JSONException {
        List<LDSportDayEnum> list = bandProxy.getEffectiveSportTagIndexs();
        if (list == null || list.isEmpty()) {
            putFailureResult(result, "没取到数据");
            notifyCallback(result);
            return;
        }
        List<Integer> ints = new ArrayList<>();
        for (LDSportDayEnum ldSportDayEnum : list) {
            ints.add(ldSportDayEnum.value());
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(ints));
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * The goal goes under the top-level key sportGloas, spelled as it stands here, and clients
     * must match that key exactly.
     */
    private void querySportGoals(JSONObject result) throws JSONException {
        result.put("sportGloas", bandProxy.getSportGoals());
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * Passes getSportGloas to the proxy without checking it; only a missing ExecutorData causes a
     * failure reply.
     */
    private void setSportGoals(Bundle data, JSONObject result) throws JSONException {
        ExecutorData executorData = extractData(data, result);
        if (executorData == null) {
            putFailureResult(result, "参数传递出错");
            notifyCallback(result);
            return;
        }
        bandProxy.setSportGoals(executorData.getSportGloas());
        putSuccessResult(result);
        notifyCallback(result);
    }

    /**
     * A null from the proxy becomes a failure reply; otherwise the personal info is sent as Gson
     * JSON under data.
     */
    private void queryPersonalInfo(JSONObject result) throws JSONException {
        LDPersonalInfo ldPersonalInfo = bandProxy.getPersonalInfo();
        if (ldPersonalInfo == null) {
            putFailureResult(result, "没有取到数据");
            notifyCallback(result);
            return;
        }
        Gson gson = new Gson();
        putData(result, gson.toJson(ldPersonalInfo));
        putSuccessResult(result);
        notifyCallback(result);
    }


    /**
     * 解析参数并写入手环的个人信息
     */
    private void setPersonalInfo(Bundle data, JSONObject result) {
        // Only JSONException is caught here; proxy errors reach the catch-all in handleMessage.
        try {
            ExecutorData executorData = extractData(data, result);
            if (executorData == null) {
                return;
            }
            LDPersonalInfo ldPersonalInfo = executorData.getLdPersonalInfo();
            if (ldPersonalInfo == null) {
                putFailureResult(result, "参数传递出错");
                notifyCallback(result);
                return;
            }
            bandProxy.setPersonalInfo(ldPersonalInfo);
            putSuccessResult(result);
            notifyCallback(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter check shared by the commands that take data. On a null Bundle or an absent
     * parcelable, it writes and sends a failure reply itself before returning null. Callers then
     * either return or send their own failure reply as well.
     */
    @Nullable
    private ExecutorData extractData(Bundle data, JSONObject result) throws JSONException {
        if (data == null) {
            putFailureResult(result, "参数传递出错");
            notifyCallback(result);
            return null;
        }
        ExecutorData executorData = data.getParcelable(dataKey);
        if (executorData == null) {
            putFailureResult(result, "参数传递出错");
            notifyCallback(result);
            return null;
        }
        return executorData;
    }

    /**
     * Sends this device's current clock time to the band. The success reply is sent regardless of
     * the proxy's outcome.
     */
    private void setSysTime(JSONObject result) {
        bandProxy.setSysTime(new Date());
        try {
            putSuccessResult(result);
            notifyCallback(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询设备信息
     */
    private void queryDeviceInfo(JSONObject result) {
        try {
            LDDeviceInfo deviceInfo = bandProxy.getDeviceInfo();
            // When the proxy returns null, no reply is sent at all.
            if (deviceInfo != null) {
                putSuccessResult(result);
                Gson gson = new Gson();
                putData(result, gson.toJson(deviceInfo));
                notifyCallback(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                putFailureResult(result, "操作失败");
                notifyCallback(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The level goes under the top-level key battery. Any exception, including one from the proxy,
     * becomes a failure reply here.
     */
    private void queryBattery(JSONObject result) {
        try {
            int power = bandProxy.getBattery();
            putSuccessResult(result);
            result.put("battery", power);
            notifyCallback(result);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                putFailureResult(result, "操作失败");
                notifyCallback(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sets only result, so a msg left by an earlier failure on the same object stays in place.
     */
    private void putSuccessResult(JSONObject result) throws JSONException {
        result.put(resultKey, successResult);
    }

    /**
     * Serializes at call time, so a reply already sent does not change when the same object is
     * modified later, as the firmware listener does.
     */
    private void notifyCallback(JSONObject result) {
        if (callback != null) {
            callback.onResult(result.toString());
        }
    }

    /**
     * Marks the reply as failed and stores the message under msgKey, replacing any earlier
     * message.
     */
    private void putFailureResult(JSONObject result, String msg) throws JSONException {
        result.put(resultKey, failureResult);
        result.put(msgKey, msg);
    }


    /**
     * Polls the band's heart rate on an AsyncTask background thread. Each reading is sent as a
     * reply with cmd 83, so the readings look like replies to the start command.
     */
    private class HeartRateTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Declared volatile so that a flag set on the handler thread is seen by the background
         * loop.
         */
        private volatile boolean cancelled = false;

        @Override

        protected Void doInBackground(Void... params) {
            // The only exit from the loop is the flag, which is set when stopRealTimeHeartRate
            // or a new start calls onCancelled directly. A failed read is logged and the loop carries on.
            while (!cancelled) {
                if (bandProxy != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        int heartRate = bandProxy.getHeartRate();
                        jsonObject.put(cmdKey, 83);
                        jsonObject.put("heartRate", heartRate);
                        putSuccessResult(jsonObject);
                        notifyCallback(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }
    }

    /**
     * 判断手环代理是否存在并且手环已连接
     *
     * @return true 手环已连接
     */
    private boolean hasConnectedBand() {
        return bandProxy != null && bandProxy.isDeviceConnect();
    }
}

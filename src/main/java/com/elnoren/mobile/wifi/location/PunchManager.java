/*
 * Runs the automatic clock-in flow. tryAutoPunch checks connectivity, settings and the shared
 * WifiPunchUtil flags, then submitClockInRequest fetches the user's clock-in list. When that list
 * is non-empty, sendWifiPunch checks the current WiFi MAC with the server, or on mobile data the
 * first location fix; a result code of 1 or 3 leads to submitPunch, whose reply
 * handlePunchResponse turns into a saved punch time and a toast. Results are reported through
 * postPunchResult, which clears the two static flags that keep runs from overlapping and posts a
 * sticky PunchStateEvent. Each request is signed by hashing a bracketed key/value string plus
 * WifiPunchUtil.getSignatureTag().
 */
package com.elnoren.mobile.wifi.location;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.AutoSetReminderService;
import com.elnoren.mobile.wifi.PunchStateEvent;
import com.elnoren.mobile.wifi.api.PunchWifiService;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.StringHasher;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class PunchManager {

    private static final String TAG = PunchManager.class.getSimpleName();

    private static PunchManager instance;

    /**
     * Static, so the first constructor call sets it and the async callbacks read it; it always
     * holds the application context.
     */
    private static Context appContext;

    /**
     * Device details from WifiPunchUtil.getDeviceInfo. submitPunch sends index 0 as msign and
     * "[1]([2])" as the device string.
     */
    private String[] deviceInfo;

    /**
     * Latest fix read by submitPunch for address and coordinates. It is null when no fix has
     * arrived or the last locating attempt failed.
     */
    private BDLocation location;

    /**
     * Counts fixes delivered to the callback in requestLocationThenPunch; only the fix that brings
     * it to 1 is submitted.
     */
    private int locationHits;

    /**
     * Either 0 or 1. It marks that sendWifiPunch has already moved on to submitPunch once, so a
     * further check result of 1 or 3 reports failure instead of submitting again.
     */
    private int retryCount;

    /**
     * Makes the next fix in requestLocationThenPunch count as the first one; otherwise the counter
     * is cleared only on a location error.
     */
    public void resetLocationHits() {
        this.locationHits = 0;
    }

    /**
     * Creates the instance lazily on first use; only the application context of the argument is
     * kept.
     */
    public static PunchManager getInstance(Context context) {
        if (instance == null) {
            instance = new PunchManager(context.getApplicationContext());
        }
        return instance;
    }

    private PunchManager(Context context) {
        appContext = context.getApplicationContext();
        deviceInfo = WifiPunchUtil.getDeviceInfo();
    }

    /**
     *
     * 尝试拉去签到信息
     */
    public void tryAutoPunch() {
        // Runs on every call, before and independently of the punch checks.
        startReminderServiceIfDue();

        // sRecordingFlag and sRemindShownFlag are set during a run and cleared by postPunchResult.
        // While a run is in flight this is false, so repeated calls do nothing.
        boolean _shouldPunchEnabled = WifiPunchUtil.isNetworkConnected(appContext.getApplicationContext()) &&
                WifiPunchUtil.isQuickPunchEnabled(appContext.getApplicationContext()) &&
                !WifiPunchUtil.sRecordingFlag &&
                !WifiPunchUtil.sRemindShownFlag &&
                WifiPunchUtil.isInQuickPunchWindow(appContext);
        // From Android P on, location services must also be enabled; below P the location check is
        // skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (_shouldPunchEnabled) {
                if (WifiPunchUtil.isLocationEnabled(appContext))
                    submitClockInRequest();
            }
        } else {
            if (_shouldPunchEnabled) {
                submitClockInRequest();
            }
        }
    }

    private void startReminderServiceIfDue() {
        long _currentTime = System.currentTimeMillis();
        long _lastTime = RemindAlarmScheduler.getLastTime(appContext);

        // 1000*60*8 = 480000 ms, so the service starts only when more than eight minutes have
        // passed since the time RemindAlarmScheduler recorded.
        if (_currentTime - _lastTime > 1000 * 60 * 8) {
            appContext.startService(new Intent(appContext, AutoSetReminderService.class));
        }
    }

    private void submitClockInRequest() {
        if (!WifiPunchUtil.sRecordingFlag && !WifiPunchUtil.sRemindShownFlag) {
            // Claims the run, so tryAutoPunch and this method skip until postPunchResult clears
            // the flag.
            WifiPunchUtil.sRemindShownFlag = true;

            String _clockinDate = WifiPunchUtil.formatDate(WifiPunchUtil.getBeijingTimeMillis());
            String _datetime = WifiPunchUtil.formatHourKey(WifiPunchUtil.getBeijingTimeMillis());
            // Keys appear in alphabetical order inside square brackets. The signature covers this
            // exact string, built from the same date, hour key, fid and puid that go to
            // getClockinListUrl.
            String params =  "[clockinDate="
                    + _clockinDate
                    + "]"
                    +"[datetime="
                    + _datetime
                    + "]"
                    +"[deptId="
                    + AccountManager.getInstance().getCurrentAccount().getFid()
                    + "]"
                    +"[sign=officeApp]"
                    + "[uid="
                    + AccountManager.getInstance().getCurrentAccount().getPuid()
                    +"]";
            // The params string plus the signature tag is hashed to give the sign query value.
            String sign = StringHasher.hash(params+ WifiPunchUtil.getSignatureTag());
            String url = FanyaUrls.getClockinListUrl(
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    _clockinDate,
                    _datetime,sign
            );

            NetworkManager.getInstance().withBaseUrl("http://support.office.example").create(
                    PunchWifiService.class

            ).getClockinList(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // An HTTP error or a null body ends the run as a failure.
                    if (!response.isSuccessful() || response.body() == null) {
                        postPunchResult(false);
                        return;
                    } else {
                        List<PunchRecord> _punchRecordList = parsePunchRecords(response.body());
                        // A non-empty list lets the run go on. An empty one ends it; a blank body
                        // or success=false also yields an empty list.
                        if (CollectionUtils.isNotEmpty(_punchRecordList)) {
                            // Marks a punch as in progress; PunchStateEvent(true, false) tells
                            // subscribers the same.
                            WifiPunchUtil.sRecordingFlag = true;

                            EventBus.getDefault().post(new PunchStateEvent(true, false));

                            if (WifiPunchUtil.isWifiNetworkConnected(appContext.getApplicationContext())) {
                                WiFiBean _wifiBean = WifiPunchUtil.getCurrentWifiInfo(appContext.getApplicationContext());

                                // On WiFi only the MAC is checked. A location fix is still started
                                // in the background so submitPunch can attach an address if one
                                // arrives in time; the old fix is dropped first so it is not
                                // reused.
                                PunchManager.this.location = null;
                                startLocationTracking();
                                sendWifiPunch("", _wifiBean.getWifiMacAddress());
                            } else if (WifiPunchUtil.isMobileDataConnected(appContext.getApplicationContext())) {
                                // Without WiFi the check needs coordinates, so it waits for a
                                // location fix first.
                                requestLocationThenPunch();
                            } else {
                                postPunchResult(false);
                            }
                        } else {
                            postPunchResult(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    postPunchResult(false);
                }
            });
        }
    }

    /**
     * Parses data.clockinList into records; data and clockinList are themselves JSON strings that
     * are parsed again. A success=false reply gives an empty list.
     */
    private List<PunchRecord> parsePunchRecords(String responseBody) {
        List<PunchRecord> punchRecordList = new ArrayList<>();

        if (StringUtils.isBlank(responseBody)) {
            return punchRecordList;
        }

        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(responseBody);

            if (jo.getBoolean("success")) {
                String data = jo.getString("data");
                JSONObject jsonData = NBSJSONObjectInstrumentation.init(data);
                String clockinList = jsonData.getString("clockinList");
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(clockinList);

                if(jsonArray.length() > 0){
                    for (int i = 0; i< jsonArray.length(); i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        PunchRecord record = new PunchRecord();
                        record.setClockinAddress(item.getString("clockinAddress"));
                        record.setClockinDate(item.getLong("clockinDate"));
                        record.setClockinLngLat(item.getString("clockinLngLat"));
                        record.setDeptId(item.getString("deptId"));
                        record.setId(item.getInt("id"));
                        record.setInserttime(item.getLong("inserttime"));
                        record.setUpdatetime(item.getLong("updatetime"));
                        record.setWifiId(item.getInt("id"));
                        record.setWifiMac(item.getString("wifiMac"));
                        record.setWifiName(item.getString("wifiName"));
                        record.setRate(item.getInt("rate"));
                        // duty is optional. Every other key is read with a getter that throws when
                        // the key is missing.
                        if (item.has("duty")) {
                            record.setDuty(item.getInt("duty"));
                        }
                        punchRecordList.add(record);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the failure is posted, but the records parsed before the error are
            // still returned. With at least one record the caller carries on with the run.
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return punchRecordList;

    }

    /**
     * Reads data.result from a success reply. It returns -1 for a blank body, success=false or a
     * parse error, and -1 never matches the 1 or 3 that sendWifiPunch accepts.
     */
    private int parseResultCode(String responseBody) {
        int _resultCode = -1;

        if (StringUtils.isBlank(responseBody)) {
            return _resultCode;
        }

        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(responseBody);

            if (jo.getBoolean("success")) {
                String data = jo.getString("data");
                JSONObject jsonData = NBSJSONObjectInstrumentation.init(data);
                _resultCode = jsonData.getInt("result");
            }
        } catch (JSONException e) {
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return _resultCode;
    }

    /**
     * Handles the submitPunch reply. On success=true it stores the punch time and then, on the
     * main thread, shows the toast and posts success; any other reply posts failure.
     */
    private void handlePunchResponse(String responseBody) {
        if (StringUtils.isBlank(responseBody)) {
            return;
        }

        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(responseBody);
            PunchRecord _punchRecord = new PunchRecord();
            // Default when the reply has no data block: the saved punch time is the local time of
            // handling.
            long _nextPunchTime = System.currentTimeMillis();

            if (jo.getBoolean("success")) {
                if (jo.has("data")) {
                    String data = jo.getString("data");
                    JSONObject jsonData = NBSJSONObjectInstrumentation.init(data);
                    String punch = jsonData.getString("punch");
                    JSONObject jsonPunch = NBSJSONObjectInstrumentation.init(punch);
                    // When data is present, the server's data.punch.clockinDate replaces that
                    // default.
                    _nextPunchTime = jsonPunch.getLong("clockinDate");
                    int id = jsonPunch.getInt("id");
                    _punchRecord.setClockinDate(_nextPunchTime);
                    _punchRecord.setId(id);
                }

                // The time is stored per account puid.
                WifiPunchUtil.saveLastPunchTime(appContext.getApplicationContext(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        _nextPunchTime);

                // Posted to the main looper so the toast and the success event run on the main
                // thread, whatever thread this method runs on.
                Looper _looper = Looper.getMainLooper();
                Handler _handler = new Handler(_looper);

                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        QuickPunchToast.showQuickPunchToast(appContext);
                        postPunchResult(true);
                        retryCount = 0;
                    }
                });
            } else {
                postPunchResult(false);
                retryCount = 0;
            }
        }  catch (Exception e) {
            postPunchResult(false);
            retryCount = 0;
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Clears both flags so a new run can start. The event is sticky, so subscribers that register
     * later still receive the last result.
     */
    private void postPunchResult(final boolean isSuccess) {
        WifiPunchUtil.sRecordingFlag = false;
        WifiPunchUtil.sRemindShownFlag = false;

        // Posts directly on the main thread and otherwise hops to the main looper, so the event is
        // always posted from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            EventBus.getDefault().postSticky(new PunchStateEvent(false, isSuccess));
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    EventBus.getDefault().postSticky(new PunchStateEvent(false, isSuccess));
                }
            });
        }
    }

    /**
     * Asks the server whether the current WiFi MAC, or failing that the coordinates, is an allowed
     * place to punch.
     */
    private void sendWifiPunch(final String latLng, final String wifiMacAddress) {
        try {
            String _datetime = WifiPunchUtil.formatHourKey(WifiPunchUtil.getBeijingTimeMillis());
            String _deptId = AccountManager.getInstance().getCurrentAccount().getFid();
            String params;
            String url = "";

            // A MAC takes priority. When both values are given, only the MAC is signed and sent,
            // with latLng empty in both the signed string and the URL.
            if (!StringUtils.isEmpty(wifiMacAddress)) {
                params = "[datetime="
                        + _datetime
                        + "]"
                        + "[deptId="
                        + _deptId
                        + "][latLng="
                        + "]"
                        + "[sign=officeApp][wifiMac="
                        + wifiMacAddress
                        + "]";
            } else {
                if (!StringUtils.isEmpty(latLng)) {
                    params = "[datetime="
                            + _datetime
                            + "]"
                            + "[deptId="
                            + _deptId
                            + "][latLng="
                            + latLng
                            + "][sign=officeApp]"
                            + "[wifiMac=]";
                } else {
                    // With neither value, both the signed string and the url stay empty.
                    params = "";
                }
            }
            String sign = StringHasher.hash(params + WifiPunchUtil.getSignatureTag());
            if (!StringUtils.isEmpty(wifiMacAddress)) {
                url = FanyaUrls.getPunchCheckUrl(_deptId, wifiMacAddress, "", _datetime, sign);
            } else {
                if (!StringUtils.isEmpty(latLng)) {
                    url = FanyaUrls.getPunchCheckUrl(_deptId, "", latLng, _datetime, sign);
                }
            }


            NetworkManager.getInstance().withBaseUrl("http://support.office.example").create(
                    PunchWifiService.class

            ).checkPunchLocation(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        postPunchResult(false);
                        return;
                    } else {
                        int _resultCode = parseResultCode(response.body());
                        // Only codes 1 and 3 lead to a submit; any other code, including -1, ends
                        // the run. Example: the first check returns 3, retryCount goes from 0 to 1
                        // and submitPunch runs, and handlePunchResponse sets it back to 0. A check
                        // reply that arrives while it is still 1 fails the run.
                        if (_resultCode == 1 || _resultCode == 3) {
                            if (retryCount == 0) {
                                retryCount++;
                                submitPunch();
                            } else {
                                retryCount = 0;
                                postPunchResult(false);
                            }
                        } else {
                            retryCount = 0;
                            postPunchResult(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    postPunchResult(false);
                }
            });
        } catch (Exception e) {
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds and sends the punch record from the data gathered so far; location may still be null
     * if no fix has arrived.
     */
    private void submitPunch() {
        try {
            PunchRecord punchRecord = new PunchRecord();
            String locationDescription = WifiPunchUtil.getLocationDescription(location);
            String latLngString = WifiPunchUtil.getLatLngString(location);
            String _wifiName = "";
            String _wifiMac = "";
            // Fixed values: duty 1, dutystatus 0 and inservice 1. DialogManager.showPunchDialog
            // treats duty 1 as a punch-in.
            int duty = 1;
            int dutystatus = 0;
            int inservice = 1;

            // WiFi name and MAC are filled only on WiFi; on mobile data they stay empty strings.
            if (WifiPunchUtil.isWifiNetworkConnected(appContext.getApplicationContext())) {
                WiFiBean _wifiBean = WifiPunchUtil.getCurrentWifiInfo(appContext.getApplicationContext());
                _wifiName = WifiPunchUtil.getWifiNameOf(_wifiBean);
                _wifiMac = WifiPunchUtil.getWifiMacOf(_wifiBean);
            }

            // One timestamp serves as insert, update and clock-in time, so all three match.
            long time = WifiPunchUtil.getBeijingTimeMillis();
            String _datetime = WifiPunchUtil.formatHourKey(time);
            // The signature covers params built from the same values that the record below carries
            // into the URL.
            String params = WifiPunchUtil.buildPunchParams(
                    locationDescription,
                    inservice,
                    _datetime,
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    duty,
                    deviceInfo[1] + "(" + deviceInfo[2] + ")",
                    deviceInfo[0],
                    latLngString,
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    dutystatus,
                    _wifiMac,
                    _wifiName
            );

            String sign = StringHasher.hash(params + WifiPunchUtil.getSignatureTag());
            punchRecord.setWifiName(_wifiName);
            punchRecord.setWifiMac(_wifiMac);
            punchRecord.setDuty(duty);
            punchRecord.setClockinAddress(locationDescription);
            punchRecord.setInserttime(time);
            // Marks the record as made automatically.
            punchRecord.setAutomatic(1);
            punchRecord.setUpdatetime(time);
            punchRecord.setDeptId(AccountManager.getInstance().getCurrentAccount().getFid());
            punchRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
            punchRecord.setClockinDate(time);
            punchRecord.setDatetime(_datetime);
            // No WiFi id is known locally, so 0 is sent.
            punchRecord.setWifiId(0);
            punchRecord.setLanLat(latLngString);

            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");

                try {
                    punchRecord.setMsign(deviceInfo[0]);
                } catch (Exception e) {
                    postPunchResult(false);
                    Log.e(TAG, Log.getStackTraceString(e));
                    return;
                }
            }

            String url = FanyaUrls.getPunchSubmitUrl(punchRecord, sign);


            NetworkManager.getInstance().withBaseUrl("http://support.office.example").create(
                    PunchWifiService.class
            ).submitPunch(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        postPunchResult(false);
                        return;
                    } else {
                        // Only a successful reply with a non-null body reaches
                        // handlePunchResponse.
                        handlePunchResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    postPunchResult(false);
                }
            });
        } catch (Exception e) {
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Used on mobile data: starts locating and acts on the first fix.
     */
    private void requestLocationThenPunch() {
        PunchLocationHelper _locationHelper = PunchLocationHelper.getInstance(appContext.getApplicationContext());
        _locationHelper.setCallback(new PunchLocationHelper.PunchLocationCallback() {
            @Override
            public boolean shouldStopLocating() {
                return true;
            }

            @Override
            public void onLocation(BDLocation location) {
                PunchManager.this.location = location;
                PunchManager.this.locationHits++;

                // Only the first fix is used, and it must have an address while mobile data is
                // still connected. Any later fix in the same run posts failure.
                if (PunchManager.this.locationHits == 1) {
                    if (WifiPunchUtil.hasLocationAddress(PunchManager.this.location) &&
                            WifiPunchUtil.isMobileDataConnected(appContext)) {
                        sendWifiPunch(WifiPunchUtil.getLatLngString(PunchManager.this.location), "");
                    } else {
                        postPunchResult(false);
                    }
                } else {
                    postPunchResult(false);
                }
            }

            @Override
            public void onLocationError(BDLocation error) {
                // Clears both so the next run starts with no fix and a zero count.
                PunchManager.this.location = null;
                PunchManager.this.locationHits = 0;
                postPunchResult(false);
            }
        });

        PunchLocationHelper.getInstance(appContext.getApplicationContext()).startLocating();
    }

    /**
     * Used on WiFi: keeps the latest fix in location for submitPunch without starting anything
     * else.
     */
    private void startLocationTracking() {
        PunchLocationHelper _locationHelper = PunchLocationHelper.getInstance(appContext.getApplicationContext());
        _locationHelper.setCallback(new PunchLocationHelper.PunchLocationCallback() {
            @Override
            public boolean shouldStopLocating() {
                return true;
            }

            @Override
            public void onLocation(BDLocation location) {
                PunchManager.this.location = location;
            }

            @Override
            public void onLocationError(BDLocation error) {
                PunchManager.this.location = null;
            }
        });

        PunchLocationHelper.getInstance(appContext.getApplicationContext()).startLocating();
    }
}

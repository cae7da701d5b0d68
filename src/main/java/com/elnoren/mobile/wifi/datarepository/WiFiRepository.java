/*
 * Sends Wi-Fi feedback to a remote service built through NetworkManager and PunchWifiService, and
 * combines the service's network list with the device's own scan. The feedback methods call
 * addDeptWifi with the current account's fid and puid. scanWifi requests the service's known
 * networks for a range, then its custom body parser replaces that list with the scanned networks
 * the service does not already know. getScanResults, buildResponse and filterNewWifi carry out
 * that replacement inside the parser.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.api.PunchWifiService;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.wifi.bean.WiFiListBean;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class WiFiRepository {

    private static final String TAG = "a";

    /**
     * One shared repository; it holds no other state, so every method is reached through it.
     */
    private static WiFiRepository instance;

    public static WiFiRepository getInstance() {
        if (instance == null) {
            synchronized (WiFiRepository.class) {
                if (instance == null) {
                    instance = new WiFiRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResponse<WiFiBaseResponse>> submitFeedback(String wifi, String content, String type) {
        // Each call builds a new client with 50000 passed for both connect and read timeout. A
        // current account is required, since its fid and puid are read before the request is made.
        return NetworkManager.newBuilder()
                .connectTimeout(50000)
                .readTimeout(50000)
                .baseUrl("http://office-support.example")
                .create(PunchWifiService.class)
                .addDeptWifi(wifi,
                        AccountManager.getInstance().getCurrentAccount().getFid(),
                        "officeApp",
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        content, type
                );
    }

    public MediatorLiveData<ApiResponse<WiFiBaseResponse>> submitFeedbackResult(String wifi, String content, String type) {
        // Same request as submitFeedback, relayed through a MediatorLiveData the caller can also
        // add other sources to.
        final MediatorLiveData<ApiResponse<WiFiBaseResponse>> result = new MediatorLiveData<>();
        LiveData<ApiResponse<WiFiBaseResponse>> feedback = NetworkManager.newBuilder()
                .connectTimeout(50000)
                .readTimeout(50000)
                .baseUrl("http://office-support.example")
                .create(PunchWifiService.class)
                .addDeptWifi(wifi,
                        AccountManager.getInstance().getCurrentAccount().getFid(),
                        "officeApp",
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        content, type
                );
        // The source is observed only while result has an active observer, so a response that
        // arrives while nobody observes is relayed once an observer attaches.
        result.addSource(feedback, new Observer() {
            @Override
            public void onChanged(@Nullable Object value) {
                postResult((ApiResponse<WiFiBaseResponse>) value);
            }

            public void postResult(@Nullable ApiResponse<WiFiBaseResponse> response) {
                // postValue hands the value to the main thread, so the relay works from any
                // thread; several posts before the main thread runs collapse into the last one.
                result.postValue(response);
            }
        });
        return result;
    }

    public LiveData<ApiResponse<WiFiListBeanResponse>> scanWifi(final Context context, String range, final List<ScanResult> scanResults) {
        // The parser replaces the default body handling: the service's own list is used only to
        // exclude known networks, and the LiveData carries the locally scanned remainder.
        return NetworkManager.newBuilder().bodyParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public WiFiListBeanResponse parseBody(ResponseBody body) throws IOException {
                // Reads and consumes the whole body as a string; it cannot be read again.
                String json = body.string();
                List<ScanResult> localScanResults = scanResults;
                // A null or empty list from the caller falls back to a fresh read from
                // WifiManager.
                if (CollectionUtils.isEmpty(localScanResults)) {
                    localScanResults = getScanResults(context);
                }

                Gson gson = GsonProvider.getGson();
                WiFiListBeanResponse response = (!(gson instanceof Gson)
                        ? gson.fromJson(json, WiFiListBeanResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, WiFiListBeanResponse.class));
                // Expects a data object in the JSON; its wifiList may be null, which filterNewWifi
                // treats as no known networks.
                return buildResponse(response.getData().getWifiList(),
                        localScanResults);
            }
        }).connectTimeout(50000)
                .readTimeout(50000)
                .baseUrl("http://office-support.example")
                .create(PunchWifiService.class).getWifiList(range);
    }

    @Nullable
    public List<ScanResult> getScanResults(Context context) {
        // The application context keeps the system service lookup from tying itself to a
        // short-lived Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> localScanResults = null;
        if (wifiManager != null) {
            // startScan only requests a new scan; getScanResults right after returns the results
            // the system currently holds, which may come from an earlier scan.
            wifiManager.startScan();
            localScanResults = wifiManager.getScanResults();
        }
        // null when no WifiManager is available; callers must handle that.
        return localScanResults;
    }

    private WiFiListBeanResponse buildResponse(List<WiFiBean> wifiList, List<ScanResult> scanResults) {
        // Only the filtered scan list ends up in the response; the service's own list is dropped.
        List<WiFiBean> wifiBeans = filterNewWifi(wifiList, scanResults);
        WiFiListBeanResponse response = new WiFiListBeanResponse();
        WiFiListBean bean = new WiFiListBean();
        bean.setWifiList(wifiBeans);
        response.setData(bean);
        return response;
    }

    // Returns the scanned networks whose BSSID is not in the given list and whose SSID is not empty.
    private List<WiFiBean> filterNewWifi(List<WiFiBean> wifiList,
                                         List<ScanResult> scanResults) {
        List<WiFiBean> result = new ArrayList<WiFiBean>();
        List<ScanResult> scanResultlist = new ArrayList<ScanResult>();
        try {
            // With no scan results there is nothing to offer, so the result stays empty.
            if (!CollectionUtils.isEmpty(scanResults)) {
                for (int i = 0; i < scanResults.size(); i++) {
                    // Compares every scan result with every known network, ignoring case, after
                    // passing the scanned BSSID through normalizeMacAddress; a scan result
                    // matching two entries is collected twice, which removeAll handles.
                    for (int j = 0; wifiList != null && j < wifiList.size(); j++) {
                        if (wifiList.get(j).getWifiMacAddressString().equalsIgnoreCase(WifiPunchUtil.normalizeMacAddress(scanResults.get(i).BSSID))) {
                            scanResultlist.add(scanResults.get(i));
                        }
                    }
                }

                if (!CollectionUtils.isEmpty(scanResultlist) && !CollectionUtils.isEmpty(scanResults)) {
                    // Removes entries from the list object passed in, so a caller still holding
                    // that list sees the matched entries gone.
                    scanResults.removeAll(scanResultlist);
                }
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    WiFiBean wiFiBean = new WiFiBean();
                    // Entries with an empty SSID are skipped. Example: the known list holds one
                    // network and the scan has that network plus one named Office with a different
                    // BSSID; the result is a single bean named Office carrying that BSSID.
                    if (StringUtils.isEmpty(scanResult.SSID)) {
                        continue;
                    }
                    wiFiBean.setWifiName(scanResult.SSID);
                    wiFiBean.setWifiMacAddress(scanResult.BSSID);
                    result.add(wiFiBean);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and whatever was added to result so far is returned instead
            // of failing the parse.
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
}

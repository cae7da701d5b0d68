/*
 * Fetches the punch records for one sign-in id through the shared NetworkManager and hands them
 * back as LiveData wrapping an ApiResponse. The singleton keeps no request state. Each
 * getPunchRecords call builds a new service with its own body parser, which reads the raw response
 * as a string and maps it to PunchRecordResponse using the app-wide Gson.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.wifi.api.PunchWifiService;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PunchRecordRepository {
    /**
     * Set once by getInstance and never reset afterwards.
     */
    private static PunchRecordRepository instance;

    /**
     * The outer null test skips locking once the instance exists; the inner test, inside the class
     * lock, stops two racing threads from both constructing one.
     */
    public static PunchRecordRepository getInstance() {
        if (instance == null) {
            synchronized (PunchRecordRepository.class) {
                if (instance == null) {
                    instance = new PunchRecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取signid的打卡记录
     *
     * @param signid 拉取这个签到的打卡结果
     * @return 结果
     */
    public LiveData<ApiResponse<PunchRecordResponse>> getPunchRecords(String signid) {
        // The parser has to be attached before create, so that the service's call decodes bodies
        // through it; every invocation builds a new parser, service and call.
        return NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody body) throws IOException {
                        return parsePunchRecords(body);
                    }

                    public PunchRecordResponse parsePunchRecords(ResponseBody body) throws IOException {
                        // OkHttp's body.string() loads the whole body into memory and can be
                        // consumed only once; an IOException here propagates to the network layer.
                        String string = body.string();
                        Gson gson = GsonProvider.getGson();
                        // Both branches decode the same JSON string into PunchRecordResponse; the
                        // second routes the fromJson call through NBSGsonInstrumentation.
                        return (!(gson instanceof Gson) ? gson.fromJson(string, PunchRecordResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, string, PunchRecordResponse.class));
                    }

                }).baseUrl("http://support.office.example")
                .create(PunchWifiService.class)
                .getPunchRecords(signid);
    }
}

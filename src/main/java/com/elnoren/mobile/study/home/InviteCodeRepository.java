/*
 * Singleton that issues the requests declared by InviteCodeApi through NetworkManager; each method
 * starts from NetworkManager.builder() with the same base address. fetchInviteCodeData enqueues a
 * Retrofit Call and forwards the outcome to a ResultCallback. The verify and quit methods instead
 * observe the returned LiveData under the caller's lifecycle. The class holds no state besides the
 * instance itself.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.util.AppVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeRepository {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static InviteCodeRepository INSTANCE = new InviteCodeRepository();

    public static InviteCodeRepository getInstance() {
        return INSTANCE;
    }

    private InviteCodeRepository() {
    }

    /**
     * 获取邀请码信息
     */
    public void fetchInviteCodeData(String uid, ResultCallback<Data<InviteCodeData>> callback) {
        NetworkManager.builder()
                .baseUrl("https://apps.elnoren.com/")
                .create(InviteCodeApi.class)
                .getHomeConfig(uid)
                .enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                        // Retrofit gives a null body for non-2xx responses or empty content, so an
                        // empty Data is sent instead. HTTP errors therefore reach onSuccess, never
                        // onError, and callers must check the Data contents.
                        Data<InviteCodeData> body = response.body();
                        if (body == null) {
                            body = new Data<>();
                        }
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                        // Only transport failures and exceptions raised while building the request
                        // or converting the response land here.
                        callback.onError(t);
                    }
                });
    }

    /**
     * 验证单位码
     */
    public void verifyInviteCode(LifecycleOwner owner, String invitecode, Observer<ApiResponse<InviteCodeResult>> observer) {
        NetworkManager.builder()
                .parser(new InviteCodeResultParser())
                .baseUrl("https://apps.elnoren.com/")
                .create(InviteCodeApi.class)
                .verifyInviteCode(invitecode)
                .observe(owner, observer);
    }

    /**
     * 验证单位码
     */
    public void verifyInviteCode(LifecycleOwner owner, String invitecode, int loginId, int completevalue, int mustBindHome, Observer<ApiResponse<InviteCodeResult>> observer) {
        NetworkManager.builder()
                .parser(new InviteCodeResultParser())
                .baseUrl("https://apps.elnoren.com/")
                .create(InviteCodeApi.class)
                .verifyInviteCode(invitecode, loginId, completevalue, mustBindHome, AppVersion.versionName)
                .observe(owner, observer);
    }

    /**
     * 退出邀请码
     */
    public void quitInviteCode(LifecycleOwner owner, String invitecode, Observer<ApiResponse<Data>> observer) {
        NetworkManager.builder()
                .baseUrl("https://apps.elnoren.com/")
                .create(InviteCodeApi.class)
                .quitInviteCode(invitecode)
                .observe(owner, observer);
    }

}

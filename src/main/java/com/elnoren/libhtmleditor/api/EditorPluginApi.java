/*
 * Declares a Retrofit GET request to the plugin endpoint, with type fixed at 1 and the caller's
 * plugin version sent as a query parameter; the wrapped update response arrives as LiveData.
 */
package com.elnoren.libhtmleditor.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.study.api.Data;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditorPluginApi {

    @GET("apis/plugin/getPlugin?type=1")
    LiveData<ApiResponse<Data<EditorUpdateResponse>>>
    fetchEditorUpdate(@Query("pluginVersion") String version);
}

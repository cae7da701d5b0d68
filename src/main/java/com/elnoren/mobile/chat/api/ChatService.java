/*
 * Declares the Retrofit HTTP calls for chat. Dissolving a chat group and paging chat-room history
 * both return LiveData-wrapped ApiResponse values, while fetchUrl downloads any address as a raw
 * body.
 */
package com.elnoren.mobile.chat.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.chat.bean.DataChatRecord;
import com.gartetor.to.TData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ChatService {
    @GET("apis/im/dissolveChatGroup")
    LiveData<ApiResponse<TData<String>>> dissolveChatGroup(@Query("cgid") String chatroomId);

    @GET
    @Streaming
    Call<ResponseBody> fetchUrl(@Url String url);

    /**
     * 获取聊天室历史消息的数据接口
     */
    @GET("apis/message/getChatRoomHistory")
    LiveData<ApiResponse<DataChatRecord>> getChatRoomHistory(@Query("msgId") String msgId, @Query
            ("last_msg_time") long lastMsgTime, @Query("pageSize") int pageSize);

}

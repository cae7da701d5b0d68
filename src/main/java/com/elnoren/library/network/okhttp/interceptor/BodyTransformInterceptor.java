package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ResponseBody转换处理器
 */
public abstract class BodyTransformInterceptor implements ResponseProcessor {


    @Override
    public Response processResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            //如果请求成功,则对结果进行转换,若转换结果为空,则构造一个空的ResponseBody给外层
            okio.BufferedSource transform = transformBody(response.body().source());
            // A null from transformBody becomes an empty okio.Buffer, so the new response never has a
            // null body.
            if (transform == null) transform = new okio.Buffer();
            ResponseBody responseBody = ResponseBody.create(response.body().contentType(), transform.buffer().size(), transform);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }

    /**
     * Subclasses return the replacement content. The content type of the original body is kept.
     */
    public abstract okio.BufferedSource transformBody(okio.BufferedSource source);
}

/*
 * Fetches a URL's text with a GET request on a new thread. It reports either the body or a fixed
 * error message to the callback, which runs on that worker thread, not the main thread.
 */
package com.elnoren.mobile.meeting;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 动态资源获取辅助类
 */
public class UrlFetcher {
    /**
     * 根据url获取数据
     *
     * @param urlStr   - 资源地址
     * @param callback - 结果回调
     */
    public static void fetchText(final String urlStr, final HttpCallback2 callback) {
        // 开启线程去执行
        new Thread(new Runnable() {
            // Callbacks are made from this thread, so a caller that updates views must post back
            // to the main thread.
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // 获得资源地址
                    URL url = new URL(urlStr);
                    // 获得HTTP连接
                    conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    // 设置请求方式
                    conn.setRequestMethod("GET");
                    // 设置连接和读取时间
                    conn.setConnectTimeout(10 * 1000);
                    // Ten seconds each for connecting and for waiting between reads. Reaching
                    // either limit throws and goes to onError.
                    conn.setReadTimeout(10 * 1000);

                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    // 获取输入字节流
                    InputStream is = conn.getInputStream();
                    // 包装为字符流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // 输入流转换为字符串
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so each line is terminated with a newline
                        // again here.
                        sb.append(line).append('\n');
                    }
                    // 请求成功，并将得出的数据返回
                    if (callback != null) {
                        // A non-empty body always ends with a newline. An empty body yields "".
                        callback.onResponse(sb.toString());
                    }
                } catch (Exception e) {
                    // 请求失败，回复失败的信息
                    if (callback != null) {
                        // Every exception gives the same message and drops its details. With
                        // HttpURLConnection that includes HTTP error statuses, because
                        // getInputStream throws for them.
                        callback.onError("请求错误");
                    }
                } finally {
                    // conn stays null if the URL or connection could not be created, so disconnect
                    // runs only for a connection that was opened.
                    if (conn != null) {
                        //销毁当前请求连接
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}

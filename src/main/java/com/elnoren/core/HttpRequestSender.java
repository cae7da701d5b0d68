/*
 * Contract for sending HTTP requests, either as a Future through submit or with a ResponseCallback
 * through send. The shorter overloads leave out the context, the tag, or both.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * <h2>Http请求发送器</h2>
 */
public interface HttpRequestSender {

	public interface ResponseCallback {

		/**
		 * 请求回调函数，返回内容有以下几种情况</br>
		 * <ol>
		 * <li>请求被调用abort()函数中断，却正常执行到本方法中，这时response为null，ex不为null</li>
		 * <li>请求过程中出现了IO异常，导致请求异常中断，这种情况下，response为null，ex不为null</li>
		 * <li>正常执行请求，response不为null，ex为null</li>
		 * </ol>
		 * 
		 * @param httpRequest
		 *            Http请求对象
		 * @param response
		 *            Http响应对象
		 * @param tag
		 *            开发者注册的参数
		 * @param ex
		 *            执行过程中的异常
		 */
		public void onResponse(HttpUriRequest httpRequest, HttpResponse response, Object tag, IOException ex)
				throws IOException;
	}

	/**
	 * Tells whether the sender can be used; the default implementation checks only that its
	 * HttpClient is set.
	 */
	public boolean isAvailable();

	public Future<HttpResponse> submit(HttpUriRequest httpRequest);

	public Future<HttpResponse> submit(HttpUriRequest httpRequest, HttpContext httpContext);

	/**
	 * In the default implementation this returns without waiting, and the callback later runs on a
	 * worker thread.
	 */
	public void send(HttpUriRequest request, ResponseCallback callback);

	public void send(HttpUriRequest request, Object tag, ResponseCallback callback);

	public void send(HttpUriRequest request, HttpContext context, Object tag, ResponseCallback callback);
}

/*
 * Runs Apache HttpClient requests on an ExecutorService, returning either a Future or the outcome
 * through a callback. The executor and client come from Guice injection or the setters, and both
 * must be set before any submit or send. submit delivers the response through the Future. send
 * wraps the request in a RequestTask, which executes it, reports to the callback on the executor's
 * thread, and aborts the request afterwards.
 */
package com.elnoren.core;

import android.util.Log;

import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * <h2>默认的Http请求发送器</h2>
 */
public class DefaultHttpRequestSender implements HttpRequestSender {

	private static final String TAG = "n";

	@Inject
	private ExecutorService executor;
	@Inject
	private HttpClient httpClient;

	public void setExecutor(ExecutorService executorService) {
		executor = executorService;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public boolean isAvailable() {
		// Checks only the client; the executor may still be null.
		return httpClient != null;
	}

	@Override
	public Future<HttpResponse> submit(final HttpUriRequest httpRequest) {
		return submit(httpRequest, null);
	}

	@Override
	public Future<HttpResponse> submit(final HttpUriRequest httpRequest, final HttpContext httpContext) {
		// Executes through NBSInstrumentation.execute on a worker thread. A request that is
		// already aborted yields null, and any exception from execution surfaces from Future.get
		// as an ExecutionException.
		return executor.submit(new Callable<HttpResponse>() {
			@Override
			public HttpResponse call() throws Exception {
				if (!httpRequest.isAborted()) {
					if (httpContext == null) {
						return NBSInstrumentation.execute(httpClient, httpRequest);
					} else {
						return NBSInstrumentation.execute(httpClient, httpRequest, httpContext);
					}
				} else {
					return null;
				}
			}

		});
	}

	@Override
	public void send(final HttpUriRequest request, HttpContext requestContext, final Object tag, final ResponseCallback callback) {
		// Returns at once; the callback runs later on the executor's thread.
		this.executor.execute(new RequestTask(request, requestContext, tag, callback));
	}

	@Override
	public void send(HttpUriRequest request, ResponseCallback callback) {
		this.send(request, null, null, callback);
	}

	@Override
	public void send(HttpUriRequest request, Object tag, ResponseCallback callback) {
		this.send(request, null, tag, callback);
	}

	@NBSInstrumented
	private class RequestTask implements Runnable {
		HttpUriRequest request;
		HttpContext context;
		Object tag;
		ResponseCallback callback;

		RequestTask(final HttpUriRequest request, HttpContext requestContext, final Object tag, final ResponseCallback callback) {
			this.request = request;
			this.tag = tag;
			this.context = requestContext;
			this.callback = callback;
		}

		@Override
		public void run() {
			// A single run never sets both response and ioEx: a thrown exception leaves response
			// null.
			HttpResponse response = null;
			IOException ioEx = null;
			try {
				if (request.isAborted()) {
					if (callback != null) {
						callback.onResponse(request, null, tag, new IOException("User abort this request."));
					}
					return;
				}

				if (context == null) {
					response = NBSInstrumentation.execute(httpClient, request);
				} else {
					response = NBSInstrumentation.execute(httpClient, request, context);
				}
			} catch (IOException ex) {
				ioEx = ex;
			} catch (RuntimeException ex) {
				// Runtime failures are wrapped, keeping the original as cause, so the callback
				// only ever receives an IOException.
				ioEx = new IOException(ex.getMessage(), ex);
			}
			try {
				// Checked again after execution so that an abort during the request is reported as
				// an abort, replacing any response or error.
				if (request.isAborted()) {
					if (callback != null) {
						callback.onResponse(request, null, tag, new IOException("User abort this request."));
					}
					return;
				}
				if (callback != null) {
					callback.onResponse(request, response, tag, ioEx);
				}
			} catch (Exception ex) {
				// Exceptions thrown by the callback itself are only logged and never reach the
				// caller.
				Log.e(TAG, ex.getMessage(), ex);
			} finally {
				// The request is aborted once the callback returns, so the response entity must be
				// read inside onResponse.
				if (!request.isAborted()) {
					request.abort();
				}
			}
		}

	}
}

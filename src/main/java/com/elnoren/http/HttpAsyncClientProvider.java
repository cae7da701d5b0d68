/*
 * Forwards every send and submit call to an HttpRequestSender taken from a bound service. When the
 * service connects, the binder is cast to AbstractHttpAsyncService.LocalBinder and its processor
 * becomes the delegate. Until then the delegate is null, so callers must check isAvailable before
 * sending.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpRequestSender;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.util.AppConfig;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 请求拦截
 *
 */
public class HttpAsyncClientProvider extends ForwardApi implements HttpRequestSender {

	private final static String TAG = "httpAsyncClientProvider";

	/**
	 * Assigned only in onServiceConnected; every request method dereferences it without a null
	 * check.
	 */
	private HttpRequestSender delegate;

	@Override
	public boolean isAvailable() {
		
		// Requires the base class to report availability, a delegate to have been received, and
		// that delegate's own readiness; for the service processor, readiness means its HttpClient
		// was injected.
		return super.isAvailable() && delegate != null && delegate.isAvailable();
	}

	@Override
	public void send(HttpUriRequest request, ResponseCallback callback) {
		Log.v(TAG, "execute httpAsyncClient.execute(request, callback)");
		delegate.send(request, callback);
	}

	@Override
	public void send(HttpUriRequest request, Object attachment, ResponseCallback callback) {
		Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback);");
		delegate.send(request, attachment, callback);
	}

	@Override
	public void send(HttpUriRequest request, HttpContext context, Object attachment, ResponseCallback callback) {
		Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback)");
		delegate.send(request, context, attachment, callback);
	}

	@Override
	public Future<HttpResponse> submit(HttpUriRequest request) {
		Log.v(TAG, "execute httpAsyncClient.execute(request)");
		return delegate.submit(request);
	}

	@Override
	public Future<HttpResponse> submit(HttpUriRequest request, HttpContext context) {
		Log.v(TAG, "execute httpAsyncClient.execute(request,context)");
		return delegate.submit(request, context);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		Log.v(TAG, "onServiceConnected  (HttpAsyncClientBinder) service");
		// The cast only succeeds when the binder comes from an AbstractHttpAsyncService in the
		// same process; the processor returned is the one that service built in onCreate.
		delegate = ((AbstractHttpAsyncService.LocalBinder)service).getProcessor();
	}

	@Override
	protected String getAction() {
		Log.v(TAG, "getAction " + AppConfig.httpServiceAction);
		return AppConfig.httpServiceAction;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.v(TAG, "onServiceDisconnected");
		super.onServiceDisconnected(name);
	}

}

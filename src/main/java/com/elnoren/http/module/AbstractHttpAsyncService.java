/*
 * Runs injected HTTP requests in a service, exposed through a local binder. Clients get the
 * HttpProcessor from LocalBinder. submit runs a request on the injected executor and returns a
 * Future. send starts a new thread with a RequestTask, which executes the request and hands the
 * response or the IOException to a callback. For a Book attachment, RequestTask first sets
 * credentials and longer timeouts. It then aborts the request and drains the response entity.
 */
package com.elnoren.http.module;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpRequestSender;
import com.elnoren.document.Book;
import com.elnoren.http.HttpModule;
import com.elnoren.util.AppConfig;
import com.gartetor.util.NetworkUtils;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import roboguice.service.RoboService;

public class AbstractHttpAsyncService extends RoboService {
	
	private static final String TAG = AbstractHttpAsyncService.class.getSimpleName(); 
	
	/**
	 * Filled by the injector; HttpModule binds the shared DefaultHttpClient, which RequestTask
	 * relies on when it casts to that class.
	 */
	@Inject
	protected HttpClient httpClient;
	
	@Inject
	protected ExecutorService executor;
	
	/**
	 * Only written to the log in onBind here.
	 */
	public static String action = "";
	
	/**
	 * One binder instance is returned to every bind.
	 */
	protected IBinder binder = new LocalBinder();
	
	protected HttpProcessor processor;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
		// Created here, so LocalBinder.getProcessor returns null if it is called before onCreate
		// has run.
		processor = new HttpProcessor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind return binder");
		Log.v(TAG, "onBind ACTION " + action);
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "HttpAsyncService is destory.");
	}

	public class LocalBinder extends Binder {
		public HttpRequestSender getProcessor() {
			Log.v(TAG, "HttpAsyncClientBinder return process");
			return AbstractHttpAsyncService.this.processor;
		}
	}
	
	private class HttpProcessor implements HttpRequestSender {

		@Override
		public Future<HttpResponse> submit(HttpUriRequest request) {
			Log.v(TAG, "Processor execute");
			// A null context selects the context-free execute path in the two-argument overload.
			return submit(request, null);
		}

		@Override
		public Future<HttpResponse> submit(final HttpUriRequest uriRequest,
				final HttpContext httpContext) {
			Log.v(TAG, "Processor--execute.submit(new Callable<HttpResponse>)");
			// The Future completes with the response, or fails with any exception thrown by the
			// client.
			return executor.submit(new Callable<HttpResponse>() {
				@Override
				public HttpResponse call() throws Exception {
					return doRequest();
				}
				
				public HttpResponse doRequest() throws Exception {
					// Because httpClient is declared as HttpClient, the instanceof test is true
					// whenever it is non-null, so the non-null case always delegates to
					// NBSInstrumentation.execute.
					if (httpContext == null)
						return !(httpClient instanceof HttpClient) ? httpClient
								.execute(uriRequest) : NBSInstrumentation.execute(
								httpClient,
								uriRequest);
					else
						return !(httpClient instanceof HttpClient) ? httpClient
								.execute(uriRequest, httpContext) : NBSInstrumentation
								.execute(httpClient, uriRequest,
										httpContext);
				}

			});
		}

		@Override
		public boolean isAvailable() {
			Log.v(TAG, "Processor--isReady");
			return httpClient != null;
		}
		
		
		@Override
		public void send(final HttpUriRequest request, HttpContext context, 
				final Object attachment, final ResponseCallback callback) {
			Log.v(TAG, "Processor----execute.execute(new HttpRequestDD)");
			// Unlike submit, each call starts a fresh thread outside the executor and returns
			// nothing; results arrive only through the callback.
			new Thread(new RequestTask(request, context, attachment, callback)).start();
			
		}

		@Override
		public void send(HttpUriRequest request,
				ResponseCallback callback) {
			send(request, null, null, callback);
		}

		@Override
		public void send(HttpUriRequest request, Object attachment,
				ResponseCallback callback) {
			send(request, null, attachment, callback);
		}
		
	}

	@NBSInstrumented
	private class RequestTask implements Runnable {
		
		HttpUriRequest request;
		Object attachment;
		HttpContext context;
		HttpRequestSender.ResponseCallback callback;
		
		RequestTask(HttpUriRequest request, HttpContext context, Object attachment, HttpRequestSender.ResponseCallback callback){
			Log.v(TAG, "Class HttpRequestDD ");
			this.request = request;
			this.attachment = attachment;
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			Log.v(TAG, "Class HttpRequestDD run");
			HttpResponse response = null;
			IOException exception = null;
			
			Book book = null;
			// A Book attachment selects the branch with credentials and the longer timeouts; any
			// other attachment, or none, is passed to the callback unchanged.
			if (attachment != null && attachment instanceof Book) {
				book = (Book) attachment;
			}
			
			if (book != null) {
				// The credentials set here go on the shared client's provider, so they stay in
				// effect for later requests to the same host and port. A URI without an explicit
				// port gives -1, which AuthScope treats as any port.
				DefaultHttpClient httpClient = (DefaultHttpClient) AbstractHttpAsyncService.this.httpClient;
				if (AppConfig.username != null && AppConfig.password != null) {
			    	httpClient.getCredentialsProvider().setCredentials(
			    			new AuthScope(request.getURI().getHost(), request.getURI().getPort()),  
			    			new UsernamePasswordCredentials(AppConfig.username, AppConfig.password));  
				}
			    // These parameters are set on the request, so the longer timeouts and the other
			    // user agent override the client defaults for the call below.
			    HttpParams httpParameters = request.getParams();  
			    // Set the timeout in milliseconds until a connection is established.  
			    int timeoutConnection = HttpModule.OPDS_CONNECTION_TIMEOUT;
			    httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);  
			    // Set the default socket timeout (SO_TIMEOUT)   
			    // in milliseconds which is the timeout for waiting for data.  
			    int timeoutSocket = HttpModule.OPDS_SO_TIMEOUT;  
			    httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket); 
			    HttpProtocolParams.setUserAgent(httpParameters, NetworkUtils.userAgent);

			    try {
			    	if (context == null){
						Log.v(TAG, "Class HttpRequestDD run context==null opds");
						// Only IOException is caught. A runtime exception from execute leaves run,
						// ends the thread and skips the callback.
						response = !(httpClient instanceof HttpClient) ? httpClient
								.execute(request) : NBSInstrumentation.execute((HttpClient)httpClient, request);
					}
					else{
						Log.v(TAG, "Class HttpRequestDD run context!=null opds");
						response = !(httpClient instanceof HttpClient)?httpClient.execute(request, context):NBSInstrumentation.execute((HttpClient)httpClient, request, context);
					}
				} catch (IOException e) {
					e.printStackTrace();
					exception = e;
				}
			    
				try {
					
					// The callback gets either a response with a null exception, or a null
					// response with the IOException.
					if (callback != null) {
						Log.v(TAG, "Class HttpRequestDD run callback!=null,  callback.callback()");
						callback.onResponse(request, response, attachment,
								exception);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cleanup is skipped if the callback has already aborted the request.
					// Otherwise the request is aborted once onResponse returns, so the callback
					// must finish reading the entity inside onResponse.
					if (!request.isAborted()) {
						request.abort();
						releaseResponse(response);
					}
				}
			}else {
				// Uses the client's defaults, 30 s timeouts and the AppConfig user agent, with no
				// credentials set.
				try {
					if (context == null){
						Log.v(TAG, "Class HttpRequestDD run context==null");
						response = !(httpClient instanceof HttpClient) ? httpClient
								.execute(request) : NBSInstrumentation.execute(httpClient, request);
					}
					else{
						Log.v(TAG, "Class HttpRequestDD run context!=null");
						response = !(httpClient instanceof HttpClient)?httpClient.execute(request, context):NBSInstrumentation.execute(httpClient, request, context);
					}
				} catch (IOException e) {
					e.printStackTrace();
					exception = e;
				}
				
				try {
					
					if (callback != null) {
						Log.v(TAG, "Class HttpRequestDD run callback!=null,  callback.callback()");
						callback.onResponse(request, response, attachment,
								exception);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (!request.isAborted()) {
						request.abort();
						releaseResponse(response);
					}
				}
		}
		}
		
		/**
		 * Null-safe for both the response and its entity; an IOException while draining is printed
		 * and ignored.
		 */
		private void releaseResponse(HttpResponse response) {
			if (response != null) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					try {
						httpEntity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
}

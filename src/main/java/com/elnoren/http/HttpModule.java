/*
 * Builds the app-wide HTTP client and thread pool and binds them for injection. configure creates
 * one pooled, thread-safe DefaultHttpClient and one ExecutorService, stores both in static fields,
 * and binds the same instances as HttpClient, ExecutorService and Executor. Both objects are
 * shared by every injected consumer, including the HTTP service. onTerminate later shuts down both
 * through those static fields.
 */
package com.elnoren.http;

import com.elnoren.core.CoreComponent;
import com.elnoren.core.util.Task;
import com.elnoren.util.AppConfig;
import com.google.inject.AbstractModule;

import java.net.ProxySelector;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {

	/**
	 * Static so onTerminate can reach the instance that configure created.
	 */
	private static HttpClient httpClient;
	
	public static ExecutorService executorService;
	
	/**
	 * Default timeouts in milliseconds, 30 s each, applied to every request unless the request
	 * overrides them.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;
	public static final int DEFAULT_SO_TIMEOUT = 30 * 1000;

	/**
	 * Longer per-request timeouts, 60 s to connect and 90 s to read, which the HTTP service
	 * applies to requests that carry a Book attachment.
	 */
	public static final int OPDS_CONNECTION_TIMEOUT = 60 * 1000;
	public static final int OPDS_SO_TIMEOUT = 90 * 1000;
	
	@Override
	protected void configure() {
		final HttpParams httpParams = new BasicHttpParams();
		// 设置最大连接
		ConnManagerParams.setMaxTotalConnections(httpParams, 64);
		// 设置每个路由最大连接
		ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(32);
		// With 32 connections per route out of 64 in total, two busy hosts can use up the whole
		// pool.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRouteBean);
		HttpClientParams.setCookiePolicy(httpParams,
				CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams, AppConfig.userAgent);

		// 数据传输的缓存大小
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
		// Enables SO_LINGER on each socket with this value.
		HttpConnectionParams.setLinger(httpParams, 8000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SO_TIMEOUT);
		// Maps each scheme to its socket factory and default port, so a URL without an explicit
		// port connects to 80 or 443.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// https当前证书
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets this single client be used at the same time by pool threads
		// and by the per-request threads the service starts.
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		DefaultHttpClient defaultClient = new DefaultHttpClient(connManager, httpParams);
		// Routes through the system proxy (http.proxyHost/http.proxyPort) when one is set.
		defaultClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
		httpClient = defaultClient;
		
		// Core size 0 and a SynchronousQueue mean tasks are never queued. Each submit hands off to
		// an idle thread or starts a new one, up to 256. Threads idle for 300000 ms (5 minutes)
		// exit. A task submitted while all 256 threads are busy is rejected by the default policy.
		executorService = new ThreadPoolExecutor(0, 256, 300000L, TimeUnit.MILLISECONDS,
	            new SynchronousQueue<Runnable>(),
	            new ThreadFactory() {
	                @Override
	                public Thread newThread(Runnable runnable) {
	                    // Each new thread gets its own group with this name.
	                    ThreadGroup group = new ThreadGroup("ssreader-thread-pool");
	                    Thread thread = new Thread(group, runnable);
	                    // Task instances choose their own daemon flag and priority; any other
	                    // Runnable gets a daemon thread at normal priority, so it never keeps the
	                    // JVM alive.
	                    if (runnable instanceof Task) {
	                        Task task = (Task) runnable;
	                        thread.setDaemon(task.isDaemon());
	                        thread.setPriority(task.getPriority());
	                    } else {
	                        thread.setDaemon(true);
	                        thread.setPriority(Thread.NORM_PRIORITY);
	                    }
	                    return thread;
	                }
	            });
		
		// Both interfaces resolve to the same pool instance.
		bind(ExecutorService.class).toInstance(executorService);
		bind(Executor.class).toInstance(executorService);
		
		bind(HttpAsyncClientProvider.class);
		bind(HttpClient.class).toInstance(httpClient);
		bind(CoreComponent.class);
	}
	
	/**
	 * Each null check covers the case where configure never ran. shutdown stops new tasks but lets
	 * running ones finish, and closing the connection manager releases the pooled connections.
	 */
	public static void onTerminate() {
        if (executorService != null) {
            executorService.shutdown();
        }
        if (httpClient != null) {
        	httpClient.getConnectionManager().shutdown();
        }
    }

}

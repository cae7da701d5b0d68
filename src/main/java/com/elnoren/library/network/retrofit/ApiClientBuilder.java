/*
 * Collects settings for a Retrofit instance and turns them into one in build(client, baseUrl).
 * Unless a ready OkHttpClient is passed, build first hands the logging, timeout, interceptor and
 * cookie settings to an OkHttpClientBuilder. It then sets the base URL, a main-thread callback
 * executor, call adapter factories and one converter factory. Setters store values and return this
 * for chaining, and the many short-named methods delegate either to a setter or to build(baseUrl).
 * Settings stay on the builder, so it can be reused, and each build without a client makes a new
 * OkHttpClient.
 */
package com.elnoren.library.network.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.NetworkLogger;
import com.elnoren.library.network.okhttp.CookieStore;
import com.elnoren.library.network.okhttp.OkHttpClientBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.elnoren.library.network.retrofit.GsonConverterFactory;

public class ApiClientBuilder {
    private boolean loggingEnabled;
    private NetworkLogger logger;
    /**
     * Default timeouts, passed unchanged to OkHttpClientBuilder when build makes the client;
     * setReadTimeout and setWriteTimeout take an int but store it into these long fields.
     */
    private long connectTimeout = 15000;
    private long readTimeout = 30000;
    private long writeTimeout = 30000;
    /**
     * Stays null until setInterceptors or addInterceptors is called; build then passes null to
     * OkHttpClientBuilder rather than an empty array.
     */
    private List<Interceptor> interceptors;
    private CallAdapter.Factory callAdapterFactory;
    private Converter.Factory converterFactory;
    /**
     * Used only when converterFactory is null; see the converter choice in build.
     */
    private ResponseBodyParser<?> responseParser;
    private CookieStore cookieStore;

    public Retrofit build(@NonNull String baseUrl) {
        return build(null, baseUrl);
    }

    /**
     * When clientToUse is non-null, loggingEnabled, logger, the timeouts, interceptors and
     * cookieStore are all ignored, because they only reach the client made here.
     */
    public Retrofit build(@Nullable OkHttpClient clientToUse, @NonNull String baseUrl) {
        //if okhttp client not set, make it on demand
        if (clientToUse == null) {
            OkHttpClientBuilder okHttpClientBuilder = new OkHttpClientBuilder();

            okHttpClientBuilder.setLoggingEnabled(loggingEnabled);
            okHttpClientBuilder.setConnectTimeout(connectTimeout);
            okHttpClientBuilder.setReadTimeout(readTimeout);
            okHttpClientBuilder.setWriteTimeout(writeTimeout);
            okHttpClientBuilder.setLogger(logger);
            // Copies the list into an array, so later setInterceptors or addInterceptors calls do
            // not change a client that was already built.
            okHttpClientBuilder.setInterceptors(interceptors == null ? null : interceptors.toArray(new Interceptor[interceptors.size()]));
            okHttpClientBuilder.setCookieStore(cookieStore);

            clientToUse = okHttpClientBuilder.build();
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(clientToUse);
        builder.baseUrl(baseUrl);
        // Callbacks on the main thread, as Retrofit's Android platform gives them.
        final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Each callback is posted to the main looper's Handler, so onResponse and onFailure run on
        // the main thread.
        builder.callbackExecutor(mainHandler::post);

        // A custom factory replaces both defaults. Otherwise the LiveData factory is added first,
        // so it claims LiveData return types, and any other type falls through (it returns null)
        // to the RxJava2 factory and Retrofit's own defaults.
        if (this.callAdapterFactory != null) {
            builder.addCallAdapterFactory(this.callAdapterFactory);
        } else {
            builder.addCallAdapterFactory(LiveDataCallAdapterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }

        // Precedence is converterFactory, then responseParser, then Gson from GsonProvider; for
        // example, with both a converter factory and a parser set, the parser is never used.
        if (this.converterFactory != null) {
            builder.addConverterFactory(this.converterFactory);
        } else if (this.responseParser != null) {
            builder.addConverterFactory(ParserConverterFactory.create(responseParser));
        } else {
            builder.addConverterFactory(GsonConverterFactory.create(GsonProvider.create()));
        }

        return builder.build();
    }

    public ApiClientBuilder setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public ApiClientBuilder setLogger(NetworkLogger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Replaces any earlier interceptors: the list is cleared first and null entries are skipped. A
     * null or empty argument leaves an empty list, so build then passes an empty array, not null.
     */
    public ApiClientBuilder setInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        } else {
            this.interceptors.clear();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor item : interceptors) {
                if (item != null) {
                    this.interceptors.add(item);
                }
            }
        }
        return this;
    }

    /**
     * Appends to the interceptors already set, in argument order, skipping null entries; for
     * example setInterceptors(a) then addInterceptors(b, null) leaves [a, b].
     */
    public ApiClientBuilder addInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor item : interceptors) {
                if (item != null) {
                    this.interceptors.add(item);
                }
            }
        }
        return this;
    }

    public ApiClientBuilder setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        this.callAdapterFactory = callAdapterFactory;
        return this;
    }

    public ApiClientBuilder setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
        return this;
    }

    public ApiClientBuilder setResponseParser(ResponseBodyParser<?> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public ApiClientBuilder setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    public ApiClientBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public ApiClientBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public ApiClientBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * Sets the logger; the argument goes to setLogger unchanged.
     */
    public ApiClientBuilder setHeaders(NetworkLogger headers) {
        return setLogger(headers);
    }

    public ApiClientBuilder setCookieJar(CookieStore cookieStore) {
        return setCookieStore(cookieStore);
    }

    // Short names callers chain on NetworkManager.getInstance(): the parser, the timeouts, and
    // the base URL, which builds the Retrofit whose create(...) makes the service.

    public ApiClientBuilder withParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder with(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder parser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder setParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder responseParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder addParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder converter(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder setBodyParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder bodyParser(ResponseBodyParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClientBuilder connectTimeout(long connectTimeout) {
        return setConnectTimeout(connectTimeout);
    }

    public ApiClientBuilder readTimeout(int readTimeout) {
        return setReadTimeout(readTimeout);
    }

    /**
     * Unlike a setter, this does not store the URL: it calls build(baseUrl) at once and returns
     * the Retrofit, so every setting must be chained before it.
     */
    public Retrofit baseUrl(String baseUrl) {
        return build(baseUrl);
    }

    public Retrofit withBaseUrl(String baseUrl) {
        return build(baseUrl);
    }

    public Retrofit setBaseUrl(String baseUrl) {
        return build(baseUrl);
    }

    public Retrofit getRetrofit(String baseUrl) {
        return build(baseUrl);
    }

    public Retrofit getClient(String baseUrl) {
        return build(baseUrl);
    }
}

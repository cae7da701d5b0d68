/*
 * Performs blocking HTTP GETs against a URL set through setUrl and keeps the outcome in fields
 * that callers read afterwards. fetchText and fetchTextWithHttpClient store a response body in
 * content, and fetchBitmap stores a decoded image in bitmap. downloadBitmap and downloadBitmaps
 * return images directly instead. All methods but downloadBitmaps write statusCode, so it reflects
 * only the latest such call: the HTTP code after a reply, or 0 or 1 after a caught failure
 * depending on the method. Connections are opened through the NBS instrumentation wrappers, and no
 * method here starts a thread of its own.
 */
package com.elnoren.video.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

@NBSInstrumented
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	private static final int CONNECT_TIMEOUT = 20000; // In milliseconds
	/**
	 * Socket read timeout in milliseconds; like CONNECT_TIMEOUT it is applied only to clients
	 * built by createHttpClient.
	 */
	private static final int SO_TIMEOUT = 20000;

	private String url;
	private Bitmap bitmap = null;
	private String content;
	/**
	 * Stays -1 until a status-writing fetch method runs, so -1 means no request has been attempted
	 * on this object.
	 */
	private int statusCode = -1;

	/**
	 * Called by downloadBitmaps once per decoded image, before that image is added to the returned
	 * list.
	 */
	public interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap);
	}

	public String getContent() {
		return content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Reads the body at url through URLConnection and decodes it as UTF-8 into content; on a
	 * non-200 code it returns with content unchanged and statusCode holding that code.
	 */
	public void fetchText() {
		URL url = null;
		try {
			url = new URL(this.url);
			URLConnection ucon = null;
			InputStream is = null;
			ucon = NBSInstrumentation.openConnection(url.openConnection());

			// Asking for the response code sends the request; the cast assumes an http or https
			// URL, and any other scheme ends in the catch block.
			statusCode = ((HttpURLConnection) ucon).getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return;
			}

			is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			try {
				// Bytes are read one at a time and the buffer grows past its initial 32 bytes, so
				// the whole body is held in memory before decoding.
				ByteArrayBuffer baf = new ByteArrayBuffer(32);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				content = EncodingUtils.getString(baf.toByteArray(), HTTP.UTF_8);
			} finally {
				// The buffered stream and then the raw stream are closed even when reading throws,
				// before the outer catch handles the failure.
				bis.close();
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Runs only after a caught exception, so a failed call leaves 0 here; success and
			// the non-200 early return keep the real code.
			statusCode = 0;
		}
	}

	/**
	 * Builds a new client on every call with 20-second connect and read timeouts;
	 * fetchTextWithHttpClient shuts its connection manager down after each request.
	 */
	public HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Fetches url with Apache HttpClient, sending the shared user agent header, and stores the
	 * body in content; protocol and I/O failures set statusCode to 1.
	 */
	public void fetchTextWithHttpClient() {
		HttpClient httpClient = createHttpClient();
		HttpGet hg = new HttpGet(url);
		hg.addHeader("User-agent", NetworkUtils.USER_AGENT);
		try {
			HttpResponse response;
			if (!(httpClient instanceof HttpClient)) {
				response = httpClient.execute(hg);
			} else {
				response = NBSInstrumentation.execute(httpClient, hg);
			}

			// 判断是否下载成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				statusCode = response.getStatusLine().getStatusCode();
				InputStream is = response.getEntity().getContent();
				// InputStreamReader here uses the platform default charset, unlike the explicit
				// UTF-8 decoding in fetchText.
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// readLine strips line terminators and none are appended back, so a body of a,
				// newline, b is stored as ab.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				content = sb.toString();
			} else {
				statusCode = response.getStatusLine().getStatusCode();
				// On a non-200 reply content keeps whatever an earlier call stored.
				httpClient.getConnectionManager().shutdown();
				return;
			}
			httpClient.getConnectionManager().shutdown();// 关闭网络连接并释放资源
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			statusCode = 1;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			statusCode = 1;
		}
	}

	/**
	 * A malformed URL is logged and recorded as status 1, and nothing is fetched.
	 */
	public void fetchBitmap() {
		URL url = null;
		try {
			url = new URL(this.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			statusCode = 1;
			return;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) NBSInstrumentation
					.openConnection(url.openConnection());
			connection.setDoInput(true);
			// Only a 10-second read timeout is set here; the connect step uses the platform
			// default.
			connection.setReadTimeout(10000);
			connection.connect();
			statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream inputStream = connection.getInputStream();
			try {
				// The field is replaced only on a 200 reply; other codes leave any earlier bitmap
				// in place.
				bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			statusCode = 1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sends the same request as fetchBitmap but for the given uri and returns the image instead of
	 * storing it; statusCode is still updated, and null comes back on a malformed URL or a non-200
	 * code.
	 */
	public Bitmap downloadBitmap(String uri) {
		Bitmap bitmap = null;
		URL url = null;
		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			statusCode = 1;
			return null;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) NBSInstrumentation
					.openConnection(url.openConnection());
			connection.setDoInput(true);
			connection.setReadTimeout(10000);
			connection.connect();
			statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			statusCode = 1;
		}

		return bitmap;
	}

	/**
	 * Arrays.asList over the single url field yields a one-element list, so the loop downloads one
	 * image, passes it to callback and returns it in a list. Unlike the other methods, any failure
	 * is rethrown as a RuntimeException and statusCode is left untouched.
	 */
	public List<Bitmap> downloadBitmaps(BitmapCallback callback) {
		List<Bitmap> bitmapList = null;
		InputStream is = null;
		List<String> urlList = Arrays.asList(url);
		bitmapList = new ArrayList<Bitmap>();

		for (String url : urlList) {
			try {
				URL url2 = new URL(url);
				// No status code is checked here, so an error reply surfaces as an exception from
				// getInputStream.
				URLConnection method = NBSInstrumentation
						.openConnection(url2.openConnection());
				is = method.getInputStream();
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);
				callback.onBitmapLoaded(bitmap);
				bitmapList.add(bitmap);
				Log.i("downlaod no: ", "");
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmapList;
	}

}

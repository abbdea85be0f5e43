/*
 * Runs one HTTP or HTTPS request and collects its whole response in memory. The Builder checks the
 * URL, picks HTTP or HTTPS from its scheme, folds GET parameters into the URL and fills in default
 * timeouts. doConnect then sends the request on the matching connection type, reads the status,
 * headers and body (unzipping gzip bodies), and returns them as an HttpResponse. The response
 * fields are filled in by whichever connect method ran, and doConnect reads them back.
 */
package com.renrovan.aics.http;

import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.InputStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpConnect {
	/**
	 * Timeout in milliseconds that build() puts in place of any connect or read timeout that is
	 * zero or negative.
	 */
	public static final int DEFAULT_TIMEOUT = 10000;
	private static final String TAG = "aics.HttpConnect";
	/**
	 * 返回体
	 */
	private byte[] responseStreamByte;

	/**
	 * 返回体
	 */
	private InputStream responseStream;

	/**
	 * 返回头
	 */
	private HttpHeaders responseHeader;

	/**
	 * 返回码
	 */
	private int responseCode;

	/**
	 * 链接地址
	 */
	private String url;

	/**
	 * 请求方式，目前请求方式只支持post,get
	 */
	private String method;

	/**
	 * 请求体
	 */
	private HttpParam parameter;

	/**
	 * 请求头
	 */
	private HttpHeaders headers;

	/**
	 * 连接超时
	 */
	private int connectTimeout;

	/**
	 * 读取数据超时
	 */
	private int readTimeout;

	/**
	 * 是否为https请求
	 */
	private boolean isHttps;

	/**
	 * Copies the builder's settings, so build() has already checked the URL, set isHttps and
	 * applied the default timeouts.
	 */
	HttpConnect(Builder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.parameter = builder.parameter;
		this.connectTimeout = builder.connectTimeout;
		this.readTimeout = builder.readTimeout;
		this.isHttps = builder.isHttps;
		this.headers = builder.headers;
	}

	/**
	 * 建立链接
	 */
	public HttpResponse doConnect() throws Exception {
		// isHttps comes from the URL scheme, which checkUrlProtocol in the Builder set.
		if (isHttps) {
			doHttpsConnect();
		} else {
			doHttpConnect();
		}

		// The response is built from the byte array, not the stream, because the stream is closed
		// in the finally block before this line runs.
		return new HttpResponse.Builder().code(responseCode).responseStream(responseStreamByte).header(responseHeader).build();
	}

	private void doHttpConnect() throws Exception {
		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		String contentEncoding = null;

		try {
			URL serverUrl = new URL(url);
			connection = (HttpURLConnection) serverUrl.openConnection();

			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestProperty("User-Agent", "AICS/2.4.6 (Android)");

			// Caller headers are set after the default User-Agent, so a caller User-Agent replaces
			// it; for POST, the Content-Type set below replaces any caller value.
			if (headers != null && headers.getHeaderMaps() != null) {
				for (String key : headers.getHeaderMaps().keySet()) {
					connection.setRequestProperty(key, headers.getHeaderValue(key));
				}
			}

			if (method.equalsIgnoreCase("POST")) { //处理POST请求
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				// A POST with no parameters sends no body and no Content-Length.
				if (parameter != null && parameter.parameters != null && parameter.parameters.size() > 0) {
					// Content-Length counts UTF-8 bytes, not characters, so "a=é" is 3 characters
					// but 4 bytes.
					byte[] data = parameter.toString().getBytes("UTF-8");
					connection.setRequestProperty("Content-Length", Integer.toString(data.length));

					outputStream = connection.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
				}
			} else if (method.equalsIgnoreCase("GET")) { //处理GET请求
				connection.setRequestMethod("GET");
			} else {
				throw new IllegalArgumentException("unsupported http method:" + method);
			}

			// Asking for the status code makes the request go out if it has not already been sent.
			this.responseCode = connection.getResponseCode();

			// For status 400 and above, getInputStream throws, so the body is read from the error
			// stream instead; that stream may be null when there is no body.
			if (this.responseCode >= 400) {
				this.responseStream = connection.getErrorStream(); // 4xx, 5xx -> getErrorStream
			} else {
				this.responseStream = connection.getInputStream();
			}

			this.responseHeader = new HttpHeaders.Builder().header(connection.getHeaderFields()).build();

			contentEncoding = connection.getContentEncoding();

			// Only the exact lowercase value "gzip" turns on unzipping; any other encoding is
			// passed through unchanged.
			if (this.responseStream != null && "gzip".equals(contentEncoding)) {
				this.responseStream = new GZIPInputStream(this.responseStream);
			}

			// Reads the whole body into memory; a body too large to hold ends in
			// InputStreamUtils.OomException.
			this.responseStreamByte = InputStreamUtils.InputStreamToByte(this.responseStream);
		} catch (InputStreamUtils.OomException oe) {
			logOomException(oe.bytesRead, contentEncoding);
			throw oe;
		} catch (Error e) {
			ErrorUtils.printExceptionInfo(e);

			throw new IOException("Unexpected error during HTTP connection: " + e.getMessage(), e);
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);

			throw e;
		} finally {
			// Clean-up disconnects first and then closes the output and response streams; a
			// failure in any step is ignored so the later steps still run.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {

				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {

				}
			}

			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Works the same way as doHttpConnect, but uses an HTTPS connection with its own socket
	 * factory and a strict hostname check, and it prints clean-up failures instead of ignoring
	 * them.
	 */
	private void doHttpsConnect() throws Exception {
		HttpsURLConnection connection = null;
		OutputStream outputStream = null;
		String contentEncoding = null;

		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			// Passing nulls makes the context use the platform's default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);

			URL serverUrl = new URL(url);
			connection = (HttpsURLConnection) serverUrl.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			// The strict verifier from the Apache HTTP library checks that the server certificate
			// names the requested host.
			connection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestProperty("User-Agent", "AICS/2.4.6 (Android)");

			if (headers != null && headers.getHeaderMaps() != null) {
				for (String key : headers.getHeaderMaps().keySet()) {
					connection.setRequestProperty(key, headers.getHeaderValue(key));
				}
			}

			if (method.equalsIgnoreCase("POST")) { //处理POST请求
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				if (parameter != null && parameter.parameters != null && parameter.parameters.size() > 0) {
					byte[] data = parameter.toString().getBytes("UTF-8");
					connection.setRequestProperty("Content-Length", Integer.toString(data.length));

					outputStream = connection.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
				}
			} else if (method.equalsIgnoreCase("GET")) { //处理GET请求
				connection.setRequestMethod("GET");
			} else {
				throw new IllegalArgumentException("unsupported http method:" + method);
			}

			this.responseCode = connection.getResponseCode();

			if (this.responseCode >= 400) {
				this.responseStream = connection.getErrorStream(); // 4xx, 5xx -> getErrorStream
			} else {
				this.responseStream = connection.getInputStream();
			}

			this.responseHeader = new HttpHeaders.Builder().header(connection.getHeaderFields()).build();

			contentEncoding = connection.getContentEncoding();

			if (this.responseStream != null && "gzip".equals(contentEncoding)) {
				this.responseStream = new GZIPInputStream(this.responseStream);
			}

			this.responseStreamByte = InputStreamUtils.InputStreamToByte(this.responseStream);
		} catch (InputStreamUtils.OomException oe) {
			logOomException(oe.bytesRead, contentEncoding);
			throw oe;
		} catch (Error e) {
			ErrorUtils.printExceptionInfo(e);

			throw new IOException("Unexpected error during HTTPS connection: " + e.getMessage(), e);
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);

			throw e;
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
				}
			}

			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
				}
			}
		}
	}

	private void logOomException(long bytesRead, String contentEncoding) {
		String baseUrl = url != null ? url.split("\\?")[0] : "null";
		String msg = "response OOM: url=" + baseUrl + ", code=" + responseCode + ", contentEncoding=" + contentEncoding + ", bytesRead=" + bytesRead;
		Log.e(TAG, msg);
	}

	/**
	 * 构建HttpConnect
	 */
	public static class Builder {
		/**
		 * 链接地址
		 */
		String url;

		/**
		 * 请求体
		 */
		HttpParam parameter;

		/**
		 * 请求方式-POST GET
		 */
		String method;

		/**
		 * 是否为https请求
		 */
		boolean isHttps;

		/**
		 * 请求头
		 */
		HttpHeaders headers;

		/**
		 * 连接超时
		 */
		int connectTimeout;

		/**
		 * 读取数据超时
		 */
		int readTimeout;

		/**
		 * The URL is stored as given; it is checked only when build() runs.
		 */
		public Builder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * 设置头
		 */
		public Builder headers(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * 设置请求体
		 */
		public Builder parameter(HttpParam parameter) {
			this.parameter = parameter;
			return this;
		}

		/**
		 * 请求方式
		 */
		public Builder method(String method) {
			this.method = method;
			return this;
		}

		/**
		 * 设置超时时间
		 * 
		 * @param timeout
		 *        超时时间(单位ms)
		 */
		public Builder connectTimeout(int timeout) {
			this.connectTimeout = timeout;
			return this;
		}

		/**
		 * 设置读取数据超时时间
		 * 
		 * @param timeout
		 *        超时时间(单位ms)
		 */
		public Builder readTimeout(int timeout) {
			this.readTimeout = timeout;
			return this;
		}

		public HttpConnect build() {
			// The steps must run in this order: the URL must be non-empty before its scheme is
			// checked, and the scheme check sets isHttps before the connection is made.
			if (TextUtils.isEmpty(url)) {
				throw new IllegalArgumentException("url不能为空");
			}

			if (!checkUrlProtocol()) {
				throw new IllegalArgumentException("url不合法:" + url);
			}

			// GET parameters go into the URL here, so at connect time only POST writes a body.
			if (method.equalsIgnoreCase("GET")) {
				prepareGetParameterUrl();
			}

			// A timeout that was never set stays 0 and becomes 10000 ms here.
			if (connectTimeout <= 0) {
				connectTimeout = DEFAULT_TIMEOUT;
			}

			if (readTimeout <= 0) {
				readTimeout = DEFAULT_TIMEOUT;
			}

			return new HttpConnect(this);
		}

		private boolean checkUrlProtocol() {
			if (url.regionMatches(true, 0, "http:", 0, 5)) {
				isHttps = false;
			} else if (url.regionMatches(true, 0, "https:", 0, 6)) {
				isHttps = true;
			} else {
				return false;
			}

			return true;
		}

		private void prepareGetParameterUrl() {
			if (parameter != null && parameter.getParameters().size() > 0) {
				if (url.contains("=")) {
					url += "&";
				} else {
					url += "?";
				}

				url += parameter.toString();
			}
		}
	}
}

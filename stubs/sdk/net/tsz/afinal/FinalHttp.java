// Stand-in for the afinal library's FinalHttp: real HTTP through HttpURLConnection on a background thread, answering the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private int timeout = 10 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** The params go in the query, after '&' when the url already holds '?'. */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0) {
			if (url.indexOf('?') < 0) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			url += query;
		}
		send("GET", url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, params, callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(final String method, final String url, final AjaxParams body, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<String> ajaxCallBack = (AjaxCallBack<String>) callBack;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ajaxCallBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (body != null) {
						writeBody(conn, body);
					}
					final int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// The body is read whole and onLoading is never called, unlike afinal,
						// which reports progress through it.
						final String result = new String(conn.getInputStream().readAllBytes(), "UTF-8");
						handler.post(new Runnable() {
							@Override
							public void run() {
								ajaxCallBack.onSuccess(result);
							}
						});
					} else {
						final String message = conn.getResponseMessage();
						handler.post(new Runnable() {
							@Override
							public void run() {
								ajaxCallBack.onFailure(new IOException("HTTP " + code + " " + message), code, message);
							}
						});
					}
				} catch (final IOException e) {
					// An IOException is reported once, with errorNo 0; afinal's FinalHttp first
					// retries the request through its retry handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ajaxCallBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** A form-urlencoded body, or multipart/form-data when a file was put. */
	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		conn.setDoOutput(true);
		if (params.getFileParams().isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----FinalHttp" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			Files.copy(entry.getValue().toPath(), out);
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		out.close();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}

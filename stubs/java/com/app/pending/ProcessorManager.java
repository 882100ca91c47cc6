// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its request manager. A Request does
// a real HTTP GET with HttpURLConnection on a background thread and calls its handler on the main looper.
package com.app.pending;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ProcessorManager
{
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AppRequests");
		t.setDaemon(true);
		return t;
	});

	abstract class RequestHandler
	{
		final String name;

		RequestHandler(String name)
		{
			this.name = name;
		}

		public abstract void onStart(String data, long id);

		public abstract void onFailure(String data, long id, Exception error);

		public abstract void onStop(String data, long id);

		public abstract void onSuccess(String data, long id, Response response);
	}

	class Request
	{
		final String name;
		private final RequestHandler handler;
		private final int connectTimeout;
		private final int readTimeout;

		Request(String name, RequestHandler handler, int connectTimeout, int readTimeout)
		{
			this.name = name;
			this.handler = handler;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}

		// Sends a GET to url; id is handed back to the handler. False when nothing could be started.
		boolean send(int type, final String url, int priority, final long id)
		{
			if ((url == null) || url.isEmpty() || (handler == null)) return false;
			handler.onStart(url, id);
			executor.execute(() -> {
				Response response = null;
				Exception error = null;
				try
				{
					response = get(url);
					if ((response.code < 200) || (response.code >= 400))
					{
						error = new IOException("HTTP " + response.code + " for " + url);
					}
				}
				catch (Exception e)
				{
					error = e;
				}
				final Response result = response;
				final Exception failure = error;
				main.post(() -> {
					if (failure == null) handler.onSuccess(url, id, result);
					else handler.onFailure(url, id, failure);
					handler.onStop(url, id);
				});
			});
			return true;
		}

		private Response get(String url) throws IOException
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				return new Response(conn.getResponseCode());
			}
			finally
			{
				conn.disconnect();
			}
		}
	}

	static class Response
	{
		final int code;

		Response(int code)
		{
			this.code = code;
		}
	}
}

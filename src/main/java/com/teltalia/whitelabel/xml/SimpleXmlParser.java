/*
 * Downloads an XML document over HTTP and walks it with a pull parser, calling the handler
 * registered for each element's absolute path. After a successful response, walkEvents tracks the
 * current path and passes start tags and text to dispatchNode, which picks the matching handler. A
 * failed request or a non-success status reports a network error. A bad document or a thrown
 * exception reports a parse error.
 */
package com.teltalia.whitelabel.xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SimpleXmlParser<T> {

	private HashMap<String, ElementHandler<T>> handlers = new HashMap<>();

	public SimpleXmlParser(ElementHandler... handlers) {
		for (ElementHandler handler : handlers) {
			addHandler(handler);
		}
	}

	public void addHandler(ElementHandler handler) {
		// A later handler with the same path replaces the earlier one.
		handlers.put(handler.getPath(), handler);
	}

	public void parse(String url, T model, ParseCallback<T> callback) {
		try {
			final XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, element names keep their prefix, so a path segment reads as
			// written, such as atom:link.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			final OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
				.url(url)
				.get()
				.build();

			// enqueue runs the request on the client's background threads, so parse returns before
			// any callback fires.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					callback.onNetworkError(url);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						if (!response.isSuccessful()) {
							callback.onNetworkError(url);
							return;
						}

						// The body is read as UTF-8 whatever charset the response declares.
						parser.setInput(response.body().byteStream(), "utf-8");
						walkEvents(parser, url, model, callback);
					} catch (XmlPullParserException e) {
						callback.onParseError(url);
					} finally {
						// Runs on every path, including the early return above, so the response
						// body is always released.
						response.body().close();
					}
				}
			});
		} catch (Exception e) {
			// Catches failures during setup, such as a malformed URL rejected by the request
			// builder. These are reported as parse errors on the caller's thread.
			e.printStackTrace();
			callback.onParseError(url);
		}
	}

	/**
	 * Builds paths such as "/rss/channel/item" from start tags. If an exception is thrown during
	 * the walk, it is logged and reported as a parse error.
	 */
	private void walkEvents(XmlPullParser parser, String url, T model, ParseCallback<T> callback) {
		StringBuilder path = new StringBuilder();

		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG :
						path.append("/");
						path.append(parser.getName());

						dispatchNode(parser, path.toString(), model);
						break;
					case XmlPullParser.TEXT :
						dispatchNode(parser, path.toString(), model);
						break;
					case XmlPullParser.END_TAG :
						// Drops the last segment; for example, /rss/channel/item becomes
						// /rss/channel at the closing item tag.
						path.delete(path.lastIndexOf("/"), path.length());
						break;
				}

				event = parser.next();
			}

			// Reached only after END_DOCUMENT. An exception thrown by onSuccess itself falls into
			// the catch below, which then also reports a parse error.
			callback.onSuccess(model, url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("SimpleXmlParser", "Error parsing feed (Path: " + path.toString() + ")");
			callback.onParseError(url);
		}
	}

	private void dispatchNode(XmlPullParser parser, String path, T model) throws XmlPullParserException, IOException {
		ElementHandler<T> handler = handlers.get(path);

		if (handler == null) return;

		if (parser.getEventType() == XmlPullParser.START_TAG) {
			applyHandler(parser, handler, model);
		}

		if (parser.getEventType() == XmlPullParser.TEXT) {
			applyText(parser, handler, model);
		}
	}

	private void applyHandler(XmlPullParser parser, ElementHandler handler, T model) {
		handler.onStart(model);

		if (handler.getAttributeNames().length > 0) {
			for (String attrName : handler.getAttributeNames()) {
				// getAttributeValue gives null for an absent attribute, and the handler is still
				// called with that null.
				handler.onAttribute(attrName, parser.getAttributeValue(null, attrName), model);
			}
		}
	}

	private void applyText(XmlPullParser parser, ElementHandler handler, T model) {
		handler.onText(parser.getText(), model);
	}

	public interface ParseCallback<T> {
		void onSuccess(T model, String url);

		void onParseError(String url);

		void onNetworkError(String url);
	}

	public static abstract class ElementHandler<T> {
		protected static final String[] NO_ATTRIBUTES = new String[] {};

		public String[] getAttributeNames() {
			return NO_ATTRIBUTES;
		}

		public void onStart(T model) {}

		public void onAttribute(String name, String value, T model) {}

		public void onText(String text, T model) {}

		public abstract String getPath();
	}
}

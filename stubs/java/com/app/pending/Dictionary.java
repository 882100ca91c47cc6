// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its key/value dictionary. parse()
// fills a URL template's {key} placeholders with the URL-encoded values (missing keys give "").
package com.app.pending;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class Dictionary
{
	private static final Pattern KEY = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

	private final Map<String, String> values = new HashMap<String, String>();

	Dictionary() { }

	Dictionary(Dictionary other)
	{
		synchronized (other) { values.putAll(other.values); }
	}

	synchronized void putAll(JSONObject json)
	{
		for (Iterator<String> i = json.keys(); i.hasNext();)
		{
			String key = i.next();
			values.put(key, String.valueOf(json.opt(key)));
		}
	}

	synchronized String get(String key) { return values.get(key); }

	synchronized void put(String key, String value) { values.put(key, value); }

	synchronized String parse(String template)
	{
		if (template == null) return null;
		Matcher m = KEY.matcher(template);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String value = values.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(encode(value == null ? "" : value)));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static String encode(String value)
	{
		try { return URLEncoder.encode(value, "UTF-8"); }
		catch (UnsupportedEncodingException e) { return value; }
	}
}

// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its error log. Errors are kept per
// code with a count, the last message and the times of the last three occurrences (seconds, 0 if none);
// ErrorPingUploader reads them with getErrors() and clears them with clear().
package com.app.pending;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppLogger
{
	private final Map<Integer, long[]> times = new LinkedHashMap<Integer, long[]>();
	private final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, String> messages = new LinkedHashMap<Integer, String>();

	synchronized void add(int code, String description)
	{
		long[] t = times.get(code);
		if (t == null)
		{
			t = new long[3];
			times.put(code, t);
		}
		t[2] = t[1];
		t[1] = t[0];
		t[0] = Settings.currentTimeSeconds();
		Integer count = counts.get(code);
		counts.put(code, (count == null) ? 1 : count + 1);
		messages.put(code, description);
	}

	// The logged errors, or null when there are none.
	synchronized JSONArray getErrors()
	{
		if (times.isEmpty()) return null;
		JSONArray out = new JSONArray();
		try
		{
			for (Map.Entry<Integer, long[]> e : times.entrySet())
			{
				int code = e.getKey();
				JSONObject item = new JSONObject();
				item.put("Code", code);
				item.put("Count", counts.get(code).intValue());
				item.put("Timestamp", e.getValue()[0]);
				item.put("Timestamp2", e.getValue()[1]);
				item.put("Timestamp3", e.getValue()[2]);
				item.put("Description", messages.get(code));
				out.put(item);
			}
		}
		catch (JSONException ex)
		{
			return null;
		}
		return out;
	}

	synchronized void clear()
	{
		times.clear();
		counts.clear();
		messages.clear();
	}
}

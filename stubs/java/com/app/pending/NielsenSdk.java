// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): the app-facing SDK object. It builds
// a CensusCore and starts PendingUploadTask and ErrorPingUploader on its TaskHost; play/loadMetadata/end/
// sendId3 store a ping record (the URL template and a copy of the config dictionary) and queue it as a
// pending ping with the metadata as custom params, which PendingUploadTask fills in and sends.
package com.app.pending;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenSdk
{
	private static final long UPLOAD_INTERVAL_MS = 5000L;
	private static final long ERROR_INTERVAL_MS = 10000L;
	private static final int PING_PRIORITY = 7;
	private static final int PING_TYPE = 1;

	private final CensusCore census;
	private final TaskHost host = new TaskHost();

	// The Context is taken for the SDK's signature; this stand-in keeps nothing on the device.
	public NielsenSdk(Context context, JSONObject appInfo)
	{
		census = new CensusCore(appInfo);
		host.start(new PendingUploadTask(host, UPLOAD_INTERVAL_MS, census));
		host.start(new ErrorPingUploader(host, ERROR_INTERVAL_MS, census));
	}

	public void play(JSONObject channelInfo)
	{
		queue("play", channelInfo);
	}

	public void loadMetadata(JSONObject metadata)
	{
		queue("metadata", metadata);
	}

	public void end()
	{
		queue("end", null);
	}

	public void sendId3(String id3)
	{
		try
		{
			queue("id3", new JSONObject().put("nol_id3", id3));
		}
		catch (JSONException e)
		{
			census.logError(e, 'E', "Could not queue ID3 ping", new Object[0]);
		}
	}

	// The page where the user can opt out of measurement.
	public String userOptOutURLString()
	{
		Dictionary config = census.getClockSync().getDictionary();
		return config.parse(config.get("nol_optoutURL"));
	}

	private void queue(String event, JSONObject metadata)
	{
		Dictionary dict = new Dictionary(census.getClockSync().getDictionary());
		dict.put("nol_event", event);
		int recordId = census.getPingStore().add(new PingRecord(dict.get("nol_pingURL"), dict, PING_TYPE));
		census.getPingSender().add(PingSender.PENDING, recordId, PING_PRIORITY, Settings.currentTimeSeconds(),
				(metadata == null) ? "" : metadata.toString());
		census.log('D', "Queued %s ping", new Object[] { event });
	}
}

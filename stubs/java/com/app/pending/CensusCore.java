// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its core, which holds the settings,
// config dictionary, ping tables, request manager and error log. Logged errors go to android.util.Log and
// to the AppLogger, from which ErrorPingUploader makes error pings.
package com.app.pending;

import android.util.Log;

import org.json.JSONObject;

class CensusCore
{
	static final String TAG = "NielsenAPPSDK";

	private final Settings settings = new Settings();
	private final ClockSync clockSync;
	private final PingSender pingSender = new PingSender(this);
	private final ProcessorManager processorManager = new ProcessorManager();
	private final PingStore pingStore = new PingStore();
	private final AppLogger logger = new AppLogger();

	// appInfo keys (appid, sfcode, ...) are placeholders the URL templates can use.
	CensusCore(JSONObject appInfo)
	{
		String base = settings.getPingUrl();
		Dictionary config = new Dictionary();
		if (appInfo != null) config.putAll(appInfo);
		config.put("nol_useroptout", "false");
		config.put("nol_limitad", "0");
		config.put("nol_errorPingMaxLength", "1800");
		config.put("nol_pingURL", base + "ping?appid={appid}&sfcode={sfcode}&event={nol_event}"
				+ "&channel={channelName}&asset={assetId}&type={type}&title={title}&length={length}"
				+ "&id3={nol_id3}&st=DEFAULTSENDTIME");
		config.put("nol_errorURL", base + "error?appid={appid}&sfcode={sfcode}&msg={nol_errorMessage}");
		config.put("nol_optoutURL", base + "optout?appid={appid}");
		clockSync = new ClockSync(config);
	}

	Settings getSettings() { return settings; }

	PingSender getPingSender() { return pingSender; }

	ClockSync getClockSync() { return clockSync; }

	ProcessorManager getProcessorManager() { return processorManager; }

	PingStore getPingStore() { return pingStore; }

	AppLogger getLogger() { return logger; }

	void log(char level, String message)
	{
		log(level, message, null);
	}

	void log(char level, String message, Object[] args)
	{
		Log.println(priority(level), TAG, format(message, args));
	}

	void logError(int code, char level, String message, Object[] args)
	{
		logError(null, code, level, message, args);
	}

	void logError(Throwable error, char level, String message, Object[] args)
	{
		logError(error, 0, level, message, args);
	}

	void logError(Throwable error, int code, char level, String message, Object[] args)
	{
		String text = format(message, args);
		if (error != null) text += ": " + error;
		Log.println(priority(level), TAG, text);
		logger.add(code, text);
	}

	private static String format(String message, Object[] args)
	{
		return ((args == null) || (args.length == 0)) ? message : String.format(message, args);
	}

	private static int priority(char level)
	{
		switch (level)
		{
			case 'E': return Log.ERROR;
			case 'W': return Log.WARN;
			case 'I': return Log.INFO;
			case 'V': return Log.VERBOSE;
			default:  return Log.DEBUG;
		}
	}
}
